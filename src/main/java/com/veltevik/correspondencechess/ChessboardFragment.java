/*
 * Shows a chess position on a board drawn by BoardFragment and lets the user step through a stored
 * game and try moves on top of it. The position in game is built up in layers: first the first
 * shownMoves entries of gameMoves, then exploredMoves, then at most one pending userMove.
 * showGameMoves undoes the explored moves before it steps through the game moves. A move made on
 * the board goes from executeMove or executeCastling into userMove. It stays pending until
 * refreshBoard() adds it to exploredMoves, or until the next touch takes it back. The layers,
 * canMove and the pending move are saved to the instance state, while the FEN, game moves and
 * variant come from the arguments written by newInstance.
 */
package com.veltevik.correspondencechess;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.MemorableSquare;
import com.veltevik.correspondencechess.chess.Square;

import engine.moves.MoveCode;

import java.util.ArrayList;

public class ChessboardFragment extends BoardFragment {
  /**
   * Receives the move events from reportMoveEvents. It is null when the host doesn't implement
   * ChessboardListener, and again after detach.
   */
  private ChessboardListener listener;
  /**
   * Whether the user may move pieces. It also decides whether hints are shown, and it survives
   * recreation through the saved state.
   */
  private boolean canMove;
  /**
   * Set in onCreateView from the "is white perspective" argument, so it has no meaning before that
   * runs.
   */
  private boolean playerWhite;
  /**
   * Code of the move just made on the board and not yet kept, with 0 meaning none is pending.
   * While it is nonzero, the move is played in game on top of exploredMoves.
   */
  private short userMove;
  /** The analysis host, told when an explored move ends the game. */
  private GameStateListener gameStateListener;
  /** The moves of the game from its start, and how many of them stand on the board. */
  private short[] gameMoves;
  /**
   * Ranges from 0 to gameMoves.length, and exactly that many game moves are played in game.
   */
  private int shownMoves;
  /** The moves explored on top of the shown game moves. */
  private ArrayList<Short> exploredMoves = new ArrayList<>();

  public interface GameStateListener {
    /** Called when a move ends the game: true for a mate, false for a draw. */
    void onGameOver(boolean mate);
  }

  public interface ChessboardListener {
    void onOpeningPhase();

    void onEnPassant();

    void onSpecialMove();

    void onRooksDoubledOnSeventh();

    void onCheckByKnightPromotion();

    void onCapture();

    void onMateByBishop();
  }

  /**
   * Keeps the move just made in the explored line and redraws the board; tells the analysis host
   * when the move ends the game.
   */
  public void refreshBoard() {
    // Here a pending move joins the explored line, so later undo and navigation treat it like any
    // other explored move.
    if (userMove != 0) {
      exploredMoves.add(userMove);
      userMove = 0;
    }
    showPosition();
    if (game.isCheckmate() && gameStateListener != null) {
      gameStateListener.onGameOver(game.getBoard().isMate());
    }
  }

  public void moveToStart() {
    showGameMoves(0);
  }

  public void moveToEnd() {
    showGameMoves(gameMoves.length);
  }

  public void moveToPrevious() {
    // Clamped at 0, so stepping back from the start only drops the explored moves.
    showGameMoves(Math.max(shownMoves - 1, 0));
  }

  public void moveToNext() {
    // Clamped at gameMoves.length, so stepping forward at the end only drops the explored moves.
    showGameMoves(Math.min(shownMoves + 1, gameMoves.length));
  }

  /** Takes back the last explored move, if any. */
  public void undoLastMove() {
    // With nothing explored the call does nothing, so the shown game moves can't be undone through
    // it.
    if (!exploredMoves.isEmpty()) {
      exploredMoves.remove(exploredMoves.size() - 1);
      game.undoMove();
      showPosition();
    }
  }

  /** Drops the explored moves and shows the position after the given number of game moves. */
  private void showGameMoves(int count) {
    // Explored moves sit on top of the game moves in game, so they must be undone first, or the
    // loops below would take back the wrong moves.
    for (; !exploredMoves.isEmpty(); exploredMoves.remove(exploredMoves.size() - 1)) {
      game.undoMove();
    }
    // For example, with 10 moves shown and count 7, this loop undoes three moves; with count 12,
    // the next loop plays gameMoves[10] and gameMoves[11].
    for (; shownMoves > count; shownMoves--) {
      game.undoMove();
    }
    for (; shownMoves < count; shownMoves++) {
      game.playMove(gameMoves[shownMoves]);
    }
    showPosition();
  }

