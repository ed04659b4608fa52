/*
 * Stand-in for the maker's small logging helper, which can't be had: it writes each message to
 * Android's debug log.
 */
package common.core.android.util;

import android.util.Log;

public class Logv2 {

    private static final String TAG = "Logv2";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
