// Stand-in for Google Analytics v3: hands out trackers and keeps the default one.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private Tracker mDefaultTracker;

    /**
     * The context is ignored here; the real library uses it to set itself up.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void setDefaultTracker(Tracker tracker) {
        mDefaultTracker = tracker;
    }

    public Tracker getDefaultTracker() {
        return mDefaultTracker;
    }
}