  /** Redraws every square of the current position, highlighting its last move. */
  private void showPosition() {
    // Selection, destinations and memorable marks belong to the previous position, and clearing
    // them keeps stale highlights off the new one.
    homeSquares.clear();
    availableSquares.clear();
    memorableSquares.clear();
    lastSquares = game.getLastMoveSquares();
    drawBoard(areHintsEnabled());
  }

  /**
   * After a board move, moves the last-move highlight to the new move, keeps the memorable squares
   * the move produced and tells the callback. The move itself stays pending in userMove.
   */
  private void refreshBoard(ArrayList<MemorableSquare> memorableSquares) {
    clearSquares(homeSquares);
    clearSquares(lastSquares);
    lastSquares = game.getLastMoveSquares();
    setMemorableSquares(memorableSquares);
    callback.onMove(game.getLastMove());
  }

  /**
   * Undoes the pending move in game and on screen, then treats the touch on square as a fresh
   * click. Each memorable square is repainted from the restored position. If the touched square is
   * one of them, it also becomes the home square and its destinations are drawn.
   */
  private void takeBackPendingMove(Square square) {
    userMove = 0;
    game.undoMove();
    callback.onMove(ChessPosition.initialState);
    SquareFragment squareFragment;

    // The highlight goes back to the last move of the restored position.
    clearSquares(lastSquares);
    addLastMoveSquares();
    for (MemorableSquare memorableSquare : memorableSquares) {
      Square s = memorableSquare.getSquare();
      if (s == square) {
        homeSquares.add(s);
        availableSquares = game.getDestinations(s);
        redrawSquares();
      }

      squareFragment = findSquareView(s);
      squareFragment.updateStone(squareBackground(s), getPieceCode(s));
      squareFragment.setDraggable(canMove && game.isOwnPiece(s));
    }
    // The marks are dropped only after the loop, because the loop reads them to find the squares
    // the undone move changed.
    memorableSquares.clear();

    onSquareClicked(square);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    gameStateListener = null;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
    // The correspondence host implements ChessboardListener, the analysis host GameStateListener.
    if (activity instanceof ChessboardListener) {
      listener = (ChessboardListener) activity;
    }
    if (activity instanceof GameStateListener) {
      gameStateListener = (GameStateListener) activity;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    String fen = args.getString("fen", null);
    short[] moves = args.getShortArray("all moves");
    ChessVariant variant = ChessVariant.fromId(args.getInt("var"));
    // Chess960 positions are built through createGame and all others through createPosition, both
    // from the FEN argument.
    if (variant.isChess960()) {
      game = ChessPosition.createGame(fen);
    } else {
      game = ChessPosition.createPosition(fen);
    }
    // Rebuilds the position by replaying the shown stored moves on top of the starting FEN, then
    // the explored ones.
    gameMoves = moves;
    // On first creation the whole stored game is shown; after recreation the saved count is used.
    shownMoves = savedInstanceState == null ? moves.length : savedInstanceState.getInt("shown moves");
    for (int i = 0; i < shownMoves; ++i) {
      game.playMove(moves[i]);

    }
    short[] explored = savedInstanceState == null ? new short[0] : savedInstanceState.getShortArray("explored moves");
    for (short move : explored) {
      exploredMoves.add(move);
      game.playMove(move);
    }

    // Only a fresh fragment takes canMove from the arguments. A recreated one uses the saved
    // value, which disableMoves may have set to false.
    if (savedInstanceState == null) {
      canMove = args.getBoolean("can move", true);
      userMove = 0;
      addLastMoveSquares();
    } else {
      canMove = savedInstanceState.getBoolean("can move");
      userMove = savedInstanceState.getShort("user move");
      // The pending move is replayed last, as it sat on top of the explored moves when saved, so a
      // takeback undoes it and not an explored move.
      if (userMove != 0) {
        game.playMove(userMove);
      }
    }
    drawBoard(areHintsEnabled());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("can move", canMove);
    outState.putShort("user move", userMove);
    outState.putInt("shown moves", shownMoves);
    // A Bundle holds primitive arrays, so the boxed moves are copied out in order, and onCreate
    // replays them in that same order.
    short[] explored = new short[exploredMoves.size()];
    for (int i = 0; i < explored.length; i++) {
      explored[i] = exploredMoves.get(i);
    }
    outState.putShortArray("explored moves", explored);
  }

  @Override
  protected boolean canSelect(Square s) {
    if (!canMove) {
      return false;
    } else if (userMove != 0) {
      // A touch while a move is pending takes that move back and runs the click again there. The
      // method then returns false, so the touch isn't also handled as a selection.
      takeBackPendingMove(s);
      return false;
    } else
      return true;
  }

  @Override
  protected boolean areHintsEnabled() {
    return canMove;
  }

  @Override
  protected short getLastMoveCode() {
    // The int argument is narrowed to a short move code.
    return (short) (getArguments().getInt("last move"));
  }

  @Override
  protected boolean isChess960() {
    return ChessVariant.fromId(getArguments().getInt("var")).isChess960();
  }

  public void reportMoveEvents() {
    // Reads userMove, so it must run while the move is still pending, before refreshBoard() resets
    // it. It also needs a host that implements ChessboardListener, since listener is used without
    // a null check.
    int plyNumber = game.getPlyNumber();
    // Plies 0 to 2 count as the opening phase.
    if (plyNumber < 3) {
      listener.onOpeningPhase();
    }
    if (MoveCode.isEnPassant(userMove)) {
      listener.onEnPassant();
    }
    int moveFrom = MoveCode.getFromSquare(userMove);
    int moveTo = MoveCode.getToSquare(userMove);
    // Two specific from/to square pairs reported at ply 3 or 4.
    if ((plyNumber == 3 && moveFrom == 3 && moveTo == 39)
        || (plyNumber == 4 && moveFrom == 59 && moveTo == 31)) {
      listener.onSpecialMove();
    }
    // Each check is independent, so one move can raise several events, such as a capture that also
    // mates with a bishop.
    if (game.lastMoveDoublesRooksOnSeventh()) {
      listener.onRooksDoubledOnSeventh();
    }
    if (game.isMateByBishop()) {
      listener.onMateByBishop();
    }
    if (game.isCheckByKnightPromotion()) {
      listener.onCheckByKnightPromotion();
    }
    if (game.isLastMoveCapture()) {
      listener.onCapture();
    }
  }

  /**
   * Returns null rather than a color when moves are disabled, so callers must handle a null
   * Boolean.
   */
  Boolean getWhitePerspectiveIfAllowed() {
    if (canMove) {
      return playerWhite;
    } else {
      return null;
    }
  }

  /**
   * Removes touch handling from every square view, so a board already drawn stops reacting at
   * once. canMove also turns off hints and selection through areHintsEnabled and canSelect.
   */
  public void disableMoves() {
    canMove = false;
    for (Square square : Square.values()) {
      findSquareView(square).clearTouchListeners();
    }
  }

  /**
   * Packs everything into the arguments so the system can recreate the fragment. The keys must
   * match those read in onCreate, onCreateView, getLastMoveCode and isChess960.
   */
  public static ChessboardFragment newInstance(String fen,
                                               int lastMove, boolean whitePerspective,
                                               boolean canMove, ChessVariant variant, short[] moves) {
    ChessboardFragment fragment = new ChessboardFragment();
    Bundle args = new Bundle();
    args.putString("fen", fen);
    args.putInt("last move", lastMove);
    args.putBoolean("is white perspective", whitePerspective);
    args.putBoolean("can move", canMove);
    args.putInt("var", variant.getCode());
    args.putShortArray("all moves", moves);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected BoardFragment.BoardCallback createCallback(
      final FragmentActivity activity) {
    // The analysis host is the callback itself; the correspondence host registers it as the
    // fragment "cbpf2".
    if (activity instanceof BoardCallback) {
      return (BoardCallback) activity;
    }
    return (BoardCallback) activity.getSupportFragmentManager().findFragmentByTag("cbpf2");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    // The layout is picked by orientation, and this is where playerWhite is set.
    playerWhite = getArguments().getBoolean("is white perspective");
    return inflater
        .inflate(
            (playerWhite ? R.layout.fragment_chessboard_child
                : R.layout.fragment_chessboard_child_upside_down),
            container,
            false);
  }

  @Override
  protected void executeMove(Square orig, Square dest, int promotion,
                             ArrayList<MemorableSquare> memorableSq) {
    // The found code becomes the pending move. refreshBoard(memorableSq) only updates the display,
    // and the move joins exploredMoves when the public refreshBoard() runs.
    userMove = game.findMove(orig, dest, promotion);
    refreshBoard(memorableSq);
  }

  @Override
  protected void executeCastling(Square orig, Square dest,
                                 ArrayList<MemorableSquare> memorableSq) {
    // Castling is looked up without a promotion piece but otherwise goes the same way as
    // executeMove.
    userMove = game.findMove(orig, dest);
    refreshBoard(memorableSq);
  }
}
