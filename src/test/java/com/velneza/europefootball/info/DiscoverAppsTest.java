/*
 * Checks DiscoverApps three ways. Online, it lists the apps the feed server returns, loads each
 * icon and opens the tapped app's link. Offline, it shows a toast and either the error text or the
 * apps already stored through DBHelper. XMLDiscoverAppsHandler keeps only complete app entries and
 * stores nothing once its task is cancelled. await polls the main looper for work that finishes on
 * other threads, and startOffline removes the active network before the screen is built.
 */
package com.velneza.europefootball.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.europefootball.DBHelper;
import com.velneza.europefootball.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverAppsTest {

	/**
	 * Runs pending main-thread tasks and sleeps 20 ms until the condition holds or 10 s pass. The
	 * final assert makes a timeout fail the test.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static DiscoverApps startOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen's connectivity check on create see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		return Robolectric.buildActivity(DiscoverApps.class).setup().get();
	}

	@Test
	public void listsServerAppsAndViewsTappedOne() throws Exception {
		FeedServer.start();
		DiscoverApps apps = Robolectric.buildActivity(DiscoverApps.class).setup().get();
		ListView list = apps.findViewById(R.id.list);
		// The list turns visible once the download and parse have filled it.
		await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Goal Rush", text(row, R.id.title));
		assertEquals("Game", text(row, R.id.appType));
		assertEquals("Score penalties against a moving keeper.", text(row, R.id.description));
		ImageView icon = row.findViewById(R.id.image);
		// The placeholder is kept so the loop can wait until a different drawable, the downloaded
		// icon, replaces it.
		Drawable placeholder = icon.getDrawable();
		await(() -> icon.getDrawable() != placeholder);
		assertEquals(8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		// Position 1 is the second app, so its link is opened with ACTION_VIEW.
		list.performItemClick(row, 1, 1);
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.appmaker.example/apps/tablewatch", view.getDataString());
	}

	@Test
	public void offlineToastsAndShowsOnlyStoredApps() {
		DiscoverApps apps = startOffline();
		assertEquals(apps.getText(R.string.CONNECTION_REQUIRED_MESSAGE).toString(), ShadowToast.getTextOfLatestToast());
		TextView error = apps.findViewById(R.id.textview);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(apps.getText(R.string.error_retrieving_data).toString(), error.getText().toString());

		// After one app is stored, a second offline start shows the list with just that row
		// instead of the error text.
		DBHelper db = new DBHelper(apps).open();
		db.insertApp("Stored", "Kept offline", null, "https://www.appmaker.example/apps/stored", "Game");
		db.close();
		ListView list = startOffline().findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void parserStoresCompleteAppsAndStopsWhenCancelled() throws Exception {
		DiscoverApps apps = startOffline();
		// The handler is driven directly here, without the download an online start would run, so
		// the screen's dialog is set by hand.
		apps.loadingDialog = new ProgressDialog(apps);
		File xml = File.createTempFile("apps", ".xml");
		// The first app has no url and is dropped. The second has an escaped ampersand that must
		// be decoded and a url padded with spaces that must be trimmed.
		Files.writeString(xml.toPath(), "<apps><app><title>No link</title><type>Game</type></app>"
				+ "<app><title>Kick &amp; Run</title><type>Game</type>"
				+ "<url> https://www.appmaker.example/apps/kick </url><description>Fast</description></app></apps>");
		DBHelper db = new DBHelper(apps).open();

		// The task is an inner class, so it is created through the activity instance.
		DiscoverApps.DownloadAndParseXMLAppTask task = apps.new DownloadAndParseXMLAppTask(apps);
		task.setListener(apps);
		new XMLDiscoverAppsHandler(task).createFeed(db, xml.toURI().toURL());
		Cursor c = db.fetchApps();
		assertEquals(1, c.getCount());
		assertEquals("Kick & Run", c.getString(c.getColumnIndex("title")));
		assertEquals("https://www.appmaker.example/apps/kick", c.getString(c.getColumnIndex("url")));
		assertEquals("Game", c.getString(c.getColumnIndex("type")));
		// No image element is given, so image_url is stored as null.
		assertNull(c.getString(c.getColumnIndex("image_url")));
		c.close();

		db.deleteAllApps();
		// After the cancel, the same file yields no rows, so the handler checks the task's
		// cancelled state while parsing.
		task.cancel(true);
		new XMLDiscoverAppsHandler(task).createFeed(db, xml.toURI().toURL());
		assertEquals(0, db.fetchApps().getCount());
		db.close();
	}
}
