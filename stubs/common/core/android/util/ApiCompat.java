/*
 * Stand-in for a small outside helper library (no registry serves it): which framework features the
 * running Android version has.
 */
package common.core.android.util;

import android.os.Build;

public final class ApiCompat {

    /** AlertDialog.Builder.setOnDismissListener came with API 17. */
    public static final boolean dialogDismissListenerSupported =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    private ApiCompat() {
    }
}
