/*
 * Sets up the app's analytics, push notification and ad SDKs when the process starts, and
 * separately tracks whether an activity of the app is in the foreground. The tracking runs on a
 * static singleton built by init and registered for activity lifecycle callbacks. Activity starts
 * and stops flip the foreground flag, and a pause with no following start or stop gets a delayed
 * check after CHECK_DELAY. Each flip is sent to registered Listener objects, which are held weakly
 * and can be removed through the Binding that addListener returns. Opening a push notification
 * relaunches Splashscreen with the notification's title and body.
 */
package com.velneza.europefootball;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.vungle.ads.VunglePrivacySettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    public static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Singleton used by the foreground tracking. It is a separately constructed object, not the
     * instance Android creates for the process, and it stays null until init or get(Application)
     * runs.
     */
    private static MyApplication instance;

    private AppOpenManager appOpenManager;

    private Listeners listeners = new Listeners();

    @Override
    public void onCreate() {
        super.onCreate();

        // Facebook SDK initialization
        MultiDex.install(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this, "FACEBOOK_APP_ID");

        // Flurry Analytics SDK initialization
        new FlurryAgent.Builder()
                .withDataSaleOptOut(false)
                .withCaptureUncaughtExceptions(true)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(this, "FLURRY_API_KEY");

        // OneSignal Notification SDK initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId("ONESIGNAL_APP_ID");
        OneSignal.promptForPushNotifications();

        // Handler processing Notification Opened
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                String actionId = result.getAction().getActionId();
                OSNotificationAction.ActionType type = result.getAction().getType();
                Log.e("Notification_value", "Title -" + result.getNotification().getTitle() + "Body -" + result.getNotification().getBody() + "GroupMessage -" + result.getNotification().getGroupMessage());
                JSONObject data = result.getNotification().getAdditionalData();
                String customKey;
                if (data != null) {
                    // optString with a null fallback returns null when "customkey" is absent, so
                    // the value is logged only when the key is present.
                    customKey = data.optString("customkey", null);
                    if (customKey != null)
                        Log.e("OneSignalExample", "customkey set with value: " + customKey);
                }
                if (type == OSNotificationAction.ActionType.ActionTaken)
                    Log.e("OneSignalExample", "Button pressed with id: " + actionId);
                /* Intent to relaunch App by Notification */
                Intent openMyIntent = new Intent(getApplicationContext(), Splashscreen.class);
                // The body and title reach Splashscreen as the "msg" and "title" extras.
                openMyIntent.putExtra("msg", result.getNotification().getBody());
                openMyIntent.putExtra("title", result.getNotification().getTitle());
                // NEW_TASK is required because the start comes from the application context rather
                // than an activity. REORDER_TO_FRONT brings a Splashscreen already in the task to
                // the front instead of stacking a second copy.
                openMyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(openMyIntent);
            }
        });

        /*
         * GDPR consent for the mediation partners' SDKs, set before
         * the Mobile Ads SDK is initialized.
         */
        JSONObject consentObject = new JSONObject();
        // Marks GDPR as applying with consent available. If a put fails, the stack trace is
        // printed and the object is still passed on with whatever keys were set.
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        // Vungle and AppLovin are told directly that consent is given, as InMobi is above.
        VunglePrivacySettings.setGDPRStatus(true, "v1.0.0");
        AppLovinPrivacySettings.setHasUserConsent(true, getApplicationContext());

        // Ads requested from the listed devices are served as test ads. The configuration is set
        // before initialize, so it is in place before any ad loads.
        List<String> testDeviceIds = Arrays.asList("E679B9DAC2E320079E20350F8A0CA9F6", "6BF9116DBC7B6725092E891D5F6CE849");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

        MobileAds.setRequestConfiguration(configuration);

        // The completion listener is empty, so nothing in this class waits for the Ads SDK to
        // finish starting.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        // AppOpenManager initialization
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * Creates and registers the singleton on the first call only, so later calls return the same
     * object without registering it twice.
     */
    public static MyApplication init(Application application) {
        if (instance == null) {
            instance = new MyApplication();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static MyApplication get(Application application) {
        if (instance == null) init(application);
        return instance;
    }

    /**
     * For callers that know init already ran; it throws IllegalStateException instead of returning
     * null.
     */
    public static MyApplication get() {
        if (instance == null) throw new IllegalStateException(
                "Foreground is not initialised - " +
                        "first invocation must use parameterised init/get");
        return instance;
    }

    // region BELOW FOR MONITORING OF ACTIVITIES IN FOREGROUND
    private boolean foreground;

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    /**
     * Unbinding removes exactly this registration. The listener is held only through a weak
     * reference, so the caller must keep its own strong reference for it to go on receiving
     * events.
     */
    public Binding addListener(Listener listener) {
        return listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Rotation and other configuration changes pause and restart the same activity, so they
        // are ignored. Otherwise a check runs CHECK_DELAY ms later unless a start or stop cancels
        // it first. The weak reference lets the activity be collected while the check waits, and
        // onActivityCeased then gets null and leaves the state unchanged.
        if (!activity.isChangingConfigurations()) {
            final WeakReference<Activity> ref = new WeakReference<>(activity);
            // check holds only the most recent pending runnable, and that is the one
            // removeCallbacks cancels.
            handler.postDelayed(check = new Runnable() {
                public void run() {
                    onActivityCeased(ref.get());
                }
            }, CHECK_DELAY);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    private WeakReference<Activity> currentActivity;

    @Override
    public void onActivityStarted(Activity activity) {
        // A later stop or delayed check must match this activity to count as leaving the app.
        this.currentActivity = new WeakReference<>(activity);
        if (check != null) {
            handler.removeCallbacks(check);
        }

        // Moving from activity A to B runs A paused, B started, then A stopped. B's start cancels
        // A's pending check and finds foreground already true. A's stop then fails the
        // current-activity test in onActivityCeased, so no background event fires.
        if (!foreground && activity != null && !activity.isChangingConfigurations()) {
            foreground = true;
            Log.w(TAG, "became foreground");
            listeners.each(becameForeground);

        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // A stop is handled at once, without waiting for a delayed check.
        onActivityCeased(activity);
    }

    /**
     * Pressing Home on B gives B paused, then B stopped. B equals currentActivity, so foreground
     * becomes false and listeners get one onBecameBackground. A second ceased call then sees
     * foreground already false and changes nothing.
     */
    private void onActivityCeased(Activity activity) {
        if (foreground) {
            if (activity == currentActivity.get() && activity != null && !activity.isChangingConfigurations()) {
                foreground = false;
                Log.w(TAG, "went background");
                listeners.each(becameBackground);
            } else {
                Log.i(TAG, "still foreground");
            }
        } else {
            Log.i(TAG, "still background");
        }
    }

    /**
     * Milliseconds.
     */
    public final static long CHECK_DELAY = 2000;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     */
    private Handler handler = new Handler();
    private Runnable check;

    public interface Listener {
        public void onBecameForeground();

        public void onBecameBackground();
    }

    /**
     * Both callbacks go through Listeners.each, so one loop serves both events.
     */
    private static Callback becameForeground = new Callback() {
        public void invoke(Listener listener) {
            listener.onBecameForeground();
        }
    };

    private static Callback becameBackground = new Callback() {
        public void invoke(Listener listener) {
            listener.onBecameBackground();
        }
    };

    private static interface Callback {
        void invoke(Listener listener);
    }

    private static class Listeners {
        /**
         * Copy-on-write list: each walks a snapshot, so an add or unbind made inside a callback
         * applies only from the next pass.
         */
        private List<WeakReference<Listener>> listeners =
                new CopyOnWriteArrayList<WeakReference<Listener>>();

        public Binding add(final Listener listener) {
            final WeakReference<Listener> wr = new WeakReference<Listener>(listener);
            listeners.add(wr);
            return new Binding() {
                public void unbind() {
                    listeners.remove(wr);
                }
            };
        }

        /**
         * Calls the callback on every live listener. References cleared by garbage collection are
         * gathered and removed after the loop. An exception from one listener is logged, so the
         * rest still run.
         */
        public void each(Callback callback) {
            List<WeakReference<Listener>> dead = new ArrayList<WeakReference<Listener>>();
            Iterator<WeakReference<Listener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                try {
                    WeakReference<Listener> ref = iterator.next();
                    Listener listener = ref.get();
                    if (listener != null) {
                        callback.invoke(listener);
                    } else {
                        dead.add(ref);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            }

            if (!dead.isEmpty()) {
                listeners.removeAll(dead);
            }
        }
    }

    public interface Binding {
        void unbind();
    }
    // endregion BELOW FOR MONITORING OF ACTIVITIES IN FOREGROUND
}
