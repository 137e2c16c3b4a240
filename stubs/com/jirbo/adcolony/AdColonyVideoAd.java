// Stand-in for AdColony's video ad: show starts the ad and finishes the attempt at once.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    private AdColonyAdListener mListener;

    public AdColonyVideoAd(String zoneId) {
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        // No video plays here.
        mListener.onAdColonyAdStarted(this);
        mListener.onAdColonyAdAttemptFinished(this);
    }
}
