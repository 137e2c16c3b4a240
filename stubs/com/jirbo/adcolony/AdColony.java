// Stand-in for the AdColony SDK: configure reports each zone as available, later on the main looper.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class AdColony {
    private static final List<AdColonyAdAvailabilityListener> sListeners = new ArrayList<>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        // Every zone is reported available on the next main-looper pass with no ad fetched, unlike
        // AdColony, which reports zones as ads load.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String zoneId : zoneIds) {
                for (AdColonyAdAvailabilityListener listener : sListeners) {
                    listener.onAdColonyAdAvailabilityChange(true, zoneId);
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sListeners.add(listener);
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
