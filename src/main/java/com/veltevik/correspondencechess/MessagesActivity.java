/*
 * Shows a game's moves with their attached messages, read from the launching Intent, and
 * optionally a note editor. onCreate pulls the player names and a parcelled list of
 * PgnMoveAndMessage entries from the extras. It hides the embedded NewMessageFragment when the
 * "can move" extra is false or absent, and binds the list to MessageAdapter. Each time the
 * fragment reports an edited note, onMessageChanged replaces the activity result, so the caller
 * gets the latest note under "current message" when this screen finishes.
 */
package com.veltevik.correspondencechess;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import board.SquareIndex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.veltevik.correspondencechess.chess.PgnMoveAndMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Must implement MessageChangeListener because NewMessageFragment casts its host activity to that
 * interface in onAttach.
 */
public class MessagesActivity extends ListActivity implements NewMessageFragment.MessageChangeListener {
    /**
     * Read once in onCreate and used by the adapter to prefix each row with the side that moved; a
     * missing extra leaves it null, and string concatenation then shows "null".
     */
    private String whiteName;
    private String blackName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        final TextView title = (TextView) findViewById(android.R.id.title);
        if (title != null) {
            title.setPadding(29, 0, 0, 0);
            title.setCompoundDrawablePadding(29);
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.as_email, 0, 0, 0);
        }

        final Intent intent = getIntent();
        // Defaults to false, so a caller that omits the extra gets a read-only screen with the
        // note editor hidden.
        final boolean canWrite = intent.getBooleanExtra("can move", false);

        if (!canWrite) {
            // Hide NewMessageFragment
            getFragmentManager().findFragmentById(R.id.new_message_fragment).getView().setVisibility(View.GONE);
        }

        whiteName = intent.getStringExtra("white name");
        blackName = intent.getStringExtra("black name");
        // The adapter keeps this list and indexes it by position, so rows appear in the order the
        // caller put the entries.
        final ArrayList<PgnMoveAndMessage> data = intent.getParcelableArrayListExtra("data");

        getListView().setAdapter(new MessageAdapter(this, R.layout.row_message, data));

        // Get tracker
        ((MyApplication) getApplication()).getTracker(MyApplication.TrackerType.APP_TRACKER);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Report the start of this activity to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Report the end of this activity to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onMessageChanged(String message) {
        // Each edit overwrites the previous result, so only the last note reaches the caller;
        // deleting a note reports an empty string.
        setResult(RESULT_OK, new Intent().putExtra("current message", message));
    }

    /**
     * Caches a row's two TextViews so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private static class MessageViewHolder {
        TextView moveText;
        TextView messageText;
    }

    /**
     * ArrayAdapter for the ListView that displays the list of messages.
     */
    private class MessageAdapter extends ArrayAdapter<PgnMoveAndMessage> {
        private final List<PgnMoveAndMessage> messages;
        private Activity activity;
        private int layoutResId;

        public MessageAdapter(Context context, int layoutResId, List<PgnMoveAndMessage> messages) {
            super(context, layoutResId, messages);
            this.activity = (Activity) context;
            this.layoutResId = layoutResId;
            this.messages = messages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a fresh row is inflated and given a holder, so every view reaching the tag
            // lookup below carries one.
            View view = convertView;
            if (view == null) {
                final LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
                final MessageViewHolder viewHolder = new MessageViewHolder();
                viewHolder.moveText = (TextView) view.findViewById(R.id.move_text_view);
                viewHolder.messageText = (TextView) view.findViewById(R.id.message_text_view);
                view.setTag(viewHolder);
            }

            final MessageViewHolder holder = (MessageViewHolder) view.getTag();

            final PgnMoveAndMessage entry = messages.get(position);
            // The sign and parity of the ply choose the side and the notation of the row.
            final int ply = entry.getPly();

            String name;
            int textColor;
            // Math.abs is needed because Java's % keeps the sign: -3 % 2 is -1, which would fail
            // this test and send a negative odd ply to the black branch.
            if (Math.abs(ply) % 2 == 1) {
                name = whiteName + ", ";
                // Ply -1 gets no move number, so the row reads the white name, a comma and the
                // move alone.
                if (ply != -1) {
                    name += SquareIndex.toMoveNumber(ply) + ". ";
                }
                name += entry.getMove();
                textColor = getResources().getColor(R.color.green1);
            } else {
                name = blackName + ", ";
                // Ply 0 is the black counterpart with no number; any other even ply, e.g. 4, shows
                // toMoveNumber(4) minus one followed by "... " before the move.
                if (ply != 0) {
                    name += (SquareIndex.toMoveNumber(ply) - 1) + "... ";
                }
                name += entry.getMove();
                textColor = getResources().getColor(R.color.holo_light);
            }

            holder.moveText.setTextColor(textColor);
            holder.moveText.setText(name);
            holder.messageText.setText(entry.getMessage());

            return view;
        }
    }
}
