/*
 * Lists the choices for saving finished games, each stored in the settings as the int code given
 * first.
 */
package com.veltevik.correspondencechess.utils;

import com.veltevik.correspondencechess.R;

public enum SaveGameOption {
    ALWAYS_SAVE(1, R.string.set_save_game_always),
    ASK_TO_CHOOSE(2, R.string.set_save_game_ask),
    NEVER_SAVE(3, R.string.set_save_game_never);

    private int code;

    SaveGameOption(int code, int resourceId) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Searches the values in turn; a code other than 1, 2 or 3 throws IllegalArgumentException.
     */
    public static SaveGameOption fromCode(int code) {
        for (SaveGameOption option : SaveGameOption.values()) {
            if (code == option.code) {
                return option;
            }
        }
        throw new IllegalArgumentException("Unsuoorted id: " + code);
    }
}
