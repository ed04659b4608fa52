/*
 * Hosts the main menu: MainFragment passes each button press to this activity through
 * MainFragmentListener. Each open method starts one screen with an explicit Intent and then
 * applies the shared slide transition. showCompletedGames instead shows a saved-games dialog for
 * the stored human player name. onStart and onStop report the screen to Google Analytics.
 */
package com.veltevik.correspondencechess;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.veltevik.correspondencechess.ai.TrainingActivity;
import com.veltevik.correspondencechess.database.SavedGamesDialogFragment;
import com.veltevik.correspondencechess.utils.AppPreferences;

/**
 * Displays the main menu. From here the user can proceed to the training or to correspondence
 * games.
 */
public class MainActivity extends FragmentActivity implements MainFragment.MainFragmentListener {

    /**
     * Applies the slide transition used when opening another screen.
     */
    private void overrideTransition() {
        // Android applies a pending transition only when it is called right after startActivity,
        // so each caller invokes this immediately after launching.
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    public void openUpgrade() {
        startActivity(new Intent(this, UpgradeActivity.class));
        overrideTransition();
    }

    @Override
    public void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
        overrideTransition();
    }


    /**
     * Goes to the training game screen.
     */
    @Override
    public void openTraining() {
        startActivity(new Intent(this, TrainingActivity.class));
        overrideTransition();
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        overrideTransition();
    }

    /**
     * Sets the layout specified in {@code activity_main.xml}.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Get tracker.
        MyApplication application = (MyApplication) getApplication();
        // The returned tracker is discarded; only the call's own effect is used.
        application.getTracker(MyApplication.TrackerType.APP_TRACKER);
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Opens the correspondence games screen.
     */
    @Override
    public void openCorrespondence() {
        startActivity(new Intent(this, CorrespondenceActivity.class));
        overrideTransition();
    }

    @Override
    public void showCompletedGames() {
        String playerName = AppPreferences.getHumanPlayerName(this);
        // The dialog goes to the framework fragment manager, not the support one, under the tag
        // "sgdf3".
        SavedGamesDialogFragment.newInstance(playerName).show(getFragmentManager(), "sgdf3");
    }

// MainActivity class
}
