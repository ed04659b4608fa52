/*
 * Adds a game's kind and its serialized state to the shared summary fields.
 */
package com.veltevik.correspondencechess.database;

import com.veltevik.correspondencechess.GameKind;

public class CompletedGame extends GameSummary {

	public GameKind gameType;

	public String gameState;
	
}
