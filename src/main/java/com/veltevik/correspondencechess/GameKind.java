/*
 * Lists the game kinds, ties each one to a stored numeric id and an icon resource, and maps an id
 * back to its kind.
 */
package com.veltevik.correspondencechess;

public enum GameKind {
	TRAINING(1, R.drawable.as_school), CORRESPONDENCE(2, R.drawable.as_email), BLITZ(
			3, R.drawable.as_forward);

	private int kindId;
	private int iconRes;

	private GameKind(int kindId, int iconRes) {
		this.kindId = kindId;
		this.iconRes = iconRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getKindId() {
		return kindId;
	}

	/**
	 * Searches the constants one by one. An id that matches none, such as 0, throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static GameKind fromId(int kindId) {
		for (GameKind gk : GameKind.values()) {
			if (kindId == gk.getKindId()) {
				return gk;
			}
		}
		throw new IllegalArgumentException("Unsupported id: " + kindId);
	}
}
