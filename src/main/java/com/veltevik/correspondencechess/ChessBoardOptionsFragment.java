package com.veltevik.correspondencechess;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** The option buttons below the chess board: flip, analyse, message, extra options, claim time win
 *  and next game. Clicks are forwarded either to the hosting activity ({@link ChessBoardHost}) or to
 *  the fragment found under the tag "cbpf2" ({@link OptionsListener}).
 */
public class ChessBoardOptionsFragment extends Fragment implements View.OnClickListener {

    /** The activity that hosts this fragment must implement methods defined in this interface. */
    public interface ChessBoardHost {
        void openAnalysis();
        int getNextGameCount();
        void openNextGame();
    }

    /** Implemented by the fragment registered under the tag "cbpf2". */
    public interface OptionsListener {
        void flipBoard();
        void openMessages();
        void openExtraOptions();
        void claimTimeWin();
    }

    // Assigned when the fragment is attached to its activity
    private ChessBoardHost boardHost;
    private OptionsListener optionsListener;

    private ImageView flipButton;
    private ImageView analyseButton;
    private ImageView messageButton;
    private ImageView extraOptionsButton;
    private ImageView claimTimeWinButton;
    private Button nextGameButton;
    private ProgressBar progressBar;

    public ChessBoardOptionsFragment() {
        // Required empty public constructor
    }

    @Override  // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chess_board_options, container, false);

        flipButton = (ImageView) rootView.findViewById(R.id.c_flip_button);
        analyseButton = (ImageView) rootView.findViewById(R.id.c_analyse_button);
        messageButton = (ImageView) rootView.findViewById(R.id.c_message_button);
        extraOptionsButton = (ImageView) rootView.findViewById(R.id.c_extra_options_button);
        claimTimeWinButton = (ImageView) rootView.findViewById(R.id.c_claim_time_win_button);
        nextGameButton = (Button) rootView.findViewById(R.id.c_next_game_button);

        flipButton.setOnClickListener(this);
        analyseButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        extraOptionsButton.setOnClickListener(this);
        claimTimeWinButton.setOnClickListener(this);
        nextGameButton.setOnClickListener(this);
        progressBar = (ProgressBar) rootView.findViewById(R.id.cbo_progress_dialog);

        int extraOptionsButtonVisibility;
        int claimTimeWinButtonVisibility;
        // The visibilities are saved in onSaveInstanceState, so after recreation the buttons keep whatever
        // show/hide calls were made before, not these defaults.
        if (savedInstanceState == null) {
            // First creation: extra options visible, claim time win hidden
            extraOptionsButtonVisibility = View.VISIBLE;
            claimTimeWinButtonVisibility = View.GONE;
        } else {
            // Recreation: restore the saved visibilities
            extraOptionsButtonVisibility = savedInstanceState.getInt("extra visibility");
            claimTimeWinButtonVisibility = savedInstanceState.getInt("time win visibility");
        }
        extraOptionsButton.setVisibility(extraOptionsButtonVisibility);
        claimTimeWinButton.setVisibility(claimTimeWinButtonVisibility);
        return rootView;
    }

    @Override  // Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up by tag when attached, so the "cbpf2" fragment must already be in the
        // activity's fragment manager; otherwise this is null and the flip, message, extra options
        // and claim time win clicks throw.
        optionsListener = (OptionsListener) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("cbpf2");
        // The cast fails with ClassCastException if the activity does not implement
        // ChessBoardHost.
        boardHost = (ChessBoardHost) activity;
    }

    @Override  // Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, so the count can be written into the next game button; a
        // count of 0 or less leaves the button text as the layout sets it.
        int nextGameCount = boardHost.getNextGameCount();
        if (nextGameCount > 0) {
            setNextGameCount(nextGameCount);
        }
    }

    @Override  // Fragment
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep the activity or the other fragment
        // alive; a click after this point throws NullPointerException.
        optionsListener = null;
        boardHost = null;
    }

    @Override  // Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra visibility", extraOptionsButton.getVisibility());
        outState.putInt("time win visibility", claimTimeWinButton.getVisibility());
    }

    @Override  // View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_flip_button:
                optionsListener.flipBoard();
                break;
            case R.id.c_analyse_button:
                boardHost.openAnalysis();
                break;
            case R.id.c_message_button:
                optionsListener.openMessages();
                break;
            case R.id.c_extra_options_button:
                optionsListener.openExtraOptions();
                break;
            case R.id.c_claim_time_win_button:
                optionsListener.claimTimeWin();
                break;
            case R.id.c_next_game_button:
                boardHost.openNextGame();
                break;
            default:
                // Every button wired above has its own case, so reaching here means a view was
                // given this listener without a matching case.
                throw new AssertionError("Button not defined: " + v.getId());
        }
    }

    /** Updates the email icon, animating it when there are new messages. */
    public void updateEmailIcon(boolean newMessages) {
        messageButton.setImageResource(newMessages ? R.drawable.as_new_email : R.drawable.as_email);
        // The animation starts only when switching to the new-message icon; the plain icon is set
        // with no animation.
        if (newMessages) {  // New messages: animate the icon
            messageButton.startAnimation(
                    AnimationUtils.loadAnimation(getContext(), R.anim.magnify_long));
        }
    }

    /**
     * @param nextGameCount Number shown on the next game button.
     */
    public void setNextGameCount(int nextGameCount) {
        // Concatenation turns the int into its decimal text, e.g. 3 gives "3".
        nextGameButton.setText("" + nextGameCount);
    }


    /**
     * Progress bar and next game button take turns in the same place; exactly one of them is
     * visible after this call or its pair.
     */
    public void hideProgressShowNextGameButton() {
        progressBar.setVisibility(View.GONE);
        nextGameButton.setVisibility(View.VISIBLE);
    }

    public void hideTimeWinButton() {
        claimTimeWinButton.setVisibility(View.GONE);
    }

    public void hideExtraOptionsButton() {
        extraOptionsButton.setVisibility(View.GONE);
    }

    public void showTimeWinButton() {
        claimTimeWinButton.setVisibility(View.VISIBLE);
    }

    public void showExtraOptionsButton() {
        extraOptionsButton.setVisibility(View.VISIBLE);
    }

    public void showProgressHideNextGameButton() {
        progressBar.setVisibility(View.VISIBLE);
        nextGameButton.setVisibility(View.GONE);
    }
}
