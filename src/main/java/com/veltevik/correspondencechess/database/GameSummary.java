/*
 * Holds the fields every stored game row has: the side played, the opponent, the result and the
 * end time.
 */
package com.veltevik.correspondencechess.database;

import com.veltevik.correspondencechess.chess.GameResult;

public class GameSummary {

	public boolean lightPieces;
	public String opponentName;
	public GameResult result;
	public long endDate;
	
}
