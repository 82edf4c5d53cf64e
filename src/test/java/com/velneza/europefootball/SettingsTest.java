/*
 * Checks that the cacheSize preference entered in Settings decides how far the next Splashscreen
 * launch prunes the cache folder. firstLaunch records and empties the folder. Each test then fills
 * it with sized, dated files through SplashscreenTest.file, launches Splashscreen again and checks
 * which files remain: the oldest go first until the total fits the limit.
 */
package com.velneza.europefootball;

import static com.velneza.europefootball.SplashscreenTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** A cache size entered in Settings makes the next launch prune the oldest files first down to it. */
	@Test
	public void cacheSizeSettingPrunesNextLaunch() throws Exception {
		// The folder is emptied before the files are made, so leftovers from earlier launches do
		// not count toward the total.
		File dir = firstLaunch();
		File a = file(dir, "a", 100, 1000000000L);
		File b = file(dir, "b", 100, 2000000000L);
		File c = file(dir, "c", 100, 3000000000L);

		Settings settings = Robolectric.buildActivity(Settings.class,
				new Intent(RuntimeEnvironment.getApplication(), Settings.class)).setup().get();
		ListView list = settings.getListView();
		// The preference screen holds exactly one entry, the cache size.
		assertEquals(1, list.getAdapter().getCount());
		EditTextPreference pref = (EditTextPreference) list.getAdapter().getItem(0);
		assertEquals("cacheSize", pref.getKey());
		assertEquals("Cache size (bytes)", pref.getTitle().toString());
		// The click opens the preference's edit dialog, and idling lets it show before its text is
		// set.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		pref.getEditText().setText("150");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Three 100-byte files make 300 bytes against a 150-byte limit. Removing a leaves 200,
		// still over; removing b leaves 100, so only c survives.
		Robolectric.buildActivity(Splashscreen.class).setup();
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertTrue(c.exists());
	}

	/** A cacheSize that is not a number falls back to the internal cache's default of 300000 bytes. */
	@Test
	public void nonNumericCacheSizeUsesDefaultLimit() throws Exception {
		// 150000 + 200000 = 350000 exceeds 300000, and removing the older file leaves 200000, so
		// the newer one stays.
		File dir = firstLaunch();
		File older = file(dir, "older", 150000, 1000000000L);
		File newer = file(dir, "newer", 200000, 2000000000L);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("cacheSize", "abc").commit();

		Robolectric.buildActivity(Splashscreen.class).setup();
		assertTrue(newer.exists());
		assertFalse(older.exists());
	}

	/**
	 * Runs one launch so the cache path is stored, reads the path back through
	 * Utils.getCachePreference and deletes each file in it.
	 */
	private static File firstLaunch() {
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		File dir = new File(Utils.getCachePreference(splash));
		for (File f : dir.listFiles())
			f.delete();
		return dir;
	}
}
