/*
 * Runs one training game between the human and the chess engine. It coordinates the board, info
 * and options fragments with a host activity that must implement TrainingPlayListener. Each human
 * move reaches onBoardUpdated, which either ends the game or builds a SearchContext and asks the
 * host for an engine move. The host returns the engine's answer through onEngineMove, which
 * applies it on a Handler after a minimum delay. The option picked in the extra-options dialog is
 * held in moveOption, saved with the game JSON across recreation, and reset to NONE once acted on.
 * Every ending shown here goes through endGame, which finishes the state, clears the saved game,
 * updates rating and statistics, and notifies the host.
 */
package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.chess.Game;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.GameEndOption;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.PlayerScore;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.ai.search.SearchContext;
import com.veltevik.correspondencechess.database.SqlOperationIntentService;
import com.veltevik.correspondencechess.utils.AppPreferences;

import java.util.Objects;

/**
 * Fragment for Training Play.
 * <p/>
 * Each activity, which uses this fragment, should implement TrainingPlayListener.
 */
public class TrainingPlayFragment extends Fragment implements ChessboardFragment.PlayListener {

  /**
   * Chess engine settings for the current game.
   */
  private AiLevel engineSettings;

  /**
   * Chessboard.
   */
  private ChessboardFragment chessboardFragment;

  /**
   * Information about the active game.
   */
  private TrainingGameState game;

  /**
   * Looked up by tag or added in onCreate; it is bound to each new game and shows draw offers, the
   * player name and option changes.
   */
  private TrainingGameInfoFragment infoFragment;

  /**
   * Set in onAttach and cleared in onDetach; it is the Context for preferences, dialogs and the
   * service intent, so those calls need the fragment attached.
   */
  private Activity hostActivity;

  /**
   * Created in onCreate; it queues only delayed engine moves, and removeCallbacksAndMessages(null)
   * drops every queued one at once.
   */
  private Handler handler;

  /**
   * The human's pending choice for the next move, NONE by default; onBoardUpdated reads it, and
   * submitMove, endGame, startGame and showClaimDrawFailure reset it to NONE.
   */
  private GameEndOption moveOption;

  /**
   * Looked up by tag or added in onCreate; it shows rating, per-move updates and the extra options
   * for draw offers and claims.
   */
  private TrainingBoardOptionsFragment optionsFragment;

  /**
   * Listener object for some of the Human vs Computer Play Fragment's events.
   */
  private TrainingPlayListener listener;

  /**
   * onAttach casts the activity to this type, so a host that does not implement it fails there
   * with ClassCastException. In endGame, onOutcomeChanged is always called before onGameEnded.
   */
  public interface TrainingPlayListener {

    /**
     * Called after the engine's move, if the game is still ongoing.
     */
    void onBoardUpdated();

    /**
     * Called when the Chess engine should make a move.
     */
    void onMoveRequested(SearchContext context);

    /**
     * Called when the game is finished.
     */
    void onOutcomeChanged(PlayerScore outcome);

    /**
     * Called after the game has ended and the statistics have been updated.
     */
    void onGameEnded();
  }

  /**
   * Builds a fresh Game from the current site, short moves and variant on every call, so each draw
   * claim is checked against the move list as it stands at that moment.
   */
  private Game createDrawChecker() {
    return new Game(game.getPgnHeader().getSite(), game.getShortMoves(), game.getVariantMode());
  }

  /**
   * Turns the PGN result into the human's score by colour; it is meaningful only after finishGame
   * has set the result.
   */
  private PlayerScore getGameOutcome() {
    final boolean humanWhite = game.isHumanPlayingWhite();
    final GameResult result = game.getPgnHeader().getResult();

    return result.scoreFor(humanWhite);
  }

  /**
   * Only OFFER_DRAW counts; makeMove attaches this flag to the human's move.
   */
  private boolean isOfferingDraw() {
    return moveOption == GameEndOption.OFFER_DRAW;
  }

  public TrainingPlayFragment() {
  }

