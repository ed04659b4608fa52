/*
 * Saves one level's win, draw and loss counts, loads them into a new object for the same level and
 * checks that each count and their total come back unchanged.
 */
package com.veltevik.correspondencechess.ai;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiStatisticsTest {

    @Test
    public void keepsEachCountThroughSaveAndLoadBeyondTheIntRangeOfThePackedValue() {
        Context context = RuntimeEnvironment.getApplication();
        AiStatistics statistics = new AiStatistics(4);
        // The arguments are wins, draws and losses in that order, as the getters show, so 2 + 3000
        // + 1 gives the total 3003.
        statistics.addResults(2, 3000, 1);
        statistics.save(context);

        AiStatistics loaded = new AiStatistics(4);
        loaded.load(context);
        assertEquals(2, loaded.getWins());
        assertEquals(3000, loaded.getDraws());
        assertEquals(1, loaded.getLosses());
        assertEquals(3003, loaded.getTotal());
    }
}
