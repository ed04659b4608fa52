/*
 * Stand-in for Play Games' turn-based multiplayer service, a game server that is not rebuilt here.
 * Both participants of every match are players on this device: the signed-in player and a second
 * player who shares the device. A match's data is handed from one participant to the other at
 * each turn, in memory, for as long as the application runs. There are no achievements.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class TurnBasedService {

    public static final String FIRST_PLAYER_ID = "player_1";
    public static final String SECOND_PLAYER_ID = "player_2";
    private static final String SECOND_PLAYER_NAME = "Second player";

    /** One service per running application. */
    private static final Map<Context, TurnBasedService> INSTANCES = new WeakHashMap<>();

    private final ArrayList<TurnBasedMatch> matches = new ArrayList<>();
    private String playerName;
    private boolean signedOutByUser;
    private String currentPlayerId = FIRST_PLAYER_ID;

    public static synchronized TurnBasedService getInstance(Context context) {
        Context application = context.getApplicationContext();
        TurnBasedService service = INSTANCES.get(application);
        if (service == null) {
            service = new TurnBasedService();
            INSTANCES.put(application, service);
        }
        return service;
    }

    public boolean isSignedIn() {
        return playerName != null;
    }

    /** True after the player signed out, until the player signs in again. */
    public boolean isSignedOutByUser() {
        return signedOutByUser;
    }

    public void signIn(String displayName) {
        playerName = displayName;
        signedOutByUser = false;
    }

    public void signOut() {
        playerName = null;
        signedOutByUser = true;
        currentPlayerId = FIRST_PLAYER_ID;
    }

    /** The player who holds the device now. */
    public String getCurrentPlayerId() {
        return currentPlayerId;
    }

    /** Hands the device to the given player. */
    public void setCurrentPlayerId(String playerId) {
        currentPlayerId = playerId;
    }

    public String getPlayerName(String playerId) {
        return FIRST_PLAYER_ID.equals(playerId) ? playerName : SECOND_PLAYER_NAME;
    }

    /**
     * A new match of the current player against the other player on this device, who joins at
     * once for an auto-match and is otherwise invited.
     */
    public TurnBasedMatch createMatch(int variant, boolean autoMatch) {
        checkSignedIn();
        String opponentId = FIRST_PLAYER_ID.equals(currentPlayerId) ? SECOND_PLAYER_ID : FIRST_PLAYER_ID;
        TurnBasedMatch match = new TurnBasedMatch(this, "match_" + (matches.size() + 1), variant,
                new Participant("p_1", currentPlayerId, getPlayerName(currentPlayerId), true),
                new Participant("p_2", opponentId, getPlayerName(opponentId), autoMatch));
        matches.add(match);
        return match;
    }

    /** All matches, newest first; none while signed out. */
    public ArrayList<TurnBasedMatch> getMatches() {
        ArrayList<TurnBasedMatch> newestFirst = new ArrayList<>();
        for (TurnBasedMatch match : isSignedIn() ? matches : new ArrayList<TurnBasedMatch>()) {
            newestFirst.add(0, match);
        }
        return newestFirst;
    }

    public TurnBasedMatch getMatch(String matchId) {
        for (TurnBasedMatch match : getMatches()) {
            if (match.getMatchId().equals(matchId)) {
                return match;
            }
        }
        throw new IllegalArgumentException("No match " + matchId);
    }

    /** Matches whose turn has been passed to a participant who has not yet accepted them. */
    public ArrayList<Invitation> getInvitations() {
        ArrayList<Invitation> invitations = new ArrayList<>();
        for (TurnBasedMatch match : getMatches()) {
            String pending = match.getPendingParticipantId();
            if (pending != null && !match.getParticipant(pending).isJoined()) {
                invitations.add(new Invitation(match));
            }
        }
        return invitations;
    }

    /** The invited player accepts, and holds the device from now on. */
    public TurnBasedMatch acceptInvitation(String invitationId) {
        TurnBasedMatch match = getMatch(invitationId);
        for (String participantId : match.getParticipantIds()) {
            Participant participant = match.getParticipant(participantId);
            if (!participant.isJoined()) {
                participant.join();
                currentPlayerId = participant.getPlayerId();
            }
        }
        return match;
    }

    /** Stores the match data and passes the turn to the given participant. */
    public TurnBasedMatch takeTurn(String matchId, byte[] data, String pendingParticipantId) {
        TurnBasedMatch match = getMatch(matchId);
        if (match.isComplete()) {
            throw new IllegalStateException("Match is complete: " + matchId);
        }
        match.takeTurn(data, pendingParticipantId);
        return match;
    }

    public TurnBasedMatch finishMatch(String matchId, byte[] data) {
        TurnBasedMatch match = getMatch(matchId);
        match.finish(data);
        return match;
    }

    /** A new match between the same two players, created by the current player. */
    public TurnBasedMatch rematch(String matchId) {
        TurnBasedMatch match = getMatch(matchId);
        if (!match.canRematch()) {
            throw new IllegalStateException("No rematch for " + matchId);
        }
        match.markRematched();
        TurnBasedMatch rematch = createMatch(match.getVariant(), true);
        rematch.setMatchNumber(match.getMatchNumber() + 1);
        return rematch;
    }

    private void checkSignedIn() {
        if (!isSignedIn()) {
            throw new IllegalStateException("Not signed in");
        }
    }
}
