/*
 * Defines seven AI opponent levels, each holding an id, string and image resources, a displayed
 * rating and a factory for its move-picking strategy. chooseMove first tries the opening book,
 * which is used only in the regular variant and never by AI_1. If the book has a reply, that reply
 * is returned directly. Otherwise a new strategy is created, given the search context and the same
 * CoinToss, and asked to build the move. Either way, the time spent is stamped on the result.
 */
package com.veltevik.correspondencechess.ai.search;

import android.content.Context;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.v.OpeningBook;
import com.veltevik.correspondencechess.chess.v.OpeningLine;
import lib.util.random.choice.CoinToss;
import lib.util.random.choice.WeightedChoice;

import java.util.Random;

public enum AiLevel {
	AI_1(1, R.string.ai_name_1, R.string.ai_only_name_1, R.drawable.ao_1, 501) {
		@Override
		protected AiStrategy createStrategy() {
			return new RandomStrategy();
		}
	},
	AI_2(2, R.string.ai_name_2, R.string.ai_only_name_2, R.drawable.ao_2, 968) {
		@Override
		protected AiStrategy createStrategy() {
			return new ShallowSearchStrategy();
		}
	},
	AI_3(3, R.string.ai_name_3, R.string.ai_only_name_3, R.drawable.ao_3, 1232) {
		@Override
		protected AiStrategy createStrategy() {
			return new IterativeDeepeningStrategy(1, 2000);
		}
	},
	AI_4(4, R.string.ai_name_4, R.string.ai_only_name_4, R.drawable.ao_4, 1459) {
		@Override
		protected AiStrategy createStrategy() {
			return new IterativeDeepeningStrategy(2, 3000);
		}
	},
	AI_5(5, R.string.ai_name_5, R.string.ai_only_name_5, R.drawable.ao_5, 1602) {
		@Override
		protected AiStrategy createStrategy() {
			return new IterativeDeepeningStrategy(3, 4000);
		}
	},
	AI_6(6, R.string.ai_name_6, R.string.ai_only_name_6, R.drawable.ao_6, 1790) {
		@Override
		protected AiStrategy createStrategy() {
			return new IterativeDeepeningStrategy(4, 5000);
		}
	},
	AI_7(7, R.string.ai_name_7, R.string.ai_only_name_7, R.drawable.ao_7, 1873) {
		@Override
		protected AiStrategy createStrategy() {
			return new IterativeDeepeningStrategy(5, 7000);
		}
	};

	private int id;
	private int nameResId;
	private int onlyNameResId;
	private int imageResId;
	private int rating;

	AiLevel(int id, int nameResId, int onlyNameResId, int imageResId, int rating) {
		this.id = id;
		this.nameResId = nameResId;
		this.onlyNameResId = onlyNameResId;
		this.imageResId = imageResId;
		this.rating = rating;
	}

	/**
	 * Linear scan over the constants; an id no level carries, such as 8, throws
	 * IllegalArgumentException.
	 */
	public static AiLevel fromId(int id) {
		for (AiLevel level : values()) {
			if (id == level.id) return level;
		}
		throw new IllegalArgumentException("Unsupported id: " + id);
	}

	/**
	 * chooseMove calls this on every turn that leaves the book, so each shown level searches with
	 * a newly built strategy object.
	 */
	protected abstract AiStrategy createStrategy();

	public AiMove chooseMove(SearchContext searchContext) {
		long startMillis = System.currentTimeMillis();
		CoinToss random = CoinToss.withRandom(new Random());
		// A result of 0 means no book reply and sends control to the strategy search.
		short bookMove = findBookMove(searchContext, random);
		AiMove move;
		if (bookMove != 0) {
			move = new AiMove();
			move.setMove(bookMove);
			// A book reply never accepts a pending draw offer; it always rejects the offer and
			// moves.
			if (searchContext.isDrawOffered())
				move.setAction(AiMove.MoveAction.REJECT_DRAW_OFFER_AND_MOVE);
			else
				move.setAction(AiMove.MoveAction.NONE_ONLY_MOVE);
		} else {
			AiStrategy strategy = createStrategy();
			strategy.setContext(searchContext);
			strategy.setRandom(random);
			move = strategy.buildMove();
		}
		// Measured from before the book lookup, so the time covers either the book path or the
		// full search.
		long moveTime = System.currentTimeMillis() - startMillis;
		move.setElapsedMillis(moveTime);
		return move;
	}

