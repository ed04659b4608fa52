package com.veltevik.correspondencechess.chess;

import board.SquareIndex;
import com.veltevik.correspondencechess.chess.castling.CastlingMove;
import com.veltevik.correspondencechess.chess.castling.CastlingPosition;
import engine.moves.MoveCode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains the current {@link Board} of chess engine.
 *
 * <p>Gives access to the engine through public methods.
 *
 * <p>Abstract base class extended by {@link LiveGame} and {@link CastlingPosition}.
 *
 * @see Square
 * @see Board
 */
public abstract class ChessPosition {
  /** Snapshot of an empty move. */
  public static final MoveCodec initialState =
      new PositionSnapshot(new MoveCode((short) 0, 0, -1, -1, false, false, false));

  /** Inner board representation. */
  protected Board board;

  /**
   * Creates a {@link CastlingPosition} from a FEN string.
   *
   * @param fen Fen string with piece configuration. In official Forsyth-Edwards notation.
   * @return CastlingPosition instance.
   */
  public static CastlingPosition createGame(String fen) {
    return new CastlingPosition(new Board(fen));
  }

  /**
   * Factory method.
   *
   * <p>Creates a {@link LiveGame} from a FEN string.
   *
   * @param fen Fen string with piece configuration. In official Forsyth-Edwards notation.
   */
  public static LiveGame createPosition(String fen) {
    return new LiveGame(new Board(fen));
  }

  public abstract short findMove(Square source, Square destination);

  public abstract short findMove(Square source, Square destination, int promotion);

  public int getPieceAt(Square square) {
    return this.board.getPiece(square.getIndex());
  }

  public Board getBoard() {
    return this.board;
  }

  public String getFen() {
    return this.board.getFen();
  }

  public int getFullMoveNumber() {
    return this.board.getFullMoveNumber();
  }

  public int getPlyNumber() {
    return this.board.getPlyNumber();
  }

  public int getSideToMove() {
    return this.board.getSideToMove();
  }

  /**
   * Checks the last move, a rook move, against the number of the mover's rooks on the seventh rank
   * (white) or the second rank (black).
   *
   * @return True if exactly two such rooks are found.
   */
  public boolean lastMoveDoublesRooksOnSeventh() {
    // A null last move means nothing has been played yet, so there is nothing to check.
    MoveCode lastMove = this.board.getLastMove();
    if (lastMove == null) {
      return false;
    }
    if (lastMove.getMovingPiece() != 3) {
      return false;
    }

    // The rook must have gone to row 6 (the seventh rank) for White and to row 1 (the second
    // rank) for Black.
    int toRank = SquareIndex.rank(lastMove.getToSquare());
    int numberOfRooksOnAppropriateSquares = 0;
    if (lastMove.isWhiteMove()) {
      if (toRank != 6) {
        return false;
      }

      // Indices 48 to 55 are the seventh rank; white rooks, coded -3, are counted there.
      for (int squareIndex = 48; squareIndex <= 55; squareIndex++) {
        if (this.board.getStone(squareIndex) == -3) {
          numberOfRooksOnAppropriateSquares++;
        }
      }
    } else {
      if (toRank != 1) {
        return false;
      }

      // Indices 8 to 15 are the second rank; black rooks, coded 3, are counted there.
      for (int squareIndex = 8; squareIndex <= 15; squareIndex++) {
        if (this.board.getStone(squareIndex) == 3) {
          numberOfRooksOnAppropriateSquares++;
        }
      }
    }

    // Exactly two rooks are needed; one rook or three rooks both give false.
    if (numberOfRooksOnAppropriateSquares == 2) {
      return true;
    }
    return false;
  }

  /**
   * Determines if a draw is claimable due to insufficient material. That is:
   *
   * <ol>
   *   <li>King versus king.
   *   <li>King and bishop versus king and bishop where the two bishops are on the same colour.
   *   <li>King and minor piece versus king.
   * </ol>
   */
  public boolean isInsufficientMaterial() {
    int pieceCode;
    List<Integer> whiteMinorPiecesList = new ArrayList<>();
    List<Integer> blackMinorPiecesList = new ArrayList<>();
    // The two bishop indices start at different values, so a stale default can never pass as a
    // match in isSameSquareColor.
    int squareIndexOfWhiteBishop = -2;
    int squareIndexOfBlackBishop = -1;

    for (int squareIndex = 0; squareIndex <= 63; squareIndex++) {
      pieceCode = this.board.getStone(squareIndex);
      // Any queen, rook or pawn of either side (codes ±3, ±4, ±5) means mate is still possible, so
      // the scan stops at once.
      if (pieceCode == -4
          || pieceCode == -3
          || pieceCode == -5
          || pieceCode == 4
          || pieceCode == 3
          || pieceCode == 5) {
        return false;
      } else {
        if (pieceCode == -2) {
          whiteMinorPiecesList.add(pieceCode);
          squareIndexOfWhiteBishop = squareIndex;
        } else if (pieceCode == -1) {
          whiteMinorPiecesList.add(pieceCode);
        } else if (pieceCode == 2) {
          blackMinorPiecesList.add(pieceCode);
          squareIndexOfBlackBishop = squareIndex;
        } else if (pieceCode == 1) {
          blackMinorPiecesList.add(pieceCode);
        }
        // A second minor piece on either side ends the scan early, because two minors can still
        // force mate.
        if (whiteMinorPiecesList.size() > 1 || blackMinorPiecesList.size() > 1) {
          return false;
        }
      }
    }

    // If either side has no minor piece, the position is king against king or king and one minor
    // piece against king.
    if (whiteMinorPiecesList.size() == 0 || blackMinorPiecesList.size() == 0) {
      return true;
    }

    // The only two-minor case kept is bishop against bishop; knight against bishop and knight
    // against knight return false.
    if (whiteMinorPiecesList.get(0) == -2 && blackMinorPiecesList.get(0) == 2) {
      return isSameSquareColor(squareIndexOfWhiteBishop, squareIndexOfBlackBishop);
    }
    return false;
  }

