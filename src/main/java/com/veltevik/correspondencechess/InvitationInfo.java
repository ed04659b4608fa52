/*
 * Copies the invitation id and the inviter's display name and icon URI out of a game-services
 * Invitation so they can be read through plain getters. All three values are taken once in the
 * constructor and are not changed afterwards.
 */
package com.veltevik.correspondencechess;

import android.net.Uri;

import com.google.android.gms.games.multiplayer.Invitation;
import com.veltevik.correspondencechess.chess.ChessVariant;

public class InvitationInfo {

    private String invitationId;
    private String inviterName;
    private Uri inviterImageUri;

    @SuppressWarnings("WeakerAccess")
    public InvitationInfo(Invitation invitation) {
        invitationId = invitation.getInvitationId();
        inviterName = invitation.getInviter().getDisplayName();
        inviterImageUri = invitation.getInviter().getIconImageUri();
        ChessVariant chessVariant;
        int variant = invitation.getVariant();
        if (variant == -1) {
            chessVariant = ChessVariant.REGULAR_1_WHITE;
        } else {
            chessVariant = ChessVariant.fromId(variant);
        }
    }

    public Uri getInviterImageUri() {
        return inviterImageUri;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getInviterName() {
        return inviterName;
    }
}
