package com.velneza.europefootball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

// The application is created lazily, after the process-wide lifecycle state is reset.
@LazyApplication(LazyApplication.LazyLoad.ON)
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

	/** A new process has a fresh ProcessLifecycleOwner and no ad showing; Robolectric keeps statics between tests. */
	private static void newProcess() {
		Object owner = ProcessLifecycleOwner.get();
		ReflectionHelpers.setField(owner, "mStartedCounter", 0);
		ReflectionHelpers.setField(owner, "mResumedCounter", 0);
		ReflectionHelpers.setField(owner, "mPauseSent", true);
		ReflectionHelpers.setField(owner, "mStopSent", true);
		ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
		ReflectionHelpers.setStaticField(AppOpenManager.class, "isShowingAd", false);
	}

	private static List<String> adLog() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager"))
			lines.add(item.msg);
		return lines;
	}

	// The first start loads an app-open ad; coming back to the foreground shows it over
	// the current screen, and the next one is loaded after it is dismissed.
	@Test
	public void adShowsWhenAppReturns() {
		newProcess();
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
		ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
		assertEquals(Arrays.asList("onStart", "App-open ad loaded"), adLog());

		screen.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.restart().resume();
		assertEquals(Arrays.asList("onStart", "App-open ad loaded", "onStart", "App-open ad shown over Settings",
				"App-open ad dismissed", "App-open ad loaded"), adLog());
	}
}
