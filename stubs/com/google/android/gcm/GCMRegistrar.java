// Stand-in for the GCM client library's GCMRegistrar: a plain stand-in that does no network.
// The registered-on-server flag is the boolean "onServer" in the shared preferences file
// "com.google.android.gcm" (private mode).
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }
}
