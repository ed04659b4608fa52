package com.veltevik.correspondencechess.chess;

import engine.moves.MoveCode;
import engine.rules.IllegalMoveException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The position of a game under the standard rules: the stones, the side to move, the castling
 * rights of the FEN (king from e1/e8 with rooks on the corners), the en-passant square, the clocks
 * and the moves played on it, with undo and redo.
 *
 * <p>Squares are a1 = 0 ... h1 = 7, a2 = 8 ... h8 = 63. A stone is a signed piece type, white
 * negative and black positive: knight 1, bishop 2, rook 3, queen 4, pawn 5, king 6. Side 0 is
 * white. Move codes are described in {@link MoveCode}. Chess960 castling is not done here but by
 * chess/castling, which builds a new Board after each such castling.
 */
public class Board {
    private static final int KNIGHT = 1, BISHOP = 2, ROOK = 3, QUEEN = 4, PAWN = 5, KING = 6;
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK_STEPS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private static final int[][] BISHOP_STEPS = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
    /** Values of the piece types for the material queries. */
    private static final int[] VALUES = {0, 300, 300, 500, 900, 100, 0};
    private static final String LETTERS = " nbrqpk";
    /** Castling right bits: white king side, white queen side, black king side, black queen side. */
    private static final int WK = 1, WQ = 2, BK = 4, BQ = 8;
    /**
     * The layout is 13 * 64 keys for stones -6..6 shifted by 6 to 0..12, then 1 key for black to
     * move, 16 for the castling masks and 8 for the en-passant files.
     */
    private static final long[] ZOBRIST = new long[13 * 64 + 1 + 16 + 8];

    static {
        // A fixed seed gives the same keys in every run, so hash values from different runs match.
        Random random = new Random(960L);
        for (int i = 0; i < ZOBRIST.length; i++) {
            ZOBRIST[i] = random.nextLong();
        }
    }

    private final int[] stones = new int[64];
    private int side;
    private int castling;
    /** The square a pawn passed over, kept only while an en-passant capture is possible; else -1. */
    private int enPassant = -1;
    private int halfMoveClock;
    private int plyNumber;
    private final ArrayList<Undo> history = new ArrayList<>();
    private final ArrayList<Short> redo = new ArrayList<>();

    /** What a move changed, to take it back; key is the position's hash before the move. */
    private static final class Undo {
        final short move;
        final int captured;
        final int castling;
        final int enPassant;
        final int halfMoveClock;
        /**
         * Not final because play sets it after make has built the record.
         */
        long key;

        Undo(short move, int captured, int castling, int enPassant, int halfMoveClock) {
            this.move = move;
            this.captured = captured;
            this.castling = castling;
            this.enPassant = enPassant;
            this.halfMoveClock = halfMoveClock;
        }
    }

    /** Reads a FEN; missing trailing fields take their start values. */
    public Board(String fen) {
        String[] fields = fen.trim().split("\\s+");
        // FEN starts on a8. After a full rank the square is one past h, and '/' steps back 16.
        // After h8, 64 - 16 = 48 = a7.
        int square = 56;
        for (char c : fields[0].toCharArray()) {
            if (c == '/') {
                square -= 16;
            } else if (Character.isDigit(c)) {
                square += c - '0';
            } else {
                // The blank at index 0 makes the index equal to the piece type.
                int type = LETTERS.indexOf(Character.toLowerCase(c));
                stones[square++] = Character.isUpperCase(c) ? -type : type;
            }
        }
        side = fields.length > 1 && fields[1].equals("b") ? 1 : 0;
        String rights = fields.length > 2 ? fields[2] : "-";
        castling = (rights.indexOf('K') >= 0 ? WK : 0) | (rights.indexOf('Q') >= 0 ? WQ : 0)
                | (rights.indexOf('k') >= 0 ? BK : 0) | (rights.indexOf('q') >= 0 ? BQ : 0);
        // The en-passant field is taken only on the rank a double step can leave for the side to
        // move. It is kept only if a pawn can actually capture, so the key matches the same
        // position reached by play.
        if (fields.length > 3 && fields[3].length() == 2 && fields[3].charAt(1) == (side == 0 ? '6' : '3')) {
            int target = fields[3].charAt(0) - 'a' + 8 * (fields[3].charAt(1) - '1');
            // The pawn that double-stepped stands one rank past the target, seen from the side to
            // move. With White to move and target e6 (44), it stands on e5 (36).
            enPassant = capturableEnPassant(target + (side == 0 ? -8 : 8), target);
        }
        halfMoveClock = fields.length > 4 ? Integer.parseInt(fields[4]) : 0;
        // White to move in move 1 gives ply 0, Black gives ply 1. getFullMoveNumber inverts this
        // with plyNumber / 2 + 1.
        plyNumber = 2 * ((fields.length > 5 ? Integer.parseInt(fields[5]) : 1) - 1) + side;
    }

