/*
 * Base class for the move-picking strategies. AiLevel first sets the context and random, then
 * calls buildMove, which routes through the abstract hooks. On a draw offer, buildMove either
 * accepts with move 0 or rejects and moves. Otherwise it searches and may resign or attach a draw
 * offer.
 */
package com.veltevik.correspondencechess.ai.search;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessPosition;
import lib.util.random.choice.CoinToss;

import java.util.List;

public abstract class AiStrategy {
	protected CoinToss random;
	protected SearchContext context;

	public void setContext(SearchContext context) {
		this.context = context;
	}

	protected List<Short> getLegalMoves() {
		List<Short> moves = context.getGame().getAllMoves();
		// An empty list throws, so this must not be reached in a position with no legal moves.
		if (moves.size() == 0) throw new IllegalArgumentException();
		return moves;
	}

	protected ChessPosition getGame() {
		return context.getGame();
	}

	protected Board getBoard() {
		return context.getBoard();
	}

	public void setRandom(CoinToss random) {
		this.random = random;
	}

	/**
	 * Before ply 6 no rule draw is reported; a half-move clock of 100 is the fifty-move rule.
	 */
	protected boolean isDrawByRule(Board board) {
		if (board.getPlyNumber() < 6) return false;
		else if (board.getHalfMoveClock() >= 100) return true;
		else if (board.isThreefoldRepetition()) return true;
		else if (board.hasInsufficientMaterial()) return true;
		else return false;
	}

	protected AiMove buildMove() {
		AiMove move = new AiMove();
		if (context.isDrawOffered()) {
			// When a rule draw is claimable, shouldAcceptDrawOffer decides without searching.
			// Otherwise the search result is judged by isDrawAcceptable.
			if (canClaimDraw()) {
				if (shouldAcceptDrawOffer()) {
					move.setMove((short) 0);
					move.setAction(AiMove.MoveAction.ACCEPT_DRAW_OFFER);
				} else {
					ScoredMove bestMove = selectBestMove();
					move.setMove(bestMove.getMove());
					move.setAction(AiMove.MoveAction.REJECT_DRAW_OFFER_AND_MOVE);
				}
			} else {
				ScoredMove bestMove = selectBestMove();
				if (isDrawAcceptable(bestMove)) {
					move.setMove((short) 0);
					move.setAction(AiMove.MoveAction.ACCEPT_DRAW_OFFER);
				} else {
					move.setMove(bestMove.getMove());
					move.setAction(AiMove.MoveAction.REJECT_DRAW_OFFER_AND_MOVE);
				}
			}
		} else {
			ScoredMove bestMove = selectBestMove();
			if (shouldResign(bestMove)) {
				move.setMove((short) 0);
				move.setAction(AiMove.MoveAction.RESIGN);
			} else {
				move.setMove(bestMove.getMove());
				if (shouldOfferDraw(bestMove))
					move.setAction(AiMove.MoveAction.MOVE_AND_OFFER_DRAW);
				else move.setAction(AiMove.MoveAction.NONE_ONLY_MOVE);
			}
		}
		return move;
	}

	protected abstract boolean canClaimDraw();

	protected abstract boolean isDrawAcceptable(ScoredMove bestMove);

	protected abstract ScoredMove selectBestMove();

	protected abstract boolean shouldResign(ScoredMove bestMove);

	protected abstract boolean shouldOfferDraw(ScoredMove bestMove);

	protected abstract boolean shouldAcceptDrawOffer();
}
