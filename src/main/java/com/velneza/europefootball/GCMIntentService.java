package com.velneza.europefootball;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles GCM callbacks: tokens are stored under "registrationKey" in "gcmPref" and reported to a
 * server, and each message becomes a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {	
	
	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message, String title) {
		
		long when = System.currentTimeMillis();
		
		// get the notification manager
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, Splashscreen.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing Splashscreen forward instead of stacking
		// another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
		Notification notification = new Notification.Builder(context)
		.setContentIntent(contentIntent)
		.setContentTitle(title)
		.setContentText(message)
		.setSmallIcon(R.drawable.icon)
		.setWhen(when)
		.setAutoCancel(true)
		.getNotification();
		// The fixed id 0 makes each new push replace the previous notification instead of adding
		// another.
		notificationManager.notify(0, notification);
	}
	
	/**
	 * The token is saved to prefs before the server call, so it stays stored even when reporting
	 * fails; registeredOnServer is set true only on HTTP 200.
	 */
	private void handleRegistration(final Context context, String registrationId) {
		Log.e("GCM",registrationId);
		// NEED TO SEND REGISTRATION ID (OR WHATEVER) TO OUR SERVER
		if ((registrationId != null)) {
			Log.d(TAG, "" + registrationId);
			// register device
			
			// save registration id to shared prefs
			SharedPreferences gcmPref = context.getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor vEdit = gcmPref.edit();
			vEdit.putString("registrationKey", registrationId);
			vEdit.commit();
			
			OutputStreamWriter wr = null;

			// send the registration id to the server and log what the server sends back
			try {
				String strPackageName = context.getPackageName();
				
				// If the version lookup fails, an empty version is sent so the body can still be
				// built.
				String strPackageVersion = "";
				// if we can't get the package version for some reason, defaults to empty
				try {
					PackageInfo infopackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					strPackageVersion = infopackage.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// data to send
				String data = URLEncoder.encode("app", "UTF-8") + "=" + URLEncoder.encode(strPackageName, "UTF-8");
				data += "&" + URLEncoder.encode("gcm", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
				data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(strPackageVersion, "UTF-8");
				data += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8");
				data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
				data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(registrationId, "UTF-8");
				data += "&" + URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(Global.loadSavedPreferences(context, "AD_ID"), "UTF-8");				
				Log.i(TAG, "DATA:" + data);

				Log.e("Hello", data);
				
				// Send data
				URL url = new URL("https://www.app-server.example/android/register_token.php");
				URLConnection conn = url.openConnection();
				// With output enabled, HttpURLConnection sends the body as a POST.
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					Log.i(TAG, "Response: " + line);
				}
				wr.close();
				rd.close();
				
				// The response lines are only logged; success is judged by the status code alone,
				// and other codes leave the flag unchanged.
				if (((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
					// server says registration received fine
					GCMRegistrar.setRegisteredOnServer(context, true);
				} else {
					Log.i(TAG, "Server returned response code:" + ((HttpURLConnection) conn).getResponseCode());
				}
			} catch (Throwable e) {
				Log.e(TAG, "Registration with MS failed");
				Log.e(TAG, e.toString());
				e.printStackTrace();
			} finally {
				// The writer is closed on the failed paths too.
				try { if (wr != null) wr.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * Mirrors handleRegistration: the stored key is removed before the server call, and
	 * registeredOnServer is cleared only on HTTP 200. An empty id skips both steps.
	 */
	private void handleUnregistration(final Context context, String registrationId) {
		Log.i(TAG, "Handle unregistration");
		
		if (!registrationId.equals("")) {
			Log.d(TAG, "" + registrationId);
			// registration id needs to be sent to server
			
			// let persistent store know we unregistered
			SharedPreferences gcmPref = context.getSharedPreferences("gcmPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor vEdit = gcmPref.edit();
			vEdit.remove("registrationKey");
			vEdit.commit();
			
			OutputStreamWriter wr = null;

			// send the registration id to the server and log what the server sends back
			try {
				String strPackageName = context.getPackageName();
				String strPackageVersion = "";
				// if we can't get the package version for some reason, defaults to empty
				try {
					PackageInfo infopackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					strPackageVersion = infopackage.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// data to send
				String data = URLEncoder.encode("app", "UTF-8") + "=" + URLEncoder.encode(strPackageName, "UTF-8");
				data += "&" + URLEncoder.encode("gcm", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
				data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(strPackageVersion, "UTF-8");				
				data += "&" + URLEncoder.encode("country", "UTF-8") + "=" + URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8");
				data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");				
				data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(registrationId, "UTF-8");
				data += "&" + URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(Global.loadSavedPreferences(context, "AD_ID"), "UTF-8");				
				Log.i(TAG, "DATA:" + data);

				// Send data
				URL url = new URL("https://www.push-server.example/android/unregister_token.php");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {				
					Log.i(TAG, "Response: " + line);
				}
				wr.close();
				rd.close();
				
				if (((HttpURLConnection) conn).getResponseCode() == HttpURLConnection.HTTP_OK) {
					// server says unregistration received fine
					GCMRegistrar.setRegisteredOnServer(context, false);
				} else {
					Log.i(TAG, "Server returned response code:" + ((HttpURLConnection) conn).getResponseCode());
				}
			} catch (Throwable e) {
				Log.e(TAG, "Registration with MS failed");
				e.printStackTrace();
			} finally {
				// The writer is closed on the failed paths too.
				try { if (wr != null) wr.close(); } catch (IOException e) { }
			}
		}
	}
	
	/**
	 * Null error ids are ignored.
	 */
	private void handleError(Context context, String errorId) {
		if ((errorId != null)) {
			Log.d(TAG, "registration failed");
			
			// avoid clogging log with error message that appears because of google play problem, not a real problem
			if (!("SERVICE_NOT_AVAILABLE".equals(errorId))) {
				// log the error so we can see it
				Log.i(TAG, "Received error: " + errorId);
			}
		}
	}

	@Override
	protected void onError(Context context, String errorId) {		
		// handles error returned by Google Play when app tries to register with them
		 handleError(context, errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// called when a push notification comes in
		
		Log.d("GCM", "RECIEVED A MESSAGE");
		
		// Defaults shown when parsing fails: an empty body under the app name as title.
		String message = "";
		String subject = "" + context.getResources().getText(R.string.APP_NAME);
		
		// payload is JSON with an alert object holding subject and body
		try {
			// Expects a payload like {"alert":{"subject":"...","body":"..."}}. A missing payload
			// or key throws, and that is caught below; a subject read before the failure is kept,
			// with an empty body.
			JSONObject object = new JSONObject(intent.getStringExtra("payload"));
			JSONObject alert = object.getJSONObject("alert");
			subject = alert.getString("subject");
			message = alert.getString("body");
			Log.i(TAG, "object: " + object);
			Log.i(TAG, "alert: " + alert);
			Log.i(TAG, "subject: " + subject);
			Log.i(TAG, "body: " + message);
		} catch (Throwable t) {
			Log.e(TAG, "Problem parsing JSON in push");
			t.printStackTrace();
		}
		
		// Generate notification
		generateNotification(context, message, subject);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		handleRegistration(context, regId);		
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		handleUnregistration(context, regId);
	}
}
