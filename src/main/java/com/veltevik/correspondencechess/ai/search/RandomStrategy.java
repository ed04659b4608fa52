/*
 * Weakest level: it picks a legal move through random.pick with score 0. Because canClaimDraw
 * always returns true, a draw offer always goes to shouldAcceptDrawOffer and never reaches
 * isDrawAcceptable.
 */
package com.veltevik.correspondencechess.ai.search;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.GamePhase;

import java.util.List;

public class RandomStrategy extends AiStrategy {
	@Override
	protected boolean canClaimDraw() {
		return true;
	}

	@Override
	protected boolean shouldResign(ScoredMove bestMove) {
		if (!random.oneIn(580)) return false;
		Board board = getBoard();
		GamePhase phase = GamePhase.fromPosition(board);
		if (phase != GamePhase.ENDGAME) return false;
		int material = board.getMaterial();
		// Resigns only in the endgame with material below 1000, and only when random.oneIn(580) allows
		// it.
		if (material < 1000) return true;
		return false;
	}

	@Override
	protected ScoredMove selectBestMove() {
		List<Short> legalMoves = getLegalMoves();
		short bestMove = random.pick(legalMoves);
		return new ScoredMove(bestMove, 0);
	}

	@Override
	protected boolean shouldAcceptDrawOffer() {
		// Accepts unless random.oneIn(10) comes up.
		return !random.oneIn(10);
	}

	@Override
	protected boolean isDrawAcceptable(ScoredMove bestMove) {
		throw new IllegalStateException();
	}

	@Override
	protected boolean shouldOfferDraw(ScoredMove bestMove) {
		return random.oneIn(300);
	}
}
