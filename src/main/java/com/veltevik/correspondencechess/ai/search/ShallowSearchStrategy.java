/*
 * One-ply search with a one-reply safety check. Each legal move is played and undone. An immediate
 * mate returns 20000. Otherwise, the evaluation after the move is added to the largest gain among
 * the opponent's captures, and the move with the smallest sum wins. The returned score is that sum
 * negated, which isDrawAcceptable and shouldResign read.
 */
package com.veltevik.correspondencechess.ai.search;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.GamePhase;
import engine.moves.MoveCode;

import java.util.List;

public class ShallowSearchStrategy extends AiStrategy {
	@Override
	protected boolean canClaimDraw() {
		return isDrawByRule(getBoard());
	}

	@Override
	protected boolean shouldResign(ScoredMove bestMove) {
		// Resigns only in clearly lost positions, and then only when random.oneIn(200) allows it.
		return random.oneIn(200) && bestMove.getScore() < -1000;
	}

	@Override
	protected ScoredMove selectBestMove() {
		Evaluator evaluator = new Evaluator();
		ChessPosition game = getGame();
		Board board = getBoard();
		List<Short> moves = getLegalMoves();
		int smallestAfterMoveScore = Integer.MAX_VALUE;
		short bestMove = 0;
		for (int i = 0; i < moves.size(); i++) {
			short move = moves.get(i);
			game.playMove(move);
			// The board is re-read after every played move.
			board = getBoard();
			if (game.isCheckmate()) {
				// The move is undone before the early return, leaving the game as it was found.
				game.undoMove();
				return new ScoredMove(move, 20000);
			}
			GamePhase currPhase = GamePhase.fromPosition(board);
			int evaluation = evaluator.evaluate(board, currPhase);
			int movedTo = MoveCode.getToSquare(move);
			short[] enemyMoves = board.getAllCapturingMoves();
			int largestPunish = 0;
			// Worst capture the opponent can answer with
			for (int j = 0; j < enemyMoves.length; j++) {
				short enemyMove = enemyMoves[j];
				int origin = MoveCode.getFromSquare(enemyMove);
				int dest = MoveCode.getToSquare(enemyMove);
				int originPiece = board.getPiece(origin);
				int destPiece = board.getPiece(dest);
				int punish;
				// A capture on the square just moved to costs the full value of that piece; other
				// captures use getExchangeValue.
				if (dest == movedTo) punish = Evaluator.getPieceValue(destPiece);
				else punish = Evaluator.getExchangeValue(originPiece, destPiece);
				if (punish > largestPunish) largestPunish = punish;
			}
			int afterMoveScore = evaluation + largestPunish;
			if (afterMoveScore < smallestAfterMoveScore) {
				smallestAfterMoveScore = afterMoveScore;
				bestMove = move;
			}
			game.undoMove();
		}
		return new ScoredMove(bestMove, -smallestAfterMoveScore);
	}

	@Override
	protected boolean shouldAcceptDrawOffer() {
		if (!isDrawByRule(getBoard())) throw new IllegalStateException();
		return true;
	}

	@Override
	protected boolean isDrawAcceptable(ScoredMove bestMove) {
		// Accepts the offer when the chosen move's score is 0 or below.
		return bestMove.getScore() <= 0;
	}

	@Override
	protected boolean shouldOfferDraw(ScoredMove bestMove) {
		// Offers a draw only when random.oneIn(200) allows it, the score is within 100 of level, and
		// the game is past the opening.
		if (!random.oneIn(200)) return false;
		if (Math.abs(bestMove.getScore()) >= 100) return false;
		GamePhase phase = GamePhase.fromPosition(getBoard());
		return phase != GamePhase.OPENING;
	}
}
