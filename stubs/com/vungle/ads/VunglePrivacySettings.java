// Stand-in for the Vungle SDK's VunglePrivacySettings: a plain stand-in that does no network or analytics.
package com.vungle.ads;

public final class VunglePrivacySettings {

    private VunglePrivacySettings() {
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
    }
}
