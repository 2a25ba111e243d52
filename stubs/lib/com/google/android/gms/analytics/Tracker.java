// Stand-in for Google Analytics' Tracker: nothing is sent anywhere; each hit is logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();

    Tracker() {
    }

    /**
     * Here only recorded in logged hits; Analytics would collect the advertising ID.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("advertisingId", String.valueOf(enabled));
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(fields);
        all.putAll(hit);
        Log.d("Analytics", all.toString());
    }
}
