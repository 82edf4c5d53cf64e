/*
 * Clicks each of the About screen's three buttons in turn and checks what it starts. Register
 * starts nothing, discover opens DiscoverApps, and feedback wraps a send intent with the subject
 * and recipient in a chooser. Each getNextStartedActivity call removes one intent from the queue,
 * so each check follows its own click.
 */
package com.velneza.europefootball.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velneza.europefootball.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

	@Test
	public void buttonsOpenDiscoverAndFeedbackMail() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();

		about.findViewById(R.id.register_apps).performClick();
		// null also shows that no intent is left waiting before the next click.
		assertNull(shadowOf(about).getNextStartedActivity());

		about.findViewById(R.id.discover_apps).performClick();
		assertEquals(DiscoverApps.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		about.findViewById(R.id.feedback).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the mail intent in its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(about.getText(R.string.FEEDBACK_EMAIL_SUBJECT).toString(), mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertArrayEquals(new String[] { "feedback@appmaker.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
