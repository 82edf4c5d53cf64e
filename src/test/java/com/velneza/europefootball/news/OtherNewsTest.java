package com.velneza.europefootball.news;

import static com.velneza.europefootball.news.LatestNewsTest.await;
import static com.velneza.europefootball.news.LatestNewsTest.rows;
import static com.velneza.europefootball.news.LatestNewsTest.screen;
import static com.velneza.europefootball.news.LatestNewsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.velneza.europefootball.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class OtherNewsTest {

	/** A French device: French news, and each feed's %@ is fr where the feed accepts it, else en. */
	@Test
	@Config(qualifiers = "fr")
	public void listsTheFeedsAndOpensOneInLatestNews() throws Exception {
		FeedServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().clear().commit();
		OtherNews other = Robolectric.buildActivity(OtherNews.class).setup().get();
		await(() -> other.loadingDialog);
		assertEquals(Arrays.asList("Transfer News", "Real Madrid", "Liverpool", "Juventus"), titles(screen(other)));

		ListView list = other.findViewById(R.id.list);
		Cursor feeds = (Cursor) list.getAdapter().getItem(1);
		String url = feeds.getString(feeds.getColumnIndex("url"));
		assertTrue(url, url.endsWith("get_club_feed.php?q=RealMadrid&newsLanguage=fr"));
		feeds.moveToPosition(0);
		url = feeds.getString(feeds.getColumnIndex("url"));
		assertTrue(url, url.endsWith("get_news_feed.php?feedIndex=4&newsLanguage=en"));

		list.performItemClick(rows(list).get(1), 1, list.getAdapter().getItemId(1));
		Intent open = shadowOf(other).getNextStartedActivity();
		assertEquals(LatestNews.class.getName(), open.getComponent().getClassName());
		LatestNews news = Robolectric.buildActivity(LatestNews.class, open).setup().get();
		await(() -> news.loadingDialog);
		assertEquals("Latest News - Real Madrid", LatestNewsTest.text(screen(news), R.id.headerTitle));
		assertEquals(Collections.singletonList("Mbappé rejoint le Real Madrid"), titles(screen(news)));
	}
}
