package com.veltevik.correspondencechess;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AnalysisLowerPanel extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Used to give messages back to the activity which holds this fragment.
     */
    private LowerPanelListener listener;


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host activity must implement LowerPanelListener or this cast throws
        // ClassCastException.
        listener = (LowerPanelListener) activity;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.a_start_button:
                listener.goToStart();
                break;

            case R.id.a_end_button:
                listener.goToEnd();
                break;

            case R.id.a_previous_button:
                listener.goToPrevious();
                break;

            case R.id.a_next_button:
                listener.goToNext();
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
        View lowerPanelFragmentView = inflater.inflate(R.layout
                .fragment_game_analysis_lower_panel, container, false);

        lowerPanelFragmentView.findViewById(R.id.a_next_button).setOnClickListener(this);
        lowerPanelFragmentView.findViewById(R.id.a_previous_button).setOnClickListener(this);
        lowerPanelFragmentView.findViewById(R.id.a_start_button).setOnClickListener(this);
        lowerPanelFragmentView.findViewById(R.id.a_end_button).setOnClickListener(this);

        return lowerPanelFragmentView;
    }

    /**
     * Allows the {@link AnalysisActivity} to implement these methods and to be notified of button
     * presses.
     * <p>
     * Implement 'lower panel' listener in {@code AnalysisActivity}.
     */
    public interface LowerPanelListener {
        /**
         * Moves to the starting board.
         */
        void goToStart();

        /**
         * Moves to the ending (current) board.
         */
        void goToEnd();

        /**
         * Moves to the previous board.
         */
        void goToPrevious();

        /**
         * Moves to the next board.
         */
        void goToNext();
    }

// AnalysisLowerPanel class
}
