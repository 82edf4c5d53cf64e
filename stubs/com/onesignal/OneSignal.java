// Stand-in for the OneSignal Android SDK's OneSignal: a plain stand-in that does no network or analytics.
// It keeps the handler given to setNotificationOpenedHandler; a host (a test or the start example)
// delivers an opened notification to it with deliverOpenedNotification.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static OSNotificationOpenedHandler notificationOpenedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void promptForPushNotifications() {
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    /**
     * Hands the kept handler a notification with this title and body, opened by a tap (no action
     * button, no additional data). Does nothing when no handler is set.
     */
    public static void deliverOpenedNotification(String title, String body) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(
                    new OSNotification(title, body),
                    new OSNotificationAction(OSNotificationAction.ActionType.Opened, null)));
        }
    }
}
