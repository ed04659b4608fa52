package com.veltevik.correspondencechess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fragment that displays the current player's name, a TextView for the current notes on the game,
 * and buttons to add, edit and delete notes.
 */
public class NewMessageFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach() and cleared in onDetach(), so the dialogs and listener can
     * only be used while attached.
     */
    private Activity activity;
    // Notifies activity of changes to the message
    private MessageChangeListener listener;

    // Fragment's UI elements
    private LinearLayout messageLayout;
    private TextView playerNameView;
    private TextView messageTextView;
    private ImageButton addButton;
    private ImageButton editButton;
    private ImageButton deleteButton;

    private String currentPlayer;
    private int playerColor;

    // The current notes on the game
    private String message;

    /**
     * Listener type for this fragment to warn the Activity of changes to the message.
     * To be implemented by the Activity.
     */
    public interface MessageChangeListener {
        void onMessageChanged(String message);
    }

    /**
     * Used for displaying either an "Add Note" AlertDialog or an "Edit Note" AlertDialog depending
     * on the title and icon passed.
     */
    private void showEditDialog(int titleResId, int iconResId) {
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_message,
                null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.message_edit_text);
        // The dialog opens with the current note, so Add and Edit share the same dialog and differ
        // only in title and icon.
        editText.setText(message);

        new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setIcon(iconResId)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is applied only when OK is pressed; Cancel leaves the note and
                        // the activity result unchanged.
                        setMessage(editText.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Exactly one mode is shown: when the note is empty, only the Add button appears; otherwise
     * the note text and the Edit and Delete buttons appear.
     */
    private void setButtonsVisible(boolean empty) {
        addButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        messageLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        editButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.nm_dialog_title_delete)
                .setIcon(R.drawable.as_discard)
                .setMessage(R.string.nm_dialog_message_delete)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deleting stores the empty string, which setButtonsVisible treats as
                        // having no note.
                        setMessage("");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the host activity's intent, so onAttach() must already have run and set activity.
        currentPlayer = activity.getIntent().getStringExtra("current player");

        final boolean isWhitePlayer = activity.getIntent().getBooleanExtra("is white", true);
        playerColor = getResources().getColor(isWhitePlayer ? R.color.green1 : R.color.holo_light);

        // On first creation the note comes from the intent; after recreation it comes from the
        // saved state, so an unsent edit survives rotation.
        if (savedInstanceState == null) {
            message = activity.getIntent().getStringExtra("current message");
        } else {
            message = savedInstanceState.getString("current message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate() reads back.
        outState.putString("current message", message);
    }

    // Implements OnClickListener.
    // Called when any of the 3 buttons is pressed.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_add:
                showEditDialog(R.string.nm_dialog_title_add, R.drawable.as_new_email);
                break;
            case R.id.message_edit:
                showEditDialog(R.string.nm_dialog_title_edit, R.drawable.as_edit);
                break;
            case R.id.message_delete:
                showDeleteDialog();
                break;
            default:
                // Only the three note buttons register this listener, so any other id means the
                // layout and this switch no longer match.
                throw new IllegalArgumentException("Unsupported button id: " + v.getId());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Assume that the Activity implements the interface and register it for the callback.
        listener = (MessageChangeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_message, container, false);
        messageLayout = (LinearLayout) view.findViewById(R.id.new_message_linear_layout);

        playerNameView = (TextView) view.findViewById(R.id.player_name_text_view);
        playerNameView.setTextColor(playerColor);
        playerNameView.setText(currentPlayer);

        messageTextView = (TextView) view.findViewById(R.id.new_message_text_view);
        messageTextView.setText(message);
        // Make TextView scrollable.
        messageTextView.setMovementMethod(new ScrollingMovementMethod());

        // Add listeners to the three buttons
        addButton = (ImageButton) view.findViewById(R.id.message_add);
        editButton = (ImageButton) view.findViewById(R.id.message_edit);
        deleteButton = (ImageButton) view.findViewById(R.id.message_delete);
        setButtonsVisible(TextUtils.isEmpty(message));
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        return view;
    }

    // Changes the message displayed by this fragment.
    // This method also notifies the activity of the change to the message.
    private void setMessage(String message) {
        // The field is updated before the views and listener, so the value saved later matches
        // what is shown and reported.
        this.message = message;
        messageTextView.setText(this.message);
        setButtonsVisible("".equals(this.message));
        // Notify activity that the message has changed
        listener.onMessageChanged(message);
    }
}
