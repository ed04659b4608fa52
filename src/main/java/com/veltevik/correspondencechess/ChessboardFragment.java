package com.veltevik.correspondencechess;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.MemorableSquare;
import com.veltevik.correspondencechess.chess.Square;

import java.util.ArrayList;

/**
 * Interactive board for one game. It holds at most one pending user move, which can be replayed
 * after a state restore and taken back by tapping a square again.
 */
public class ChessboardFragment extends BoardFragment {
  private ChessboardListener listener;
  private boolean canMove;
  private boolean playerWhite;
  /**
   * Zero means no pending move. Otherwise it holds the move code that has been played on the board
   * but not yet confirmed.
   */
  private short userMove;

  public interface ChessboardListener {
    void onOpeningPhase();

    void onCaptureMove();

    void onSpecialMove();

    void onCheck();

    void onCheckmate();

    void onStalemate();

    void onDrawAvailable();
  }

  private void refreshBoard(ArrayList<MemorableSquare> memorableSquares) {
    clearSquares(homeSquares);
    clearSquares(lastSquares);
    lastSquares = game.getLastMoveSquares();
    setMemorableSquares(memorableSquares);
    callback.onMove(game.getLastMove());
  }

  /**
   * Takes back the pending move: undoes it, redraws the stored squares, then treats the tap as a
   * fresh selection of that square.
   */
  private void squareColor(Square square) {
    userMove = 0;
    game.undoMove();
    callback.onMove(ChessPosition.initialState);
    SquareFragment squareFragment;

    clearSquares(lastSquares);
    addLastMoveSquares();
    for (MemorableSquare squaresPair : memorableSquares) {
      Square s = squaresPair.getSquare();
      if (s == square) {
        homeSquares.add(s);
        availableSquares = game.getDestinations(s);
        redrawSquares();
      }

      squareFragment = findSquareView(s);
      squareFragment.setBackgroundAndPiece(squareBackground(s), getPieceCode(s));
      squareFragment.setSelectable(canMove && game.isOwnPiece(s));
    }
    memorableSquares.clear();

    onSquareClicked(square);
  }

  @Override
  public void V() {
    super.V();
    listener = null;
  }

  @Override
  public void a(Context activity) {
    super.a(activity);
    // The context must be an activity that implements ChessboardListener.
    listener = (ChessboardListener) (androidx.fragment.app.d) activity;
  }

  @Override
  public void c(Bundle stateSaved) {
    super.c(stateSaved);

    Bundle args = p();
    String fen = args.getString("fen", null);
    short[] moves = args.getShortArray("all moves");
    ChessVariant cv = ChessVariant.fromId(args.getInt("var"));
    if (cv.isChess960()) {
      game = ChessPosition.createGame(fen);
    } else {
      game = ChessPosition.createPosition(fen);
    }
    // Rebuilds the position by replaying every stored move on top of the starting FEN.
    for (int i = 0; i < moves.length; ++i) {
      game.playMove(moves[i]);

    }

    if (stateSaved == null) {
      canMove = args.getBoolean("can move", true);
      userMove = 0;
      addLastMoveSquares();
    } else {
      canMove = stateSaved.getBoolean("can move");
      userMove = stateSaved.getShort("user move");
      // A pending move survives recreation by being played again after the stored moves.
      if (userMove != 0) {
        game.playMove(userMove);
      }
    }
    drawBoard(areHintsEnabled());
  }

  @Override
  public void e(Bundle saveState) {
    super.e(saveState);
    saveState.putBoolean("can move", canMove);
    saveState.putShort("user move", userMove);
  }

  @Override
  protected boolean canSelect(Square s) {
    if (!canMove) {
      return false;
    } else if (userMove != 0) {
      // While a move is pending, any tap first takes it back and redoes the selection, so that tap
      // itself selects nothing here.
      squareColor(s);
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
    return (short) (p().getInt("last move"));
  }

  @Override
  protected boolean isHumanTurn() {
    // True only for the variant whose getMode() is 2.
    return (2 == ChessVariant.fromId(p().getInt("var"))
        .getMode());
  }

  public void resetHighlights() {
    int halfMoveClock = game.getHalfmoveClock();
    if (halfMoveClock < 3) {
      listener.onOpeningPhase();
    }
    // Reports events for the pending move to the listener; several callbacks may fire for one
    // move.
    if (b.b.b_2.h(userMove)) {
      listener.onCaptureMove();
    }
    int moveFrom = b.b.b_2.a(userMove);
    int moveTo = b.b.b_2.d(userMove);
    // Two specific from/to square pairs reported at halfmove clock 3 or 4.
    if ((halfMoveClock == 3 && moveFrom == 3 && moveTo == 39)
        || (halfMoveClock == 4 && moveFrom == 59 && moveTo == 31)) {
      listener.onSpecialMove();
    }
    if (game.canCastle()) {
      listener.onCheck();
    }
    if (game.isDrawClaimable()) {
      listener.onDrawAvailable();
    }
    if (game.isKingInCheck()) {
      listener.onCheckmate();
    }
    if (game.isLastMoveCapture()) {
      listener.onStalemate();
    }
  }

  Boolean getWhitePerspectiveIfAllowed() {
    // Null means no perspective is enforced while the board cannot move.
    if (canMove) {
      return playerWhite;
    } else {
      return null;
    }
  }

  public void disableMoves() {
    canMove = false;
    for (Square square : Square.values()) {
      findSquareView(square).disableSelection();
    }
  }

  public static ChessboardFragment newInstance(String fen,
                                               int lastMove, boolean whitePerspective,
                                               boolean canMove, ChessVariant variant, short[] moves) {
    ChessboardFragment gbf = new ChessboardFragment();
    Bundle args = new Bundle();
    args.putString("fen", fen);
    args.putInt("last move", lastMove);
    args.putBoolean("is white perspective", whitePerspective);
    args.putBoolean("can move", canMove);
    args.putInt("var", variant.getCode());
    args.putShortArray("all moves", moves);
    gbf.m(args);
    return gbf;
  }

  @Override
  protected BoardFragment.BoardCallback createCallback(
      final androidx.fragment.app.d activity) {
    // Uses the fragment registered under the tag "cbpf2"; it must implement BoardCallback.
    return (BoardCallback) activity.R().a("cbpf2");
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    playerWhite = p().getBoolean("is white perspective");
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
    userMove = game.findMove(orig, dest, promotion);
    refreshBoard(memorableSq);
  }

  @Override
  protected void executeMoveRecorded(Square orig, Square dest,
                                     ArrayList<MemorableSquare> memorableSq) {
    userMove = game.findMove(orig, dest);
    refreshBoard(memorableSq);
  }
}
