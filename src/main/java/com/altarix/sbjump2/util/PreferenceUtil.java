/*
 * Stores both values in a private shared-preferences file through one process-wide instance
 * created on first use.
 */
package com.altarix.sbjump2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push registration ID and the app version that it was registered under.
 */
public class PreferenceUtil {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static PreferenceUtil sInstance;
    private final SharedPreferences mPrefs;

    private PreferenceUtil(Context context) {
        mPrefs = context.getSharedPreferences("sbjump2", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads can't each create an instance; only the first caller's context
     * is kept, as its application context.
     */
    public static synchronized PreferenceUtil instance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public String regId() {
        return mPrefs.getString(PROPERTY_REG_ID, "");
    }

    public int appVersion() {
        // Integer.MIN_VALUE means no version was stored yet.
        return mPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public void putRegId(String regId) {
        // apply writes to disk in the background, but the next read already sees the new value.
        mPrefs.edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    public void putAppVersion(int appVersion) {
        mPrefs.edit().putInt(PROPERTY_APP_VERSION, appVersion).apply();
    }
}
