package com.velneza.europefootball;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.velneza.europefootball.Utils.DLog;

/**
 * Shows an app-open ad whenever the app comes to the foreground: ProcessLifecycleOwner's ON_START
 * reaches onStart through AppOpenManager_LifecycleAdapter. The activity callbacks keep the
 * activity the ad is shown over.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ADMOB_APP_OPEN_AD_UNIT_ID";

    private static boolean isShowingAd = false;

    private final MyApplication myApplication;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        DLog.i(TAG, "onStart");
        showAdIfAvailable();
    }

    /**
     * Requests an ad unless one is already loaded; the callback keeps it for the next start.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                DLog.i(TAG, "App-open ad loaded");
                appOpenAd = ad;
            }
        };
        AppOpenAd.load(myApplication, AD_UNIT_ID, new AdRequest.Builder().build(), loadCallback);
    }

    /**
     * Shows the loaded ad over the current activity; when none is loaded (or one is showing), a
     * new one is fetched instead. After the ad is dismissed the next one is fetched.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    DLog.i(TAG, "App-open ad shown over " + currentActivity.getClass().getSimpleName());
                    isShowingAd = true;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    DLog.i(TAG, "App-open ad dismissed");
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }
            });
            appOpenAd.show(currentActivity);
        } else {
            fetchAd();
        }
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }
}
