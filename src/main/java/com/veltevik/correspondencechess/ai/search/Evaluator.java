package com.veltevik.correspondencechess.ai.search;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.GamePhase;

/**
 * Static evaluation: material plus simple piece-square tables, in centipawns, from the view of
 * the side to move.
 */
public class Evaluator {
	// Indexed by piece type: none, knight, bishop, rook, queen, pawn, king. A legal king capture
	// takes an undefended piece, so the king counts as nothing in an exchange.
	private static final int[] PIECE_VALUES = {0, 300, 310, 500, 900, 100, 0};

	// Tables are from White's view, a1 = 0 ... h8 = 63; Black reads them mirrored by rank.
	private static final int[] PAWN = {
			0, 0, 0, 0, 0, 0, 0, 0,
			5, 10, 10, -20, -20, 10, 10, 5,
			5, -5, -10, 0, 0, -10, -5, 5,
			0, 0, 0, 20, 20, 0, 0, 0,
			5, 5, 10, 25, 25, 10, 5, 5,
			10, 10, 20, 30, 30, 20, 10, 10,
			50, 50, 50, 50, 50, 50, 50, 50,
			0, 0, 0, 0, 0, 0, 0, 0};
	private static final int[] KNIGHT = {
			-50, -40, -30, -30, -30, -30, -40, -50,
			-40, -20, 0, 5, 5, 0, -20, -40,
			-30, 5, 10, 15, 15, 10, 5, -30,
			-30, 0, 15, 20, 20, 15, 0, -30,
			-30, 5, 15, 20, 20, 15, 5, -30,
			-30, 0, 10, 15, 15, 10, 0, -30,
			-40, -20, 0, 0, 0, 0, -20, -40,
			-50, -40, -30, -30, -30, -30, -40, -50};
	private static final int[] BISHOP = {
			-20, -10, -10, -10, -10, -10, -10, -20,
			-10, 5, 0, 0, 0, 0, 5, -10,
			-10, 10, 10, 10, 10, 10, 10, -10,
			-10, 0, 10, 10, 10, 10, 0, -10,
			-10, 5, 5, 10, 10, 5, 5, -10,
			-10, 0, 5, 10, 10, 5, 0, -10,
			-10, 0, 0, 0, 0, 0, 0, -10,
			-20, -10, -10, -10, -10, -10, -10, -20};
	private static final int[] ROOK = {
			0, 0, 0, 5, 5, 0, 0, 0,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			-5, 0, 0, 0, 0, 0, 0, -5,
			5, 10, 10, 10, 10, 10, 10, 5,
			0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * All zero, so a queen's placement adds nothing and only its material counts.
	 */
	private static final int[] QUEEN = new int[64];
	private static final int[] KING_MIDDLEGAME = {
			20, 30, 10, 0, 0, 10, 30, 20,
			20, 20, 0, 0, 0, 0, 20, 20,
			-10, -20, -20, -20, -20, -20, -20, -10,
			-20, -30, -30, -40, -40, -30, -30, -20,
			-30, -40, -40, -50, -50, -40, -40, -30,
			-30, -40, -40, -50, -50, -40, -40, -30,
			-30, -40, -40, -50, -50, -40, -40, -30,
			-30, -40, -40, -50, -50, -40, -40, -30};
	private static final int[] KING_ENDGAME = {
			-50, -30, -30, -30, -30, -30, -30, -50,
			-30, -30, 0, 0, 0, 0, -30, -30,
			-30, -10, 20, 30, 30, 20, -10, -30,
			-30, -10, 30, 40, 40, 30, -10, -30,
			-30, -10, 30, 40, 40, 30, -10, -30,
			-30, -10, 20, 30, 30, 20, -10, -30,
			-30, -20, -10, 0, 0, -10, -20, -30,
			-50, -40, -30, -20, -20, -30, -40, -50};

	public int evaluate(Board board, GamePhase phase) {
		boolean endgame = phase == GamePhase.ENDGAME || phase == GamePhase.LATE_ENDGAME;
		// Slot 0 stays null and is never read, because empty squares are skipped. Only the king's
		// table depends on the phase.
		int[][] tables = {null, KNIGHT, BISHOP, ROOK, QUEEN, PAWN, endgame ? KING_ENDGAME : KING_MIDDLEGAME};
		int whiteScore = 0;
		for (int square = 0; square < 64; square++) {
			int stone = board.getStone(square);
			if (stone == 0) continue;
			int piece = Math.abs(stone);
			// White stones are negative.
			if (stone < 0) whiteScore += PIECE_VALUES[piece] + tables[piece][square];
			else whiteScore -= PIECE_VALUES[piece] + tables[piece][square ^ 56];
		}
		// Side 0 is white. Black gets the negated score, so a higher value is always better for
		// the side to move.
		return board.getSideToMove() == 0 ? whiteScore : -whiteScore;
	}

	public static int getPieceValue(int pieceType) {
		return PIECE_VALUES[pieceType];
	}

	/**
	 * What the attacker wins by taking the victim if the victim is defended.
	 */
	public static int getExchangeValue(int attackerType, int victimType) {
		// A pawn taking a defended queen wins 900 - 100 = 800. A queen taking a defended pawn
		// gives 100 - 900 = -800.
		return getPieceValue(victimType) - getPieceValue(attackerType);
	}
}
