/*
 * Lists four ways a game can end, normally or by timeout.
 */
package com.veltevik.correspondencechess;

public enum GameEndReason {

    NORMAL_I_FINISHED, NORMAL_OPPONENT_FINISHED, TIMEOUT_I_CLAIMED, TIMEOUT_OPPONENT_CLAIMED
}
