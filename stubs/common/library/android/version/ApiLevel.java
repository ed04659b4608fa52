/*
 * Stand-in for a small outside helper library (no registry serves it): flags for the running
 * Android version.
 */
package common.library.android.version;

import android.os.Build;

public final class ApiLevel {

    /** True from Android 4.4 (API 19), which brought ACTION_OPEN_DOCUMENT. */
    public static final boolean IS_KITKAT_OR_HIGHER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private ApiLevel() {
    }
}
