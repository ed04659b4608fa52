package com.veltevik.correspondencechess;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Used to give messages back to the activity which holds this fragment.
     */
    private MainFragmentListener listener;


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    @SuppressWarnings("UnusedDeclaration")
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host context must implement MainFragmentListener or this cast throws
        // ClassCastException.
        listener = (MainFragmentListener) context;
    }

    /**
     * Passes each button press back to the hosting {@code MainActivity}.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.main_training_button:
                listener.openTraining();
                break;

            case R.id.main_correspondence_button:
                listener.openCorrespondence();
                break;

            case R.id.m_completed_games_button:
                listener.showCompletedGames();
                break;

            case R.id.m_settings_button:
                listener.openSettings();
                break;

            case R.id.m_upgrade_button:
                listener.openUpgrade();
                break;

            case R.id.m_about_button:
                listener.openAbout();
                break;

            // Every view bound in onCreateView must have a case here, otherwise a click throws.
            default: throw new IllegalArgumentException("Unsupported clickable: " + view.getId());
        }
    }


    /**
     * @param inflater           {@code LayoutInflater}.
     * @param container          Hosts this fragment.
     * @param savedInstanceState Previous instance.
     * @return The inflated fragment {@code View}.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainFragmentView = inflater.inflate(R.layout.fragment_main, container, false);
        mainFragmentView.findViewById(R.id.main_training_button).setOnClickListener(this);
        mainFragmentView.findViewById(R.id.main_correspondence_button).setOnClickListener(this);
        mainFragmentView.findViewById(R.id.m_completed_games_button).setOnClickListener(this);
        mainFragmentView.findViewById(R.id.m_settings_button).setOnClickListener(this);
        mainFragmentView.findViewById(R.id.m_upgrade_button).setOnClickListener(this);
        mainFragmentView.findViewById(R.id.m_about_button).setOnClickListener(this);

        return mainFragmentView;
    }

    /**
     * Allows the {@link com.veltevik.correspondencechess.MainActivity} to implement these
     * methods and to be notified of button presses.
     */
    public interface MainFragmentListener {
        void openUpgrade();

        void openAbout();

        /**
         * Launches {@code TrainingActivity}.
         */
        void openTraining();

        void openSettings();

        /**
         * Launches {@code CorrespondenceActivity}.
         */
        void openCorrespondence();

        void showCompletedGames();
    }

// MainFragment
}
