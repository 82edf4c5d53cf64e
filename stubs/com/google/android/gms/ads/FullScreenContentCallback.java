// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: a plain stand-in that does no network or ads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
