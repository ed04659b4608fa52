/*
 * Result of one AI turn: a move code, the action to go with it, and the elapsed milliseconds.
 * AiStrategy.buildMove sets the move to 0 for accepting a draw and for resigning.
 */
package com.veltevik.correspondencechess.ai.search;

public class AiMove {
	private short move;
	private long elapsedMillis;
	private MoveAction action;

	public void setMove(short move) {
		this.move = move;
	}

	public short getMove() {
		return move;
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}

	public MoveAction getAction() {
		return action;
	}

	public void setAction(MoveAction action) {
		this.action = action;
	}

	public void setElapsedMillis(long elapsedMillis) {
		this.elapsedMillis = elapsedMillis;
	}

	public enum MoveAction {
		NONE_ONLY_MOVE, MOVE_AND_OFFER_DRAW, ACCEPT_DRAW_OFFER, REJECT_DRAW_OFFER_AND_MOVE, RESIGN
	}
}
