// Stand-in for the Facebook Android SDK's FacebookSdk: a plain stand-in that does no network or analytics.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
