// Stand-in for the OneSignal Android SDK's OSNotification: a plain stand-in that does no network or analytics.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final String title;
    private final String body;

    OSNotification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * Null: the stand-in delivers single notifications, never a group summary.
     */
    public String getGroupMessage() {
        return null;
    }

    /**
     * Null: the stand-in delivers no additional data.
     */
    public JSONObject getAdditionalData() {
        return null;
    }
}
