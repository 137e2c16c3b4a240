// Stand-in for Google Analytics v3's tracker: a sent hit is logged (tag GAV3), not posted anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> mParams = new TreeMap<>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mParams.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<>(mParams);
        sent.putAll(hit);
        Log.i("GAV3", "Sending hit: " + sent);
    }
}
