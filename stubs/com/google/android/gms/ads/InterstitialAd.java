// Stand-in for AdMob's interstitial ad: a load always succeeds and is reported later on the main
// looper; show opens the ad as an empty dialog, and dismissing it closes the ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context mContext;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    /**
     * Ignored here; AdMob needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = true;
            mListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        Dialog ad = new Dialog(mContext);
        ad.setOnDismissListener(dialog -> mListener.onAdClosed());
        ad.show();
        mListener.onAdOpened();
    }
}
