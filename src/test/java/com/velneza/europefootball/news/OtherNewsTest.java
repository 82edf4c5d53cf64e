/*
 * Robolectric tests of the OtherNews activity. The first runs on a device with the fr qualifier
 * and checks the four listed feeds, the newsLanguage each of two stored URLs gets, and that
 * tapping a row starts LatestNews for that feed. The second checks that OK in the settings dialog
 * leaves the saved language_ot at "2", and what DBHelper counts after a second load is cancelled.
 * Both tests start FeedServer first and wait on the activity's loadingDialog through helpers
 * shared with LatestNewsTest before reading the screen.
 */
package com.velneza.europefootball.news;

import static com.velneza.europefootball.news.LatestNewsTest.await;
import static com.velneza.europefootball.news.LatestNewsTest.cancelDownload;
import static com.velneza.europefootball.news.LatestNewsTest.rows;
import static com.velneza.europefootball.news.LatestNewsTest.screen;
import static com.velneza.europefootball.news.LatestNewsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class OtherNewsTest {

	/** A French device: French news, and each feed's %@ is fr where the feed accepts it, else en. */
	@Test
	@Config(qualifiers = "fr")
	public void listsTheFeedsAndOpensOneInLatestNews() throws Exception {
		FeedServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// Empties the "My" preferences the activity reads, so no language_ot is saved and the
		// device's fr qualifier alone decides the language.
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().clear().commit();
		OtherNews other = Robolectric.buildActivity(OtherNews.class).setup().get();
		await(() -> other.loadingDialog);
		assertEquals(Arrays.asList("Transfer News", "Real Madrid", "Liverpool", "Juventus"), titles(screen(other)));

		ListView list = other.findViewById(R.id.list);
		// Row 1 is Real Madrid. The same Cursor is then moved to row 0 by hand rather than fetched
		// from the adapter again.
		Cursor feeds = (Cursor) list.getAdapter().getItem(1);
		String url = feeds.getString(feeds.getColumnIndex("url"));
		assertTrue(url, url.endsWith("get_club_feed.php?q=RealMadrid&newsLanguage=fr"));
		feeds.moveToPosition(0);
		url = feeds.getString(feeds.getColumnIndex("url"));
		// Row 0, Transfer News, gets en and feedIndex=4 even on the fr device.
		assertTrue(url, url.endsWith("get_news_feed.php?feedIndex=4&newsLanguage=en"));

		// Clicks with the row's view, position and id, as a tap would, so the list's item click
		// listener gets real arguments.
		list.performItemClick(rows(list).get(1), 1, list.getAdapter().getItemId(1));
		// The started intent is only recorded. The next line builds LatestNews from that intent,
		// so its extras alone decide which feed is shown.
		Intent open = shadowOf(other).getNextStartedActivity();
		assertEquals(LatestNews.class.getName(), open.getComponent().getClassName());
		LatestNews news = Robolectric.buildActivity(LatestNews.class, open).setup().get();
		await(() -> news.loadingDialog);
		assertEquals("Latest News - Real Madrid", LatestNewsTest.text(screen(news), R.id.headerTitle));
		// The single French headline shows that the fr URL was the one loaded.
		assertEquals(Collections.singletonList("Mbappé rejoint le Real Madrid"), titles(screen(news)));
	}

	/** OK in the language dialog keeps the saved language; a cancelled download puts the stored feeds back. */
	@Test
	public void okKeepsSavedLanguageAndCancelKeepsStoredFeeds() throws Exception {
		FeedServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// Saves language_ot as "2" before the activity starts, so the dialog opens on a stored
		// choice.
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().putString("language_ot", "2").commit();
		OtherNews other = Robolectric.buildActivity(OtherNews.class).setup().get();
		await(() -> other.loadingDialog);
		other.findViewById(R.id.settings_img).performClick();
		// Runs main-looper work queued within 100 ms of the click, so the dialog exists before
		// getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
		assertEquals("2", ctx.getSharedPreferences("My", Context.MODE_PRIVATE).getString("language_ot", null));
		await(() -> other.loadingDialog);

		// Left unbuilt, because cancelDownload drives this controller itself and takes a supplier,
		// so it can read the loading dialog only once the dialog exists.
		ActivityController<OtherNews> again = Robolectric.buildActivity(OtherNews.class);
		cancelDownload(again, () -> again.get().loadingDialog);
		DBHelper db = new DBHelper(ctx).open();
		assertEquals(0, db.countFeeds(DBHelper.CATEGORY_OTHERNEWS, true));
		// After the cancel, the count with true is 0 and the count with false is 4, as many feeds
		// as the first test lists.
		assertEquals(4, db.countFeeds(DBHelper.CATEGORY_OTHERNEWS, false));
		db.close();
	}
}
