/*
 * Stand-in for an invitation to a Play Games match (see TurnBasedService): a match waiting for
 * its invited participant to accept it.
 */
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public final class Invitation {

    private final TurnBasedMatch match;

    public Invitation(TurnBasedMatch match) {
        this.match = match;
    }

    /** The invitation's id is the id of its match. */
    public String getInvitationId() {
        return match.getMatchId();
    }

    public Participant getInviter() {
        return match.getParticipant(match.getCreatorId());
    }

    public int getVariant() {
        return match.getVariant();
    }
}
