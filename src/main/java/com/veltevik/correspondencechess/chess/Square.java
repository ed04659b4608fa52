/*
 * Enumerates the 64 board squares, each tied to the view id of its on-screen cell and to an index
 * from 0 to 63, and converts between squares, indexes and move codes. Squares cross Android Parcel
 * boundaries by enum name. rotate180 and toMoveString both go through fromIndex, so an index
 * outside 0 to 63 throws there.
 */
package com.veltevik.correspondencechess.chess;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltevik.correspondencechess.R;

/**
 * A chess board square, indexed from 0 (A1) to 63 (H8), rank by rank with the
 * files a-h in order.
 */
public enum Square implements Parcelable {
	/**
	 * The index is rank times 8 plus file, counting from 0, so E4 is 3 * 8 + 4 = 28.
	 */
	A1(R.id.square_a1, 0),
	B1(R.id.square_b1, 1),
	C1(R.id.square_c1, 2),
	D1(R.id.square_d1, 3),
	E1(R.id.square_e1, 4),
	F1(R.id.square_f1, 5),
	G1(R.id.square_g1, 6),
	H1(R.id.square_h1, 7),
	A2(R.id.square_a2, 8),
	B2(R.id.square_b2, 9),
	C2(R.id.square_c2, 10),
	D2(R.id.square_d2, 11),
	E2(R.id.square_e2, 12),
	F2(R.id.square_f2, 13),
	G2(R.id.square_g2, 14),
	H2(R.id.square_h2, 15),
	A3(R.id.square_a3, 16),
	B3(R.id.square_b3, 17),
	C3(R.id.square_c3, 18),
	D3(R.id.square_d3, 19),
	E3(R.id.square_e3, 20),
	F3(R.id.square_f3, 21),
	G3(R.id.square_g3, 22),
	H3(R.id.square_h3, 23),
	A4(R.id.square_a4, 24),
	B4(R.id.square_b4, 25),
	C4(R.id.square_c4, 26),
	D4(R.id.square_d4, 27),
	E4(R.id.square_e4, 28),
	F4(R.id.square_f4, 29),
	G4(R.id.square_g4, 30),
	H4(R.id.square_h4, 31),
	A5(R.id.square_a5, 32),
	B5(R.id.square_b5, 33),
	C5(R.id.square_c5, 34),
	D5(R.id.square_d5, 35),
	E5(R.id.square_e5, 36),
	F5(R.id.square_f5, 37),
	G5(R.id.square_g5, 38),
	H5(R.id.square_h5, 39),
	A6(R.id.square_a6, 40),
	B6(R.id.square_b6, 41),
	C6(R.id.square_c6, 42),
	D6(R.id.square_d6, 43),
	E6(R.id.square_e6, 44),
	F6(R.id.square_f6, 45),
	G6(R.id.square_g6, 46),
	H6(R.id.square_h6, 47),
	A7(R.id.square_a7, 48),
	B7(R.id.square_b7, 49),
	C7(R.id.square_c7, 50),
	D7(R.id.square_d7, 51),
	E7(R.id.square_e7, 52),
	F7(R.id.square_f7, 53),
	G7(R.id.square_g7, 54),
	H7(R.id.square_h7, 55),
	A8(R.id.square_a8, 56),
	B8(R.id.square_b8, 57),
	C8(R.id.square_c8, 58),
	D8(R.id.square_d8, 59),
	E8(R.id.square_e8, 60),
	F8(R.id.square_f8, 61),
	G8(R.id.square_g8, 62),
	H8(R.id.square_h8, 63);
	
	public static final Parcelable.Creator<Square> CREATOR = new Parcelable.Creator<Square>() {
		@Override
		public Square createFromParcel(Parcel source) {
			// An unknown or missing name yields null.
			Square square = null;
			try {
				square = Square.valueOf(source.readString());
			} catch (IllegalArgumentException e) {
			}
			return square;
		}

		@Override
		public Square[] newArray(int size) {
			return new Square[size];
		}
	};
	
	/**
	 * Position from 0 to 63 used by fromIndex, rotate180 and the MoveCodec results.
	 */
	private int index;
	private int viewId;

	private Square(int viewId, int index) {
		this.viewId = viewId;
		this.index = index;
	}

	/**
	 * Linear scan over all 64 constants; an index with no match throws IllegalArgumentException.
	 */
	public static Square fromIndex(int index) {
		for (Square square : values()) {
			if (square.index == index) {
				return square;
			}
		}
		throw new IllegalArgumentException("Unsupported position " + index);
	}

	public int getIndex() {
		return index;
	}

	public int getViewId() {
		return viewId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the name is written, and CREATOR reads it back with valueOf.
		dest.writeString(name());
	}

	public static Square rotate180(Square square) {
		// Flipping the board maps index i to 63 - i, so A1 (0) becomes H8 (63) and E4 (28) becomes
		// D5 (35).
		return fromIndex(63 - square.index);
	}

	/**
	 * Decodes the origin and target indexes with MoveCodec and joins their enum names, so a move
	 * from index 12 to index 28 reads "E2-E4".
	 */
	public static String toMoveString(short move) {
		return fromIndex(MoveCodec.getFromSquare(move)) + "-"
				+ fromIndex(MoveCodec.getToSquare(move));
	}
}
