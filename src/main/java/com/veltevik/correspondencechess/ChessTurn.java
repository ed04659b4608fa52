package com.veltevik.correspondencechess;

import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.GameEnding;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.PgnHeader;
import com.veltevik.correspondencechess.chess.PgnMove;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A turn of a correspondence game, serialised to and from JSON (UTF-8 bytes).
 * Moves are stored as short ints.
 */
public class ChessTurn {


    private ChessVariant chessVariant;

    private String participantIdToPlayWhite;

    private PgnHeader pgnHeader;

    private List<PgnMove> pgnMoves;

    private boolean wasDrawOffered;


    /** Messages sent with this turn, or the string "". */
    private String messages = "";

    /** Set when the game ends; null during a normal turn. */
    private GameEnding gameEnd;

    /** Participant id of who finished the game; set together with {@link #gameEnd}. */
    private String gameFinisherId;


    // Constructors -------------------------------------------------------------------------------

    ChessTurn() {
    }

    /** Constructs a new turn for a freshly created game; the result is {@code NOT_FINISHED}. */
    ChessTurn(ChessVariant chessVariant, String participantIdToPlayWhite) {
        this.chessVariant = chessVariant;
        this.participantIdToPlayWhite = participantIdToPlayWhite;

        // Only the FEN field travels as the header's site value: toJsonString writes getSite()
        // under "FEN" and getFen returns it.
        this.pgnHeader = new PgnHeader(GameKind.CORRESPONDENCE);
        this.pgnHeader.setSite(chessVariant.getStartFen());
        // The result stays NOT_FINISHED until setGameEnd replaces it.
        this.pgnHeader.setResult(GameResult.NOT_FINISHED);

        this.pgnMoves = new ArrayList<PgnMove>();
        this.messages = "";
        this.wasDrawOffered = false;
        this.gameEnd = null;
    }

    /** Sets the game end, the finisher and the messages, and updates the header result. */
    public void setGameEnd(GameEnding gameEnd, String finisherId, String messages) {
        this.gameEnd = gameEnd;
        gameFinisherId = finisherId;
        this.messages = messages;

        // The finisher's colour decides the result; finisherId must be non-null, or this throws
        // NullPointerException.
        boolean finisherWhite = finisherId.equals(participantIdToPlayWhite);
        GameResult result = GameResult.fromEnding(gameEnd, finisherWhite);
        pgnHeader.setResult(result);
    }