  public boolean isCheckmate() {
    return this.board.isMate();
  }

  public boolean isStalemate() {
    return this.board.isStaleMate();
  }

  /** Plies since the last capture or pawn move. */
  public int getFiftyMoveClock() {
    return this.board.getHalfMoveClock();
  }

  /**
   * Determines if a draw by threefold repetition is a legal claim.
   *
   * @return True if such a claim is legal.
   */
  public boolean isThreefoldRepetition() {
    int positionCount = getPlyNumber() + 1;
    int undone = 0;
    String fen;
    String position;
    List<String> fens = new ArrayList<>();
    // This walks back at most one undo per ply and stops early once there is nothing left to
    // undo.
    for (int i = 1; i <= positionCount; i++) {
      fen = getFen();
      // Dropping the last two FEN fields (the halfmove clock and the move number) leaves
      // placement, side to move, castling rights and en-passant square. Only these are compared,
      // so repeated positions can match.
      fen = fen.substring(0, fen.lastIndexOf(' '));
      position = fen.substring(0, fen.lastIndexOf(' '));
      fens.add(position);
      if (this.board.canUndoMove()) {
        this.board.undoMove();
        undone++;
      } else {
        break;
      }
    }
    boolean isThreefoldRepetition =
        containsThreefold(fens);
    // The redo count matches the undo count, so the board is put back where it was; callers must
    // not change the board in between.
    for (int j = 1; j <= undone; j++) {
      if (this.board.canRedoMove()) {
        this.board.redoMove();
      } else {
        break;
      }
    }
    return isThreefoldRepetition;
  }

  public boolean isWhiteToMove() {
    return getSideToMove() == 0;
  }

  /**
   * Determines if the last move, a bishop move, gave mate.
   *
   * @return False if there is no last move.
   */
  public boolean isMateByBishop() {
    MoveCode lastMove = this.board.getLastMove();
    if (lastMove == null) {
      return false;
    }

    // Both the mate and a last move made by a bishop (piece 2) are required.
    return this.board.isMate() && this.board.getLastMove().getMovingPiece() == 2;
  }

  public boolean isLastMoveCapture() {
    if (this.board.getLastMove() == null) {
      return false;
    } else {
      return MoveCode.isCapture(this.board.getLastShortMove());
    }
  }

  @Override
  public String toString() {
    String returnValue = "Fen: " + getFen();
    if (getLastMove() != null) {
      returnValue += ", Last Move: " + getLastMove().getLabel();
    }
    return returnValue;
  }

