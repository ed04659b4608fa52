/*
 * Stand-in for a participant of a Play Games match (see TurnBasedService): one of the two players
 * on this device, under the id it has in one match.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

public final class Participant {

    private final String participantId;
    private final String playerId;
    private final String displayName;
    private boolean joined;

    public Participant(String participantId, String playerId, String displayName, boolean joined) {
        this.participantId = participantId;
        this.playerId = playerId;
        this.displayName = displayName;
        this.joined = joined;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Players on this device have no picture. */
    public Uri getIconImageUri() {
        return null;
    }

    /** False while the participant has not yet accepted the invitation to the match. */
    public boolean isJoined() {
        return joined;
    }

    /** Called by the service when the participant accepts the invitation. */
    public void join() {
        joined = true;
    }
}
