/*
 * Stand-in for Google Analytics (Google Play services), which can't be had off a phone with Play
 * services. It hands out trackers and is told of each activity's start and stop, and sends
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource. */
    public Tracker newTracker(int configResId) {
        // The XML resource is never read, unlike real Analytics.
        return new Tracker(String.valueOf(configResId));
    }

    /** A tracker for a property id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
