/*
 * Checks that the main menu sends each button to its screen: five buttons are clicked in turn, and
 * each started intent is compared with the class at the same index of a parallel array. The
 * completed-games button shows a dialog fragment instead of starting a screen.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veltevik.correspondencechess.ai.TrainingActivity;
import com.veltevik.correspondencechess.database.SavedGamesDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachMenuButtonOpensItsScreen() {
        // Only activities the manifest declares can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.main_training_button, R.id.main_correspondence_button,
                R.id.m_settings_button, R.id.m_upgrade_button, R.id.m_about_button};
        Class<?>[] screens = {TrainingActivity.class, CorrespondenceActivity.class,
                SettingsActivity.class, UpgradeActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the oldest started intent from Robolectric's queue,
            // so each pass reads the one its own click added. The two arrays must keep the same
            // length and order.
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        activity.findViewById(R.id.m_completed_games_button).performClick();
        // The dialog is shown through a fragment transaction that is committed later, so pending
        // transactions are run first to let the tag lookup find it.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("sgdf3")
                instanceof SavedGamesDialogFragment);
    }
}
