/*
 * Records one square touched by a move, together with the piece code on it before and after the
 * move, and lets that record pass through an Android Parcel.
 */
package com.veltevik.correspondencechess.chess;

import android.os.Parcel;
import android.os.Parcelable;

public class MemorableSquare implements Parcelable {
	private Square square;
	private int chessPieceBeforeMove;
	private int chessPieceAfterMove;

	public Square getSquare() {
		return square;
	}

	@Override
	public String toString() {
		return "MemorableSquare [square=" + square + ", chessPieceBeforeMove="
				+ chessPieceBeforeMove + ", chessPieceAfterMove="
				+ chessPieceAfterMove + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A null square is written as an empty string, which Square.valueOf rejects when it is
		// read back, so the private constructor restores it as null.
		parcel.writeString(square == null ? "" : square.name());
		parcel.writeInt(chessPieceBeforeMove);
		parcel.writeInt(chessPieceAfterMove);
	}

	public static final Parcelable.Creator<MemorableSquare> CREATOR = new Parcelable.Creator<MemorableSquare>() {
		@Override
		public MemorableSquare createFromParcel(Parcel in) {
			return new MemorableSquare(in);
		}

		@Override
		public MemorableSquare[] newArray(int size) {
			return new MemorableSquare[size];
		}
	};

	public MemorableSquare(Square square, int chessPieceBeforeMove,
			int chessPieceAfterMove) {
		this.square = square;
		this.chessPieceBeforeMove = chessPieceBeforeMove;
		this.chessPieceAfterMove = chessPieceAfterMove;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: square name, then the before piece
	 * code, then the after piece code.
	 */
	private MemorableSquare(Parcel parcel) {
		String squareName = parcel.readString();
		try {
			square = Square.valueOf(squareName);
		} catch (IllegalArgumentException e) {
			square = null;
		}

		chessPieceBeforeMove = parcel.readInt();
		chessPieceAfterMove = parcel.readInt();
	}
}