    /** Constructs a turn from the array of bytes sent from the participant device. This constructor
     * requires {@code incoming} to be nonnull. */
    public static ChessTurn fromBytes(byte[] incoming) {
        if (incoming == null) {
            throw new IllegalArgumentException();
        }
        String s;
        try {
            s = new String(incoming, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch does not run in practice.
            return null;  // This should never happen
        }
        return fromJson(s);
    }

    public void addMove(short addedMove, String messageWithoutMove) {
        PgnMove pgnMove = new PgnMove(addedMove, messageWithoutMove);
        pgnMoves.add(pgnMove);
    }

    /**
     * Round is stored as its decimal text, e.g. 4 gives "4"; the date comes from setDateToToday
     * and the yyyyMmDd argument is not read.
     */
    public void setRoundAndWhiteElo(int nextRound, String yyyyMmDd, String myElo) {
        pgnHeader.setDateToToday();
        pgnHeader.setRound(Integer.toString(nextRound));
        pgnHeader.setWhiteElo(myElo);
    }

    public void setBlackElo(String yyyyMmDd, String myElo) {
        pgnHeader.setBlackElo(myElo);
    }

    public boolean isNotGameFinisher(String myParticipantId) {
        // Throws NullPointerException when no finisher is set, which is the case during a normal
        // turn.
        return !gameFinisherId.equals(myParticipantId);
    }

    public int getLastMoveCode() {
        int moveCount = pgnMoves.size();
        // Returns 0 for a turn with no moves, so 0 cannot tell "no move" from a move whose code is
        // 0.
        return moveCount == 0 ? 0 : pgnMoves.get(moveCount - 1).getMove();
    }

    public ChessVariant getChessVariant() {
        return chessVariant;
    }

    public GameEnding getGameEnd() {
        return gameEnd;
    }

    /** Returns the messages as found in JSON. */
    public String getMessages() {
        return messages;
    }

    public PgnHeader getPgnHeader() {
        return pgnHeader;
    }

    /** Returns the list of moves itself, not a copy. */
    public List<PgnMove> getPgnMoves() {
        return pgnMoves;
    }

    public int getMoveCount() {
        return pgnMoves.size();
    }

    public short[] getMovesAsShorts() {
        // pgnMoves is null only for a turn parsed from JSON that has no "pgn" key.
        if (pgnMoves == null) {
            return null;
        }
        short[] result = new short[pgnMoves.size()];
        for (int i = 0; i < pgnMoves.size(); i++) {
            PgnMove pgnMove = pgnMoves.get(i);
            // getMove returns an int; the cast keeps only its low 16 bits, matching how moves are
            // stored.
            result[i] = (short) pgnMove.getMove();
        }
        return result;
    }

    public String getFen() {
        return pgnHeader.getSite();
    }

    /** True if there are moves and either messages or a comment on the last move. */
    public boolean hasMessageOrComment() {
        int nMoves = pgnMoves.size();
        if (nMoves == 0) {
            return false;
        }
        // Only the last move's comment counts; a turn with no moves returns false even when it has
        // messages.
        return !"".equals(messages) || !"".equals(pgnMoves.get(nMoves - 1).getComment());
    }

    public boolean isDrawOffered() {
        return wasDrawOffered;
    }

    public boolean hasMoves() {
        return pgnMoves.size() > 0;
    }

    public byte[] toBytes() {
        // Same UTF-8 encoding that fromBytes decodes, so bytes written here read back to an equal
        // turn.
        return toJsonString().getBytes(Charset.forName("UTF-8"));
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("variant", this.chessVariant.getCode());
            jsonObject.put("first participant", this.participantIdToPlayWhite);

            JSONObject jsonPgn = new JSONObject();
            jsonPgn.put("Date", pgnHeader.getDate());
            jsonPgn.put("Round", pgnHeader.getRound());
            jsonPgn.put("Result", pgnHeader.getResult().getCode());
            jsonPgn.put("WhiteElo", pgnHeader.getWhiteElo());
            jsonPgn.put("BlackElo", pgnHeader.getBlackElo());
            jsonPgn.put("FEN", pgnHeader.getSite());
            jsonObject.put("header", jsonPgn);

            JSONArray jsonMoves = new JSONArray();
            for (PgnMove pgnMove : pgnMoves) {
                jsonMoves.put(pgnMove.toJson());
            }
            jsonObject.put("pgn", jsonMoves);

            jsonObject.put("messages", this.messages);
            jsonObject.put("draw offer", this.wasDrawOffered);
            // gameEnd and gameFinisherId are written only when set, and fromJson leaves them null
            // when the keys are absent.
            if (this.gameEnd != null) {
                jsonObject.put("game end", gameEnd.getCode());
            }
            if (this.gameFinisherId != null) {
                jsonObject.put("game finisher", this.gameFinisherId);
            }
        } catch (JSONException e) {
            // The cause is dropped, so the stack trace does not show which value failed.
            throw new RuntimeException();
        }
        return jsonObject.toString();
    }

    @Override  // Object
    public String toString() {
        return "ChessTurn [chessVariant=" + chessVariant
                + ", participantIdToPlayWhite=" + participantIdToPlayWhite
                + ", pgnHeader=" + pgnHeader
                + ", pgnMoves=" + pgnMoves
                + ", messageWithoutMove=" + messages
                + ", wasDrawOffered=" + wasDrawOffered
                + ", gameEnd=" + gameEnd
                + ", participantIdWhoFinishedGame=" + gameFinisherId
                + "]";
    }

