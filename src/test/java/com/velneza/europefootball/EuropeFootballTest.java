/*
 * Runs Splashscreen first and advances the main looper, then launches EuropeFootball from the
 * Intent the splash started. The test reads each button's text by reflection, checks the button
 * order, then clicks buttons and checks which screen each one starts.
 */
package com.velneza.europefootball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velneza.europefootball.info.AboutUs;
import com.velneza.europefootball.news.LatestNews;
import com.velneza.europefootball.news.OtherNews;
import com.velneza.europefootball.news.Results;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EuropeFootballTest {

	/** The main screen lists the seeded feeds and the three sections; each button opens its screen. */
	@Test
	public void buttonsShowFeedsAndOpenTheirScreens() {
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		// Advancing the clock 500 ms lets the splash's delayed work run, so it has started its
		// next activity before that Intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		EuropeFootball main = Robolectric.buildActivity(EuropeFootball.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();

		ViewGroup buttons = main.findViewById(R.id.buttons);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < buttons.getChildCount(); i++)
			texts.add((String) ReflectionHelpers.getField(buttons.getChildAt(i), "mText"));
		// Four feed rows come first, then the three fixed buttons at indexes 4 to 6, in the order
		// addButton added them.
		assertEquals(Arrays.asList("Champions League", "Europa League", "UEFA News", "EURO 2024",
				"Other News", "Results", "About Us"), texts);

		Intent feed = click(main, buttons.getChildAt(1));
		assertEquals(LatestNews.class.getName(), feed.getComponent().getClassName());
		// Child 1 is the second feed button, and its Intent carries that feed row's id, 2, under
		// "FeedId"; -1 is returned if the extra is missing.
		assertEquals(2L, feed.getLongExtra("FeedId", -1));
		assertEquals(OtherNews.class.getName(), click(main, buttons.getChildAt(4)).getComponent().getClassName());
		assertEquals(Results.class.getName(), click(main, buttons.getChildAt(5)).getComponent().getClassName());
		assertEquals(AboutUs.class.getName(), click(main, buttons.getChildAt(6)).getComponent().getClassName());
	}

	private static Intent click(EuropeFootball main, View button) {
		button.performClick();
		// Robolectric's getNextStartedActivity removes the Intent it returns, so each click is
		// checked against only the Intent it started.
		return shadowOf(main).getNextStartedActivity();
	}
}
