package com.velneza.europefootball;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

/**
 * Utilities for the app.
 */

public class Utils {
	
	private static final String TAG = "Utilities";
	public static final String PREF_FILE_NAME = "PrefFile";
	
    private static final String APP_ID = "europe_football_feeds";

    /**
     * Builds the full URL of the mini news page, with the app and device details
     * as query parameters.
     * 
     * @param context
     *            A context
     * @return A full URL
     */
    public static String getMiniNewsURL(Context context) {

        Locale loc = Locale.getDefault();

        // getting UDID as string (it is null sometimes)
        String udid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (udid == null)
            udid = "";

        String url = "https://www.appsource.example/android/apps/" + APP_ID + "/mini_news_page.php?app=" + context.getPackageName();
        url += "&version=" + Global.getVersion(context);
        url += "&lang=" + loc.getLanguage();
        url += "&locale=" + URLEncoder.encode(loc.toString());
        url += "&udid=" + udid;
        // The locale and the size are URL-encoded, since a locale with a script such as
        // "zh_CN_#Hans" holds a "#" and deviceSize can return "Extra Large" with a space; every
        // other value is appended as it is.
        url += "&size=" + URLEncoder.encode(deviceSize(context));
        url += "&density=" + getDensity(context);
        // Currency.toString gives the ISO code of the default locale's currency, e.g. EUR for a
        // German locale.
        url += "&currency=" + NumberFormat.getInstance().getCurrency();

        //get the device information
        url+= "&apiLevel="+Build.VERSION.SDK_INT;
        url+= "&width="+deviceDimensions(context).x;
        url+= "&height="+deviceDimensions(context).y;

        Log.e("TestURL", url);
        return url;
    }

    /**
     * Returns null until Splashscreen has stored a path.
     */
    public static String getCachePreference(Context context) {

        // Get the cache directory
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        String cache = prefs.getString("cacheDir", null);
        DLog.i(TAG, "Returning cacheDir of " + cache);

        return cache;
    }

    /**
     * False when the flag has never been written.
     */
    public static Boolean cacheOnSd(Context context) {

        // Check whether the cache directory is on the sd card
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        boolean isOnSd = prefs.getBoolean("isOnSd", false);

        return (isOnSd);
    }

    public static Boolean sdReadable() {

        boolean canRead = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

            canRead = true;
        }

