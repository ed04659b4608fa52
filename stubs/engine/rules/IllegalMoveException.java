package engine.rules;

/**
 * Stand-in for the chess engine library's illegal-move exception: thrown by
 * Board.doMove when a move code is not a legal move of the position. Checked, as its callers catch it.
 */
public class IllegalMoveException extends Exception {
    public IllegalMoveException(String message) {
        super(message);
    }
}
