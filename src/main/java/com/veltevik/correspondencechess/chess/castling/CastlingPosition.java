/*
 * Extends a chess position so that castling is handled outside the Board. A castling is applied by
 * rewriting the FEN and building a new Board, and the previous Board is kept so that undo can
 * return to it. At most two castlings are layered this way, each stored as a CastlingMove code; a
 * third raises IllegalStateException. Ordinary moves go to the current Board, after which the
 * rights in the CastlingHelper are updated with the ply number; undo restores the rights for that
 * ply before it undoes the move. getExtraMoves and validCastlingCode offer castling codes only
 * when castlingCodeFor finds the paths empty and unattacked.
 */
package com.veltevik.correspondencechess.chess.castling;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.PositionSnapshot;
import com.veltevik.correspondencechess.chess.Square;
import board.SquareIndex;
import engine.moves.MoveCode;
import engine.rules.IllegalMoveException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CastlingPosition extends ChessPosition {

    private CastlingHelper castlingHelper;

    /**
     * The three Board fields form a stack: before any castling, after the first and after the
     * second. board points at the newest level in use, and the matching code stays 0 while that
     * level is unused.
     */
    short firstCastlingCode = 0;
    private Board positionAfterOneCastling;

    short secondCastlingCode = 0;
    private Board positionAfterBothCastlings;

    /**
     * Hold the last results of getExtraMoves and are reset to 0 on each call.
     */
    short kingSideCastlingCode = 0;
    short queenSideCastlingCode = 0;
    private Board positionBeforeFirstCastling;

    public CastlingPosition(Board position) {
        positionBeforeFirstCastling = position;
        board = positionBeforeFirstCastling;

        // The castling rights and piece columns are read from the back ranks of the starting FEN.
        castlingHelper = (new Fen(position.getFen())).parseCastlingHelper();
    }

    // Returns the castling code for the given side, or 0 if that castling is not possible now.
    private short castlingCodeFor(boolean isWhite, boolean isKingSide) {
        // Castling is only offered to the side to move.
        if (isWhite && !isWhiteToMove() || !isWhite && isWhiteToMove()) {
            return 0;
        }
        Square kingSquare = kingStartSquare(isWhite);
        int kingIdx = kingSquare.getIndex();

        // Find the rook square using the castlingHelper.
        Square rookSquare = isKingSide ? kingSideRookStartSquare(kingIdx, isWhite) : queenSideRookStartSquare(kingIdx, isWhite);
        int rookIdx = rookSquare.getIndex();

        Square kingTargetSquare;
        Square rookTargetSquare;
        if (isWhite) {
            kingTargetSquare = isKingSide ? Square.G1 : Square.C1;
            rookTargetSquare = isKingSide ? Square.F1 : Square.D1;
        } else {
            kingTargetSquare = isKingSide ? Square.G8 : Square.C8;
            rookTargetSquare = isKingSide ? Square.F8 : Square.D8;
        }
        // A king on the b-file castling queen side moves right, onto c, so the leftward loops
        // below would never reach its target.
        boolean kingOnB = isWhite ? kingSquare == Square.B1 : kingSquare == Square.B8;

        // Squares passed over by the king and the rook, without their own starting squares, must be empty.
        Set<Integer> passedSquares = new HashSet<Integer>();
        if (isKingSide) {
            for (int to = kingIdx + 1; to <= kingTargetSquare.getIndex(); to++) {
                passedSquares.add(to);
            }
            for (int to = rookIdx - 1; to >= rookTargetSquare.getIndex(); to--) {
                passedSquares.add(to);
            }
        } else {
            if (!kingOnB) {
                for (int to = kingIdx - 1; to >= kingTargetSquare.getIndex(); to--) {
                    passedSquares.add(to);
                }
            }
            for (int to = rookIdx + 1; to <= rookTargetSquare.getIndex(); to++) {
                passedSquares.add(to);
            }
        }
        // The king and rook may pass over each other's starting squares, so both squares are
        // removed before the emptiness test; the HashSet also merges squares that both pieces
        // cross. Example: king e1 and rook h1 castling king side cross f1 and g1 twice, which
        // leaves the set {f1, g1}.
        passedSquares.remove(kingIdx);
        passedSquares.remove(rookIdx);
        if (!squaresEmpty(passedSquares)) {
            return 0;
        }
        // Squares the king passes over must not be attacked.
        List<Integer> kingPath = new ArrayList<Integer>();
        if (isKingSide) {
            for (int i = kingIdx + 1; i <= kingTargetSquare.getIndex(); i++) {
                kingPath.add(i);
            }
        } else {
            // A b-file king checks only its target square. The king's own square is never added to
            // the path.
            if (kingOnB) {
                kingPath.add(kingTargetSquare.getIndex());
            } else {
                for (int i = kingIdx - 1; i >= kingTargetSquare.getIndex(); i--) {
                    kingPath.add(i);
                }
            }
        }
        if (!noneAttacked(kingPath)) {
            return 0;
        }
        return (new CastlingMove(kingSquare, rookSquare)).toShort();
    }

    /**
     * Runs after the move is on the board, so the side that moved is the one not to move now. The
     * ply is the post-move ply, which is the same one restoreRightsAfterUndo passes later.
     */
    private void updateRightsAfterMove(int fromIndex) {
        boolean colorIsWhite = !isWhiteToMove();
        int ply = board.getPlyNumber();

        int type = this.board.getLastMove().getMovingPiece();

        switch (type) {
            // Moving piece type 6 removes both of the mover's rights. Type 3 removes only the
            // right whose rook column equals the source file on the mover's back rank.
            case 6:
                castlingHelper.disableCastling(colorIsWhite ? CastlingSide.WHITE_KING_SIDE : CastlingSide.BLACK_KING_SIDE, ply);
                castlingHelper.disableCastling(colorIsWhite ? CastlingSide.WHITE_QUEEN_SIDE : CastlingSide.BLACK_QUEEN_SIDE, ply);
                break;
            case 3:
                int row = SquareIndex.rank(fromIndex);
                int column = SquareIndex.file(fromIndex);
                updateRightsOnRookSquare(colorIsWhite, ply, row, column);
                break;
        }
    }

    /**
     * After the move, the side to move is the opponent, so a move landing on one of the opponent's
     * rook start squares removes that opponent's right. It is called for every move, and it
     * changes something only where the square matches a stored rook column whose castling is still
     * enabled.
     */
    private void updateRightsAfterCapture(int toSquare) {
        int row = SquareIndex.rank(toSquare);
        int column = SquareIndex.file(toSquare);
        updateRightsOnRookSquare(isWhiteToMove(), board.getPlyNumber(), row, column);
    }

    /**
     * Called after the new Board has been built from the castled FEN, whose active color is
     * already toggled. If white is to move, black has just castled.
     */
    private void disableRightsForMover() {
        int ply = getPlyNumber();
        if (isWhiteToMove()) {
            castlingHelper.disableCastling(CastlingSide.BLACK_KING_SIDE, ply);
            castlingHelper.disableCastling(CastlingSide.BLACK_QUEEN_SIDE, ply);
        } else {
            castlingHelper.disableCastling(CastlingSide.WHITE_KING_SIDE, ply);
            castlingHelper.disableCastling(CastlingSide.WHITE_QUEEN_SIDE, ply);
        }
    }

    /**
     * Uses the current ply, so it must run before the Board's own undo changes that number.
     */
    private void restoreRightsAfterUndo() {
        castlingHelper.restoreCastling(getPlyNumber());
    }

    /**
     * A move on the current Board takes precedence. Otherwise the most recent castling, the second
     * before the first, counts as the last move.
     */
    private short pendingCastlingCode() {
        short code = board.getLastShortMove();
        if (code == 0 && secondCastlingCode != 0) {
            code = secondCastlingCode;
        }
        if (code == 0 && firstCastlingCode != 0) {
            code = firstCastlingCode;
        }
        return code;
    }
    @Override
    protected short[] getExtraMoves() {
        // Returns null when the mover has no rights left, the position is not legal or the mover
        // is in check. Otherwise it returns a king-side and queen-side pair, where each code is 0
        // when that castling is not possible.
        kingSideCastlingCode = 0;
        queenSideCastlingCode = 0;
        if (castlingHelper.canCastle(isWhiteToMove()) && board.isLegalPosition() && !this.board.isCheck()) {
            boolean isWhite = getSideToMove() == 0;

            if (isWhite ? castlingHelper.canCastleWhiteKingSide() : castlingHelper.canCastleBlackKingSide()) {
                kingSideCastlingCode = castlingCodeFor(isWhite, true);
            }
            if (isWhite ? castlingHelper.canCastleWhiteQueenSide() : castlingHelper.canCastleBlackQueenSide()) {
                queenSideCastlingCode = castlingCodeFor(isWhite, false);
            }
            return new short[] { kingSideCastlingCode, queenSideCastlingCode };
        } else {
            return null;
        }
    }

    @Override
    public MoveCodec getLastMove() {
        short code = pendingCastlingCode();
        // Codes that MoveCodec treats as special are wrapped in a CastlingMove; any other code
        // comes from the Board's own last move.
        if (MoveCodec.isSpecial(code)) {
            return new CastlingMove(code);
        } else {
            return new PositionSnapshot(board.getLastMove());
        }
    }

    @Override
    public ArrayList<Square> getLastMoveSquares() {
        ArrayList<Square> squares = new ArrayList<Square>();
        short last = pendingCastlingCode();
        // A castling code yields the from and to squares that CastlingMove derives; an empty list
        // means no move has been made yet.
        if (CastlingMove.isCastlingCode(last)) {
            CastlingMove castlingMove = new CastlingMove(last);
            squares.add(Square.fromIndex(castlingMove.fromIndex()));
            squares.add(Square.fromIndex(castlingMove.toIndex()));
        } else {
            if (last != 0) {
                squares.add(Square.fromIndex(MoveCode.getFromSquare(last)));
                squares.add(Square.fromIndex(MoveCode.getToSquare(last)));
            }
        }
        return squares;
    }

    @Override
    public short getLastMoveCode() {
        return pendingCastlingCode();
    }

    @Override
    public void undoMove() {
        // Moves on the current Board are undone first, and only when it has none left is the
        // newest castling layer dropped. Rights are restored while board still refers to the later
        // position, so the ply matches the one recorded when the rights were disabled.
        if (board.canUndoMove()) {
            restoreRightsAfterUndo();
            this.board.undoMove();
        } else {
            if (secondCastlingCode != 0) {
                secondCastlingCode = 0;
                restoreRightsAfterUndo();
                positionAfterBothCastlings = null;
                board = positionAfterOneCastling;
            } else if (firstCastlingCode != 0) {
                this.firstCastlingCode = 0;
                restoreRightsAfterUndo();
                this.positionAfterOneCastling = null;
                this.board = positionBeforeFirstCastling;
            }
        }
    }

    @Override
    public String toString() {
        String ret = super.toString();
        if (positionBeforeFirstCastling != null) {
            ret = ret + "\npositionBeforeFirstCastling: " + positionBeforeFirstCastling.getFen();
        }
        ret = ret + "\ncastlingFirst: " + firstCastlingCode;
        if (positionAfterOneCastling != null) {
            ret = ret + "\npositionAfterOneCastlingMade: " + positionAfterOneCastling.getFen();
        }
        ret = ret + "\ncastlingSecond: " + secondCastlingCode;
        if (positionAfterBothCastlings != null) {
            ret = ret + "\npositionAfterBothCastlingsMade: " + positionAfterBothCastlings.getFen();
        }
        ret = ret + "\n" + castlingHelper.toString();
        return ret;
    }

    public Square kingSquare() {
        return castlingHelper.kingSquare(isWhiteToMove());
    }

    @Override
    public short playCastling(short code) {
        recordCastling(code);
        return code;
    }

    public Square rookSquareForMove(Square kingFrom, Square kingTo) {
        return castlingHelper.rookSquareForMove(kingFrom, kingTo);
    }

    private Square queenSideRookStartSquare(int idx, boolean isWhite) {
        int column = isWhite ? castlingHelper.getWhiteQueenSideRookColumn() : castlingHelper.getBlackQueenSideRookColumn();
        int row = isWhite ? 0 : 7;
        return Square.fromIndex(SquareIndex.of(column, row));
    }

    @Override
    protected void applyMove(short move) {
        try {
            board.doMove(move);
        } catch (IllegalMoveException e) {
            // Any IllegalMoveException becomes an unchecked exception without a message.
            throw new RuntimeException();
        }
        int from = MoveCodec.getFromSquare(move);
        int to = MoveCodec.getToSquare(move);
        updateRightsAfterMove(from);
        updateRightsAfterCapture(to);
    }

    public Square castlingRookSquare(Square kingTo) {
        return castlingHelper.rookSquare(kingTo, isWhiteToMove());
    }

    /**
     * Translates a back-rank drag by the side to move into a castling code, or 0. Example for
     * white: a piece with value -6 going to g1 means the king side. A -3 piece going from h1 to f1
     * also means the king side, and one going from a1 or b1 to d1 means the queen side.
     */
    public short validCastlingCode(Square from, Square to) {
        boolean isWhite = getSideToMove() == 0;
        if (!castlingHelper.canCastle(isWhite)) {
            return 0;
        }
        int fromRow = SquareIndex.rank(from.getIndex());
        int fromColumn = SquareIndex.file(from.getIndex());
        int toRow = SquareIndex.rank(to.getIndex());
        int toColumn = SquareIndex.file(to.getIndex());

        boolean onBackRanks = isWhite && fromRow == 0 && toRow == 0 || !isWhite && fromRow == 7 && toRow == 7;
        if (!onBackRanks) {
            return 0;
        }
        int piece = this.getStone(from.getIndex());

        boolean isKingSide;
        if (isWhite) {
            switch (piece) {
                case -6:
                    if (to == Square.G1) {
                        isKingSide = true;
                    } else if (to == Square.C1) {
                        isKingSide = false;
                    } else
                        return 0;
                    break;
                case -3:
                    if (from == Square.H1 && to == Square.F1) {
                        isKingSide = true;

                    } else if ((from == Square.A1 || from == Square.B1) && to == Square.D1) {
                        isKingSide = false;
                    } else {
                        return 0;
                    }
                    break;
                default:
                    return 0;
            }
            // The right for the chosen side must still be enabled before the path checks run.
            if (castlingHelper.canCastleWhiteKingSide() && isKingSide ||
                    castlingHelper.canCastleWhiteQueenSide() && !isKingSide) {
                return castlingCodeFor(isWhite, isKingSide);
            } else {
                return 0;
            }
        } else {
            switch (piece) {
                case 6:
                    if (to == Square.G8) {
                        isKingSide = true;
                    } else if (to == Square.C8) {
                        isKingSide = false;
                    } else
                        return 0;
                    break;
                case 3:
                    if (from == Square.H8 && to == Square.F8) {
                        isKingSide = true;
                    } else if ((from == Square.A8 || from == Square.B8) && to == Square.D8) {
                        isKingSide = false;
                    } else {
                        return 0;
                    }
                    break;
                default:
                    return 0;
            }
            if (castlingHelper.canCastleBlackKingSide() && isKingSide ||
                    castlingHelper.canCastleBlackQueenSide() && !isKingSide) {
                return castlingCodeFor(isWhite, isKingSide);
            } else {
                return 0;
            }
        }
    }

    // Returns false if the opponent attacks one of the given squares.
    private boolean noneAttacked(List<Integer> squares) {
        for (int square : squares) {
            // 1 - getSideToMove() selects the other side.
            if (board.isAttacked(square, 1 - getSideToMove())) {
                return false;
            }
        }
        return true;
    }

    // Checks that each of the given squares is empty.
    private boolean squaresEmpty(Set<Integer> squares) {
        for (int sq : squares) {
            if (isOccupied(sq)) {
                return false;
            }
        }
        return true;
    }

    private Square kingStartSquare(boolean isWhite) {
        int column = isWhite ? castlingHelper.getWhiteKingColumn() : castlingHelper.getBlackKingColumn();
        int row = isWhite ? 0 : 7;
        return Square.fromIndex(SquareIndex.of(column, row));
    }

    private Square kingSideRookStartSquare(int idx, boolean isWhite) {
        int column = isWhite ? castlingHelper.getWhiteKingSideRookColumn() : castlingHelper.getBlackKingSideRookColumn();
        int row = isWhite ? 0 : 7;
        return Square.fromIndex(SquareIndex.of(column, row));
    }

    @Override
    public short findMove(Square from, Square to, int promotion) {
        // Unlike applyMove, this reports an illegal move as IllegalArgumentException naming the
        // squares, and it updates rights only after the move has succeeded.
        int fromIndex = from.getIndex();
        short move = encodeMove(fromIndex, to.getIndex(), promotion);
        try {
            board.doMove(move);
        } catch (IllegalMoveException e) {
            throw new IllegalArgumentException("Illegal move: " + from + " to " + to);
        }
        updateRightsAfterMove(fromIndex);
        updateRightsAfterCapture(to.getIndex());
        return move;
    }

    // Disables castling on the side of a rook that moved from or was captured on its starting square.
    private void updateRightsOnRookSquare(boolean colorIsWhite, int ply, int row, int column) {
        if (row == 0 && colorIsWhite) {
            if (column == castlingHelper.getWhiteQueenSideRookColumn()) {
                castlingHelper.disableCastling(CastlingSide.WHITE_QUEEN_SIDE, ply);
            } else if (column == castlingHelper.getWhiteKingSideRookColumn()) {
                castlingHelper.disableCastling(CastlingSide.WHITE_KING_SIDE, ply);
            }
        } else if (row == 7 && !colorIsWhite) {
            if (column == castlingHelper.getBlackQueenSideRookColumn()) {
                castlingHelper.disableCastling(CastlingSide.BLACK_QUEEN_SIDE, ply);
            } else if (column == castlingHelper.getBlackKingSideRookColumn()) {
                castlingHelper.disableCastling(CastlingSide.BLACK_KING_SIDE, ply);
            }
        }
    }

    @Override
    public short findMove(Square from, Square to) {
        // This overload treats from and to as the king's and the rook's starting squares and
        // records a castling without checking paths or rights.
        short code = (new CastlingMove(from, to)).toShort();
        recordCastling(code);
        return code;
    }

    private void recordCastling(short code) {
        // Each recorded castling builds a fresh Board from the rewritten FEN and makes it current.
        // firstCastlingCode is filled first, then secondCastlingCode.
        String fen = (new Fen(board.getFen())).applyMoveToFen(code);
        if (firstCastlingCode == 0) {
            firstCastlingCode = code;
            positionAfterOneCastling = new Board(fen);
            board = positionAfterOneCastling;
        } else if (secondCastlingCode == 0) {
            secondCastlingCode = code;
            positionAfterBothCastlings = new Board(fen);
            board = positionAfterBothCastlings;
        } else {
            throw new IllegalStateException();
        }
        disableRightsForMover();
    }
}
