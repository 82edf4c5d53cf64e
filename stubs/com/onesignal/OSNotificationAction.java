// Stand-in for the OneSignal Android SDK's OSNotificationAction: a plain stand-in that does no network or analytics.
package com.onesignal;

public class OSNotificationAction {
    private final ActionType type;
    private final String actionId;

    public enum ActionType {
        Opened, ActionTaken
    }

    OSNotificationAction(ActionType type, String actionId) {
        this.type = type;
        this.actionId = actionId;
    }

    public ActionType getType() {
        return type;
    }

    /**
     * The pressed button's id; null when the notification itself was opened.
     */
    public String getActionId() {
        return actionId;
    }
}
