// Stand-in for the Flurry Analytics SDK's FlurryPerformance: a plain stand-in that does no network or analytics.
package com.flurry.android;

public final class FlurryPerformance {
    public static final int ALL = 3;

    private FlurryPerformance() {
    }
}