        return (canRead);
    }


    /**
     * @return A string representation of the device size
     */
    public static String deviceSize(Context context) {

        String conString = "Normal";
        // The mask keeps only the size bits; an undefined or unlisted size stays "Normal".
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                conString = "Small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                conString = "Normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                conString = "Large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                conString = "Extra Large";
                break;
        }

        return conString;
    }
    
    public static String getDensity(Context context) {

        int density = context.getResources().getDisplayMetrics().densityDpi;
        String result="";
        
        // Densities not listed here, such as 420 or 213 dpi, give an empty string.
        switch (density)
        {
            case DisplayMetrics.DENSITY_LOW:
                result = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                result = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                result = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                result = "xxxhdpi";
                break;
        }


       return result;
    
    }

    /**
     * Returns the width and height of the default display
     */
    public static Point deviceDimensions(Context context){
        Display display= ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return new Point(display.getWidth(),display.getHeight());
    }

    /**
     * Prune the cache directory to keep at or under the size set in the
     * preferences
     * 
     * @param context
     */
    public static void pruneCache(Context context) {
        // If we can't read from the cache location, don't try
        if ((cacheOnSd(context) && !sdReadable())) {
            return;
        }

        DLog.i(TAG, "Checking for cache directory...");
        String cacheDir = getCachePreference(context);
        if (cacheDir == null)
            return;

        File cacheDirectory = new File(cacheDir);
        // Make sure the cache directory exists
        File[] list = cacheDirectory.listFiles();
        // listFiles returns null when the directory is missing or is not a directory.
        if (list == null)
            return;

        long currentSpaceUsed = 0;
        for (File f : list) {
            // Only top-level entries are counted; files inside subdirectories are not summed.
            currentSpaceUsed += f.length();
        }
        DLog.w(TAG, "Size of cache is " + currentSpaceUsed);

        File file = null;
        long default_size;
        if (cacheOnSd(context)) {
            default_size = 1000000;
            // 1000000b is equivalent to 1000Kb
        } else {
            default_size = 300000;
            // 300000b is equivalent to 300Kb
        }

        // "cacheSize" is stored as a string in the default preferences. A missing value gives the
        // default; a non-numeric one such as "abc" falls back to it too, e.g. 300000 for an
        // internal cache.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Long temp;
        try {
            temp = Long.valueOf(mPrefs.getString("cacheSize", default_size + ""));
        } catch (Exception ex) {
            temp = default_size;
        }
        long cacheTolerance = temp;
        
        DLog.i(TAG, "Pruning cache to size: " + cacheTolerance);

        Comparator<File> comparator = new LastModifiedComparator();

        // If the cache is bigger than the defined maximum, prune
        if (currentSpaceUsed > cacheTolerance) {
            // sort the list of files
            Arrays.sort(list, comparator);
            Vector<File> fileVector = new Vector<File>(Arrays.asList(list));
            // keep removing files until we get within tolerance
            int pruned = 0;
            // Takes files from the front of the sorted list, the oldest first, subtracting each
            // length, until usage is within the limit. With a limit of 300000 and files of 200000
            // then 150000 (350000 used), removing the first leaves 150000 and the loop stops.
            while (currentSpaceUsed > cacheTolerance) {
                file = fileVector.elementAt(0);
                fileVector.remove(0);
                currentSpaceUsed -= file.length();
                file.delete();
                pruned++;
            }
            DLog.i(TAG, pruned + " files pruned...current space used = " + currentSpaceUsed);

        }
    }

    static long mod1 = 0, mod2 = 0;

    /**
     * Class to order files by last modified time, oldest first
     * 
     */
    static class LastModifiedComparator implements Comparator<File> {
        public int compare(File f1, File f2) {
            mod1 = f1.lastModified();
            mod2 = f2.lastModified();
            if (mod1 < mod2)
                return -1;
            else if (mod1 > mod2)
                return 1;
            return 0;
        }
    }

    /**
     * Write an InputStream to an OutputStream.
     * 
     * @param is
     *            InputStream to read from
     * @param os
     *            OutputStream to write to
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; the streams are neither flushed nor
        // closed here, so the caller owns them. A failed read or write reaches the caller, so a
        // partial copy is never taken for a whole one.
        final int buffer_size = 1024;

        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                // Read byte from input stream
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                // Write byte from output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Convert a density pixels into raw pixels.
     * 
     * @param dips
     *            integer to convert into a px.
     * @param res
     *            Resources from a context
     * @return An integer value in pixels.
     */
    public static int dipToPx(final int dips, final Resources res) {
        final int unit = TypedValue.COMPLEX_UNIT_DIP;
        // The cast truncates: 3 dips at density 1.5 give 4.5, returned as 4.
        int px = (int) TypedValue.applyDimension(unit, dips, res.getDisplayMetrics());
        return px;
    }

    /**
     * Convert a scale independent pixels into raw pixels.
     * 
     * @param sizes
     *            integer to convert into a px.
     * @param res
     *            Resources from a context
     * @return An integer value in pixels.
     */
    public static int spToPx(final int sizes, final Resources res) {
        final int unit = TypedValue.COMPLEX_UNIT_SP;
        // Scales by density and the user's font scale: 10 sp at density 2 with font scale 1.3
        // gives 26.
        int px = (int) TypedValue.applyDimension(unit, sizes, res.getDisplayMetrics());
        return px;
    }

    public static int getSDKVersion() {

        // Returned when the SDK string cannot be parsed.
        int sdk = Build.VERSION_CODES.CUPCAKE;

        try {
            sdk = Integer.parseInt(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            // Unable to determine SDK version.
        }
        DLog.i(TAG, "SDK version is " + sdk);
        return (sdk);
    }

    /**
     * Logging utility class which wraps the Android Log functionality.
     * 
     */
    public static class DLog {

        /**
         * Higher levels enable more: 4 turns on all four flags, 2 only INFO and VERBOSE. The flags
         * are computed once when the class loads, so changing LOGLEVEL later does not update them.
         */
        public static int LOGLEVEL = 4;
        public static boolean ERROR = (LOGLEVEL > 3) ? true : false;
        public static boolean WARN = (LOGLEVEL > 2) ? true : false;
        public static boolean INFO = (LOGLEVEL > 1) ? true : false;
        public static boolean VERBOSE = (LOGLEVEL > 0) ? true : false;

        /**
         * Log error message
         * 
         * @param tag
         *            Tag associated with this message
         * @param text
         *            Message text
         */
        public static void e(String tag, String text) {
            if (ERROR)
                Log.e(tag, text);
        }

        /**
         * Log warning message
         * 
         * @param tag
         *            Tag associated with this message
         * @param text
         *            Message text
         */
        public static void w(String tag, String text) {
            if (WARN)
                Log.w(tag, text);
        }

        /**
         * Log informational message
         * 
         * @param tag
         *            Tag associated with this message
         * @param text
         *            Message text
         */
        public static void i(String tag, String text) {
            if (INFO)
                Log.i(tag, text);
        }

        /**
         * Log verbose message
         * 
         * @param tag
         *            Tag associated with this message
         * @param text
         *            Message text
         */
        public static void v(String tag, String text) {
            if (VERBOSE)
                Log.v(tag, text);
        }
    }
    
    public static String getAppId() {
    	return APP_ID;
    }

}