    public String getFen() {
        StringBuilder fen = new StringBuilder();
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int stone = stones[rank * 8 + file];
                if (stone == 0) {
                    empty++;
                    continue;
                }
                if (empty > 0) {
                    fen.append(empty);
                    empty = 0;
                }
                char letter = LETTERS.charAt(Math.abs(stone));
                fen.append(stone < 0 ? Character.toUpperCase(letter) : letter);
            }
            if (empty > 0) {
                fen.append(empty);
            }
            if (rank > 0) {
                fen.append('/');
            }
        }
        String rights = ((castling & WK) != 0 ? "K" : "") + ((castling & WQ) != 0 ? "Q" : "")
                + ((castling & BK) != 0 ? "k" : "") + ((castling & BQ) != 0 ? "q" : "");
        fen.append(side == 0 ? " w " : " b ").append(rights.isEmpty() ? "-" : rights).append(' ');
        fen.append(enPassant < 0 ? "-" : "" + (char) ('a' + enPassant % 8) + (char) ('1' + enPassant / 8));
        return fen.append(' ').append(halfMoveClock).append(' ').append(getFullMoveNumber()).toString();
    }

    public int getStone(int square) {
        return stones[square];
    }

    /** Unsigned piece type 0..6. */
    public int getPiece(int square) {
        return Math.abs(stones[square]);
    }

    public boolean isOccupied(int square) {
        return stones[square] != 0;
    }

    public int getSideToMove() {
        return side;
    }

    public int getFullMoveNumber() {
        return plyNumber / 2 + 1;
    }

    /** Plies played since the start of the game, as the FEN's move number counts them. */
    public int getPlyNumber() {
        return plyNumber;
    }

    /** Plies since the last capture or pawn move (the fifty-move rule's clock). */
    public int getHalfMoveClock() {
        return halfMoveClock;
    }

    public short[] getAllMoves() {
        return legalMoves(0);
    }

    /** Legal captures, en passant included. */
    public short[] getAllCapturingMoves() {
        return legalMoves(1);
    }

    public short[] getAllNonCapturingMoves() {
        return legalMoves(2);
    }

    /**
     * The legal move from, to with the promotion piece (0 none, 1..4 knight..queen), or a code that
     * doMove refuses when there is none.
     */
    public short getMove(int from, int to, int promotion) {
        for (short move : getAllMoves()) {
            if (MoveCode.getFromSquare(move) == from && MoveCode.getToSquare(move) == to
                    && MoveCode.getPromotion(move) == promotion) {
                return move;
            }
        }
        return MoveCode.encode(from, to, MoveCode.NORMAL, false);
    }

    /** Plays a legal move; forgets the moves that could be redone. */
    public void doMove(short move) throws IllegalMoveException {
        play(move);
        // A new move starts a different line, so the undone moves no longer apply.
        redo.clear();
    }

    public void undoMove() {
        if (history.isEmpty()) {
            return;
        }
        Undo undo = history.remove(history.size() - 1);
        unmake(undo);
        // Redo works as a stack, so the move undone last is redone first.
        redo.add(undo.move);
    }

    public boolean canUndoMove() {
        return !history.isEmpty();
    }

    public void redoMove() {
        if (redo.isEmpty()) {
            return;
        }
        try {
            // The move was legal in this same position when it was undone. A refusal here means
            // the board changed some other way.
            play(redo.remove(redo.size() - 1));
        } catch (IllegalMoveException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean canRedoMove() {
        return !redo.isEmpty();
    }

    /** The last move with its SAN, or null before the first move. */
    public MoveCode getLastMove() {
        if (history.isEmpty()) {
            return null;
        }
        Undo undo = history.get(history.size() - 1);
        short move = undo.move;
        int from = MoveCode.getFromSquare(move);
        int to = MoveCode.getToSquare(move);
        // SAN disambiguation needs the position before the move, so the move is taken back here
        // and made again below.
        unmake(undo);
        int piece = getPiece(from);
        int fromCol = -1;
        int fromRow = -1;
        // Pawn captures name their file of departure, as in exd5.
        if (piece == PAWN && from % 8 != to % 8) {
            fromCol = from % 8;
        } else if (piece != PAWN && piece != KING) {
            // SAN names the file, else the rank, else both when another such piece can go there too.
            boolean other = false, sameFile = false, sameRank = false;
            for (short rival : getAllMoves()) {
                int rivalFrom = MoveCode.getFromSquare(rival);
                if (rivalFrom != from && MoveCode.getToSquare(rival) == to && getPiece(rivalFrom) == piece) {
                    other = true;
                    sameFile |= rivalFrom % 8 == from % 8;
                    sameRank |= rivalFrom / 8 == from / 8;
                }
            }
            if (other) {
                // Knights on b1 and f1 both reaching d2 share a rank, so the file is given. Rooks
                // on a1 and a5 reaching a3 share a file, so the rank is given.
                fromCol = sameFile ? -1 : from % 8;
                fromRow = sameFile ? from / 8 : -1;
                // If rivals share both the file and the rank, SAN gives the full square.
                if (sameFile && sameRank) {
                    fromCol = from % 8;
                }
            }
        }
        boolean whiteMove = side == 0;
        Undo again = make(move);
        // make leaves key at 0. Without copying the old key, repetition checks would miss this
        // position.
        again.key = undo.key;
        history.set(history.size() - 1, again);
        // After the remake the opponent is to move, so this is the check the move gives.
        boolean check = isCheck();
        return new MoveCode(move, piece, fromCol, fromRow, check, check && isMate(), whiteMove);
    }

    /** Code of the last move, 0 before the first move. */
    public short getLastShortMove() {
        return history.isEmpty() ? 0 : history.get(history.size() - 1).move;
    }

    /** The moves played on this board, in order. */
    public short[] getMoveHistory() {
        short[] moves = new short[history.size()];
        for (int i = 0; i < moves.length; i++) {
            moves[i] = history.get(i).move;
        }
        return moves;
    }

    /** The side to move is in check. */
    public boolean isCheck() {
        // With no king, kingSquare gives -1, and isAttacked reports no check.
        return isAttacked(kingSquare(side), 1 - side);
    }

    public boolean isMate() {
        return isCheck() && getAllMoves().length == 0;
    }

    public boolean isStaleMate() {
        return !isCheck() && getAllMoves().length == 0;
    }

    /** The side that just moved did not leave its own king in check. */
    public boolean isLegalPosition() {
        // After make the side has already passed to the opponent, so the mover is 1 - side.
        return !isAttacked(kingSquare(1 - side), side);
    }

    /** The current position stood twice before since the last capture or pawn move. */
    public boolean isThreefoldRepetition() {
        long key = computeKey();
        int count = 1;
        // Each stored key is the position before its move. Only the last halfMoveClock positions
        // can repeat, because a capture or pawn move makes older ones unreachable. The count
        // starts at 1 for the current position.
        for (int i = history.size() - 1; i >= 0 && i >= history.size() - halfMoveClock; i--) {
            if (history.get(i).key == key && ++count >= 3) {
                return true;
            }
        }
        return false;
    }

    /** No pawn, rook or queen, and at most one minor piece or only bishops on one square colour. */
    public boolean hasInsufficientMaterial() {
        int minors = 0;
        int bishopColours = 0;
        for (int square = 0; square < 64; square++) {
            int piece = getPiece(square);
            if (piece == PAWN || piece == ROOK || piece == QUEEN) {
                return false;
            }
            if (piece == KNIGHT || piece == BISHOP) {
                minors++;
                // Bit 1 or 2 marks the square colour of a bishop; for a1, (0 + 0) % 2 gives bit 1.
                // Bit 4 marks a knight.
                bishopColours |= piece == BISHOP ? 1 << ((square / 8 + square % 8) % 2) : 4;
            }
        }
        // Several minors are only a draw when every one is a bishop on a single square colour. Any
        // knight among them sets bit 4 and fails both tests.
        return minors <= 1 || bishopColours == 1 || bishopColours == 2;
    }

    /** Position key for repetitions and the transposition table; never negative. */
    public long getHashCode() {
        // Clears the sign bit.
        return computeKey() & Long.MAX_VALUE;
    }

    /** Material of the side to move (pawn 100). */
    public int getMaterial() {
        int material = 0;
        for (int stone : stones) {
            // Empty squares add VALUES[0] = 0 whichever side is to move.
            material += (stone < 0) == (side == 0) ? VALUES[Math.abs(stone)] : 0;
        }
        return material;
    }

    /** Material of both sides (pawn 100; 7800 at the start). */
    public int getMaterialValue() {
        int material = 0;
        for (int stone : stones) {
            material += VALUES[Math.abs(stone)];
        }
        return material;
    }

    /** Only kings and pawns are left. */
    public boolean isLateEndgame() {
        for (int stone : stones) {
            int piece = Math.abs(stone);
            if (piece != 0 && piece != PAWN && piece != KING) {
                return false;
            }
        }
        return true;
    }

    /** Whether a stone of the given side (0 white) attacks the square; false for square -1. */
    public boolean isAttacked(int square, int byColor) {
        if (square < 0) {
            return false;
        }
        int sign = byColor == 0 ? -1 : 1;
        int file = square % 8;
        int rank = square / 8;
        // A white pawn attacks from one rank below the square, a black pawn from one rank above.
        int pawnRank = byColor == 0 ? rank - 1 : rank + 1;
        for (int df = -1; df <= 1; df += 2) {
            if (onBoard(file + df, pawnRank) && stones[pawnRank * 8 + file + df] == sign * PAWN) {
                return true;
            }
        }
        // The queen is checked on both the rook and the bishop rays.
        return attackedBy(file, rank, KNIGHT_STEPS, false, sign * KNIGHT, sign * KNIGHT)
                || attackedBy(file, rank, KING_STEPS, false, sign * KING, sign * KING)
                || attackedBy(file, rank, ROOK_STEPS, true, sign * ROOK, sign * QUEEN)
                || attackedBy(file, rank, BISHOP_STEPS, true, sign * BISHOP, sign * QUEEN);
    }

    private boolean attackedBy(int file, int rank, int[][] steps, boolean slide, int stone1, int stone2) {
        for (int[] step : steps) {
            int f = file + step[0];
            int r = rank + step[1];
            while (onBoard(f, r)) {
                int stone = stones[r * 8 + f];
                if (stone == stone1 || stone == stone2) {
                    return true;
                }
                // A ray ends at the first stone. Knight and king steps look at one square only.
                if (stone != 0 || !slide) {
                    break;
                }
                f += step[0];
                r += step[1];
            }
        }
        return false;
    }

    private static boolean onBoard(int file, int rank) {
        return file >= 0 && file < 8 && rank >= 0 && rank < 8;
    }

    private int kingSquare(int color) {
        int king = color == 0 ? -KING : KING;
        for (int square = 0; square < 64; square++) {
            if (stones[square] == king) {
                return square;
            }
        }
        return -1;
    }

    private void play(short move) throws IllegalMoveException {
        // The pseudo-legal check comes first so that make never runs on a code the generator would
        // not produce.
        if (!isPseudoLegal(move) || !isLegal(move)) {
            throw new IllegalMoveException("Illegal move " + move + " in " + getFen());
        }
        // The key is taken before make, so each Undo holds the position the move was played from.
        long key = computeKey();
        Undo undo = make(move);
        undo.key = key;
        history.add(undo);
    }

    /** filter 0: all legal moves, 1: captures, 2: the others. */
    private short[] legalMoves(int filter) {
        short[] moves = new short[256];
        int count = generate(moves);
        int legal = 0;
        for (int i = 0; i < count; i++) {
            short move = moves[i];
            // Filter 1 keeps captures and filter 2 keeps the rest; filter 0 skips the test.
            if ((filter == 0 || (filter == 1) == MoveCode.isCapture(move)) && isLegal(move)) {
                moves[legal++] = move;
            }
        }
        return Arrays.copyOf(moves, legal);
    }

    private boolean isPseudoLegal(short move) {
        short[] moves = new short[256];
        int count = generate(moves);
        for (int i = 0; i < count; i++) {
            if (moves[i] == move) {
                return true;
            }
        }
        return false;
    }

    private boolean isLegal(short move) {
        int mover = side;
        Undo undo = make(move);
        // make flips the side, so the mover is saved first.
        boolean legal = !isAttacked(kingSquare(mover), 1 - mover);
        unmake(undo);
        return legal;
    }

    /** Writes the pseudo-legal moves of the side to move and returns their count. */
    private int generate(short[] moves) {
        int count = 0;
        int sign = side == 0 ? -1 : 1;
        for (int from = 0; from < 64; from++) {
            int stone = stones[from] * sign;
            if (stone <= 0) {
                continue;
            }
            int file = from % 8;
            int rank = from / 8;
            if (stone == PAWN) {
                int dir = side == 0 ? 1 : -1;
                // Guards against a pawn on the last rank, which a FEN can contain, so the step
                // never leaves the board.
                if (!onBoard(file, rank + dir)) {
                    continue;
                }
                int to = from + 8 * dir;
                if (stones[to] == 0) {
                    count = addPawnMove(moves, count, from, to, false);
                    int twoSteps = to + 8 * dir;
                    // The double step is nested under the single step, so both squares must be
                    // empty.
                    if (rank == (side == 0 ? 1 : 6) && stones[twoSteps] == 0) {
                        moves[count++] = MoveCode.encode(from, twoSteps, MoveCode.NORMAL, false);
                    }
                }
                for (int df = -1; df <= 1; df += 2) {
                    if (onBoard(file + df, rank + dir)) {
                        if (stones[to + df] * sign < 0) {
                            count = addPawnMove(moves, count, from, to + df, true);
                        } else if (to + df == enPassant) {
                            moves[count++] = MoveCode.enPassant(from, to + df);
                        }
                    }
                }
            } else if (stone == KNIGHT || stone == KING) {
                count = addSteps(moves, count, from, stone == KNIGHT ? KNIGHT_STEPS : KING_STEPS, false);
            } else {
                // A queen takes both ray sets; a rook or a bishop takes only its own.
                if (stone != BISHOP) {
                    count = addSteps(moves, count, from, ROOK_STEPS, true);
                }
                if (stone != ROOK) {
                    count = addSteps(moves, count, from, BISHOP_STEPS, true);
                }
            }
        }
        return addCastlings(moves, count);
    }

    private int addPawnMove(short[] moves, int count, int from, int to, boolean capture) {
        if (to / 8 == 0 || to / 8 == 7) {
            // Promotions are listed queen first, down to knight.
            for (int piece = QUEEN; piece >= KNIGHT; piece--) {
                moves[count++] = MoveCode.encode(from, to, MoveCode.PROMOTION + piece, capture);
            }
        } else {
            moves[count++] = MoveCode.encode(from, to, MoveCode.NORMAL, capture);
        }
        return count;
    }

    private int addSteps(short[] moves, int count, int from, int[][] steps, boolean slide) {
        int sign = side == 0 ? -1 : 1;
        for (int[] step : steps) {
            int f = from % 8 + step[0];
            int r = from / 8 + step[1];
            while (onBoard(f, r)) {
                int target = stones[r * 8 + f] * sign;
                if (target > 0) {
                    break;
                }
                moves[count++] = MoveCode.encode(from, r * 8 + f, MoveCode.NORMAL, target < 0);
                if (target < 0 || !slide) {
                    break;
                }
                f += step[0];
                r += step[1];
            }
        }
        return count;
    }

    /** Standard castling by the FEN's rights: the king on e1/e8 goes two files toward its rook. */
    private int addCastlings(short[] moves, int count) {
        int king = side == 0 ? 4 : 60;
        int sign = side == 0 ? -1 : 1;
        // No castling out of check, or if the king has left e1/e8.
        if (stones[king] != sign * KING || isAttacked(king, 1 - side)) {
            return count;
        }
        if ((castling & (side == 0 ? WK : BK)) != 0 && stones[king + 3] == sign * ROOK
                && stones[king + 1] == 0 && stones[king + 2] == 0 && !isAttacked(king + 1, 1 - side)) {
            moves[count++] = MoveCode.encode(king, king + 2, MoveCode.CASTLING, false);
        }
        if ((castling & (side == 0 ? WQ : BQ)) != 0 && stones[king - 4] == sign * ROOK
                && stones[king - 1] == 0 && stones[king - 2] == 0 && stones[king - 3] == 0
                && !isAttacked(king - 1, 1 - side)) {
            moves[count++] = MoveCode.encode(king, king - 2, MoveCode.CASTLING, false);
        }
        return count;
    }

    private Undo make(short move) {
        int from = MoveCode.getFromSquare(move);
        int to = MoveCode.getToSquare(move);
        int kind = MoveCode.getKind(move);
        int stone = stones[from];
        Undo undo = new Undo(move, stones[to], castling, enPassant, halfMoveClock);
        stones[to] = stone;
        stones[from] = 0;
        if (kind == MoveCode.EN_PASSANT) {
            stones[to + (side == 0 ? -8 : 8)] = 0;
        } else if (kind == MoveCode.CASTLING) {
            // The rook comes from the h-file (+3) or the a-file (-4) and lands between the king's
            // squares. For e1-g1 that is (4 + 6) / 2 = 5, f1; for e1-c1 it is 3, d1.
            int rookFrom = to > from ? from + 3 : from - 4;
            stones[(from + to) / 2] = stones[rookFrom];
            stones[rookFrom] = 0;
        } else if (kind > MoveCode.PROMOTION) {
            stones[to] = (stone < 0 ? -1 : 1) * (kind - MoveCode.PROMOTION);
        }
        // Any move from or to a king or rook home square drops the matching rights, which also
        // covers a rook captured in its corner.
        castling &= rightsKept(from) & rightsKept(to);
        boolean pawnMove = Math.abs(stone) == PAWN;
        // The square is set only when an enemy pawn stands beside the arrival square, so positions
        // where en passant is impossible hash alike.
        enPassant = pawnMove && Math.abs(to - from) == 16 ? capturableEnPassant(to, (from + to) / 2) : -1;
        halfMoveClock = pawnMove || undo.captured != 0 ? 0 : halfMoveClock + 1;
        side = 1 - side;
        plyNumber++;
        return undo;
    }

    private void unmake(Undo undo) {
        // The side is restored first, so below side is the mover.
        side = 1 - side;
        plyNumber--;
        int from = MoveCode.getFromSquare(undo.move);
        int to = MoveCode.getToSquare(undo.move);
        int kind = MoveCode.getKind(undo.move);
        int stone = stones[to];
        // A promoted piece turns back into a pawn of its colour.
        stones[from] = kind > MoveCode.PROMOTION ? (stone < 0 ? -PAWN : PAWN) : stone;
        stones[to] = undo.captured;
        if (kind == MoveCode.EN_PASSANT) {
            // The restored pawn belongs to the opponent of the mover.
            stones[to + (side == 0 ? -8 : 8)] = side == 0 ? PAWN : -PAWN;
        } else if (kind == MoveCode.CASTLING) {
            int rookFrom = to > from ? from + 3 : from - 4;
            stones[rookFrom] = stones[(from + to) / 2];
            stones[(from + to) / 2] = 0;
        }
        castling = undo.castling;
        enPassant = undo.enPassant;
        halfMoveClock = undo.halfMoveClock;
    }

    /** The passed square of a double step if a pawn of the other side (the side to move next) can take on it. */
    private int capturableEnPassant(int pawnSquare, int passed) {
        int enemyPawn = stones[pawnSquare] < 0 ? PAWN : -PAWN;
        int file = pawnSquare % 8;
        boolean capturable = file > 0 && stones[pawnSquare - 1] == enemyPawn
                || file < 7 && stones[pawnSquare + 1] == enemyPawn;
        // The occupancy test covers a FEN whose en-passant field has no pawn behind it.
        return capturable && stones[pawnSquare] != 0 ? passed : -1;
    }

    private static int rightsKept(int square) {
        switch (square) {
            case 0: return ~WQ;
            case 4: return ~(WK | WQ);
            case 7: return ~WK;
            case 56: return ~BQ;
            case 60: return ~(BK | BQ);
            case 63: return ~BK;
            default: return ~0;
        }
    }

    private long computeKey() {
        // The side key is index 13 * 64, the castling mask (0..15) follows at 13 * 64 + 1, and the
        // en-passant files start at 13 * 64 + 17.
        long key = side == 1 ? ZOBRIST[13 * 64] : 0;
        for (int square = 0; square < 64; square++) {
            if (stones[square] != 0) {
                key ^= ZOBRIST[(stones[square] + 6) * 64 + square];
            }
        }
        key ^= ZOBRIST[13 * 64 + 1 + castling];
        // Only the file of the en-passant square enters the key.
        return enPassant < 0 ? key : key ^ ZOBRIST[13 * 64 + 17 + enPassant % 8];
    }
}
