// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: a plain stand-in that does no network or analytics.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
