/*
 * Holds one move code with its text comment and converts it to and from a JSON object with the
 * keys "Move" and "Comment".
 */
package com.veltevik.correspondencechess.chess;

import org.json.JSONException;
import org.json.JSONObject;

public class PgnMove {

    private short move;
    private String comment;

    public PgnMove(short move, String comment) {
        this.move = move;
        this.comment = comment;
    }

    /**
     * The short is widened to int, so negative codes stay negative.
     */
    public int getMove() {
        return this.move;
    }

    public String getComment() {
        return this.comment;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Move", this.move);
            jsonObject.put("Comment", this.comment);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "\nPgnMove [chesspressoShortMove=" + move + ", comment="
                + comment + "]";
    }

    public PgnMove(JSONObject jsonObject) {
        try {
            // The int is cast back to short, matching how toJson stored it. If a key is missing,
            // the exception is only printed, and any field not yet read keeps its default of 0 or
            // null.
            this.move = (short) (jsonObject.getInt("Move"));
            this.comment = jsonObject.getString("Comment");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
