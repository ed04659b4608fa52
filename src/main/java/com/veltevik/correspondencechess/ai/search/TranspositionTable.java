/*
 * Fixed table of 200000 slots in parallel arrays. A key maps to a slot by masking the sign bit and
 * taking the remainder modulo the size, and a store always overwrites its slot. allocate must run
 * before store, probe or getBestMove. clear resets only hitCount.
 */
package com.veltevik.correspondencechess.ai.search;

public class TranspositionTable {
	public static final int EXACT = 1;
	public static final int UPPER_BOUND = 2;
	public static final int LOWER_BOUND = 3;
	private final static int MAX_SIZE = 200000;
	private long[] keys;
	private short[] moves;
	private int[] depths;
	private int[] scores;
	private int[] flags;
	private int hitCount = 0;

	public void clear() {
		hitCount = 0;
	}

	public void allocate() {
		keys = new long[MAX_SIZE];
		moves = new short[MAX_SIZE];
		depths = new int[MAX_SIZE];
		scores = new int[MAX_SIZE];
		flags = new int[MAX_SIZE];
		clear();
	}

	public void store(long key, short move, int depth, int score, int flag) {
		// For example, key 400005 maps to slot 5.
		int index = (int) ((key & Long.MAX_VALUE) % MAX_SIZE);
		keys[index] = key;
		moves[index] = move;
		depths[index] = depth;
		scores[index] = score;
		flags[index] = flag;
	}

	/**
	 * Returns -Integer.MAX_VALUE unless the slot holds this exact key at least as deep as
	 * requested. An exact entry returns its score, an upper bound at or below alpha returns alpha,
	 * and a lower bound at or above beta returns beta.
	 */
	public int probe(long key, int depth, int alpha, int beta) {
		int index = (int) ((key & Long.MAX_VALUE) % MAX_SIZE);
		if (keys[index] == key) {
			if (depths[index] >= depth) {
				hitCount++;
				int score = scores[index];
				int flag = flags[index];
				if (flag == EXACT) {
					return score;
				} else if (flag == UPPER_BOUND) {
					if (score > alpha) {
						return -Integer.MAX_VALUE;
					} else {
						return alpha;
					}
				} else if (flag == LOWER_BOUND) {
					if (score < beta) {
						return -Integer.MAX_VALUE;
					} else {
						return beta;
					}
				}
			}
		}
		return -Integer.MAX_VALUE;
	}

	/**
	 * Ignores depth; 0 means the slot holds another key.
	 */
	public short getBestMove(long key) {
		int index = (int) ((key & Long.MAX_VALUE) % MAX_SIZE);
		if (keys[index] == key)
			return moves[index];
		else return 0;
	}
}