  /**
   * Determines if the last move was a promotion to a knight that gives check.
   *
   * @return False if there is no last move.
   */
  public boolean isCheckByKnightPromotion() {
    MoveCode lastMove = this.board.getLastMove();
    if (lastMove == null) {
      return false;
    }
    // Both the check flag and a promotion to a knight are required.
    if (lastMove.isCheck() && lastMove.getPromotion() == 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns all moves played to get to current board state.
   *
   * @return moves An ordered array containing all past played moves.
   */
  public short[] getMoves() {
    // The array is sized by the ply count, not by the full move count.
    short[] moves = new short[getPlyNumber()];
    // Moves are undone from the end so that each slot gets its move in play order. They are then
    // replayed, leaving the board as it started.
    for (int i = moves.length - 1; i >= 0; i--) {
      moves[i] = getLastMoveCode();
      undoMove();
    }
    for (int i = 0; i < moves.length; i++) {
      playMove(moves[i]);
    }
    return moves;
  }

  /** Checks whether the head entry, the current position, occurs three times. */
  private boolean containsThreefold(List<String> fens) {
    // With fewer than three entries no entry can occur three times.
    if (fens.size() < 3) {
      return false;
    }
    String firstFen = fens.get(0);
    int occurrences = 1;
    for (int i = 1; i < fens.size(); i++) {
      if (firstFen.equals(fens.get(i))) {
        occurrences++;
        if (occurrences == 3) {
          return true;
        }
      }
    }
    return false;
  }

  public int getStone(int squareIndex) {
    return this.board.getStone(squareIndex);
  }

  public boolean isOccupied(int squareIndex) {
    return this.board.isOccupied(squareIndex);
  }

  /**
   * Determines if a square, occupied by a piece of current player to move.
   *
   * <ul>
   *   <li>Black player and black piece: Return true.
   *   <li>Black player and white piece: Return false.
   *   <li>White player and white piece: Return true.
   *   <li>White player and black piece: Return false.
   * </ul>
   *
   * @return True if a square, occupied by a piece of current player to move.
   */
  public boolean isOwnPiece(Square selectedSquare) {
    int pieceCode = this.board.getStone(selectedSquare.getIndex());
    if (pieceCode == 0) {
      return false;
    }

    int sideToMove = this.board.getSideToMove();
    // Negative codes are white pieces (side 0) and positive codes are black pieces (side 1).
    if ((sideToMove == 0 && pieceCode < 0)
        || (sideToMove == 1 && pieceCode > 0)) {
      return true;
    }
    return false;
  }

  /**
   * Gets all destinations of a selected square.
   *
   * @param squareSelected Square from which to return available destinations.
   * @return AvailableDestinations Return all possible destinations for a selected square.
   */
  public ArrayList<Square> getDestinations(Square squareSelected) {
    // The set removes duplicate destinations, such as one promotion move per piece to the same
    // square.
    Set<Square> set = new HashSet<Square>();
    short[] allMoves = this.board.getAllMoves();
    for (short move : allMoves) {
      if (MoveCodec.getFromSquare(move) == squareSelected.getIndex()) {
        set.add(Square.fromIndex(MoveCodec.getToSquare(move)));
      }
    }
    ArrayList<Square> availableDestinations = new ArrayList<>(set);

    short[] specialMoves = getExtraMoves();
    // A subclass may return null or an empty array when it has no extra moves.
    if (specialMoves == null || specialMoves.length == 0) {
      return availableDestinations;
    }
    for (short specialMove : specialMoves) {
      // Zero entries in the extra-move array are empty slots and are skipped.
      if (specialMove != 0
          && MoveCodec.getFromSquare(specialMove) == squareSelected.getIndex()) {
        availableDestinations.add(Square.fromIndex(MoveCodec.getToSquare(specialMove)));
      }
    }
    return availableDestinations;
  }

  /**
   * Plays a castling move code; see {@link #playMove(short)}.
   *
   * @param shortMove Castling move code.
   */
  public abstract short playCastling(short shortMove);

  protected abstract void applyMove(short shortMove);

  /**
   * Plays a move on the board, passing castling codes to {@link #playCastling(short)}.
   *
   * @param shortMove Chess move.
   */
  public void playMove(short shortMove) {
    // Castling codes go to playCastling, so subclasses that reject castling throw here.
    if (CastlingMove.isCastlingCode(shortMove)) {
      playCastling(shortMove);
    } else {
      applyMove(shortMove);
    }
  }

  public abstract MoveCodec getLastMove();

  public abstract ArrayList<Square> getLastMoveSquares();

  public abstract short getLastMoveCode();

  /** Undoes last move played. */
  public abstract void undoMove();

  /**
   * Builds the move code for a move from source to destination with the given promotion.
   *
   * @param source location of a move, represented as a square index
   * @param destination destination of a move, represented as a square index
   * @param promotion if the player does a promotion on the last rank, the code of the piece chose
   * @return move value with source, destination and promotion encoded
   */
  public short encodeMove(int source, int destination, int promotion) {
    int pieceSource = this.board.getPiece(source);
    int pieceDestination = this.board.getPiece(destination);

    // en passant special check
    // the piece is a pawn and...
    if (pieceSource == 5
        // destination is on a different column then the source and...
        && (SquareIndex.file(source) != (SquareIndex.file(destination)))
        // destination is empty
        && pieceDestination == 0) {
      return MoveCode.enPassant(source, destination);
    }

    return this.board.getMove(source, destination, promotion);
  }

  /**
   * Returns the moves generated by the board, followed by the non-zero extra moves.
   */
  public List<Short> getAllMoves() {
    List<Short> moves = new ArrayList<Short>();
    short[] regularMoves = this.board.getAllMoves();
    for (short move : regularMoves) {
      moves.add(move);
    }

    short[] specialMoves = getExtraMoves();
    if (specialMoves != null) {
      for (short specialMove : specialMoves) {
        if (specialMove != 0) {
          moves.add(specialMove);
        }
      }
    }

    return moves;
  }

  /**
   * Checks if 2 square indexes are of the same color.
   *
   * @return true if the 2 square indexes are of the same color
   */
  private boolean isSameSquareColor(int squareIndex1, int squareIndex2) {
    // Squares are the same colour when row plus column has the same parity; for example, index 0
    // (0+0) and index 9 (1+1) are both even.
    int row1 = squareIndex1 / 8;
    int col1 = squareIndex1 % 8;
    int row2 = squareIndex2 / 8;
    int col2 = squareIndex2 % 8;

    return (row1 + col1) % 2 == (row2 + col2) % 2;
  }

  protected abstract short[] getExtraMoves();
}
