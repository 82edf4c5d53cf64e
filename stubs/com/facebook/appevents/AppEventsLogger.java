// Stand-in for the Facebook Android SDK's AppEventsLogger: a plain stand-in that does no network or analytics.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application, String applicationId) {
    }
}
