package com.veltevik.correspondencechess.ai;

import android.content.Context;

import com.veltevik.correspondencechess.utils.AppPreferences;

/**
 * Contains the results of games played against a single AI.
 */
public class AiStatistics {

    private int aiId;
    private int localWins;
    private int localDraws;
    private int localLosses;
    private int globalWins;
    private int globalDraws;
    private int globalLosses;

    public AiStatistics(int aiId) {
        this.aiId = aiId;
    }

    /**
     * Returns the key used for writing the global statistics.
     *
     * @return The key to use.
     */
    private String globalKey() {
        return "global stats " + aiId;
    }

    /**
     * Returns the key used for writing the local statistics.
     *
     * @return The key to use.
     */
    private String localKey() {
        return "local stats " + aiId;
    }

    /**
     * Reads the game statistics for the current AI into the variables.
     *
     * @param context Current context.
     */
    void load(Context context) {
        long local = AppPreferences.getLongByKey(context, localKey());
        // One long holds three counters in six-decimal-digit fields: wins times 10^12, draws times
        // 10^6, then losses. For example, 3 wins, 2 draws and 1 loss give 3000002000001.
        localWins = (int) (local / 1000000000000L);
        // Draws and losses must each stay below 1000000, or they spill into the next field.
        localDraws = (int) ((local / 1000000) % 1000000);
        localLosses = (int) (local % 1000000);

        long global = AppPreferences.getLongByKey(context, globalKey());
        globalWins = (int) (global / 1000000000000L);
        globalDraws = (int) ((global / 1000000) % 1000000);
        globalLosses = (int) (global % 1000000);
    }

    /**
     * Saves the game statistics for the current AI.
     *
     * @param context Current context.
     */
    void save(Context context) {
        long local = localWins * 1000000000000L + localDraws * 1000000L + localLosses;
        AppPreferences.putLongByKey(context, localKey(), local);
        long global = globalWins * 1000000000000L + globalDraws * 1000000L + globalLosses;
        AppPreferences.putLongByKey(context, globalKey(), global);
    }

    /**
     * Returns the number of losses.
     *
     * @return The number of losses.
     */
    public int getLosses() {
        // Every total adds the local counts and the global counts together.
        return localLosses + globalLosses;
    }

    /**
     * Returns the number of wins.
     *
     * @return The number of wins.
     */
    public int getWins() {
        return localWins + globalWins;
    }

    /**
     * Returns the number of games played.
     *
     * @return The number of games played.
     */
    public int getTotal() {
        return localWins + localDraws + localLosses + globalWins + globalDraws + globalLosses;
    }

    /**
     * Returns the number of draws.
     *
     * @return The number of draws.
     */
    public int getDraws() {
        return localDraws + globalDraws;
    }

    /**
     * Adds the new local statistics.
     *
     * @param wins   Number of local wins.
     * @param draws  Number of local draws.
     * @param losses Number of local losses.
     */
    public void addResults(int wins, int draws, int losses) {
        // Only the local counters change here. The global ones change only through load.
        localWins += wins;
        localDraws += draws;
        localLosses += losses;
    }
}
