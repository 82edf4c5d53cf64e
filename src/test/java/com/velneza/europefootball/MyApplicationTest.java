package com.velneza.europefootball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.onesignal.OneSignal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
	private Application app;
	private final List<String> events = new ArrayList<>();
	// Held strongly here: the app keeps its listeners weakly.
	private final MyApplication.Listener listener = new MyApplication.Listener() {
		public void onBecameForeground() {
			events.add("foreground");
		}

		public void onBecameBackground() {
			events.add("background");
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A new process starts without the monitor; Robolectric keeps statics between tests.
		ReflectionHelpers.setStaticField(MyApplication.class, "instance", null);
	}

	// An opened notification reopens Splashscreen with its title and text.
	@Test
	public void openedNotificationStartsSplashscreen() {
		OneSignal.deliverOpenedNotification("Goal", "2-1");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Splashscreen.class.getName(), started.getComponent().getClassName());
		assertEquals("Goal", started.getStringExtra("title"));
		assertEquals("2-1", started.getStringExtra("msg"));
	}

	// Listeners hear the app come to the foreground and go to the background.
	@Test
	public void listenerHearsForegroundAndBackground() {
		MyApplication.get(app).addListener(listener);
		ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
		assertEquals(Arrays.asList("foreground"), events);
		screen.pause().stop();
		assertEquals(Arrays.asList("foreground", "background"), events);
	}

	// Moving to another of the app's screens never reports background; a pause alone does after
	// CHECK_DELAY.
	@Test
	public void switchingScreensStaysForeground() {
		MyApplication.get(app).addListener(listener);
		ActivityController<Settings> first = Robolectric.buildActivity(Settings.class).setup();
		first.pause();
		ActivityController<Settings> second = Robolectric.buildActivity(Settings.class).setup();
		first.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyApplication.CHECK_DELAY));
		assertEquals(Arrays.asList("foreground"), events);

		second.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyApplication.CHECK_DELAY - 1));
		assertEquals(Arrays.asList("foreground"), events);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList("foreground", "background"), events);
	}
}
