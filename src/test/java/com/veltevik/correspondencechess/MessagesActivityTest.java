/*
 * Starts the messages screen with moving allowed, an empty move-and-message list and no
 * current-message extra, and checks that Add is visible while Edit and Delete are gone.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.veltevik.correspondencechess.chess.PgnMoveAndMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /** Before any note is written the screen offers Add, also when no "current message" came. */
    @Test
    public void withoutANoteOnlyAddIsOffered() {
        // Only two extras are put: the "can move" flag and an empty parcelable list under "data".
        // With the list empty, there is no message the screen could treat as current.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class)
                .putExtra("can move", true)
                .putParcelableArrayListExtra("data", new ArrayList<PgnMoveAndMessage>());
        MessagesActivity activity =
                Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_edit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_delete).getVisibility());
    }
}
