/*
 * Stand-in for a Play Games turn-based match (see TurnBasedService). Both participants are players
 * on this device; the turn status is told from the side of the player who holds the device now.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.games.TurnBasedService;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public final class TurnBasedMatch {

    public static final int MATCH_TURN_STATUS_INVITED = 0;
    public static final int MATCH_TURN_STATUS_MY_TURN = 1;
    public static final int MATCH_TURN_STATUS_THEIR_TURN = 2;
    public static final int MATCH_TURN_STATUS_COMPLETE = 3;

    private final TurnBasedService service;
    private final String matchId;
    private final int variant;
    private final ArrayList<Participant> participants = new ArrayList<>();
    private byte[] data;
    private int version;
    private String pendingParticipantId;
    private boolean complete;
    private boolean rematched;
    private int matchNumber = 1;
    private long lastUpdatedTimestamp;

    /** The creator's turn comes first; the other player joins at once only for an auto-match. */
    public TurnBasedMatch(TurnBasedService service, String matchId, int variant,
                          Participant creator, Participant opponent) {
        this.service = service;
        this.matchId = matchId;
        this.variant = variant;
        participants.add(creator);
        participants.add(opponent);
        pendingParticipantId = creator.getParticipantId();
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    public String getMatchId() {
        return matchId;
    }

    public int getVariant() {
        return variant;
    }

    /** Null until the first turn is taken. */
    public byte[] getData() {
        return data;
    }

    public int getVersion() {
        return version;
    }

    /** 1 for a new match, one more than the previous match's for a rematch. */
    public int getMatchNumber() {
        return matchNumber;
    }

    public String getCreatorId() {
        return participants.get(0).getParticipantId();
    }

    /** Null once the match is complete. */
    public String getPendingParticipantId() {
        return pendingParticipantId;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant participant : participants) {
            ids.add(participant.getParticipantId());
        }
        return ids;
    }

    public Participant getParticipant(String participantId) {
        for (Participant participant : participants) {
            if (participant.getParticipantId().equals(participantId)) {
                return participant;
            }
        }
        throw new IllegalStateException("Not in match " + matchId + ": " + participantId);
    }

    /** The id the given player has in this match. */
    public String getParticipantId(String playerId) {
        for (Participant participant : participants) {
            if (participant.getPlayerId().equals(playerId)) {
                return participant.getParticipantId();
            }
        }
        throw new IllegalStateException("Not in match " + matchId + ": " + playerId);
    }

    /** The other participant's id. */
    public String getOpponentId(String participantId) {
        for (Participant participant : participants) {
            if (!participant.getParticipantId().equals(participantId)) {
                return participant.getParticipantId();
            }
        }
        throw new IllegalStateException();
    }

    public int getTurnStatus() {
        String me = getParticipantId(service.getCurrentPlayerId());
        if (complete) {
            return MATCH_TURN_STATUS_COMPLETE;
        } else if (!getParticipant(me).isJoined()) {
            return MATCH_TURN_STATUS_INVITED;
        } else if (me.equals(pendingParticipantId)) {
            return MATCH_TURN_STATUS_MY_TURN;
        }
        return MATCH_TURN_STATUS_THEIR_TURN;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean canRematch() {
        return complete && !rematched;
    }

    // The calls below are the service's (TurnBasedService).

    public void takeTurn(byte[] data, String pendingParticipantId) {
        this.data = data;
        this.pendingParticipantId = pendingParticipantId;
        version++;
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    public void finish(byte[] data) {
        takeTurn(data, null);
        complete = true;
    }

    public void markRematched() {
        rematched = true;
    }

    public void setMatchNumber(int matchNumber) {
        this.matchNumber = matchNumber;
    }
}
