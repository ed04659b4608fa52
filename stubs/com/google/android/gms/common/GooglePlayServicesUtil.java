/*
 * Stand-in for GooglePlayServicesUtil (Google Play services), which can't be had here. It answers
 * as the real one does on a device without Play services: they are missing, and there are no
 * licence notices of theirs to show.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** The status code for "Google Play services is missing" (0 would mean available). */
    private static final int SERVICE_MISSING = 1;

    public static int isGooglePlayServicesAvailable(Context context) {
        // Missing even where Play services are installed.
        return SERVICE_MISSING;
    }

    /** The open-source licence text of Play services: null, as they are not installed. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return null;
    }
}
