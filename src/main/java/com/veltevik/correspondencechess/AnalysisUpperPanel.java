package com.veltevik.correspondencechess;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AnalysisUpperPanel extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Used to give messages back to the activity which holds this fragment.
     */
    private AnalysisUpperPanel.UpperPanelListener listener;


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    @SuppressWarnings("UnusedDeclaration")
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement UpperPanelListener or this cast throws
        // ClassCastException.
        listener = (AnalysisUpperPanel.UpperPanelListener) activity;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.a_info_button:
                listener.showGameInfo();
                break;

            case R.id.a_share_button:
                listener.shareGame();
                break;
            case R.id.a_flip_button:
                listener.flipBoard();
                break;
            case R.id.a_undo_button:
                listener.undoMove();
                break;
            // Every button bound in onCreateView must have a case here, otherwise a click throws.
            default: throw new AssertionError("Button not defined: " + view.getId());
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
        View upperPanelFragmentView = inflater.inflate(R.layout
                .fragment_game_analysis_upper_panel, container, false);

        upperPanelFragmentView.findViewById(R.id.a_info_button).setOnClickListener(this);
        upperPanelFragmentView.findViewById(R.id.a_share_button).setOnClickListener(this);
        upperPanelFragmentView.findViewById(R.id.a_flip_button).setOnClickListener(this);
        upperPanelFragmentView.findViewById(R.id.a_undo_button).setOnClickListener(this);

        return upperPanelFragmentView;
    }

    /**
     * Allows the {@link AnalysisActivity} to implement these methods and to be notified of button
     * presses.
     * <p>
     * Implement {@code AnalysisUpperPanel} listener in {@code AnalysisActivity}.
     */
    public interface UpperPanelListener {
        /**
         * Shares to different apps the game analysed.
         */
        void shareGame();

        /**
         * Flips board to change players sides.
         */
        void flipBoard();

        /**
         * Displays information about the game being analysed.
         */
        void showGameInfo();

        /**
         * Undoes the last move on the board being analysed.
         */
        void undoMove();

    // UpperPanelListener interface
    }

// AnalysisUpperPanel class
}
