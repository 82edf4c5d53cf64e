// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: a plain stand-in that does no network or ads.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
