package com.veltevik.correspondencechess.ai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.veltevik.correspondencechess.AnalysisActivity;
import com.veltevik.correspondencechess.BoardFragment;
import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.ai.search.SearchContext;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.PlayerScore;
import com.veltevik.correspondencechess.utils.AppPreferences;

/**
 * Training against the computer: hosts the start screen (level, colour and variant), the play
 * screen under the tag "play fragment" and the headless fragment that runs the AI, and passes the
 * events of each on to the others. All of them live in this activity's fragment manager, so the
 * two screens are swapped by visibility rather than replaced.
 */
public class TrainingActivity extends FragmentActivity implements
        TrainingStartFragment.TrainingListener, AiTabHostFragment.AiTabListener,
        TrainingPlayFragment.TrainingPlayListener, TrainingGameInfoFragment.TrainingInfoListener,
        TrainingBoardOptionsFragment.BoardOptionsListener, AiTaskFragment.AiResultListener,
        BoardFragment.BoardCallback {

    private static final String PLAYING_KEY = "playing";

    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        // The fragments are added only on first creation; after a recreation the manager restores
        // them under the same tags.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.training_start_container, new TrainingStartFragment(), "start fragment")
                    .add(R.id.training_play_container, new TrainingPlayFragment(), "play fragment")
                    .add(new AiTaskFragment(), "ai task")
                    .commit();
        } else {
            // The screen shown is kept in the saved flag and applied again below on every
            // creation.
            playing = savedInstanceState.getBoolean(PLAYING_KEY);
        }
        showPlay(playing);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PLAYING_KEY, playing);
    }

    private void showPlay(boolean play) {
        playing = play;
        findViewById(R.id.training_start_container).setVisibility(play ? View.GONE : View.VISIBLE);
        findViewById(R.id.training_play_container).setVisibility(play ? View.VISIBLE : View.GONE);
    }

    private TrainingPlayFragment getPlayFragment() {
        return (TrainingPlayFragment) getSupportFragmentManager().findFragmentByTag("play fragment");
    }

    /** The fragment that runs the computer's search; a game that ends or is replaced cancels it. */
    private AiTaskFragment getAiTaskFragment() {
        return (AiTaskFragment) getSupportFragmentManager().findFragmentByTag("ai task");
    }

    /**
     * Starts the saved game, or a new one with the stored level, colour and variant when game is
     * null. The level is the game's own, so that it is saved under the key it is looked up by.
     */
    @Override
    public void onGameSelected(TrainingGameState game) {
        // The transaction from onCreate may not have run yet; executing it lets the tags below be
        // found.
        getSupportFragmentManager().executePendingTransactions();
        // Cancels any search still running for the previous game, so its move is not played into
        // this one.
        getAiTaskFragment().cancelTask();
        TrainingPlayFragment play = getPlayFragment();
        play.refreshInfo();
        if (game != null) {
            play.startGame(game, game.isHumanPlayingWhite(), game.getAiOpponent(), game.getVariantMode(),
                    game.getPgnHeader().getSite(), game.getShortMovesArray());
        } else {
            ChessVariant variant = AppPreferences.getGameVariant(this);
            // A new game starts from the variant's start position with no moves.
            play.startGame(null, AppPreferences.getHumanSide(this).isWhite(),
                    AppPreferences.getAiDifficulty(this), variant.getMode(), variant.getStartFen(), new short[0]);
        }
        showPlay(true);
    }

    @Override
    public void onError(Exception e) {
        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAiSelected(AiLevel ai) {
        AppPreferences.setAiDifficulty(this, ai);
        TrainingStartFragment start = (TrainingStartFragment)
                getSupportFragmentManager().findFragmentByTag("start fragment");
        start.onSelectionChanged(ai);
    }

    /**
     * Refreshes the statistics on the page of the selected level, once the pager has made it.
     */
    @Override
    public void onTagSelected(String tag) {
        AiDetailFragment page = (AiDetailFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (page != null) page.showStatistics();
    }

    @Override
    public void onMoveRequested(SearchContext context) {
        getAiTaskFragment().startAiTask(context);
    }

    @Override
    public void onAiResult(AiMove result) {
        getPlayFragment().onEngineMove(result);
    }

    @Override
    public void onMove(MoveCodec lastMove) {
        getPlayFragment().makeMove(lastMove.getValue());
    }

    @Override
    public void onBoardUpdated() {
        // The board and both panels redraw themselves.
    }

    @Override
    public void onOutcomeChanged(PlayerScore outcome) {
        // The options panel shows the result and the rating change.
    }

    /**
     * Counts the game and stores it in the completed games as the training save option says.
     */
    @Override
    public void onGameEnded() {
        // Stops any search for the finished game. The count rises whatever the save option is.
        getAiTaskFragment().cancelTask();
        AppPreferences.incrementGameCount(this);
        // Final so that the dialog's button can save it later.
        final TrainingPlayFragment play = getPlayFragment();
        switch (AppPreferences.getTrainingSaveGameOption(this)) {
            case ALWAYS_SAVE:
                play.saveCompletedGame();
                break;
            case ASK_TO_CHOOSE:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.set_save_game)
                        .setPositiveButton(R.string.set_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                play.saveCompletedGame();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            // Any other option stores nothing.
            default:
                break;
        }
    }

    @Override
    public void onExtraAction(int action) {
        getPlayFragment().endGameForState(action);
    }

    @Override
    public void onRematch() {
        // A rematch is a new game with the stored level, colour and variant, not the finished
        // game's own settings.
        onGameSelected(null);
    }

    @Override
    public void onFlip() {
        ((ChessboardFragment) getSupportFragmentManager().findFragmentByTag("chessboard fragment")).flipBoard();
    }

    @Override
    public void onExtraOptions() {
        getPlayFragment().showExtraMoveOptionsDialog();
    }

    /**
     * Opens the game in the analysis screen with the extras that it reads.
     */
    @Override
    public void onAnalyse() {
        // The keys are the ones CorrespondenceActivity.openAnalysis sends too.
        TrainingGameState game = getPlayFragment().getGame();
        Intent intent = new Intent(this, AnalysisActivity.class);
        intent.putExtra("is white", game.isHumanPlayingWhite());
        intent.putExtra("png header", game.getPgnHeader());
        intent.putExtra("moves", game.getShortMovesArray());
        intent.putExtra("white name", game.getPlayerName(this, true));
        intent.putExtra("black name", game.getPlayerName(this, false));
        intent.putExtra("variant", game.getChessVariant().getCode());
        intent.putExtra("game type", GameKind.TRAINING.getKindId());
        startActivity(intent);
    }
}
