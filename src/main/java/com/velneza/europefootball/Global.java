package com.velneza.europefootball;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.velneza.europefootball.Utils.DLog;

public class Global {

    private static final String TAG = "Global";

    /**
     * @return the app's versionCode, 0 when it cannot be read
     */
    public static int getVersion(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(TAG, e.toString());
        }
        return version;
    }

    /**
     * @return the string saved under key in the default preferences, "" when none
     */
    public static String loadSavedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

}
