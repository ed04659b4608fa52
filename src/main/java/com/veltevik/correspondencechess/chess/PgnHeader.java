/*
 * Holds the tag values of a PGN game header and carries them between Android components as a
 * Parcelable. A header is created from a game kind, which fixes the Event tag, and setters then
 * fill the other tags. setDateToToday builds the Date tag from the device clock. The result is
 * kept as an int code and turned into a GameResult each time it is read, and parcel writing and
 * reading must keep the same field order.
 */
package com.veltevik.correspondencechess.chess;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.chess.castling.Fen;

import java.util.Calendar;
import java.util.Date;

/** A container object for the idtag section of the PGN. */
public class PgnHeader implements Parcelable {

    /** [Event "?"] */
    private String event = "?";
    
    /** [Site] */
    private String site;

    /** [Date "?"] */
    private String date = "?";

    /** [Round "?"] */
    private String round = "?";

    /** [WhiteElo "?"] */
    private String whiteElo = "?";

    /** [BlackElo "?"] */
    private String blackElo = "?";

    /** [Result], stored as a result code. */
    private int result;

    /**
     * @return the last {@code formatSafeCharacters} characters of {@code number}.
     */
    private static String takeLast(String number, int formatSafeCharacters) {
        // Callers left-pad with zeros first, so "00" + 3 is "003", and taking the last 2
        // characters gives "03"; a string shorter than the count throws
        // StringIndexOutOfBoundsException.
        return number.substring(number.length() - formatSafeCharacters);
    }

    public void setBlackElo(String blackElo) {
        this.blackElo = blackElo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public GameResult getResult() {
        return GameResult.fromCode(result);
    }

    public void setWhiteElo(String whiteElo) {
        this.whiteElo = whiteElo;
    }

    public String getBlackElo() {
        return blackElo;
    }

    public String getDate() {
        return date;
    }

    public String getEvent() {
        return event;
    }

    public String getRound() {
        return round;
    }

    public String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.correspondencechess";
    }

    public String getSite() {
        return site;
    }

    public String getWhiteElo() {
        return whiteElo;
    }

    public void setDateToToday() {
        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int year = calendar.get(Calendar.YEAR);
        // The Calendar class uses 0-11:
        int month = 1 + calendar.get(Calendar.MONTH);
        int dom = calendar.get(Calendar.DAY_OF_MONTH);

        // Builds year.month.day with a two-digit month and day; month 12 gives "0012", which is
        // trimmed to "12".
        date = year + "." + takeLast("00" + month, 2) + "."
                + takeLast("00" + dom, 2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the private Parcel constructor exactly: date, round,
        // result, whiteElo, blackElo, site, event.
        out.writeString(date);
        out.writeString(round);
        out.writeInt(result);
        out.writeString(whiteElo);
        out.writeString(blackElo);
        out.writeString(site);
        out.writeString(event);
    }

    public static final Parcelable.Creator<PgnHeader> CREATOR = new Parcelable.Creator<PgnHeader>() {
        @Override
        public PgnHeader createFromParcel(Parcel in) {
            return new PgnHeader(in);
        }

        @Override
        public PgnHeader[] newArray(int size) {
            return new PgnHeader[size];
        }
    };
    
    // Custom constructors: //

    public PgnHeader(GameKind gameType) {
        // Sets the Event tag for each game kind, and only TRAINING also sets Round, to "1"; any
        // other kind throws IllegalArgumentException.
        switch (gameType) {
        case BLITZ:
            event = "Blitz Game";
            break;
        case CORRESPONDENCE:
            event = "Correspondence Chess Game";
            break;
        case TRAINING:
            event = "Training Game";
            round = "1";
            break;
        default:
            throw new IllegalArgumentException("Unsupported gameType: "
                    + gameType);
        }
    }

    // Other methods: //

    public void setResult(GameResult result) {
        // Stores only the numeric code, so getResult rebuilds the GameResult from it through
        // GameResult.fromCode.
        this.result = result.getCode();
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * For variant mode 2 the site is read as a FEN and converted; otherwise
     * the site is returned unchanged.
     */
    public String getSiteDisplay(ChessVariant variant) {
        // In variant mode 2 the site string is parsed as a FEN and re-emitted through
        // Fen.toFenWithAllCastling. Other modes return site as stored, which is null if it was
        // never set.
        switch (variant.getMode()) {
        case 2:
            Fen fen = new Fen(site);
            return fen.toFenWithAllCastling();
        default:
            return site;
        }
    }

    /**
     * Reads in the order writeToParcel wrote, so a change on one side must be mirrored on the
     * other.
     */
    private PgnHeader(Parcel in) {
        date = in.readString();
        round = in.readString();
        result = in.readInt();
        whiteElo = in.readString();
        blackElo = in.readString();
        site = in.readString();
        event = in.readString();
    }
}
