/*
 * Holds a snapshot of a turn-based match: participant ids, version, pending participant, turn
 * status and both player names in board order. One constructor reads these from a TurnBasedMatch,
 * the other rebuilds them from stored values, and clear empties the snapshot again.
 */
package com.veltevik.correspondencechess;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;

public class MatchSummary {

    private String localParticipantId;
    private ArrayList<String> participantIds;
    private int version;
    private String pendingParticipantId;
    private int turnStatus;
    private String firstPlayerName;
    private String secondPlayerName;

    /**
     * The opponent is the first participant id not equal to the local one; with no other
     * participant its name falls back to "..?". isLocalPlayerFirst decides the order: true puts
     * the local name first and the opponent second, false the reverse.
     */
    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public MatchSummary(TurnBasedMatch match, String localPlayerId, boolean isLocalPlayerFirst) {
        localParticipantId = match.getParticipantId(localPlayerId);
        participantIds = match.getParticipantIds();
        version = match.getVersion();
        pendingParticipantId = match.getPendingParticipantId();
        turnStatus = match.getTurnStatus();
        String remoteId = null;
        for (String id : participantIds) {
            if (!id.equals(localParticipantId)) {
                remoteId = id;
                break;
            }
        }
        String remoteDisplayName;
        if (remoteId != null) {
            remoteDisplayName = match.getParticipant(remoteId).getDisplayName();
        } else {
            remoteDisplayName = "..?";
        }
        if (isLocalPlayerFirst) {
            firstPlayerName = match.getParticipant(localParticipantId).getDisplayName();
            secondPlayerName = remoteDisplayName;
        } else {
            firstPlayerName = remoteDisplayName;
            secondPlayerName = match.getParticipant(localParticipantId).getDisplayName();
        }
    }

    /**
     * Takes every field as given, in the same order as the getters expose them, with no lookup or
     * fallback.
     */
    public MatchSummary(String localParticipantId, ArrayList<String> participantIds, int version, String pendingParticipantId, int turnStatus, String firstPlayerName, String secondPlayerName) {
        this.localParticipantId = localParticipantId;
        this.participantIds = participantIds;
        this.version = version;
        this.pendingParticipantId = pendingParticipantId;
        this.turnStatus = turnStatus;
        this.firstPlayerName = firstPlayerName;
        this.secondPlayerName = secondPlayerName;
    }

    @SuppressWarnings("WeakerAccess")
    public int getVersion() {
        return version;
    }

    public String getPendingParticipantId() {
        return pendingParticipantId;
    }

    @SuppressWarnings("WeakerAccess")
    public int getTurnStatus() {
        return turnStatus;
    }

    public String getLocalParticipantId() {
        return localParticipantId;
    }

    public String getSecondPlayerName() {
        return secondPlayerName;
    }

    public String getFirstPlayerName() {
        return firstPlayerName;
    }

    public ArrayList<String> getParticipantIds() {
        return participantIds;
    }

    /**
     * Joins the two names in board order with " - " between them.
     */
    public String getDisplayTitle() {
        return firstPlayerName + " - " + secondPlayerName;
    }

    /**
     * Resets every field: version becomes -1 and turn status 0, all others null.
     */
    public void clear() {
        localParticipantId = null;
        participantIds = null;
        version = -1;
        pendingParticipantId = null;
        turnStatus = 0;
        firstPlayerName = null;
        secondPlayerName = null;
    }
}
