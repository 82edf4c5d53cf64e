package com.velneza.europefootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FeedServer.start();
	}

	/** Hands the intent to the service as the host does with a push intent. */
	private void deliver(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private Notification push(String payload) {
		deliver(new Intent(RECEIVE).putExtra("payload", payload));
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private SharedPreferences gcmPref() {
		return app.getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
	}

	private boolean onServer() {
		return app.getSharedPreferences("com.google.android.gcm", 0).getBoolean("onServer", false);
	}

	// A push message becomes a notification that opens Splashscreen.
	@Test
	public void messageBecomesNotification() {
		Notification n = push("{\"alert\":{\"subject\":\"Goal\",\"body\":\"2-1\"}}");
		assertEquals("Goal", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("2-1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Splashscreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// A payload that is not JSON falls back to the app name and an empty text; a subject read
	// before a missing body is kept.
	@Test
	public void badPayloadFallsBack() {
		Notification n = push("not json");
		assertEquals("Europe Football", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n = push("{\"alert\":{\"subject\":\"Goal\"}}");
		assertEquals("Goal", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// The token is stored and reported to the server, then unregistered.
	@Test
	public void registrationReachesServer() {
		String token = "token-" + System.nanoTime();
		deliver(new Intent(REGISTRATION).putExtra("registration_id", token));
		assertEquals(token, gcmPref().getString("registrationKey", null));
		assertTrue(FeedServer.registeredTokens().contains(token));
		assertTrue(onServer());

		deliver(new Intent(REGISTRATION).putExtra("unregistered", token));
		assertNull(gcmPref().getString("registrationKey", null));
		assertFalse(FeedServer.registeredTokens().contains(token));
		assertFalse(onServer());
	}

	// A refused report (400 for an empty token) keeps the stored token but leaves the flag unset.
	@Test
	public void refusedRegistrationLeavesFlag() {
		deliver(new Intent(REGISTRATION).putExtra("registration_id", ""));
		assertEquals("", gcmPref().getString("registrationKey", null));
		assertFalse(onServer());
	}
}
