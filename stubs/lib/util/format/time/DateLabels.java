/*
 * Stand-in for the date-label helper of an outside utility library that no registry serves:
 * formats a moment as the device's local date and time.
 */
package lib.util.format.time;

import android.content.Context;
import android.text.format.DateUtils;

public final class DateLabels {

    private DateLabels() {
    }

    public static String format(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
