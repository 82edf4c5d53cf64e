/*
 * Shows the splash layout for SPLASH_DISPLAY_LENGTH ms, then starts EuropeFootball and finishes
 * with a fade transition. On creation it first prunes the cache through Utils.pruneCache, then
 * stores a cache directory in the "PrefFile" preferences if none is stored yet, then asks for
 * storage permission. Pruning reads that stored directory and returns when none is set, so it does
 * nothing on the first launch and only acts on later ones. Flurry sessions open in onStart and
 * close in onStop.
 */
package com.velneza.europefootball;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.flurry.android.FlurryAgent;
import com.velneza.europefootball.Utils.DLog;
import com.velneza.europefootball.apilevels.AnimationFadeInAndOut;

import java.io.File;

/**
 * Splash screen for the app.
 */

public class Splashscreen extends Activity {

    private static final String TAG = "Splashscreen";
    /**
     * Same name as Utils.PREF_FILE_NAME. The "cacheDir" and "isOnSd" keys written here are the
     * ones Utils reads to find and size the cache.
     */
    public static final String PREF_FILE_NAME = "PrefFile";

    private final int SPLASH_DISPLAY_LENGTH = 500;
    private final AnimationFadeInAndOut mAnimHolder = AnimationFadeInAndOut.getInstance();

    // permissions
    public static final int REQUEST_CODE = 102;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Activity mActivity;

    private void hasOfferSetup() {

    }

    /**
     * Only write permission is checked, but read and write are requested together. The request is
     * asynchronous, so onCreate schedules the next screen without waiting for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        // Record analytic info for splash screen
        FlurryAgent.logEvent("Splashscreen viewed");

        mActivity = this;

        Utils.pruneCache(this);
        DLog.i(TAG, "Pruned cache");

        checkPreferences();

        // shouldAskForPermissions returns true here; a subclass can override it to skip the
        // request.
        if (shouldAskForPermissions()) {
            // Check if we have write permission for external storage
            Splashscreen.verifyStoragePermissions(this);
        }
        hasOfferSetup();

        // Show splash screen for half a second
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Start the next activity
                Intent mainIntent = new Intent(Splashscreen.this, EuropeFootball.class);
                Splashscreen.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back from the main screen
                // does not return to it.
                Splashscreen.this.finish();

                // The transition is applied after startActivity and finish so it covers this
                // switch.
                mAnimHolder.overridePendingTransition(mActivity, R.anim.mainfadein,
                        R.anim.splashfadeout);
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void checkPreferences() {
        DLog.i(TAG, "Checking preferences");

        // If there is no cache directory, create it....
        SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Only a launch with no stored "cacheDir" picks a directory, so the choice stays fixed
        // afterwards even if storage state changes.
        if (prefs.getString("cacheDir", null) == null) {
            DLog.i(TAG, "Cache directory hasn't been set up...doing it now.");
            writeCachePreference();
        }
    }

    private void writeCachePreference() {
        boolean isOnSd;
        File directory;

        // If we can write to the sd card, let's...
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Store cache data on sd card
            directory = new File(Environment.getExternalStorageDirectory(), "EuropeFootballCache");
            // isOnSd sets the prune limit in Utils: 1000000 bytes on external storage, 300000
            // internal.
            isOnSd = true;
        } else {
            // Store cache data on internal system, which will be wiped out when app is uninstalled
            isOnSd = false;
            directory = this.getCacheDir();
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }
        String path = directory.getAbsolutePath();

        DLog.i(TAG, "Cache directory is " + path);

        SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cacheDir", path);
        editor.putBoolean("isOnSd", isOnSd);
        // commit writes synchronously, so the path is stored before onCreate continues.
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected boolean shouldAskForPermissions() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        DLog.i(TAG, "onStart called");

        FlurryAgent.onStartSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        DLog.i(TAG, "onStop called");

        // Stops the analytics session.
        FlurryAgent.onEndSession(this);
    }

}