  // Attached to the host activity
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    hostActivity = activity;
    // The cast is the only check that the host implements the listener.
    listener = (TrainingPlayListener) activity;
  }

  // Detached from the host activity
  @Override
  public void onDetach() {
    super.onDetach();
    // A computer's reply still waiting out its delay would find no host; the game saved without
    // it asks the computer again when it is continued or recreated.
    handler.removeCallbacksAndMessages(null);
    // Code that reads hostActivity or listener must not run after this point; removing the queued
    // runnables above is what keeps delayed engine moves from reaching them.
    hostActivity = null;
    listener = null;
  }

  // Fragment creation
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The game key is absent when state was saved before any game existed, because
    // onSaveInstanceState writes it only for a non-null game.
    if (savedInstanceState != null) {
      final String json = savedInstanceState.getString("current game state");
      if (json != null) {
        game = TrainingGameState.fromJson(json);
      }
    }
    // Runs after super.onCreate, which relies on the activity having been attached first, since
    // hostActivity is set only in onAttach().
    engineSettings = AppPreferences.getAiDifficulty(hostActivity);

    if (savedInstanceState == null) {
      moveOption = GameEndOption.NONE;
    } else {
      // The option is stored as its integer code and restored through fromCode.
      moveOption = GameEndOption.fromCode(savedInstanceState.getInt("move option"));
    }

    // Fragments are first looked up by tag, so a recreated fragment reuses those the
    // FragmentManager restored instead of adding duplicates.
    final FragmentManager fm = getParentFragmentManager();
    final FragmentTransaction ft = Objects.requireNonNull(fm).beginTransaction();
    infoFragment = (TrainingGameInfoFragment) fm.findFragmentByTag("info fragment");
    if (infoFragment == null) {
      infoFragment = new TrainingGameInfoFragment();
      ft.add(R.id.tr_chess_game_info_fragment_container, infoFragment, "info fragment");
    }

    optionsFragment = (TrainingBoardOptionsFragment) fm.findFragmentByTag("options fragment");
    if (optionsFragment == null) {
      optionsFragment = new TrainingBoardOptionsFragment();
      ft.add(R.id.tr_chess_game_options_fragment_container, optionsFragment, "options fragment");
    }

    // The board is only looked up here and never added; startGame creates it, so on a fresh launch
    // it stays null until then, which onEngineMove checks.
    chessboardFragment = (ChessboardFragment) fm.findFragmentByTag("chessboard fragment");

    ft.commit();

    // The no-argument Handler binds to the Looper of the thread running onCreate, so posted engine
    // moves run on that thread.
    handler = new Handler();
  }

  // Saving the instance state
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (game != null) {
      outState.putString("current game state", game.toJson());
    }
    outState.putInt("move option", moveOption.getCode());
  }

  /**
   * Requires game to be set, by startGame or by restore in onCreate.
   */
  @Override
  public boolean isPlayable() {
    return !game.isGameOver();
  }

  // Creating the view
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the framework adds the returned view to the container itself.
    return inflater.inflate(R.layout.fragment_training_play_parent, container, false);
  }

  /**
   * Starts a new game.
   * <p/>
   * This method creates a new Chessboard.
   */
  void startGame(TrainingGameState initialState, boolean humanWhite, AiLevel level, int variantMode, String fen,
                 short[] shortMoves) {
    // game
    if (initialState == null) {
      // A null initialState means a brand-new game built from the given level, variant, colour and
      // starting FEN.
      game = new TrainingGameState(level, variantMode, humanWhite, fen);
    } else {
      game = initialState;
    }
    // Only a game with no ending can be started; a finished saved state is refused.
    if (game.getGameEnd() != null) {
      throw new IllegalStateException("Unsupported game end: " + initialState.getGameEnd().name());
    }
    // The passed level replaces the difficulty loaded from preferences in onCreate.
    engineSettings = level;
    moveOption = GameEndOption.NONE;
    // A computer's reply to the previous game, still waiting out its delay, is dropped.
    handler.removeCallbacksAndMessages(null);

    // UI
    infoFragment.bindGame(game);
    optionsFragment.refreshForGame(game);
    // A new board is created for every game and replaces the previous one under the same tag, so
    // later lookups in onCreate find it.
    chessboardFragment = ChessboardFragment.newInstance(humanWhite, variantMode, fen, shortMoves);
    final FragmentTransaction ft = getParentFragmentManager().beginTransaction();
    ft.replace(R.id.tr_chessboard_container, chessboardFragment, "chessboard fragment");
    ft.commit();
  }

  /**
   * Called whenever the chessboard is updated.
   */
  @Override
  public void onBoardUpdated(ChessPosition currentPosition) {
    // Once the game is over, nothing further happens for board updates.
    if (game.isGameOver()) {
      return;
    }

    // The human's move ended the game, so byHuman is true here.
    if (currentPosition.isCheckmate()) {
      endGame(GameEnding.CHECKMATE, true);
    } else if (currentPosition.isStalemate()) {
      endGame(GameEnding.STALEMATE, true);
    } else {
      final SearchContext context = new SearchContext();
      context.setGame(game.getBoard());
      // With the flag set, the engine knows an offer is pending and may reply with
      // ACCEPT_DRAW_OFFER.
      context.setDrawOffered(moveOption == GameEndOption.OFFER_DRAW);
      context.setAiLevel(engineSettings);
      context.setVariant(game.getChessVariant());

      // NONE and OFFER_DRAW both just let the engine reply; submitMove then resets the option, so
      // a draw offer lasts for one engine reply only.
      if (moveOption == GameEndOption.NONE || moveOption == GameEndOption.OFFER_DRAW) {
        submitMove(context);
      } else if (moveOption == GameEndOption.RESIGN) {
        // A resignation takes effect after the human's move has already been played on the board.
        endGame(GameEnding.RESIGNATION, true);
      } else {
        // A successful claim ends the game. A failed claim shows a dialog and still lets the
        // engine reply, because the human's move stands.
        final Game drawChecker = createDrawChecker();
        switch (moveOption) {
          case CLAIM_DRAW_THREEFOLD:
            if (drawChecker.canClaimThreefoldRepetition()) {
              endGame(GameEnding.DRAW_THREEFOLD_REPETITION, true);
            } else {
              showClaimDrawFailure(GameEndOption.CLAIM_DRAW_THREEFOLD);
              submitMove(context);
            }
            break;
          case CLAIM_DRAW_50_MOVES:
            if (drawChecker.canClaimFiftyMoveRule()) {
              endGame(GameEnding.DRAW_50_MOVES_RULE, true);
            } else {
              showClaimDrawFailure(GameEndOption.CLAIM_DRAW_50_MOVES);
              submitMove(context);
            }
            break;
          case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
            if (drawChecker.canClaimInsufficientMaterial()) {
              endGame(GameEnding.DRAW_INSUFFICIENT_MATERIAL, true);
            } else {
              showClaimDrawFailure(GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL);
              submitMove(context);
            }
            break;
          default:
            // NONE, OFFER_DRAW and RESIGN are handled above, so only an unexpected option reaches
            // here.
            throw new IllegalArgumentException("Unsupported " + moveOption);
        }
      }
    }
  }

  /**
   * Action codes: 1 ends by draw agreement, 2 by resignation, and 3 tries the claim in moveOption;
   * any other code throws. Unlike onBoardUpdated, a failed claim requests no engine move. For
   * example, with CLAIM_DRAW_50_MOVES and no valid claim, the dialog shows, the option returns to
   * NONE and the game simply continues.
   */
  public void endGameForState(int action) {
    final Game drawChecker;
    if (action == 1) {
      endGame(GameEnding.DRAW_AGREEMENT, true);
    } else if (action == 2) {
      endGame(GameEnding.RESIGNATION, true);
    } else if (action == 3) {
      drawChecker = createDrawChecker();
      // For action 3, moveOption must be one of the three claim options; otherwise this throws
      // IllegalArgumentException.
      switch (moveOption) {
        case CLAIM_DRAW_THREEFOLD:
          if (drawChecker.canClaimThreefoldRepetition()) {
            endGame(GameEnding.DRAW_THREEFOLD_REPETITION, true);
          } else {
            showClaimDrawFailure(GameEndOption.CLAIM_DRAW_THREEFOLD);
          }
          break;
        case CLAIM_DRAW_50_MOVES:
          if (drawChecker.canClaimFiftyMoveRule()) {
            endGame(GameEnding.DRAW_50_MOVES_RULE, true);
          } else {
            showClaimDrawFailure(GameEndOption.CLAIM_DRAW_50_MOVES);
          }
          break;
        case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
          if (drawChecker.canClaimInsufficientMaterial()) {
            endGame(GameEnding.DRAW_INSUFFICIENT_MATERIAL, true);
          } else {
            showClaimDrawFailure(GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL);
          }
          break;
        default:
          throw new IllegalArgumentException("Unsupported " + moveOption);
      }
    } else {
      throw new IllegalArgumentException("Unsupported state: " + action);
    }
  }

  /**
   * Maps each of the three claim options to its message; any other option throws
   * IllegalStateException.
   */
  private void showClaimDrawFailure(GameEndOption invalidClaim) {
    final int messageId;
    if (invalidClaim == GameEndOption.CLAIM_DRAW_THREEFOLD) {
      messageId = R.string.ip_claim_draw_unsuccessful_message_threefold;
    } else if (invalidClaim == GameEndOption.CLAIM_DRAW_50_MOVES) {
      messageId = R.string.ip_claim_draw_unsuccessful_message_50_moves;
    } else if (invalidClaim == GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL) {
      messageId = R.string.ip_claim_draw_unsuccessful_message_insufficient_material;
    } else {
      throw new IllegalStateException();
    }
    new AlertDialog.Builder(hostActivity)
      .setTitle(R.string.ip_claim_draw_unsuccessful_no_move)
      .setIcon(R.drawable.as_info)
      .setMessage(messageId)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.dismiss();
        }
      })
      .show();
    // Uses setMoveOption rather than a plain assignment so the options and info fragments stop
    // showing the claim.
    setMoveOption(GameEndOption.NONE);
  }

  /**
   * The option is reset before the request goes out, so it applies to one move only; unlike
   * setMoveOption, this does not refresh the child fragments.
   */
  private void submitMove(SearchContext request) {
    moveOption = GameEndOption.NONE;
    listener.onMoveRequested(request);
  }

  /**
   * Performs the appropriate operations for ending this Fragment's active game.
   */
  void endGame(GameEnding result, boolean byHuman) {
    // finishGame sets the PGN result that getGameOutcome and recordStatistics read later, so it
    // must run first.
    game.finishGame(result, byHuman);
    moveOption = GameEndOption.NONE;
    // A computer's reply still waiting out its delay no longer reaches the finished game.
    handler.removeCallbacksAndMessages(null);
    // A null saved game clears the stored one, so a finished game is not offered for resuming.
    AppPreferences.setSavedGame(hostActivity, engineSettings, null);
    // The options fragment computes the new rating from the finished game, and that value is
    // appended to the rating history.
    final int newRating = optionsFragment.applyRatingChange(game);
    AppPreferences.appendRatingHistory(hostActivity, newRating);
    listener.onOutcomeChanged(getGameOutcome());
    infoFragment.showHumanPlayerName(game, newRating);
    recordStatistics(game.getPgnHeader().getResult(), game.isHumanPlayingWhite());
    listener.onGameEnded();
  }

  /**
   * The result is turned into the human's view, with exactly one of the three flags true. For
   * example, humanWhite false with BLACK_WIN counts as a human win and adds (1, 0, 0).
   * NOT_FINISHED is rejected, and the per-opponent totals are loaded, incremented and saved again.
   */
  private void recordStatistics(GameResult result, boolean humanWhite) {
    if (result == GameResult.NOT_FINISHED) {
      throw new IllegalArgumentException();
    }

    final boolean humanWins;
    final boolean aiWins;
    final boolean draw;
    if (result == GameResult.DRAW) {
      aiWins = false;
      draw = true;
      humanWins = false;
    } else if ((humanWhite && result == GameResult.WHITE_WIN) || (!humanWhite && result == GameResult.BLACK_WIN)) {
      humanWins = true;
      aiWins = false;
      draw = false;
    } else {
      // Any other finished result that is not a draw or a human win counts as an engine win.
      aiWins = true;
      draw = false;
      humanWins = false;
    }
    final AiStatistics statistics = new AiStatistics(game.getAiOpponent().getId());
    statistics.load(hostActivity);
    statistics.addResults(humanWins ? 1 : 0, draw ? 1 : 0, aiWins ? 1 : 0);
    statistics.save(hostActivity);
  }

  /**
   * Called when the Chess engine posts the best move.
   */
  public void onEngineMove(final AiMove move) {
    // Before startGame there is no board, so an engine move is dropped.
    if (chessboardFragment == null) {
      return;
    }

    // The engine's move is shown no sooner than 400 ms after the request
    final long delay;
    // Example: with 150 ms elapsed, the delay is 250 ms; with 900 ms elapsed, it is 0.
    if (move.getElapsedMillis() < 400L) {
      delay = 400L - move.getElapsedMillis();
    } else {
      delay = 0;
    }
    // The runnable reads chessboardFragment, game, listener and hostActivity when it fires, not
    // when posted; endGame, startGame and onDetach remove it, so it never reaches another game
    // or a detached fragment.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Resignation and draw acceptance carry no move: they end the game by the engine's side.
        if (move.getAction() == AiMove.MoveAction.RESIGN) {
          endGame(GameEnding.RESIGNATION, false);
          return;
        } else if (move.getAction() == AiMove.MoveAction.ACCEPT_DRAW_OFFER) {
          endGame(GameEnding.DRAW_AGREEMENT, false);
          return;
        }
        // The board applies the move first, because the mate and stalemate checks below read the
        // board after the move.
        chessboardFragment.onAiResult(move);

        game.addMove(move);
        if (chessboardFragment.isFinishedByMate()) {
          endGame(GameEnding.CHECKMATE, false);
        } else if (chessboardFragment.isFinishedByStalemate()) {
          endGame(GameEnding.STALEMATE, false);
        } else {
          // The game is saved only while it continues; endGame clears the save instead.
          AppPreferences.setSavedGame(hostActivity, engineSettings, game.toJson());
          listener.onBoardUpdated();
          optionsFragment.updateForMove(game, move);
          // An engine draw offer brings up the accept option; any other move clears a previous
          // offer's display.
          if (move.getAction() == AiMove.MoveAction.MOVE_AND_OFFER_DRAW) {
            infoFragment.showAcceptDraw();
            optionsFragment.showExtraOptions();
          } else {
            infoFragment.clearExtrasState();
            optionsFragment.hideExtraOptions();
          }
        }
      }
    }, delay);
  }

  /**
   * Records the human's move together with the current draw-offer flag and saves the game right
   * away, so it survives recreation.
   */
  public void makeMove(short move) {
    game.addShortMove(move, isOfferingDraw());
    AppPreferences.setSavedGame(hostActivity, engineSettings, game.toJson());
    optionsFragment.refreshForGame(game);
  }

  /**
   * Both child fragments are refreshed only through this method; direct assignments to moveOption
   * elsewhere do not update them.
   */
  protected void setMoveOption(GameEndOption moveOption) {
    this.moveOption = moveOption;
    optionsFragment.updateForGameEndOption(game, moveOption);
    infoFragment.updateForGameEndOption(game, moveOption);
  }

  /**
   * Pre-checks the radio button for the current option; the switch covers all six options shown
   * here and throws on anything else.
   */
  public void showExtraMoveOptionsDialog() {
    final LayoutInflater inflater = hostActivity.getLayoutInflater();
    final View view = inflater.inflate(R.layout.dialog_extra_move_options, null);
    final RadioGroup radioGroup = view.findViewById(R.id.ex_radio_group);

    // Check the current option
    final GameEndOption currentOption = getMoveOption();
    final RadioButton selectedButton;
    switch (currentOption) {
      case CLAIM_DRAW_THREEFOLD:
        selectedButton = radioGroup.findViewById(R.id.ex_claim_draw_threefold);
        break;

      case CLAIM_DRAW_50_MOVES:
        selectedButton = radioGroup.findViewById(R.id.ex_claim_draw_50_moves);
        break;

      case CLAIM_DRAW_INSUFFICIENT_MATERIAL:
        selectedButton = radioGroup.findViewById(R.id.ex_claim_draw_insufficient_material);
        break;

      case NONE:
        selectedButton = radioGroup.findViewById(R.id.ex_none);
        break;

      case RESIGN:
        selectedButton = radioGroup.findViewById(R.id.ex_resign);
        break;

      case OFFER_DRAW:
        selectedButton = radioGroup.findViewById(R.id.ex_offer_draw);
        break;

      default:
        throw new IllegalArgumentException();
    }
    selectedButton.setChecked(true);

    new AlertDialog.Builder(hostActivity)
        .setTitle(R.string.ex_option_dialog_title)
        .setIcon(R.drawable.as_sort)
        .setView(view)
        .setPositiveButton(android.R.string.ok,
                           new DialogInterface.OnClickListener() {

                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                               // The checked button is read when OK is pressed, so it reflects the
                               // user's final choice.
                               final int selectedButtonId = radioGroup.getCheckedRadioButtonId();
                               onOptionSelected(selectedButtonId);
                             }

                             private void onOptionSelected(final int selectedButtonId) {
                               final GameEndOption newOption;
                               switch (selectedButtonId) {
                                 case R.id.ex_claim_draw_50_moves:
                                   newOption = GameEndOption.CLAIM_DRAW_50_MOVES;
                                   break;

                                 case R.id.ex_claim_draw_insufficient_material:
                                   newOption = GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL;
                                   break;

                                 case R.id.ex_claim_draw_threefold:
                                   newOption = GameEndOption.CLAIM_DRAW_THREEFOLD;
                                   break;

                                 case R.id.ex_none:
                                   newOption = GameEndOption.NONE;
                                   break;

                                 case R.id.ex_offer_draw:
                                   newOption = GameEndOption.OFFER_DRAW;
                                   break;

                                 case R.id.ex_resign:
                                   newOption = GameEndOption.RESIGN;
                                   break;

                                 default:
                                   throw new IllegalArgumentException();
                               }
                               // Choosing the already selected option does nothing, avoiding a
                               // needless refresh; nor does any choice once the computer's move
                               // has ended the game while the dialog was open.
                               if (newOption != currentOption && !game.isGameOver()) {
                                 setMoveOption(newOption);
                               }
                             }
                           }
        )
        .setNegativeButton(android.R.string.cancel,
                           new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                               dialogInterface.dismiss();
                             }
                           }
        )
        .show();
  }

  /**
   * Requires a board, which startGame creates.
   */
  void refreshChessboard() {
    chessboardFragment.refreshBoard();
  }

  public TrainingGameState getGame() {
    return game;
  }

  GameEndOption getMoveOption() {
    return moveOption;
  }

  /**
   * True when white is to move. For example, if the human plays white and it is the human's turn,
   * true == true gives true; if the human plays black on their turn, the result is false.
   */
  public boolean isLightToMove() {
    return game.isHumanToMove() == game.isHumanPlayingWhite();
  }

  /**
   * Only hides the rematch control on the info fragment.
   */
  public void refreshInfo() {
    infoFragment.hideRematch();
  }

  /**
   * The result must already be set, since its code is stored. The opponent's name is resolved to
   * text here, and the insert runs in SqlOperationIntentService through startService.
   */
  void saveCompletedGame() {
    final Intent intent = new Intent(hostActivity, SqlOperationIntentService.class);
    intent.setAction("com.veltevik.correspondencechess.insert_completed_game_records");
    intent.putExtra("light_pieces", game.isHumanPlayingWhite());
    intent.putExtra("opponent_name", getResources().getString(game.getAiOpponent().getNameResId()));
    intent.putExtra("game_result", game.getPgnHeader().getResult().getCode());
    intent.putExtra("game_type", GameKind.TRAINING.getKindId());
    intent.putExtra("game_state", game.toJson());
    hostActivity.startService(intent);
  }
}
