/*
 * Stand-in for Google Analytics' tracker (Google Play services): nothing is tracked.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker(String trackingId) {
    }
}
