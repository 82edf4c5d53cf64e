/*
 * Robolectric tests of SummaryDisplay, which is opened with a long "rowid" extra. The first test
 * stores one article through DBHelper, opens it, and checks the title, description and date shown,
 * the share chooser, and the intent for the full article. The second checks that rowid 0, and an
 * id with no stored row, both give the error toast and finish the activity.
 */
package com.velneza.europefootball.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.R;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SummaryDisplayTest {

	/**
	 * Puts the id under "rowid" as a long and runs the activity through setup, so its views are
	 * filled before the test reads them.
	 */
	private static SummaryDisplay start(long rowId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryDisplay.class).putExtra("rowid", rowId);
		return Robolectric.buildActivity(SummaryDisplay.class, intent).setup().get();
	}

	private static String text(SummaryDisplay a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStoredArticleSharesAndOpensFullArticle() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DBHelper db = new DBHelper(ctx).open();
		// The title carries markup and an entity, and the description a paragraph tag. The display
		// is expected to turn "<b>Cup &amp; league</b>" into "Cup & league".
		db.insertArticle(3, "<b>Cup &amp; league</b>", new URL("https://feeds.example/news/cup"), "Sat, 01 Jun 2024 21:30", "<p>Two late goals.</p>");
		Cursor c = db.fetchArticles(3);
		// The _id of the row just stored is the key SummaryDisplay gets.
		long rowId = c.getLong(c.getColumnIndex("_id"));
		c.close();
		db.close();

		SummaryDisplay a = start(rowId);
		assertFalse(a.isFinishing());
		assertEquals("Cup & league", text(a, R.id.summary_title));
		// trim drops whitespace that the converted paragraph may carry around "Two late goals.".
		assertEquals("Two late goals.", text(a, R.id.summary_description1).trim());
		assertEquals("Sat, 01 Jun 2024 21:30", text(a, R.id.summary_date));

		assertTrue(shadowOf(a).clickMenuItem(R.id.share));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject is the email_before_title string, a space, then the decoded title.
		assertEquals(a.getText(R.string.email_before_title) + " Cup & league", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://feeds.example/news/cup"));

		a.findViewById(R.id.readfullarticle).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsSummmaryActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("https://feeds.example/news/cup", full.getStringExtra("url"));
		// The full-article intent passes the stored URL and the decoded title.
		assertEquals("Cup & league", full.getStringExtra("title"));
	}

	@Test
	public void missingOrUnknownRowToastsAndCloses() {
		// No article is stored in this test, so neither id has a row.
		for (long rowId : new long[] { 0, 4711 }) {
			// Clears earlier toasts so the check sees only the toast from this round.
			ShadowToast.reset();
			SummaryDisplay a = start(rowId);
			assertEquals(a.getText(R.string.error_displaying_article).toString(), ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
	}
}
