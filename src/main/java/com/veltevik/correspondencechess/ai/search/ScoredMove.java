/*
 * Pairs a move code with a mutable score. compareTo orders by score alone, ascending, so moves
 * with equal scores compare as equal.
 */
package com.veltevik.correspondencechess.ai.search;

import android.annotation.SuppressLint;

import com.veltevik.correspondencechess.chess.Square;

public class ScoredMove implements Comparable<ScoredMove> {
	private short move;
	private int score;

	public ScoredMove(short move, int score) {
		this.move = move;
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public short getMove() {
		return move;
	}

	@Override
	public String toString() {
		return "[" + Square.toMoveString(move) + " (" + score + ")]";
	}

	public void setScore(int score) {
		this.score = score;
	}

	@SuppressLint("NewApi")
	@Override
	public int compareTo(ScoredMove another) {
		if (getScore() < another.getScore()) return -1;
		else if (getScore() > another.getScore()) return 1;
		else return 0;
	}
}
