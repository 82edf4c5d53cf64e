package com.velneza.europefootball;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen; its one preference, "cacheSize", is read by Utils.pruneCache.
 */
public class Settings extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

}
