/*
 * Checks ClubNews, the news list for the team named in the teamname extra, against the local feed
 * server. It covers the header and items for a club, the skipped undated item, the language
 * dialog's OK keeping a stored language, and a cancelled download keeping the stored rows. The
 * polling, cancel and row helpers come from LatestNewsTest. setUp clears the "My" preferences,
 * where the language is kept, so one test's choice does not reach the next.
 */
package com.velneza.europefootball.news;

import static com.velneza.europefootball.news.LatestNewsTest.await;
import static com.velneza.europefootball.news.LatestNewsTest.cancelDownload;
import static com.velneza.europefootball.news.LatestNewsTest.screen;
import static com.velneza.europefootball.news.LatestNewsTest.text;
import static com.velneza.europefootball.news.LatestNewsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ClubNewsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		FeedServer.start();
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void asksForTheClubAndListsItsItems() throws Exception {
		ClubNews club = open("Real Madrid CF");
		// The header shows the team name exactly as it was passed in the extra.
		assertEquals("Real Madrid CF", text(screen(club), R.id.headerTitle));
		// the server answers q=RealMadrid with the English items naming Real Madrid, any other q with none
		assertEquals(Arrays.asList("Real Madrid beat Dortmund in the final", "Bellingham rescues England",
				"Real Madrid sign Kylian Mbappe"), titles(screen(club)));

		// an item without its pubDate is skipped and leaves the next one intact
		ClubNews juve = open("Juventus FC");
		assertEquals(Arrays.asList("Juventus draw Manchester City", "Juventus sign Douglas Luiz",
				"Juventus match set for Sunday"), titles(screen(juve)));
	}

	/** A cancelled download puts the stored rows back; OK in the language dialog keeps the saved language. */
	@Test
	public void cancelKeepsStoredRowsAndOkKeepsSavedLanguage() throws Exception {
		// "2" is stored first, and the later check proves that OK without turning the wheel keeps
		// it.
		ctx.getSharedPreferences("My", Context.MODE_PRIVATE).edit().putString("language", "2").commit();
		ClubNews club = open("Real Madrid CF");
		club.findViewById(R.id.settings_img).performClick();
		// The dialog turns its wheel to the current language 100 ms after it opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
		assertEquals("2", ctx.getSharedPreferences("My", Context.MODE_PRIVATE).getString("language", null));
		// OK starts a reload, so the test waits for that download to end before building another
		// screen.
		await(() -> club.loadingDialog);

		// The screen is built without setup, so cancelDownload can hold its download task.
		ActivityController<ClubNews> again = Robolectric.buildActivity(ClubNews.class,
				new Intent(ctx, ClubNews.class).putExtra("teamname", "Real Madrid CF"));
		cancelDownload(again, () -> again.get().loadingDialog);
		DBHelper db = new DBHelper(ctx).open();
		// Club rows are counted here under feed id 0. The true flag counts the set-aside copy,
		// which must be gone after the cancel, and the false flag counts the kept rows.
		assertEquals(0, db.countArticles(0, true));
		// the two German items naming Real Madrid
		assertEquals(2, db.countArticles(0, false));
		db.close();
	}

	/**
	 * Starts the screen for the team and returns once its loading dialog has closed.
	 */
	private ClubNews open(String team) throws InterruptedException {
		ClubNews club = Robolectric.buildActivity(ClubNews.class,
				new Intent(ctx, ClubNews.class).putExtra("teamname", team)).setup().get();
		await(() -> club.loadingDialog);
		return club;
	}
}
