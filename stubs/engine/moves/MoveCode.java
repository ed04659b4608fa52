package engine.moves;

/**
 * Stand-in for the chess engine library's move type: the move code statics and
 * the move object that Board.getLastMove() returns, with its SAN text.
 *
 * <p>Move code encoding (a file format: codes are saved in games and opening books, keep it):
 * <pre>
 *   bits 0-5   from square (a1 = 0 ... h8 = 63)
 *   bits 6-11  to square (for castling, the king's target square: g1, c1, g8 or c8)
 *   bits 12-14 kind: 1 normal, 2 en passant, 3 castling, 4..7 promotion to knight, bishop, rook, queen
 *   bit 15     capture (also set for en passant), so a capture's short is negative
 * </pre>
 * The kind is never 0, so every code is at least 4096 or negative: never 0 and never in 101..299,
 * the range of the project's own Chess960 castling codes.
 */
public class MoveCode {
    public static final int NORMAL = 1;
    public static final int EN_PASSANT = 2;
    public static final int CASTLING = 3;
    /** Promotion kinds are PROMOTION + piece, piece 1..4 = knight, bishop, rook, queen. */
    public static final int PROMOTION = 3;

    private static final String PIECE_LETTERS = " NBRQ K";

    private final short code;
    private final int movingPiece;
    private final int fromCol;
    private final int fromRow;
    private final boolean check;
    private final boolean mate;
    private final boolean whiteMove;

    /**
     * @param fromCol the from file written in SAN to tell the move apart (and for pawn captures), -1 if none
     * @param fromRow the from rank written in SAN to tell the move apart, -1 if none
     */
    public MoveCode(short code, int movingPiece, int fromCol, int fromRow, boolean check, boolean mate,
            boolean whiteMove) {
        this.code = code;
        this.movingPiece = movingPiece;
        this.fromCol = fromCol;
        this.fromRow = fromRow;
        this.check = check;
        this.mate = mate;
        this.whiteMove = whiteMove;
    }

    public static short encode(int from, int to, int kind, boolean capture) {
        return (short) (from | to << 6 | kind << 12 | (capture ? 1 << 15 : 0));
    }

    /** From square. */
    public static int getFromSquare(short code) {
        return code & 63;
    }

    /** Promotion piece: 0 none, 1 knight, 2 bishop, 3 rook, 4 queen. */
    public static int getPromotion(short code) {
        int kind = getKind(code);
        return kind > PROMOTION ? kind - PROMOTION : 0;
    }

    /** To square. */
    public static int getToSquare(short code) {
        return code >> 6 & 63;
    }

    public static int getKind(short code) {
        return code >> 12 & 7;
    }

    public static short enPassant(int from, int to) {
        return encode(from, to, EN_PASSANT, true);
    }

    public static boolean isCapture(short code) {
        return code < 0;
    }

    public static boolean isEnPassant(short code) {
        return getKind(code) == EN_PASSANT;
    }

    public short getCode() {
        return code;
    }

    /** Piece type 1..6: knight, bishop, rook, queen, pawn, king. */
    public int getMovingPiece() {
        return movingPiece;
    }

    public int getToSquare() {
        return getToSquare(code);
    }

    public int getPromotion() {
        return getPromotion(code);
    }

    /** True when the move gives check (mate included). */
    public boolean isCheck() {
        return check;
    }

    public boolean isWhiteMove() {
        return whiteMove;
    }

    /** Standard algebraic notation, e.g. "Nbd2", "exd6", "e8=Q+", "O-O", "Qh4#". */
    public String getMoveText() {
        if (code == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        int to = getToSquare(code);
        if (getKind(code) == CASTLING) {
            text.append(to % 8 == 6 ? "O-O" : "O-O-O");
        } else {
            if (movingPiece != 5) {
                text.append(PIECE_LETTERS.charAt(movingPiece));
            }
            if (fromCol >= 0) {
                text.append((char) ('a' + fromCol));
            }
            if (fromRow >= 0) {
                text.append((char) ('1' + fromRow));
            }
            if (isCapture(code)) {
                text.append('x');
            }
            text.append((char) ('a' + to % 8)).append((char) ('1' + to / 8));
            if (getPromotion() > 0) {
                text.append('=').append(PIECE_LETTERS.charAt(getPromotion()));
            }
        }
        if (mate) {
            text.append('#');
        } else if (check) {
            text.append('+');
        }
        return text.toString();
    }
}
