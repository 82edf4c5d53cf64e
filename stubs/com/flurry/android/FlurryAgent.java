// Stand-in for the Flurry Analytics SDK's FlurryAgent: a plain stand-in that does no network or analytics.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static class Builder {

        public Builder withDataSaleOptOut(boolean isOptOut) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureExceptions) {
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean includeBackgroundSessions) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withPerformanceMetrics(int performanceMetrics) {
            return this;
        }

        /**
         * Sets nothing up in this stub, unlike Flurry, where build starts the agent with the given
         * API key.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
