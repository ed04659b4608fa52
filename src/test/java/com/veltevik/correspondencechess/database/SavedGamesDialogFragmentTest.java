/*
 * Exercises the completed-games list dialog on a bare Activity with two games stored by
 * CompletedGamesFixture. It checks the row text and order, a tap that opens AnalysisActivity, the
 * message shown once the table is emptied, and deletion after a long press and confirmation.
 */
package com.veltevik.correspondencechess.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.veltevik.correspondencechess.AnalysisActivity;
import com.veltevik.correspondencechess.CompletedGamesFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SavedGamesDialogFragmentTest {

    private Activity host;
    private ListView list;

    /**
     * Runs before each test, so every test starts with both games stored and a list showing
     * exactly two rows.
     */
    @Before
    public void showTwoFinishedGames() {
        CompletedGamesFixture.storeBoth(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        list = CompletedGamesFixture.showList(host, 2);
    }

    /**
     * Renders the row through the list's adapter with no view to reuse and reads its text,
     * assuming the adapter's row view is a TextView.
     */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsBothGamesNewestFirst() {
        assertTrue(row(0), row(0).startsWith("2. Me - Bob, 1-0\n"));
        assertTrue(row(1), row(1).startsWith("1. Ann - Me, 0-1\n"));
    }

    @Test
    public void tapOpensTheAnalysisScreenOnThatGame() {
        Intent intent = CompletedGamesFixture.tap(host, list, 1);
        assertEquals(AnalysisActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("white name"));
        // The moves extra is expected to hold half as many entries as the fixture's FOOLS_MATE
        // array.
        assertEquals(CompletedGamesFixture.FOOLS_MATE.length / 2,
                intent.getShortArrayExtra("moves").length);
    }

    @Test
    public void anEmptyListSaysSoAndItsOkClosesTheList() {
        // Deleting every row through the provider should make the open dialog show its empty
        // message instead of rows.
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(ChessContentProvider.CONTENT_URI, null, null);
        CompletedGamesFixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null,
                "No message was shown");

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There are no completed games yet.",
                shadowOf(message).getMessage().toString());
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal run before the fragment manager is checked for
        // the dialog's tag.
        ShadowLooper.idleMainLooper();
        assertNull(host.getFragmentManager().findFragmentByTag("sgdf3"));
    }

    @Test
    public void longPressAndConfirmDeletesTheGame() {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The confirm button starts SqlOperationIntentService; Robolectric records the started
        // intent without running it, so the test builds the service and handles that intent
        // itself.
        Intent delete = shadowOf(host).getNextStartedService();
        Robolectric.buildService(SqlOperationIntentService.class, delete).create().get()
                .onHandleIntent(delete);
        // Waits until the list shows one row; Ann's game, the older one, is the one left.
        CompletedGamesFixture.awaitRows(list, 1);
        assertTrue(row(0), row(0).startsWith("1. Ann - Me, 0-1\n"));
    }
}
