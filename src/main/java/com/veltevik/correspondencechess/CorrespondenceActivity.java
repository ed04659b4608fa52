package com.veltevik.correspondencechess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.GameEndOption;

import java.util.ArrayList;

/**
 * Test host activity that implements every fragment callback interface so the game fragments can
 * be attached and driven without the real game screen; most callbacks are left empty on purpose.
 */
public class CorrespondenceActivity extends FragmentActivity implements GpgFragment.GamesListener,
        ChessGameFragment.ChessGameListener, ChessBoardOptionsFragment.ChessBoardHost,
        ChessGameInfoFragment.RematchListener, ChessboardFragment.ChessboardListener {
    /** Stereo volumes of the app's sounds, read by the settings and analysis screens. */
    public static float volumeLeft = 1.0f, volumeRight = 1.0f;

    private ChessGameFragment chessGameFragment;

    @Override
    public void onSignInClicked() {
    }

    @Override
    public void onMoveSubmitted(short move, GameEndOption gameEndOption) {
    }

    @Override
    public void onRematchRequested() {
    }

    @Override
    public void onDrawAvailable() {
    }

    @Override
    public void onStalemate() {
    }

    @Override
    public void onCheckmate() {
    }

    @Override
    public void onCheck() {
    }

    @Override
    public void onCaptureMove() {
    }

    @Override
    public void onSpecialMove() {
    }

    @Override
    public void onTimeWinClaimed() {
    }

    @Override
    public void onOpeningPhase() {
    }

    @Override
    public void setDrawOfferEnabled(boolean isEnabled) {
        // Opens the messages screen with placeholder values for every extra it reads; the extra
        // keys here must match the ones the messages screen looks up, or it gets defaults instead.
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("can move", isEnabled);
        String playerName = "getPlayerName()";
        intent.putExtra("current player", playerName);
        boolean isHumanColorWhite = true;
        intent.putExtra("is white", isHumanColorWhite);
        intent.putExtra("current message", "currentMessageBeforeMoveSubmition");
        String whitePlayerName = "WHITE_NAME";
        String blackPlayerName = "BLACK_NAME";
        intent.putExtra("white name", whitePlayerName);
        intent.putExtra("black name", blackPlayerName);
        // An empty list is still passed so the receiver finds a non-null "data" extra.
        ArrayList<Parcelable> data = new ArrayList<>();
        intent.putParcelableArrayListExtra("data", data);
        // Request code 1 is what a result handler would have to match when the messages screen
        // returns.
        startActivityForResult(intent, 1);
        // The slide-in and slide-out animations must be set right after starting the activity to
        // replace the default transition.
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    @Override
    public void openNextGame() {
    }

    @Override
    public void startQuickGame() {
    }

    @Override
    public void onPendingMoveChanged() {
    }

    @Override
    public void onNewGame() {
    }

    @Override
    public void openInvitations() {
    }

    @Override
    public void openYourTurnGames() {
    }

    @Override
    public void openAllGames() {
    }

    @Override
    public void openAchievements() {
    }

    @Override
    public void refreshGames() {
    }

    @Override
    public int getNextGameCount() {
        // Zero means no other games are waiting, so nothing is offered as a next game.
        return 0;
    }

    @Override
    public void openAnalysis() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer);

        // We get the fragment manager once for this part and all the associated subparts
        FragmentManager fragmentManager = getSupportFragmentManager();
        // We need 1 fragment transaction to either restore or create the fragments
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After a configuration change the fragment manager has already restored the fragment
        // under this tag, so it is looked up first; adding a new one each time would stack
        // duplicate fragments in the container.
        chessGameFragment = (ChessGameFragment) fragmentManager.findFragmentByTag("cbpf2");
        if (null == chessGameFragment) {
            chessGameFragment = new ChessGameFragment();
            transaction.add(R.id.m_active_fragment_container, chessGameFragment, "cbpf2");
        }
        // The transaction is committed even when nothing was added, which leaves it empty.
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a fresh regular game on every resume from the standard start position with no
        // moves played, so returning to the activity resets the board.
        chessGameFragment.startGame("Game Title", ChessVariant.REGULAR.getStartFen(), 0, true, 0,
                false, true, null, true, false,
                ChessVariant.REGULAR, true, new short[]{});
        ((Button) findViewById(R.id.c_next_game_button)).setText("6");
    }
}
