package com.veltevik.correspondencechess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.games.TurnBasedService;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.ColorChoice;
import com.veltevik.correspondencechess.chess.GameEndOption;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.PgnMove;
import com.veltevik.correspondencechess.chess.PgnMoveAndMessage;
import com.veltevik.correspondencechess.database.GamesTable;
import com.veltevik.correspondencechess.database.SqlOperationIntentService;
import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.SaveGameOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The correspondence games screen: the games panel (GpgFragment) above the board of one match
 * (ChessGameFragment). It talks to the turn-based game service, where both participants of a match
 * play on this device: a match is shown to the participant whose turn it is.
 */
public class CorrespondenceActivity extends FragmentActivity implements GpgFragment.GamesListener,
        ChessGameFragment.ChessGameListener, ChessBoardOptionsFragment.ChessBoardHost,
        ChessGameInfoFragment.RematchListener, ChessboardFragment.ChessboardListener {
    /** Stereo volumes of the app's sounds, read by the settings and analysis screens. */
    public static float volumeLeft = 1.0f, volumeRight = 1.0f;

    private ChessGameFragment chessGameFragment;
    private GpgFragment gpgFragment;
    /**
     * Set in onCreate before anything else runs; every handler below reads it.
     */
    private TurnBasedService service;

    /** The match on the board, its data and this side's colour; null before one is opened. */
    private String matchId;
    private ChessTurn turn;
    private MatchSummary summary;
    private boolean playingWhite;
    /** The note written in the messages screen, sent with the next move. */
    private String pendingNote = "";

    @Override
    public void onSignInClicked() {
        if (service.isSignedIn()) {
            service.signOut();
            // Signing out takes the match off the screen, until a match is shown again.
            getSupportFragmentManager().beginTransaction().hide(chessGameFragment).commit();
        } else {
            service.signIn(AppPreferences.getHumanPlayerName(this));
        }
        // Runs after either branch, so the panel shows the new state and the counters appear or go
        // with it.
        refreshSignInState();
    }

    @Override
    public void onMoveSubmitted(short move, GameEndOption gameEndOption) {
        TurnBasedMatch match = service.getMatch(matchId);
        String me = summary.getLocalParticipantId();
        // With no move and no option, the submit button was the one that accepts a draw offer.
        boolean drawAccepted = move == 0 && gameEndOption == GameEndOption.NONE;
        // A count below 2 catches the other side's first turn in both set-ups. With the creator as
        // White, it first moves at count 1. With the creator as Black, who hands over at once, it
        // first moves at count 0.
        if (turn.getMoveCount() < 2 && !me.equals(match.getCreatorId())) {
            // The other participant's first turn: its side signs the match, as the creator's did.
            signFirstTurn(turn, playingWhite, match);
        }
        // Zero means no move was made. The move is added before the ending is sought, because
        // replay plays the turn's moves and must include this one to see mate or stalemate.
        if (move != 0) {
            turn.addMove(move, pendingNote);
        }
        GameEnding ending = findGameEnding(drawAccepted, gameEndOption);
        if (ending == null && move == 0) {
            // A draw claim without a move that the position does not allow.
            chessGameFragment.rejectDrawClaim();
            // Nothing has been changed yet: no move was added, and the draw flag and pending note
            // stay as they were.
            return;
        }
        // Any submission that is not an offer clears the flag, so an offer stands for one turn
        // only.
        turn.setDrawOffered(gameEndOption == GameEndOption.OFFER_DRAW);
        // A move already carries the note. Without a move the game must be ending, as the check
        // above returned otherwise, so the note goes with the ending.
        String noteWithoutMove = move == 0 ? pendingNote : "";
        pendingNote = "";
        if (ending == null) {
            service.takeTurn(matchId, turn.toBytes(), match.getOpponentId(me));
            chessGameFragment.endTurn();
        } else {
            // The ending is written into the turn before its bytes go out, so the finished match
            // holds it.
            turn.setGameEnd(ending, me, noteWithoutMove);
            service.finishMatch(matchId, turn.toBytes());
            chessGameFragment.handleGameEnd(ending);
            chessGameFragment.showRematchOption();
            // Runs after finishMatch, since it reads the match back from the service.
            saveCompletedGame();
        }
        if (move != 0) {
            chessGameFragment.reportMoveEvents();
        }
        // The turn has left this side, so the counts change.
        updateCounters();
    }

    /** The ending that the submitted move and option bring, or null when the game goes on. */
    private GameEnding findGameEnding(boolean drawAccepted, GameEndOption option) {
        // Agreement and resignation end the game whatever the board shows, so they are decided
        // before replaying.
        if (drawAccepted) {
            return GameEnding.DRAW_AGREEMENT;
        } else if (option == GameEndOption.RESIGN) {
            return GameEnding.RESIGNATION;
        }
        ChessPosition position = replay(null);
        // Mate and stalemate come before any claim, so a claim made with a mating move still ends
        // as mate.
        if (position.isCheckmate()) {
            return GameEnding.CHECKMATE;
        } else if (position.isStalemate()) {
            return GameEnding.STALEMATE;
        } else if (option == GameEndOption.CLAIM_DRAW_THREEFOLD
                && position.isThreefoldRepetition()) {
            return GameEnding.DRAW_THREEFOLD_REPETITION;
        } else if (option == GameEndOption.CLAIM_DRAW_50_MOVES
                && position.getFiftyMoveClock() >= 100) {
            // The clock must stand at 100 or more; counted in half-moves, that is fifty moves by
            // each side.
            return GameEnding.DRAW_50_MOVES_RULE;
        } else if (option == GameEndOption.CLAIM_DRAW_INSUFFICIENT_MATERIAL
                && position.isInsufficientMaterial()) {
            return GameEnding.DRAW_INSUFFICIENT_MATERIAL;
        }
        return null;
    }

    /** Plays the match's moves from its start position; the move labels go into labels. */
    private ChessPosition replay(List<String> labels) {
        // Chess960 starts go through createGame and the other variants through createPosition;
        // both start from the turn's FEN.
        ChessPosition position = turn.getChessVariant().isChess960()
                ? ChessPosition.createGame(turn.getFen())
                : ChessPosition.createPosition(turn.getFen());
        for (short move : turn.getMovesAsShorts()) {
            position.playMove(move);
            if (labels != null) {
                // One label per move, in the order played, so getNotes can pair label i with PGN
                // move i.
                labels.add(position.getLastMove().getLabel());
            }
        }
        return position;
    }

    @Override
    public void onRematchRequested() {
        // The side on the screen creates the rematch and takes the other colour.
        showMatch(beginMatch(service.rematch(matchId), !playingWhite), true);
    }

    // The board's events would unlock achievements, which the game service stand-in has none of.

    @Override
    public void onMateByBishop() {
    }

    @Override
    public void onCapture() {
    }

    @Override
    public void onCheckByKnightPromotion() {
    }

    @Override
    public void onRooksDoubledOnSeventh() {
    }

    @Override
    public void onEnPassant() {
    }

    @Override
    public void onSpecialMove() {
    }

    @Override
    public void onTimeWinClaimed() {
        // The pending note goes out with the claim and is then cleared.
        turn.setGameEnd(GameEnding.TIME_WIN_CLAIMED, summary.getLocalParticipantId(), pendingNote);
        pendingNote = "";
        service.finishMatch(matchId, turn.toBytes());
        chessGameFragment.showRematchOption();
        saveCompletedGame();
        updateCounters();
    }

    @Override
    public void onOpeningPhase() {
    }

    @Override
    public void openMessages(boolean canWrite) {
        // Opens the messages screen; the extra keys here must match the ones the messages screen
        // looks up, or it gets defaults instead.
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("can move", canWrite);
        String playerName = service.getPlayerName(service.getCurrentPlayerId());
        intent.putExtra("current player", playerName);
        intent.putExtra("is white", playingWhite);
        intent.putExtra("current message", pendingNote);
        intent.putExtra("white name", summary.getFirstPlayerName());
        intent.putExtra("black name", summary.getSecondPlayerName());
        intent.putParcelableArrayListExtra("data", getNotes());
        // Request code 1 is what onActivityResult matches when the messages screen returns.
        startActivityForResult(intent, 1);
        // The slide-in and slide-out animations must be set right after starting the activity to
        // replace the default transition.
        overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
    }

    /** The notes of the match: one per move that has one, then the one sent without a move. */
    private ArrayList<PgnMoveAndMessage> getNotes() {
        ArrayList<PgnMoveAndMessage> notes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        replay(labels);
        List<PgnMove> moves = turn.getPgnMoves();
        for (int i = 0; i < moves.size(); i++) {
            if (!"".equals(moves.get(i).getComment())) {
                // Move numbers are counted from 1 over all half-moves; moves with an empty comment
                // are left out.
                notes.add(new PgnMoveAndMessage(i + 1, labels.get(i), moves.get(i).getComment()));
            }
        }
        // The note sent with the ending, only once the game is over and only when it is not empty.
        if (turn.getGameEnd() != null && !"".equals(turn.getMessages())) {
            // Comparing the flag with the shown side's colour gives the finisher's colour. Shown
            // as White and not the finisher: true != true, so Black finished.
            boolean finisherWhite = turn.isNotGameFinisher(summary.getLocalParticipantId())
                    != playingWhite;
            // -1 marks a note of White's, 0 one of Black's.
            notes.add(new PgnMoveAndMessage(finisherWhite ? -1 : 0, "", turn.getMessages()));
        }
        return notes;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The returned text replaces the pending note, an empty one included.
            pendingNote = data.getStringExtra("current message");
        }
    }

    @Override
    public void openNextGame() {
        chessGameFragment.showNextGameProgress();
        List<TurnBasedMatch> waiting = getNextGames();
        if (!waiting.isEmpty()) {
            // The first waiting match is taken; with none, the board stays as it is.
            showMatch(waiting.get(0), true);
        }
        chessGameFragment.hideNextGameProgress();
    }

    @Override
    public void startQuickGame() {
        ColorChoice color = AppPreferences.getQuickGameColor(this);
        ChessVariant variant = ChessVariant.forColor(color,
                AppPreferences.getQuickGameVariant(this));
        showMatch(beginMatch(service.createMatch(variant.getCode(), true), color.isWhite()), true);
    }

    @Override
    public void onPendingMoveChanged() {
    }

    @Override
    public void onBoardFlipped() {
    }

    @Override
    public void openInvitations() {
        final List<Invitation> invitations = service.getInvitations();
        String[] items = new String[invitations.size()];
        for (int i = 0; i < items.length; i++) {
            InvitationInfo info = new InvitationInfo(invitations.get(i));
            items[i] = info.getInviterName() + ": "
                    + getString(ChessVariant.fromId(invitations.get(i).getVariant()).getNameRes());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.g_multiplayer_invitations)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the list the rows were built from; that list is kept
                        // rather than fetched again on the tap, so the index names the row shown.
                        String invitationId = new InvitationInfo(invitations.get(which))
                                .getInvitationId();
                        showMatch(service.acceptInvitation(invitationId), true);
                    }
                })
                .show();
    }

    @Override
    public void openYourTurnGames() {
        pickMatch(R.string.g_multiplayer_your_turn, getWaitingGames());
    }

    @Override
    public void openAllGames() {
        pickMatch(R.string.g_multiplayer_all_games, service.getMatches());
    }

    /** Lists the given matches by their players; the one picked is shown on the board. */
    private void pickMatch(int titleResId, final List<TurnBasedMatch> matches) {
        String[] items = new String[matches.size()];
        for (int i = 0; i < items.length; i++) {
            TurnBasedMatch match = matches.get(i);
            // Each row is named as the current player sees the match; finished ones get a check
            // mark.
            items[i] = new MatchSummary(match, service.getCurrentPlayerId(), true)
                    .getDisplayTitle() + (match.isComplete() ? " \u2713" : "");
        }
        new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMatch(matches.get(which), true);
                    }
                })
                .show();
    }

    @Override
    public void openAchievements() {
    }

    /** Starts the game chosen in the new game dialog, inviting the other player. */
    @Override
    public void startNewGame() {
        ColorChoice color = AppPreferences.getNewGameColor(this);
        ChessVariant variant = ChessVariant.forColor(color,
                AppPreferences.getNewGameVariant(this));
        showMatch(beginMatch(service.createMatch(variant.getCode(), false), color.isWhite()), true);
    }

    /**
     * The creator takes the first turn. One who plays black hands it over at once; the white id
     * then holds the creator's id after a space, the placeholder for "the other participant".
     */
    private TurnBasedMatch beginMatch(TurnBasedMatch match, boolean creatorWhite) {
        String me = match.getParticipantId(service.getCurrentPlayerId());
        ChessTurn firstTurn = new ChessTurn(ChessVariant.fromId(match.getVariant()),
                creatorWhite ? me : " " + me);
        signFirstTurn(firstTurn, creatorWhite, match);
        // As White the creator keeps the turn to make the first move; as Black it passes to the
        // other participant with no move made. The match returned here is the one shown.
        return service.takeTurn(match.getMatchId(), firstTurn.toBytes(),
                creatorWhite ? me : match.getOpponentId(me));
    }

    /**
     * Writes the rating of the side that holds the device into its first turn of the match, and as
     * White the date and the match's number in its chain of rematches. Only the device's own
     * player's rating is known here; the other's is PgnHeader's unknown, "?".
     */
    private void signFirstTurn(ChessTurn firstTurn, boolean white, TurnBasedMatch match) {
        String rating = TurnBasedService.FIRST_PLAYER_ID.equals(service.getCurrentPlayerId())
                ? Integer.toString(AppPreferences.getRating(this)) : "?";
        if (white) {
            firstTurn.setRoundAndWhiteElo(match.getMatchNumber(), "", rating);
        } else {
            firstTurn.setBlackElo("", rating);
        }
    }

    /**
     * Shows the match to the participant whose turn it is; to the other one while the turn waits
     * for an invitation to be accepted or its time has run out, so that a win can be claimed.
     */
    private void showMatch(TurnBasedMatch match, boolean isCardAnimationEnabled) {
        // With no pending participant the current player is left as it is. This must run before
        // loadMatch, which reads the match as the current player.
        String pending = match.getPendingParticipantId();
        if (pending != null) {
            String waiting = match.getOpponentId(pending);
            boolean timeExceeded = ChessVariant.fromId(match.getVariant()).isTimeExceeded(
                    System.currentTimeMillis() - match.getLastUpdatedTimestamp());
            service.setCurrentPlayerId(match.getParticipant(
                    match.getParticipant(pending).isJoined() && !timeExceeded ? pending : waiting)
                    .getPlayerId());
        }
        loadMatch(match);
        getSupportFragmentManager().beginTransaction().show(chessGameFragment).commit();
        // A note written for the previous match must not go out with this one.
        pendingNote = "";
        ChessVariant variant = turn.getChessVariant();
        int turnStatus = summary.getTurnStatus();
        if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
            // The flag is false for the participant who made the ending (mated, resigned, accepted
            // the draw, claimed on time), whose end message is told from that side.
            chessGameFragment.resumeGame(summary.getDisplayTitle(), turn.getFen(),
                    turn.getLastMoveCode(), turn.hasMessageOrComment(), turn.getMoveCount(),
                    playingWhite, turn.getGameEnd(),
                    turn.isNotGameFinisher(summary.getLocalParticipantId()),
                    variant, isCardAnimationEnabled, turn.getMovesAsShorts());
            if (match.canRematch()) {
                chessGameFragment.showRematchOption();
            }
        } else {
            // A win on time is offered only while the other side's turn has run past the variant's
            // limit.
            boolean timeWin = turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN
                    && variant.isTimeExceeded(
                    System.currentTimeMillis() - match.getLastUpdatedTimestamp());
            chessGameFragment.startGame(summary.getDisplayTitle(), turn.getFen(),
                    turn.getLastMoveCode(), turn.hasMessageOrComment(), turn.getMoveCount(),
                    turn.isDrawOffered(), playingWhite, turn.getGameEnd(),
                    turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, timeWin, variant,
                    isCardAnimationEnabled, turn.getMovesAsShorts());
        }
        updateCounters();
    }

    /** Reads the match as the player who holds the device sees it. */
    private void loadMatch(TurnBasedMatch match) {
        String viewer = service.getCurrentPlayerId();
        matchId = match.getMatchId();
        turn = ChessTurn.fromBytes(match.getData());
        // The turn is read before the summary, which is built with this side's colour.
        playingWhite = turn.setParticipantIdToPlayWhite(match.getParticipantId(viewer));
        summary = new MatchSummary(match, viewer, playingWhite);
    }

    /** Active matches whose turn is with a participant who has joined: all on this device. */
    private List<TurnBasedMatch> getWaitingGames() {
        List<TurnBasedMatch> waiting = new ArrayList<>();
        for (TurnBasedMatch match : service.getMatches()) {
            String pending = match.getPendingParticipantId();
            // Matches whose invitation is not yet accepted are not waiting, as their pending
            // participant has not joined.
            if (pending != null && match.getParticipant(pending).isJoined()) {
                waiting.add(match);
            }
        }
        return waiting;
    }

    /** The waiting matches but the one on the board while it waits for the side shown. */
    private List<TurnBasedMatch> getNextGames() {
        List<TurnBasedMatch> next = new ArrayList<>();
        for (TurnBasedMatch match : getWaitingGames()) {
            // With no match open, matchId is null, so the first test is true for every match and
            // the still-null summary is never read. The pending id is never null here, as
            // getWaitingGames keeps only matches that have one.
            if (!match.getMatchId().equals(matchId)
                    || !match.getPendingParticipantId().equals(summary.getLocalParticipantId())) {
                next.add(match);
            }
        }
        return next;
    }

    @Override
    public int getNextGameCount() {
        // Zero means no other games are waiting, so nothing is offered as a next game.
        return getNextGames().size();
    }

    @Override
    public void openAnalysis() {
        // Nothing to analyse before a match is opened.
        if (turn == null) {
            return;
        }
        Intent intent = new Intent(this, AnalysisActivity.class);
        intent.putExtra("is white", playingWhite);
        // These keys are the same ones TrainingActivity sends to this screen.
        intent.putExtra("png header", turn.getPgnHeader());
        intent.putExtra("moves", turn.getMovesAsShorts());
        intent.putExtra("white name", summary.getFirstPlayerName());
        intent.putExtra("black name", summary.getSecondPlayerName());
        intent.putExtra("variant", turn.getChessVariant().getCode());
        intent.putExtra("game type", GameKind.CORRESPONDENCE.getKindId());
        startActivity(intent);
    }

    /**
     * Stores the finished match in the completed games, as the correspondence setting says. They
     * are the device's own player's, so the match is stored as that player sees it, whoever ended
     * it.
     */
    private void saveCompletedGame() {
        MatchSummary own = new MatchSummary(service.getMatch(matchId),
                TurnBasedService.FIRST_PLAYER_ID, true);
        // The owner is the shown side exactly when the two participant ids agree. Shown side Black
        // and not the owner's: false == false, so the owner played White.
        boolean ownWhite = playingWhite
                == own.getLocalParticipantId().equals(summary.getLocalParticipantId());
        // Final so that the dialog's button can send it later.
        final Intent intent = new Intent(this, SqlOperationIntentService.class);
        intent.setAction("com.veltevik.correspondencechess.insert_completed_game_records");
        intent.putExtra(GamesTable.COL_LIGHT_PIECES, ownWhite);
        intent.putExtra(GamesTable.COL_OPPONENT_NAME, own.getSecondPlayerName());
        intent.putExtra(GamesTable.COL_GAME_RESULT, turn.getPgnHeader().getResult().getCode());
        intent.putExtra(GamesTable.COL_GAME_TYPE, GameKind.CORRESPONDENCE.getKindId());
        intent.putExtra(GamesTable.COL_GAME_STATE, turn.toJsonString());
        SaveGameOption option = AppPreferences.getCorrespondenceSaveGameOption(this);
        // Any other option stores nothing.
        if (option == SaveGameOption.ALWAYS_SAVE) {
            startService(intent);
        } else if (option == SaveGameOption.ASK_TO_CHOOSE) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.set_save_game)
                    .setPositiveButton(R.string.set_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startService(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer);
        service = TurnBasedService.getInstance(this);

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
        gpgFragment = (GpgFragment) fragmentManager.findFragmentByTag("gpg fragment");
        if (null == gpgFragment) {
            gpgFragment = new GpgFragment();
            transaction.add(R.id.m_gpg_fragment_container, gpgFragment, "gpg fragment");
        }
        // The transaction is committed even when nothing was added, which leaves it empty.
        transaction.commit();
        // The restored board shows a match, which is read again from the service.
        if (savedInstanceState != null && savedInstanceState.getString("match id") != null
                && service.isSignedIn()) {
            // Only when signed in, since the match is fetched from the service; otherwise matchId
            // stays null and openAnalysis does nothing.
            loadMatch(service.getMatch(savedInstanceState.getString("match id")));
            pendingNote = savedInstanceState.getString("pending note");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May be null when no match was opened; onCreate checks for that.
        outState.putString("match id", matchId);
        outState.putString("pending note", pendingNote);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Signs in on start, unless the player signed out.
        if (!service.isSignedIn() && !service.isSignedOutByUser()) {
            service.signIn(AppPreferences.getHumanPlayerName(this));
        }
        refreshSignInState();
    }

    private void refreshSignInState() {
        if (service.isSignedIn()) {
            // The panel names the device owner, whichever participant is on the board.
            gpgFragment.updateSignInState(true,
                    service.getPlayerName(TurnBasedService.FIRST_PLAYER_ID));
            updateCounters();
        } else {
            gpgFragment.updateSignInState(false, null);
            gpgFragment.hideCounters();
        }
    }

    private void updateCounters() {
        ArrayList<InvitationInfo> invitations = new ArrayList<>();
        for (Invitation invitation : service.getInvitations()) {
            invitations.add(new InvitationInfo(invitation));
        }
        gpgFragment.showInvitations(invitations);
        // This count includes the match on the board; the next-game count below leaves it out
        // while it waits for the shown side.
        gpgFragment.showYourTurnCount(getWaitingGames().size());
        chessGameFragment.setNextGameCount(getNextGameCount());
    }
}
