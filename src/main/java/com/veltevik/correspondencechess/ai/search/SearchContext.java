/*
 * Carries everything a move choice needs: game, draw-offer flag, opening book, transposition
 * table, level and variant, all set through setters. chooseMove delegates to the level, so setGame
 * and setAiLevel must come first. The book is read for the regular variant at levels other than
 * AI_1, and the table by iterative deepening levels.
 */
package com.veltevik.correspondencechess.ai.search;

import com.veltevik.correspondencechess.chess.Board;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.v.OpeningBook;

public class SearchContext {
	private ChessPosition game;
	private boolean drawOffered;
	private OpeningBook openingBook;
	private TranspositionTable transpositionTable;
	private AiLevel aiLevel;
	private ChessVariant variant;

	public void setGame(ChessPosition game) {
		this.game = game;
	}

	/**
	 * Read through the game on each call, never cached here.
	 */
	public Board getBoard() {
		return game.getBoard();
	}

	public AiMove chooseMove() {
		return aiLevel.chooseMove(this);
	}

	public ChessPosition getGame() {
		return game;
	}

	public OpeningBook getOpeningBook() {
		return openingBook;
	}

	public TranspositionTable getTranspositionTable() {
		return transpositionTable;
	}

	public boolean isDrawOffered() {
		return drawOffered;
	}

	public void setDrawOffered(boolean drawOffered) {
		this.drawOffered = drawOffered;
	}

	public void setTranspositionTable(TranspositionTable transpositionTable) {
		this.transpositionTable = transpositionTable;
	}

	public void setOpeningBook(OpeningBook openingBook) {
		this.openingBook = openingBook;
	}

	public void setAiLevel(AiLevel aiLevel) {
		this.aiLevel = aiLevel;
	}

	public ChessVariant getVariant() {
		return variant;
	}

	public void setVariant(ChessVariant variant) {
		this.variant = variant;
	}
}
