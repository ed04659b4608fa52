/*
 * Stand-in for the interstitial ad of Google Mobile Ads (Play services), an ad service that isn't
 * rebuilt here. It keeps what it is given and loads no ad, so it is never loaded and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad network is reached, so no ad loads and the listener is not called. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false; Mobile Ads says true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
