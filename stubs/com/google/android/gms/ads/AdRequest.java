// Stand-in for the Google Mobile Ads SDK's AdRequest: a plain stand-in that does no network or ads.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
