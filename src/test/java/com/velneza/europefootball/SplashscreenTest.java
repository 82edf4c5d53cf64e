/*
 * Checks Splashscreen's launch work: where it records the cache folder, the storage permission
 * request, and the timed hand-off to EuropeFootball with its fade animations. A second test covers
 * the folder on a mounted external card and a removed card. The file helper, shared with
 * SettingsTest, makes a file of a given length and modification time, which is what the
 * oldest-first pruning reads.
 */
package com.velneza.europefootball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

	/** The launch stores the cache folder, asks for storage, and 0.5 s later opens the main screen. */
	@Test
	public void launchStoresCacheAsksPermissionAndOpensMainScreen() {
		// setup drives create, start and resume, so the launch work is already done when this
		// returns.
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();

		SharedPreferences prefs = splash.getSharedPreferences(Splashscreen.PREF_FILE_NAME, Context.MODE_PRIVATE);
		assertEquals(splash.getCacheDir().getAbsolutePath(), prefs.getString("cacheDir", null));
		// The default passed is true, so only a stored false passes this check.
		assertFalse(prefs.getBoolean("isOnSd", true));
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		// The permission request is queued as a started activity with this action. Taking it off
		// the queue here lets the later peek see an empty queue.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());

		// Nothing is started at 400 ms and the main screen is started by 500 ms, which bounds the
		// delay between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(EuropeFootball.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(R.anim.mainfadein, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.splashfadeout, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
	}

	/**
	 * A mounted card holds the cache (default limit 1000000 bytes), the stored place stays once
	 * written, and an unmounted card is left alone.
	 */
	@Test
	public void sdCardCacheUsesCardLimitAndIsSkippedWhenUnmounted() throws Exception {
		// The card is mounted before the first launch, so that launch picks the card for the
		// cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
		SharedPreferences prefs = splash.getSharedPreferences(Splashscreen.PREF_FILE_NAME, Context.MODE_PRIVATE);
		File dir = new File(Environment.getExternalStorageDirectory(), "EuropeFootballCache");
		assertEquals(dir.getAbsolutePath(), prefs.getString("cacheDir", null));
		// The default here is false, so only a stored true passes.
		assertTrue(prefs.getBoolean("isOnSd", false));
		// Removing cacheSize lets the card's own default limit of 1000000 bytes apply.
		PreferenceManager.getDefaultSharedPreferences(splash).edit().remove("cacheSize").commit();

		// 600000 + 500000 = 1100000 is over 1000000, and removing the older file leaves 500000, so
		// only older is deleted.
		File older = file(dir, "older", 600000, 1000000000L);
		File newer = file(dir, "newer", 500000, 2000000000L);
		Robolectric.buildActivity(Splashscreen.class).setup();
		assertTrue(newer.exists());
		assertFalse(older.exists());

		File again = file(dir, "again", 500000, 3000000000L);
		// With the card removed, the third launch keeps the path written earlier and leaves the
		// card's files in place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(Splashscreen.class).setup();
		assertEquals(dir.getAbsolutePath(), prefs.getString("cacheDir", null));
		assertTrue(again.exists());
		assertTrue(newer.exists());
	}

	/**
	 * setLength sizes the file to exactly length bytes, and the modification time is set only
	 * after the stream is closed, so the given time is the one that stays on the file.
	 */
	static File file(File dir, String name, long length, long modified) throws Exception {
		File f = new File(dir, name);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(length);
		}
		f.setLastModified(modified);
		return f;
	}
}