	// Follows the played moves through the opening book; returns the book reply or 0 when out of book
	private short findBookMove(SearchContext searchContext, CoinToss random) {
		if (searchContext.getVariant() == ChessVariant.REGULAR && this != AI_1) {
			OpeningBook book = searchContext.getOpeningBook();
			short[] playedMoves = searchContext.getBoard().getMoveHistory();
			OpeningLine line = book.getRootLine();
			int firstMoveIndex = 0;
			// line is the current book node and firstMoveIndex counts the plies played before its
			// first move. Each played move is checked against the node's own moves or, once past
			// their end, against the first move of a child line.
			for (int i = 0; i < playedMoves.length && line != OpeningBook.NONE; ) {
				short nextMove = playedMoves[i];
				i++;
				// i is now the 1-based ply of nextMove; for example, with firstMoveIndex 4 and a
				// 3-move line, plies 5 to 7 are covered.
				boolean coveredByLine = i > firstMoveIndex && i <= firstMoveIndex + line.shortMoves.length;
				if (coveredByLine) {
					if (line.shortMoves[i - firstMoveIndex - 1] != nextMove) line = OpeningBook.NONE;
				} else {
					// A line without idsAndWeights is treated as having no continuation, so the
					// walk leaves the book.
					if (line.idsAndWeights == null) line = OpeningBook.NONE;
					else {
						OpeningLine[] subLines = book.getChildLines(line);
						short moveCandidate = 0;
						if (subLines != null) for (OpeningLine maybeLine : subLines) {
							if (maybeLine == null) continue;
							short[] lineMoves = maybeLine.shortMoves;
							if (lineMoves == null) continue;
							if (lineMoves[0] == nextMove) {
								moveCandidate = nextMove;
								// The offset grows by the finished parent's length before
								// switching, so child indexing starts right after it.
								firstMoveIndex += line.shortMoves.length;
								line = maybeLine;
								break;
							}
						}
						// No child line begins with the played move, so the game is out of book.
						if (moveCandidate == 0) line = OpeningBook.NONE;
					}
				}
			}
			if (line == OpeningBook.NONE) return 0;
			// Next ply index is playedMoves.length + 1 in 1-based terms; e.g. 3 played plies, line
			// of 4 moves at offset 0, so the reply is shortMoves[3].
			boolean currLineCoversNext = playedMoves.length + 1 <= line.shortMoves.length + firstMoveIndex;
			if (currLineCoversNext) return line.shortMoves[playedMoves.length + 1- firstMoveIndex - 1];
			if (line.idsAndWeights == null) return 0;
			// The current line ends exactly at the last played ply, so a child line is picked by
			// weight and its first move becomes the reply.
			OpeningLine nextPlyLine = searchBook(random, line, book.getChildLines(line), searchContext.getBoard());
			if (nextPlyLine == null) return 0;
			return nextPlyLine.shortMoves == null ? 0 : nextPlyLine.shortMoves[0];
		} else {
			return 0;
		}
	}

	/**
	 * idsAndWeights holds as many entries before the weights as there are child lines; with 3
	 * children, the weights of children 0 to 2 sit at indices 3 to 5. When subLines is null, this
	 * returns null and findBookMove yields 0.
	 */
	private OpeningLine searchBook(CoinToss random, OpeningLine nearestLine, OpeningLine[] subLines, Board currBoard) {
		if (subLines == null) return null;
		int[] ids = nearestLine.idsAndWeights;
		int subLineCount = subLines.length;
		WeightedChoice<OpeningLine> selector = new WeightedChoice<>();
		for (int i = 0; i < subLines.length; i++)
			selector.add(ids[i + subLineCount], subLines[i]);
		return selector.pick(random);
	}

	public int getId() {
		return id;
	}

	/**
	 * Appends the rating in parentheses, for example the AI_3 name followed by " (1232)".
	 */
	public String getDisplayName(Context context) {
		return context.getResources().getString(nameResId) + " (" + rating + ")";
	}

	public int getNameResId() {
		return nameResId;
	}

	public int getOnlyNameResId() {
		return onlyNameResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public int getRating() {
		return rating;
	}
}
