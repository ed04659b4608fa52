/*
 * Represents a game's outcome with a stored code, PGN result notation and each side's score.
 * fromEnding derives the outcome from a GameEnding, and scoreFor turns it into one player's score.
 */
package com.veltevik.correspondencechess.chess;

public enum GameResult {
    WHITE_WIN(1, "1-0", 1, 0),
    BLACK_WIN(2, "0-1", 0, 1),
    DRAW(0, "1/2-1/2", 0.5, 0.5),
    /**
     * NaN scores make any sum that includes an unfinished game NaN.
     */
    NOT_FINISHED(3, "*", Double.NaN, Double.NaN);

    private int code;
    private String notation;
    private double whiteScore;
    private double blackScore;

    GameResult(int code, String notation, double whiteScore, double blackScore) {
        this.code = code;
        this.notation = notation;

        this.whiteScore = whiteScore;
        this.blackScore = blackScore;
    }

    public double getBlackScore() {
        return blackScore;
    }

    public double getWhiteScore() {
        return whiteScore;
    }

    public int getCode() {
        return code;
    }

    public String getNotation() {
        return notation;
    }

    public static final GameResult fromCode(int id) {
        for (GameResult value : GameResult.values()) {
            if (id == value.code) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unsupported id: " + id);
    }

    /**
     * Draw endings are checked first. When whiteEnded is true, CHECKMATE and TIME_WIN_CLAIMED give
     * WHITE_WIN and RESIGNATION gives BLACK_WIN; false reverses both.
     */
    public static GameResult fromEnding(GameEnding gameEnd, boolean whiteEnded) {
        if (gameEnd.isDraw()) {
            return DRAW;
        }
        // An expired clock on its own yields NOT_FINISHED rather than a win for either side.
        if (gameEnd == GameEnding.TIME_EXPIRED) {
            return NOT_FINISHED;
        }
        if (gameEnd == GameEnding.CHECKMATE || gameEnd == GameEnding.TIME_WIN_CLAIMED) {
            return whiteEnded ? WHITE_WIN : BLACK_WIN;
        }
        if (gameEnd == GameEnding.RESIGNATION) {
            return whiteEnded ? BLACK_WIN : WHITE_WIN;
        }
        if (gameEnd == GameEnding.TIME_EXPIRED) {
            throw new IllegalArgumentException("Not yet implemented");
        }
        throw new IllegalArgumentException("Unexpected gameEnd: " + gameEnd);
    }

    /**
     * NOT_FINISHED reaches the throw, so callers need a finished result. For example, BLACK_WIN
     * with playingWhite false gives WIN.
     */
    public PlayerScore scoreFor(boolean playingWhite) {
        switch (this) {
            case WHITE_WIN:
                return playingWhite ? PlayerScore.WIN : PlayerScore.LOSS;
            case DRAW:
                return PlayerScore.DRAW;
            case BLACK_WIN:
                return playingWhite ? PlayerScore.LOSS : PlayerScore.WIN;
        }
        throw new IllegalArgumentException("Unsupported gameResult: " + this);
    }
}