    public void setDrawOffered(boolean drawOffered) {
        this.wasDrawOffered = drawOffered;
    }

    /** A stored id starting with a space is a placeholder: it is replaced by {@code incomingParticipantId}
     * (returning true) unless its trimmed form already equals it (returning false). Otherwise returns
     * whether the stored id equals {@code incomingParticipantId}. */
    public boolean setParticipantIdToPlayWhite(String incomingParticipantId) {
        // Throws if the stored id is empty or null. The placeholder check compares against the
        // trimmed id, so " abc" and "abc" count as the same participant.
        if (' ' == participantIdToPlayWhite.charAt(0)) {
            if (participantIdToPlayWhite.trim().equals(incomingParticipantId)) {
                return false;
            } else {
                participantIdToPlayWhite = incomingParticipantId;
                return true;
            }
        }
        // For a non-placeholder id this only compares and never changes the stored value.
        return participantIdToPlayWhite.equals(incomingParticipantId);
    }


    // ------------------------------------- Static methods ----------------------------------------

    /** Parses a JSON object with the optional keys "variant", "first participant", "header"
     * (with "Date", "Round", "Result", "WhiteElo", "BlackElo", "FEN"), "pgn", "messages",
     * "draw offer", "game end" and "game finisher".
     */
    public static ChessTurn fromJson(String s) {
        // Every key is optional: a missing key leaves the field at its default, so pgnHeader and
        // pgnMoves can end up null and later calls such as getMoveCount then throw.
        ChessTurn turn = new ChessTurn();
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("variant")) {
                turn.chessVariant = ChessVariant.fromId(jsonObject.getInt("variant"));
            }
            if (jsonObject.has("first participant")) {
                turn.participantIdToPlayWhite = jsonObject.getString("first participant");
            }
            if (jsonObject.has("header")) {
                // Unlike the top-level keys, all six header keys are required once "header" is
                // present; a missing one throws through the catch below.
                JSONObject jsonPgn = jsonObject.getJSONObject("header");
                turn.pgnHeader = new PgnHeader(GameKind.CORRESPONDENCE);
                turn.pgnHeader.setDate(jsonPgn.getString("Date"));
                turn.pgnHeader.setRound(jsonPgn.getString("Round"));
                turn.pgnHeader.setResult(jsonPgn.getInt("Result"));
                turn.pgnHeader.setWhiteElo(jsonPgn.getString("WhiteElo"));
                turn.pgnHeader.setBlackElo(jsonPgn.getString("BlackElo"));
                turn.pgnHeader.setSite(jsonPgn.getString("FEN"));
            }
            if (jsonObject.has("pgn")) {
                JSONArray jsonMoves = jsonObject.getJSONArray("pgn");
                turn.pgnMoves = new ArrayList<PgnMove>();
                for (int i = 0; i < jsonMoves.length(); i++) {
                    JSONObject jsonMove = jsonMoves.getJSONObject(i);
                    PgnMove pgnMove = new PgnMove(jsonMove);
                    turn.pgnMoves.add(pgnMove);
                }
            }
            if (jsonObject.has("messages")) {
                turn.messages = jsonObject.getString("messages");
            }
            if (jsonObject.has("draw offer")) {
                turn.wasDrawOffered = jsonObject.getBoolean("draw offer");
            }
            if (jsonObject.has("game end")) {
                turn.gameEnd = GameEnding.fromId(jsonObject.getInt("game end"));
            }
            if (jsonObject.has("game finisher")) {
                turn.gameFinisherId = jsonObject.getString("game finisher");
            }
        } catch (JSONException e) {
            // The message includes the raw input and whatever fields were parsed before the
            // failure, to show how far parsing got.
            String errorMessage = "Original string: \n" + s + "\n\n" + turn.toString();
            throw new RuntimeException(errorMessage);
        }
        return turn;
    }

}
