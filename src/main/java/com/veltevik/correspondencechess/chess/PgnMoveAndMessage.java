/*
 * Pairs one move string with a message and the ply it belongs to, and lets the pair travel through
 * an Android Parcel.
 */
package com.veltevik.correspondencechess.chess;

import android.os.Parcel;
import android.os.Parcelable;

public class PgnMoveAndMessage implements Parcelable {
	private int ply;
	private String move;
	private String message;

	public PgnMoveAndMessage(int ply, String move, String message) {
		this.ply = ply;
		this.move = move;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String getMove() {
		return move;
	}

	public int getPly() {
		return ply;
	}

	@Override
	public String toString() {
		// Starts with a newline so that, when a list of these is printed, each entry begins on its
		// own line.
		return "\nPgnMoveAndMessage [ply=" + ply + ", move=" + move
				+ ", message=" + message + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order ply, move, message must match the Parcel constructor below.
		out.writeInt(ply);
		out.writeString(move);
		out.writeString(message);
	}

	public static final Parcelable.Creator<PgnMoveAndMessage> CREATOR = new Parcelable.Creator<PgnMoveAndMessage>() {
		@Override
		public PgnMoveAndMessage createFromParcel(Parcel in) {
			return new PgnMoveAndMessage(in);
		}

		@Override
		public PgnMoveAndMessage[] newArray(int size) {
			return new PgnMoveAndMessage[size];
		}
	};

	public PgnMoveAndMessage(Parcel in) {
		ply = in.readInt();
		move = in.readString();
		message = in.readString();
	}
}
