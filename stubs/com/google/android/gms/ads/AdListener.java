/*
 * Stand-in for the ad listener of Google Mobile Ads (Play services), an ad service that isn't
 * rebuilt here. Callers override the events they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded; the stand-in ad never loads. */
    public void onAdLoaded() {
    }
}
