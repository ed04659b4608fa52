/*
 * Holds one training game against the AI and is the state both training fragments read. It stores
 * the AI level, a numeric variant mode, the human's color, a PGN header whose site field keeps the
 * starting position, the moves packed as shorts, a draw-offer flag and the game ending. Board
 * positions and move texts are never stored; they are rebuilt by replaying the moves from the
 * starting position each time. finishGame records the ending and the White-based result in the
 * header, and toJson and fromJson save and restore the whole state as a JSON string.
 */
package com.veltevik.correspondencechess.ai;

import android.content.Context;

import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.ai.search.AiLevel;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.PgnHeader;
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;

import common.core.android.util.Logv2;

import board.SquareIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingGameState {

    // Constants

    private static final String AI_ID_KEY = "ai id";

    private static final String VARIANT_KEY = "variant";

    private static final String IS_WHITE_KEY = "piece color white";

    private static final String HEADER_KEY = "header";

    private static final String MOVES_KEY = "short moves";

    private static final String DRAW_OFFER_KEY = "draw offer";

    private static final String GAME_END_KEY = "game end";

    private static final String HUMAN_FINISHED_GAME_KEY = "game finished by human";


    // Members

    private AiLevel aiOpponent;

    /**
     * Variant code: 1 regular, 2 Chess960, 3 upside down; the replay methods treat 2 as the only
     * Chess960 case.
     */
    private int chessVariantMode;

    private boolean isHumanPlayingWhite;

    private PgnHeader pgnHeader;

    /**
     * Moves in play order starting with White, so an even size means White is to move.
     */
    private List<Short> shortMoves;

    /**
     * Set from the latest move: addMove sets it when the AI moved and offered a draw, and
     * finishGame clears it.
     */
    private boolean wasDrawOffered;

    private GameEnding gameEnd;

    /**
     * True when the human's side ended the game (its mate, claim, resignation or acceptance).
     * hasWhiteFinishedGame reads this flag together with the human's color.
     */
    private boolean hasHumanFinishedGame;


    // Methods

    public TrainingGameState(AiLevel aiOpponent, int chessVariantMode, boolean isHumanPlayingWhite,
                             String initialBoardPosition) {
        super();
        this.aiOpponent = aiOpponent;
        this.chessVariantMode = chessVariantMode;
        this.isHumanPlayingWhite = isHumanPlayingWhite;
        pgnHeader = new PgnHeader(GameKind.TRAINING);
        pgnHeader.setDateToToday();
        // The site field holds the starting position; the replay methods read it back as a FEN.
        pgnHeader.setSite(initialBoardPosition);
        pgnHeader.setResult(GameResult.NOT_FINISHED);
        shortMoves = new ArrayList<>();
        wasDrawOffered = false;
        gameEnd = null;
        hasHumanFinishedGame = false;
    }

    /**
     * Used only by fromJson, which fills the fields from JSON; fields whose key is absent keep
     * Java defaults.
     */
    private TrainingGameState() {
        super();
    }

    public AiLevel getAiOpponent() {
        return aiOpponent;
    }

    public ChessVariant getChessVariant() {
        switch (getVariantMode()) {
            case 1:
                return ChessVariant.REGULAR;
            case 2:
                return ChessVariant.CHESS960;
            case 3:
                return ChessVariant.UPSIDE_DOWN;
            default:
                throw new IllegalArgumentException("Unsupported mode: " + getVariantMode());
        }
    }

    public int getVariantMode() {
        return chessVariantMode;
    }

    /**
     * Clearing the draw offer means a finished game never shows a pending offer. The result is
     * computed for White: White ended the game when the human ended it as White, or the computer
     * as Black.
     */
    public void finishGame(GameEnding gameEnding, boolean byHuman) {
        // The ending is stored before the result is set, so isGameOver is true from this call on.
        gameEnd = gameEnding;
        setHasHumanFinishedGame(byHuman);
        setWasDrawOffered(false);
        GameResult gameResult = GameResult.fromEnding(gameEnding, (byHuman && isHumanPlayingWhite) ||
                (!byHuman && !isHumanPlayingWhite));
        pgnHeader.setResult(gameResult);
    }

    public GameEnding getGameEnd() {
        return gameEnd;
    }

    public String getLastMoveText() {
        int moveCount = shortMoves.size();
        if (moveCount == 0) {
            return "";
        }
        String result = SquareIndex.toMoveNumber(moveCount - 1) + ". ";
        ChessPosition board;
        if (chessVariantMode == 2) {
            board = ChessPosition.createGame(pgnHeader.getSite());
        } else {
            board = ChessPosition.createPosition(pgnHeader.getSite());
        }
        // Replays up to White's move of the last move number: 3 moves replays all 3, 4 moves
        // replays 3, so the label shows White's move and then Black's reply when there is one.
        int replayedMoves = (moveCount % 2 == 0) ? (moveCount - 1) : moveCount;
        for (int i = 0; i < replayedMoves; i++) {
            board.playMove(shortMoves.get(i));
        }
        result += board.getLastMove().getLabel();
        if (replayedMoves < moveCount) {
            // After the first replay at most one move, Black's reply, is left over.
            if (moveCount - replayedMoves != 1) {
                throw new AssertionError();
            }
            try {
                board.playMove(shortMoves.get(moveCount - 1));
            } catch (RuntimeException ex) {
                // A move that cannot be played is logged with the full state and rethrown as a new
                // exception.
                String errorMessage = "Training game state: " + toString();
                Logv2.log(errorMessage);
                throw new RuntimeException(errorMessage);
            }
            result += " " + board.getLastMove().getLabel();
        }
        return result;
    }

    public String getMoveCountText() {
        String result;
        int moveCount = shortMoves.size();
        if (moveCount == 0) {
            return "--";
        } else {
            ChessPosition board;
            if (chessVariantMode == 2) {
                board = ChessPosition.createGame(pgnHeader.getSite());
            } else {
                board = ChessPosition.createPosition(pgnHeader.getSite());
            }
            for (int i = 0; i < moveCount; i++) {
                board.playMove(shortMoves.get(i));
            }
            // Example: 4 moves give "2... " plus the label of Black's move; 3 moves give "2. "
            // plus the label of White's move.
            if (moveCount % 2 == 0) {
                result = Integer.toString(moveCount / 2) + "... ";
            } else {
                result = Integer.toString((moveCount / 2) + 1) + ". ";
            }
            return result + board.getLastMove().getLabel();
        }
    }

    /**
     * Every call builds a new position from the starting FEN and all moves.
     */
    public ChessPosition getBoard() {
        String startFen = getPgnHeader().getSite();
        ChessPosition result;
        if (getChessVariant() == ChessVariant.CHESS960) {
            result = ChessPosition.createGame(startFen);
        } else {
            result = ChessPosition.createPosition(startFen);
        }
        for (short move : shortMoves) {
            result.playMove(move);
        }
        return result;
    }

    public PgnHeader getPgnHeader() {
        return pgnHeader;
    }

    public int getMoveCount() {
        return shortMoves.size();
    }

    /**
     * Returns the list itself, so changes through it alter this game.
     */
    public List<Short> getShortMoves() {
        return shortMoves;
    }

    public short[] getShortMovesArray() {
        // The list is null only after fromJson read JSON without the moves key.
        if (shortMoves == null) {
            return null;
        }
        short[] result = new short[shortMoves.size()];
        for (int i = 0; i < shortMoves.size(); i++) {
            result[i] = shortMoves.get(i);
        }
        return result;
    }

    /**
     * Adds the move to "shortMoves" and sets the "wasDrawOffered" flag based on the "AiMove".
     */
    public void addMove(AiMove move) {
        // A zero move carries no board move; the caller must handle the game end before adding.
        if (move.getMove() == 0) {
            throw new IllegalStateException("Game end expected to be handled before this method call");
        }
        shortMoves.add(move.getMove());
        wasDrawOffered = (move.getAction() == AiMove.MoveAction.MOVE_AND_OFFER_DRAW);
    }

    /**
     * A zero move is skipped, but the draw flag is still set from the argument.
     */
    public void addShortMove(short playerShortMove, boolean wasDrawOffered) {
        if (playerShortMove != 0) {
            shortMoves.add(playerShortMove);
        }
        this.wasDrawOffered = wasDrawOffered;
    }

    public boolean isGameOver() {
        return (gameEnd != null);
    }

    public boolean isHumanToMove() {
        // Example: human as Black with 1 move played (White's) is to move; human as White with 0
        // moves is to move.
        return (isHumanPlayingWhite) && (shortMoves.size() % 2 == 0) ||
                ((!isHumanPlayingWhite) && (shortMoves.size() % 2 == 1));
    }

    public boolean isHumanPlayingWhite() {
        return isHumanPlayingWhite;
    }

    public String getPlayerName(Context context, boolean forWhite) {
        if (isHumanPlayingWhite) {
            // Example: human as White gets their title for White and the AI's display name for
            // Black.
            return forWhite ? PlayerDisplayUtils.getPlayerTitle(context) : aiOpponent.getDisplayName
                    (context);
        } else {
            return forWhite ? aiOpponent.getDisplayName(context) : PlayerDisplayUtils.getPlayerTitle(context);
        }
    }

    public boolean isWhiteToMove() {
        // Move parity says nothing once the game is over, so the question is refused.
        if (isGameOver()) {
            throw new IllegalStateException("Should check if game is on before calling this method");
        }
        return shortMoves.size() % 2 == 0;
    }

    public boolean hasHumanFinishedGame() {
        return hasHumanFinishedGame;
    }

    public void setHasHumanFinishedGame(boolean hasHumanFinishedGame) {
        this.hasHumanFinishedGame = hasHumanFinishedGame;
    }

    /**
     * True when White ended the game: the human as White, or the computer when the human plays
     * Black. This is the whiteEnded that GameResult.fromEnding takes, as in finishGame.
     */
    public boolean hasWhiteFinishedGame() {
        if (gameEnd == null) {
            throw new AssertionError("Shouldn't call this method if the game is not finished.");
        }
        return ((hasHumanFinishedGame && isHumanPlayingWhite) || (!hasHumanFinishedGame && !isHumanPlayingWhite));
    }


    //  *******************
    //  *** JSON methods ***
    //  *******************

    public String toJson() {
        // Each field is written in its own try; a JSONException becomes a RuntimeException with no
        // message.
        JSONObject outerObject = new JSONObject();
        try {
            outerObject.put(AI_ID_KEY, aiOpponent.getId());
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        try {
            outerObject.put(VARIANT_KEY, chessVariantMode);
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        try {
            outerObject.put(IS_WHITE_KEY, isHumanPlayingWhite);
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        try {
            JSONObject objHeader = new JSONObject();
            objHeader.put("Date", pgnHeader.getDate());
            objHeader.put("Round", pgnHeader.getRound());
            // Only date, round, result code and the starting position (under "FEN") are kept from
            // the header.
            objHeader.put("Result", pgnHeader.getResult().getCode());
            objHeader.put("FEN", pgnHeader.getSite());
            outerObject.put(HEADER_KEY, objHeader);
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        try {
            JSONArray movesArray = new JSONArray();
            for (int i = 0; i < shortMoves.size(); i++) {
                movesArray.put(shortMoves.get(i));
            }
            outerObject.put(MOVES_KEY, movesArray);
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        try {
            outerObject.put(DRAW_OFFER_KEY, wasDrawOffered);
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        // The ending key is written only for a finished game, so fromJson leaves gameEnd null for
        // a running one.
        if (gameEnd != null) {
            try {
                outerObject.put(GAME_END_KEY, gameEnd.getCode());
            } catch (JSONException e) {
                throw new RuntimeException();
            }
        }

        try {
            outerObject.put(HUMAN_FINISHED_GAME_KEY, hasHumanFinishedGame);
        } catch (JSONException e) {
            throw new RuntimeException();
        }

        return outerObject.toString();
    }

    public static TrainingGameState fromJson(String jsonString) {
        TrainingGameState result = new TrainingGameState();
        try {
            // Each key is optional; an absent key leaves that field at its Java default.
            JSONObject outerObject = new JSONObject(jsonString);
            if (outerObject.has(AI_ID_KEY)) {
                result.aiOpponent = AiLevel.fromId(outerObject.getInt(AI_ID_KEY));
            }
            if (outerObject.has(VARIANT_KEY)) {
                result.chessVariantMode = outerObject.getInt(VARIANT_KEY);
            }
            if (outerObject.has(IS_WHITE_KEY)) {
                result.isHumanPlayingWhite = outerObject.getBoolean(IS_WHITE_KEY);
            }
            if (outerObject.has(HEADER_KEY)) {
                JSONObject headerObject = outerObject.getJSONObject(HEADER_KEY);
                result.pgnHeader = new PgnHeader(GameKind.TRAINING);
                result.pgnHeader.setDate(headerObject.getString("Date"));
                result.pgnHeader.setRound(headerObject.getString("Round"));
                result.pgnHeader.setResult(headerObject.getInt("Result"));
                result.pgnHeader.setSite(headerObject.getString("FEN"));
            }
            if (outerObject.has(MOVES_KEY)) {
                JSONArray movesArray = outerObject.getJSONArray(MOVES_KEY);
                result.shortMoves = new ArrayList<>();
                for (int i = 0; i < movesArray.length(); i++) {
                    // Each stored number is narrowed back to a short, as toJson wrote it.
                    result.shortMoves.add((short) movesArray.getInt(i));
                }
            }
            if (outerObject.has(DRAW_OFFER_KEY)) {
                result.wasDrawOffered = outerObject.getBoolean(DRAW_OFFER_KEY);
            }
            if (outerObject.has(GAME_END_KEY)) {
                result.gameEnd = GameEnding.fromId(outerObject.getInt(GAME_END_KEY));
            }
            if (outerObject.has(HUMAN_FINISHED_GAME_KEY)) {
                result.hasHumanFinishedGame = outerObject.getBoolean(HUMAN_FINISHED_GAME_KEY);
            }
        } catch (JSONException e) {
            // The message is the state read so far, which shows which fields were filled before
            // the failure.
            throw new RuntimeException(result.toString());
        }

        return result;
    }


    @Override
    public String toString() {
        return "TrainingGameState [aiOpponent=" + aiOpponent + ", chessVariantMode=" + chessVariantMode +
                ", isHumanPlayingWhite=" + isHumanPlayingWhite + ", pgnHeader=" + pgnHeader + ", shortMoves=" +
                shortMoves + ", wasDrawOffered=" + wasDrawOffered + ", gameEnd=" + gameEnd +
                ", hasHumanFinishedGame=" + hasHumanFinishedGame + "]";
    }

    public void setWasDrawOffered(boolean wasDrawOffered) {
        this.wasDrawOffered = wasDrawOffered;
    }
}
