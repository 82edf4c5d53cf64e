// Stand-in for the InMobi mediation adapter's InMobiConsent: a plain stand-in that does no network or analytics.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
    }
}
