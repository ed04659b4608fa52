/*
 * Checks the upgrade screen in its two states. Without the upgrade, it shows the up_false text and
 * a visible purchase button, and a purchase attempt logs an error and leaves both the preference
 * and the screen unchanged. With the preference set before start, it shows the up_true text and
 * hides the button.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.veltevik.correspondencechess.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    private static String text(UpgradeActivity activity) {
        return ((TextView) activity.findViewById(R.id.upgrade_textview)).getText().toString();
    }

    @Test
    public void offersTheUpgradeAndAPurchaseEndsInTheErrorPath() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        View button = activity.findViewById(R.id.upgrade_button);
        assertEquals(activity.getString(R.string.up_false), text(activity));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();

        // The purchase is expected to end in the error branch, which logs under the tag "Logv2"
        // with this message prefix.
        assertTrue(ShadowLog.getLogsForTag("Logv2").stream().anyMatch(
                log -> log.msg.startsWith("**** TrivialDrive Error: Error purchasing")));
        assertFalse(AppPreferences.isVerboseLogging(activity));
        assertEquals(activity.getString(R.string.up_false), text(activity));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void showsThePremiumTextWithoutTheButtonOnceUpgraded() {
        // The screen takes its upgraded state from this preference, so it must be written before
        // the activity is built.
        AppPreferences.setVerboseLogging(RuntimeEnvironment.getApplication(), true);

        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();

        assertEquals(activity.getString(R.string.up_true), text(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_button).getVisibility());
    }
}
