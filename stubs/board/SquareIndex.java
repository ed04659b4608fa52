package board;

/**
 * Stand-in for the chess engine library's square helper. Squares are a1 = 0 ... h1 = 7,
 * a2 = 8 ... h8 = 63.
 */
public final class SquareIndex {
    private SquareIndex() {
    }

    public static int of(int file, int rank) {
        return rank * 8 + file;
    }

    public static int file(int square) {
        return square % 8;
    }

    public static int rank(int square) {
        return square / 8;
    }

    /** Signed: negative when b lies toward the a-file from a. */
    public static int fileDistance(int a, int b) {
        return file(b) - file(a);
    }

    public static int rankDistance(int a, int b) {
        return rank(b) - rank(a);
    }

    /** Full-move number of the given ply counted from 0 (ply 0 and 1 are move 1). */
    public static int toMoveNumber(int ply) {
        return ply / 2 + 1;
    }
}
