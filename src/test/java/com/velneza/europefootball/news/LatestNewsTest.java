/*
 * Checks LatestNews, the item list of the feed given by the FeedId extra, against the local feed
 * server. It covers the row contents and image, the offline and empty cases falling back to stored
 * rows, a cancelled download, an undated item, a script locale, the language wheel dialog, and a
 * tap opening NewsSummmaryActivity and clearing the unread tick. The static helpers are shared
 * with ClubNewsTest. await and cancelDownload step the main looper by hand, because downloads
 * finish on other threads. setUp starts the server, resets Glide and clears the "My" preferences
 * that hold the chosen language.
 */
package com.velneza.europefootball.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.R;
import com.velneza.europefootball.Settings;
import com.velneza.europefootball.wheelpicker.WheelPicker;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class LatestNewsTest {
	/**
	 * The English titles feed 1 returns, in order. They are reused wherever the stored rows are
	 * expected to be unchanged.
	 */
	private static final List<String> CL_EN = Arrays.asList("Real Madrid beat Dortmund in the final",
			"New Champions League format explained", "Liverpool beat Bologna");

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		FeedServer.start();
		// host's part: Glide's singleton outlives each Robolectric test, holding loads that can no longer finish
		ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
		// With no stored language, the device locale decides which items are fetched.
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Polls the main looper until the shown loading dialog has gone (the download's end). */
	static void await(Supplier<ProgressDialog> dialog) throws InterruptedException {
		// The loop checks every 20 ms for up to 10 s. A null dialog counts as finished, as for a
		// screen that never showed one.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (dialog.get() == null || !dialog.get().isShowing())
				return;
		}
		// Reached only after the deadline has passed with the dialog still showing.
		fail("download did not finish");
	}

	/**
	 * Starts the screen with its download held, cancels the loading dialog, then lets the download
	 * run to its end: the cancel reaches the screen first, as when pressed mid-download.
	 */
	static void cancelDownload(ActivityController<? extends Activity> screen, Supplier<ProgressDialog> loading) {
		List<Runnable> held = new ArrayList<>();
		// Background tasks are collected into held instead of run. The executor is reset right
		// after setup so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		screen.setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		loading.get().cancel();
		// The first held task is the download. Running it only after the cancel means the cancel
		// reaches the screen first, and idling then delivers the task's end on the main thread.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
	}

	/**
	 * Each row view is built fresh from the adapter with no view to reuse. A list with no adapter
	 * yet gives an empty list.
	 */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add(adapter.getView(i, null, list));
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The decor view covers the whole window, so lookups also find the header outside the list.
	 */
	static View screen(Activity a) {
		return a.getWindow().getDecorView();
	}

	static List<String> titles(View screen) {
		List<String> titles = new ArrayList<>();
		for (View row : rows(screen.findViewById(R.id.list)))
			titles.add(text(row, R.id.title));
		return titles;
	}

	/**
	 * Returns 0 while the image shows anything but a bitmap, such as a placeholder, so the wait
	 * below keeps polling.
	 */
	private static int bitmapWidth(ImageView image) {
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	/**
	 * Returns the controller so tests can drive the screen's lifecycle after the download has
	 * ended.
	 */
	private ActivityController<LatestNews> open(long feedId) throws InterruptedException {
		ActivityController<LatestNews> c = Robolectric.buildActivity(LatestNews.class,
				new Intent(ctx, LatestNews.class).putExtra("FeedId", feedId)).setup();
		await(() -> c.get().loadingDialog);
		return c;
	}

	@Test
	public void listsTheItemsOfEachFeedAndOpensSettings() throws Exception {
		LatestNews news = open(1).get();
		assertEquals("Latest News - Champions League", text(screen(news), R.id.headerTitle));
		assertEquals(CL_EN, titles(screen(news)));
		View row = rows(news.findViewById(R.id.list)).get(0);
		// The expected date is formatted with the default DateFormat, as the row's date is here,
		// so the check holds in any time zone.
		Date pubDate = new Date(java.time.Instant.parse("2024-06-01T21:30:00Z").toEpochMilli());
		assertEquals(DateFormat.getDateTimeInstance().format(pubDate), text(row, R.id.date));
		assertEquals("Real Madrid won the Champions League final 2-0 at Wembley.", text(row, R.id.description));
		ImageView image = row.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Glide sets the downloaded image, cropped to the view's 64dp (the icon is 48dp)
		assertNotNull(image.getDrawable());
		// Glide decodes off the main thread, so this polls up to 10 s until the bitmap width
		// matches the view's width in pixels.
		for (long end = System.currentTimeMillis() + 10000; bitmapWidth(image) != image.getLayoutParams().width
				&& System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(image.getLayoutParams().width, bitmapWidth(image));

		LatestNews europa = open(2).get();
		assertEquals(Arrays.asList("Atalanta lift the Europa League", "Liverpool knocked out by Atalanta",
				"Roma fall to Leverkusen"), titles(screen(europa)));

		// The settings menu item must be handled and must start Settings.
		assertTrue(shadowOf(news).clickMenuItem(R.id.settings));
		assertEquals(Settings.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineOrEmptyDownloadShowsStoredRowsElseTheErrorText() throws Exception {
		// The first, online open stores feed 1's rows, which the offline open below then shows.
		open(1);
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LatestNews offline = open(1).get();
		assertEquals(ctx.getString(R.string.internet_required_latestnews), ShadowToast.getTextOfLatestToast());
		assertEquals(CL_EN, titles(screen(offline)));

		// Feed 3 has nothing stored and cannot download, so the error text shows and the list
		// stays invisible.
		LatestNews nothing = open(3).get();
		TextView error = nothing.findViewById(R.id.textview);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(ctx.getString(R.string.error_retrieving_data_non_saved), error.getText().toString());
		assertEquals(View.INVISIBLE, nothing.findViewById(R.id.list).getVisibility());

		// Online again, but the feed's address now answers without items: the earlier rows stay.
		shadowOf(cm).setActiveNetworkInfo(online);
		DBHelper db = new DBHelper(ctx).open();
		// Feed 1's address is changed directly in the feeds table, through the raw database, for
		// the next open.
		db.getDatabase().execSQL("UPDATE feeds SET url = ? WHERE _id = 1", new Object[] {
				"https://feeds.example/android/apps/europe_football_feeds/get_news_feed.php?feedIndex=9" });
		db.close();
		assertEquals(CL_EN, titles(screen(open(1).get())));
	}

	/** A cancelled download puts the stored rows back and leaves no set-aside copy. */
	@Test
	public void cancellingTheDownloadKeepsTheStoredRows() throws Exception {
		// The first open stores the rows that the cancelled second open must leave in place.
		open(1);
		ActivityController<LatestNews> again = Robolectric.buildActivity(LatestNews.class,
				new Intent(ctx, LatestNews.class).putExtra("FeedId", 1L));
		cancelDownload(again, () -> again.get().loadingDialog);
		DBHelper db = new DBHelper(ctx).open();
		// The true flag counts the set-aside copy, which must be gone, and the false flag counts
		// feed 1's kept rows, all three of them.
		assertEquals(0, db.countArticles(1, true));
		assertEquals(CL_EN.size(), db.countArticles(1, false));
		db.close();
	}

	/** An item without its pubDate is skipped, and none of its text reaches the next item. */
	@Test
	public void itemWithoutDateLeavesTheNextItemIntact() throws Exception {
		DBHelper db = new DBHelper(ctx).open();
		// Feed 1 is pointed at a feed whose undated item comes before the item that is checked.
		db.getDatabase().execSQL("UPDATE feeds SET url = ? WHERE _id = 1", new Object[] {
				"https://feeds.example/android/apps/europe_football_feeds/get_news_feed.php?feedIndex=5" });
		db.close();
		// Only the dated item is listed, with its own title.
		assertEquals(Arrays.asList("Juventus match set for Sunday"), titles(screen(open(1).get())));
	}

	/** A locale with a script, such as Simplified Chinese, still asks for news in its language. */
	@Test
	@Config(qualifiers = "b+zh+Hans+CN")
	public void chineseDeviceGetsChineseNews() throws Exception {
		// The qualifier gives a locale with a script part, and the server answers it with a single
		// item in that language.
		assertEquals(Arrays.asList("皇家马德里决赛击败多特蒙德"), titles(screen(open(1).get())));
	}

	/**
	 * Moves a touch down by items times the wheel's item height. For 4 items of height h, the
	 * finger goes from y = 50 to 50 + 4h over 600 ms. Idling 1 s then lets the wheel settle on its
	 * new row.
	 */
	private static void drag(WheelPicker wheel, int items) {
		int itemHeight = ReflectionHelpers.getField(wheel, "mItemHeight");
		long t = SystemClock.uptimeMillis();
		float y = 50 + items * itemHeight;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 50, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static Dialog languageDialog(LatestNews news) {
		// The settings image opens the language dialog.
		news.findViewById(R.id.settings_img).performClick();
		// the dialog turns the wheel to the current language 100 ms after it opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void languageWheelOkSavesAndReloadsCancelChangesNothing() throws Exception {
		LatestNews news = open(1).get();
		assertEquals(CL_EN, titles(screen(news)));

		// English (6) -> Deutsch (2): drag the wheel down four rows
		Dialog dialog = languageDialog(news);
		drag(dialog.findViewById(R.id.lang_wheel_picker), 4);
		// Cancel closes the dialog, stores no language and starts no reload, so the titles stay
		// English.
		dialog.findViewById(R.id.txt_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(ctx.getSharedPreferences("My", Context.MODE_PRIVATE).contains("language"));
		assertEquals(CL_EN, titles(screen(news)));

		dialog = languageDialog(news);
		drag(dialog.findViewById(R.id.lang_wheel_picker), 4);
		// OK saves the wheel's row as "2" and reloads, so after the wait the German titles are
		// shown.
		dialog.findViewById(R.id.txt_ok).performClick();
		assertEquals("2", ctx.getSharedPreferences("My", Context.MODE_PRIVATE).getString("language", null));
		await(() -> news.loadingDialog);
		assertEquals(Arrays.asList("Real Madrid schlägt Dortmund im Finale", "Das neue Format der Champions League",
				"Juventus siegt in Leipzig"), titles(screen(news)));

		// On a new screen, OK without turning the wheel keeps the saved language.
		LatestNews next = open(1).get();
		languageDialog(next).findViewById(R.id.txt_ok).performClick();
		assertEquals("2", ctx.getSharedPreferences("My", Context.MODE_PRIVATE).getString("language", null));
		// The wait lets the reload started by OK end before the test does.
		await(() -> next.loadingDialog);
	}

	@Test
	public void tapOpensTheArticleAndClearsItsUnreadTick() throws Exception {
		ActivityController<LatestNews> c = open(1);
		ListView list = c.get().findViewById(R.id.list);
		View row = rows(list).get(0);
		// A fresh row shows its unread tick.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tickView).getVisibility());
		list.performItemClick(row, 0, 0);

		// The tap starts NewsSummmaryActivity with the item's title and url as extras.
		Intent article = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(NewsSummmaryActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(CL_EN.get(0), article.getStringExtra("title"));
		String url = article.getStringExtra("url");
		assertTrue(url, url.startsWith("https://feeds.example/news/"));
		ActivityController<NewsSummmaryActivity> page = Robolectric.buildActivity(NewsSummmaryActivity.class, article).setup();
		NewsSummmaryActivity summary = page.get();
		assertEquals(CL_EN.get(0), text(screen(summary), R.id.headerTitle));
		// The summary shows the title in its header and loads the url in its WebView.
		assertEquals(url, shadowOf((WebView) summary.findViewById(R.id.tw__web_view)).getLastLoadedUrl());
		// leaving before the page has loaded takes the loading dialog down with the screen
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		page.pause().stop().destroy();
		assertFalse(loading.isShowing());

		// After the list screen goes through stop and resume, only the tapped first row has lost
		// its tick, while the second keeps it.
		c.pause().stop().restart().resume();
		List<View> rows = rows(c.get().findViewById(R.id.list));
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.tickView).getVisibility());
		assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tickView).getVisibility());
	}
}
