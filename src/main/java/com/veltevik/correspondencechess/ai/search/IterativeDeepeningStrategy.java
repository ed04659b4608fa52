/*
 * Alpha-beta negamax with iterative deepening up to maxDepth, a transposition table shared through
 * the context, check extension and capture-only quiescence. initSearch caches game, board, phase
 * and table in fields that the recursive methods share. doMove and undoMove mutate that board in
 * place and must stay paired. After each iteration, rootMoves is sorted best-first, and
 * selectBestMove returns its head. The clock is checked only between iterations, so a started
 * depth always completes.
 */
package com.veltevik.correspondencechess.ai.search;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.GamePhase;
import com.veltevik.correspondencechess.chess.castling.CastlingMove;
import engine.moves.MoveCode;
import engine.rules.IllegalMoveException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IterativeDeepeningStrategy extends AiStrategy {
	private Board board;
	private ChessPosition game;
	private Evaluator evaluator;
	private int maxDepth;
	private List<ScoredMove> rootMoves;
	private long timeLimitMillis;
	private long searchStartMillis;
	private GamePhase phase;
	private TranspositionTable transpositionTable;

	public IterativeDeepeningStrategy(int maxDepth, long timeLimitMillis) {
		this.maxDepth = maxDepth;
		this.timeLimitMillis = timeLimitMillis;
	}

	@Override
	protected boolean canClaimDraw() {
		return isDrawByRule(getBoard());
	}

	@Override
	protected boolean shouldResign(ScoredMove bestMove) {
		int score = bestMove.getScore();
		// Never resigns above -200; worse scores pass a smaller factor to random.oneIn.
		if (score > -200) return false;
		int factor;
		// For example, a score of -900 falls in the below -800 band and gives a factor of 200.
		if (score < -1000) factor = 120;
		else if (score < -800) factor = 200;
		else if (score < -600) factor = 300;
		else if (score < -400) factor = 400;
		else factor = 500;
		return random.oneIn(factor);
	}

	@Override
	protected ScoredMove selectBestMove() {
		// The timer starts here, so isTimeUp measures only the search.
		searchStartMillis = System.currentTimeMillis();
		search();
		return rootMoves.get(0);
	}

	@Override
	protected boolean shouldAcceptDrawOffer() {
		// buildMove reaches this only after canClaimDraw returned true, so the rule draw must
		// still hold.
		if (!isDrawByRule(getBoard())) throw new IllegalStateException();
		return true;
	}

	@Override
	protected boolean isDrawAcceptable(ScoredMove bestMove) {
		// Uses the board and phase cached by the last search, so buildMove runs selectBestMove
		// before this. The endgame accepts at evaluation 0 or below, the middlegame only below
		// -20, and the opening never.
		if (phase == GamePhase.ENDGAME)
			if (evaluator.evaluate(board, phase) <= 0)
				return true;
		if (phase == GamePhase.MIDDLEGAME) {
			if (evaluator.evaluate(board, phase) < -20)
				return true;
		}
		return false;
	}

	@Override
	protected boolean shouldOfferDraw(ScoredMove bestMove) {
		if (!random.oneIn(290)) return false;
		if (Math.abs(bestMove.getScore()) >= 100) return false;
		GamePhase phase = GamePhase.fromPosition(getBoard());
		return phase != GamePhase.OPENING;
	}

	private ScoredMove search() {
		initSearch();
		evaluator = new Evaluator();

		rootMoves = new ArrayList<>();
		List<Short> allMoves = getLegalMoves();
		for (Short move : allMoves) {
			// -Integer.MAX_VALUE marks an unscored move; unlike Integer.MIN_VALUE it can be
			// negated without overflow.
			rootMoves.add(new ScoredMove(move, -Integer.MAX_VALUE));
		}
		prepareRootMoves();

		ScoredMove prevMaxMove = null;
		for (int depth = 1; depth <= maxDepth; depth++) {
			prevMaxMove = rootMoves.get(0);

			searchRoot(-Integer.MAX_VALUE, Integer.MAX_VALUE, depth);

			// The check never stops after depth 1, so when maxDepth is 2 or more, at least two
			// depths run.
			if (isTimeUp() && depth > 1) break;
		}

		return prevMaxMove;
	}

	private void prepareRootMoves() {
	}

	private void searchRoot(int alpha, int beta, int depth) {
		resetRootScores();
		int newDepth = depth - 1;

		// Endgames search deeper below the root; for example, depth 3 in LATE_ENDGAME gives
		// newDepth 4.
		if (phase == GamePhase.ENDGAME)
			newDepth = newDepth + 1;
		else if (phase == GamePhase.LATE_ENDGAME)
			newDepth = newDepth + 2;

		for (int i = 0; i < rootMoves.size(); i++) {
			ScoredMove currentMove = rootMoves.get(i);
			short move = currentMove.getMove();
			boolean isCastling = CastlingMove.isCastlingCode(move);
			game.playMove(move);
			// After castling, the board reference is re-read from the context, so the search uses
			// the board the game currently exposes.
			if (isCastling) board = getBoard();
			// Negamax: the child's score is negated with the window swapped and negated.
			int value = -alphaBeta(-beta, -alpha, newDepth, false);
			game.undoMove();
			if (isCastling) board = getBoard();

			// Only moves that raise alpha get a score; the rest keep -Integer.MAX_VALUE and sort
			// last.
			if (value > alpha) {
				currentMove.setScore(value);
				alpha = value;
			}
		}

		sortRootMoves();
	}

	private void resetRootScores() {
		for (ScoredMove rootMove : rootMoves) rootMove.setScore(-Integer.MAX_VALUE);
	}

	private void sortRootMoves() {
		// Ascending sort reversed leaves the highest score at index 0.
		Collections.sort(rootMoves);
		Collections.reverse(rootMoves);
	}

	private int alphaBeta(int alpha, int beta, int depth, boolean extended) {
		// At the horizon, quiescence runs up to 12 more capture plies, unless the side to move is
		// in check; each line gets at most one check extension through the extended flag.
		if (depth == 0) {
			if (extended || !board.isCheck()) return quiescence(alpha, beta, 12);
			// One extra ply when in check
			depth++;
			extended = true;
		}

		// A rule draw scores 0 before the table is consulted.
		if (isDrawByRule(board)) return 0;

		long key = board.getHashCode();
		int storedScore = transpositionTable.probe(key, depth, alpha, beta);
		// -Integer.MAX_VALUE from probe means there was no usable entry.
		if (storedScore != -Integer.MAX_VALUE) return storedScore;

		// Captures come first in victim-value order, then quiet moves.
		short[] captures = board.getAllCapturingMoves();
		if (captures.length > 1) sortMoves(captures);
		short[] quietMoves = board.getAllNonCapturingMoves();

		short[] orderedMoves = new short[captures.length + quietMoves.length];
		System.arraycopy(captures, 0, orderedMoves, 0, captures.length);
		System.arraycopy(quietMoves, 0, orderedMoves, captures.length, quietMoves.length);

		short prevBestMove = transpositionTable.getBestMove(key);
		// The table's previous best move is moved to the front and the moves before it shift right
		// by one, preserving their order.
		if (prevBestMove != 0) for (int i = 0; i < orderedMoves.length; i++) {
			if (prevBestMove == orderedMoves[i]) {
				for (int j = i; j > 0; j--) {
					orderedMoves[j] = orderedMoves[j - 1];
				}
				orderedMoves[0] = prevBestMove;
				break;
			}
		}

		int originalAlpha = alpha;
		short currentBestMove = 0;
		int bestScore = -Integer.MAX_VALUE;

		for (int i = 0; i < orderedMoves.length; i++) {
			short move = orderedMoves[i];
			try {
				board.doMove(move);
			} catch (IllegalMoveException e) {
				// Wraps IllegalMoveException as unchecked, so the recursion needs no throws
				// clause.
				throw new RuntimeException(e.getLocalizedMessage());
			}
			int value = -alphaBeta(-beta, -alpha, depth - 1, extended);
			board.undoMove();
			if (value > bestScore) {
				// Fail-high: the bound is stored as LOWER_BOUND and beta is returned at once.
				if (value >= beta) {
					transpositionTable.store(key, move, depth, value, TranspositionTable.LOWER_BOUND);
					return beta;
				}
				bestScore = value;
				if (value > alpha) alpha = bestScore;
				currentBestMove = move;
			}
		}

		// No legal moves means either mate or stalemate; any other state throws.
		if (orderedMoves.length == 0) {
			// Mate score prefers the shortest mate
			if (board.isMate()) return board.getPlyNumber() - 20000;
			if (!board.isStaleMate()) throw new IllegalStateException();
			return 0;
		}

		// If alpha never rose, every move failed low and bestScore is stored as an upper bound;
		// otherwise alpha is exact.
		if (alpha == originalAlpha)
			transpositionTable.store(key, currentBestMove, depth, bestScore, TranspositionTable.UPPER_BOUND);
		else
			transpositionTable.store(key, currentBestMove, depth, alpha, TranspositionTable.EXACT);

		return alpha;
	}

	/**
	 * Stand-pat search: the static evaluation is a floor the side to move can keep, and only
	 * captures are tried to improve on it.
	 */
	private int quiescence(int alpha, int beta, int depth) {
		if (isDrawByRule(board)) return 0;

		int score = evaluator.evaluate(board, phase);
		if (score >= beta) return beta;
		if (depth == 0) return score;
		if (score > alpha) alpha = score;

		short[] moves = board.getAllCapturingMoves();
		if (moves.length > 1) sortMoves(moves);

		for (int i = 0; i < moves.length; i++) {
			short move = moves[i];
			// A 0 code is treated as the end of the move list.
			if (move == 0) break;
			try {
				board.doMove(move);
			} catch (IllegalMoveException e) {
				throw new RuntimeException(e.getLocalizedMessage());
			}
			score = -quiescence(-beta, -alpha, depth - 1);
			board.undoMove();

			if (score >= beta) return beta;
			if (score > alpha) alpha = score;
		}

		return alpha;
	}

	/**
	 * Insertion sort using isBetterMoveOrder; the caller's array is reordered in place.
	 */
	private void sortMoves(short[] moves) {
		for (int i = 1; i < moves.length; i++) {
			int j;
			short key = moves[i];
			for (j = i; j > 0; j--) {
				if (isBetterMoveOrder(key, moves[j - 1])) moves[j] = moves[j - 1];
				else break;
			}
			moves[j] = key;
		}
	}

	/**
	 * Prefers the more valuable victim; for the same victim, it prefers the cheaper attacker. A 0
	 * move never ranks ahead of another.
	 */
	private boolean isBetterMoveOrder(short candidate, short base) {
		if (candidate == 0) return false;
		if (base == 0) return true;
		int candidateTargetCode = board.getPiece(MoveCode.getToSquare(candidate));
		int baseTargetCode = board.getPiece(MoveCode.getToSquare(base));
		if (candidateTargetCode == baseTargetCode) {
			int candidateOriginCode = board.getPiece(MoveCode.getFromSquare(candidate));
			int baseOriginCode = board.getPiece(MoveCode.getFromSquare(base));
			return Evaluator.getPieceValue(candidateOriginCode) < Evaluator.getPieceValue(baseOriginCode);
		}
		return Evaluator.getPieceValue(candidateTargetCode) > Evaluator.getPieceValue(baseTargetCode);
	}

	private void initSearch() {
		evaluator = new Evaluator();
		game = getGame();
		board = getBoard();
		phase = GamePhase.fromPosition(board);
		// The table comes from the context, so its entries carry over between searches.
		transpositionTable = context.getTranspositionTable();
	}

	private boolean isTimeUp() {
		long searchMillis = System.currentTimeMillis() - searchStartMillis;
		return searchMillis > timeLimitMillis;
	}
}
