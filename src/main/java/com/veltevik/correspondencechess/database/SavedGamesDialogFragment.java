/*
 * Shows completed games in a dialog list, newest first, loaded through a CursorLoader from
 * ChessContentProvider. onCreateView inflates the layout, reads the player name and wires the list
 * listeners. onActivityCreated then builds the adapter and starts the loader, and onLoadFinished
 * swaps each result into the adapter. A tap decodes the row's stored state by game kind and opens
 * AnalysisActivity. A long press confirms and then deletes the row through
 * SqlOperationIntentService. The activity reference set in onAttach is used throughout and cleared
 * in onDetach.
 */
package com.veltevik.correspondencechess.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.veltevik.correspondencechess.AnalysisActivity;
import com.veltevik.correspondencechess.ChessTurn;
import com.veltevik.correspondencechess.GameKind;
import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.TrainingGameState;
import com.veltevik.correspondencechess.chess.BlackStone;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.StoneTint;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;

import lib.util.format.time.DateLabels;

/*
 * The class that controls the Completed Games
 * dialog.
 */
public class SavedGamesDialogFragment extends DialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * SimpleCursorAdapter pairs each view id with the column at the same index. Only light_pieces
	 * is bound to the single header view, and the binder reads the other columns from the cursor
	 * itself.
	 */
	protected static final String[] COLUMNS = {GamesTable.COL_LIGHT_PIECES,
		GamesTable.COL_OPPONENT_NAME, GamesTable.COL_GAME_RESULT,
		GamesTable.COL_GAME_END_DATE};
	protected static final int[] rowViewIds = new int[] {R.id.saved_game_header};

    private Activity activity;
    private SimpleCursorAdapter adapter;
    private ListView listView;
    private String playerName;

    /*
     * Called once the host activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is reused while this fragment instance lives. A new one starts with no
        // cursor until the loader delivers one.
        if (adapter == null) {
            adapter = new SimpleCursorAdapter(activity, R.layout.row_saved_game, null, COLUMNS,
                    rowViewIds, 0);
        }

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // The binder handles only the light_pieces column and composes the whole row text
                // there. Returning false for any other column leaves it to the adapter's default
                // binding.
                if (columnIndex == cursor.getColumnIndexOrThrow(GamesTable.COL_LIGHT_PIECES)) {
                    TextView itemView = (TextView) view;

                    StringBuilder text = new StringBuilder();
                    // Rows are numbered in reverse. With newest-first order and 5 games, position
                    // 0 shows "5." and position 4 shows "1.".
                    text.append((cursor.getCount() - cursor.getPosition()) + ". ");

                    boolean lightPieces;
                    int pieceColorCode = cursor.getInt(columnIndex);
                    // The column stores the boolean as 1 or 0, and any other value throws.
                    if (pieceColorCode == 1) {
                        lightPieces = true;
                    } else if (pieceColorCode == 0) {
                        lightPieces = false;
                    } else {
                        throw new IllegalStateException("Unsupported pieceColor code: " + pieceColorCode);
                    }

                    String otherPlayerName = cursor.getString(cursor.getColumnIndexOrThrow(GamesTable.COL_OPPONENT_NAME));
                    // Names are listed white first: "Player - Opponent" when the player had light
                    // pieces, otherwise "Opponent - Player".
                    text.append((lightPieces ? (playerName + " - " + otherPlayerName) :
                            (otherPlayerName + " - " + playerName)) + ", ");

                    GameResult result = GameResult.fromCode(cursor.getInt(cursor.getColumnIndexOrThrow(GamesTable.COL_GAME_RESULT)));
                    text.append(result.getNotation() + "\n");
                    long gameEndDate = cursor.getLong(cursor.getColumnIndexOrThrow(GamesTable.COL_GAME_END_DATE));
                    text.append(DateLabels.format(activity, gameEndDate));
                    itemView.setText(text.toString());

                    // Clears the drawable left from a previous binding of this row view before
                    // setting the knight for the player's colour.
                    itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    StoneTint tint = lightPieces ? AppPreferences.getLightPieceTint(
                            activity) : AppPreferences.getDarkPieceTint(activity);
                    itemView.setCompoundDrawablesWithIntrinsicBounds(lightPieces ?
                            WhiteStone.getKnightDrawable(tint) :
                            BlackStone.getKnightDrawable(tint), 0, 0, 0);

                    applyResultColor(result, lightPieces, itemView);

                    return true;
                } else {
                    return false;
                }
            }

            private void applyResultColor(GameResult result, boolean youPlayWithWhite, TextView textView) {
                int textColorId;

                // The text is green1 when the player's side won, holo_light when the other side
                // won, and white for any other result.
                if ((result == GameResult.WHITE_WIN && youPlayWithWhite) || (result ==
                        GameResult.BLACK_WIN && ! youPlayWithWhite)) {
                    textColorId = R.color.green1;
                } else if ((result == GameResult.WHITE_WIN && ! youPlayWithWhite) || (result ==
                        GameResult.BLACK_WIN && youPlayWithWhite)) {
                    textColorId = R.color.holo_light;
                } else {
                    textColorId = android.R.color.white;
                }

                textView.setTextColor(getResources().getColor(textColorId));
            }

        });

        listView.setAdapter(adapter);

        // Loader id 0 is the same one that onResume restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    /*
     * Upon being attached to its parent activity,
     * the component initializes some of its internal
     * variables.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column, including game_type and game_state, which the
        // click handler reads. Rows are sorted newest end date first.
        return new CursorLoader(activity, ChessContentProvider.CONTENT_URI, null, null, null, GamesTable.COL_GAME_END_DATE + " DESC");
    }

    /*
     * Loads the layout of the component and
     * initializes some of its internal components.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_games, container);
        configureDialog(view);

        // The key must match the one written by newInstance. Otherwise playerName is null and
        // appears as "null" in the row text and intent extras.
        playerName = getArguments().getString("player name");

        listView = (ListView) view.findViewById(android.R.id.list);
        // This must run after listView is assigned.
        setupItemListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter so the list view stops referring to it once the view is destroyed.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data is no longer valid.
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows inserted or deleted by the service while the dialog was
        // away appear.
        getLoaderManager().restartLoader(0, null, this);
    }

    /*
     * Creates a new component that receives the
     * player name as an argument.
     */
    public static SavedGamesDialogFragment newInstance(String playerName) {
        SavedGamesDialogFragment component = new SavedGamesDialogFragment();

        // Supply params as arguments
        Bundle args = new Bundle();
        args.putString("player name", playerName);
        component.setArguments(args);

        return component;
    }

    /*
     * Makes settings for the component, including the
     * ones regarding the title of the dialog.
     * 
     * @param rootView
     * the parent view containing the title
     */
    private void configureDialog(View rootView) {
        // requestFeature must come before the dialog's content view is set, so it runs here in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) rootView.findViewById(R.id.saved_games_dialog_title))
                .setText(R.string.g_completed_games);
    }

    /*
     * Sets up the click and long click listeners
     * of the list of completed games.
     */
    private void setupItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Both branches fill the same extras, so AnalysisActivity gets one shape: side, "png
            // header", moves, white and black names, and variant code. Training state supplies its
            // own side and names, while correspondence takes the side and opponent from the row.
            private void populateIntent(GameKind gameKind, String jsonGameState, Intent newIntent, Cursor cursor) {
                switch (gameKind) {
                    case TRAINING:
                        TrainingGameState trainingGameState = TrainingGameState.fromJson(jsonGameState);
                        newIntent.putExtra("is white", trainingGameState.isHumanPlayingWhite());
                        newIntent.putExtra("png header", trainingGameState.getPgnHeader());
                        newIntent.putExtra("moves", trainingGameState.getShortMovesArray());
                        newIntent.putExtra("white name", trainingGameState.getPlayerName(activity, true));
                        newIntent.putExtra("black name", trainingGameState.getPlayerName(activity, false));
                        newIntent.putExtra("variant", trainingGameState.getChessVariant().getCode());

                        break;
                    case CORRESPONDENCE:
                        boolean lightPieces;
                        int pieceColor = cursor.getInt(cursor.getColumnIndexOrThrow(GamesTable.COL_LIGHT_PIECES));
                        if (pieceColor == 1) {
                            lightPieces = true;
                        } else if (pieceColor == 0) {
                            lightPieces = false;
                        } else {
                            throw new IllegalStateException("Unsupported pieceColor code: " + pieceColor);
                        }

                        String opponentName = cursor.getString(cursor.getColumnIndexOrThrow(GamesTable.COL_OPPONENT_NAME));
                        ChessTurn chessTurn = ChessTurn.fromJson(jsonGameState);
                        newIntent.putExtra("is white", lightPieces);
                        newIntent.putExtra("png header", chessTurn.getPgnHeader());
                        newIntent.putExtra("moves", chessTurn.getMovesAsShorts());
                        newIntent.putExtra("white name", lightPieces ? playerName : opponentName);
                        newIntent.putExtra("black name", lightPieces ? opponentName : playerName);
                        newIntent.putExtra("variant", chessTurn.getChessVariant().getCode());

                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long rowId) {
                Cursor cursor = adapter.getCursor();
                // The adapter's single cursor is moved to the clicked position before reading, and
                // a failed move throws.
                if (! cursor.moveToPosition(position)) {
                    throw new IllegalStateException();
                }

                GameKind gameType = GameKind.fromId(cursor.getInt(cursor.getColumnIndexOrThrow(GamesTable.COL_GAME_TYPE)));
                String jsonGameState = cursor.getString(cursor.getColumnIndexOrThrow(GamesTable.COL_GAME_STATE));

                Intent intent = new Intent(activity, AnalysisActivity.class);
                populateIntent(gameType, jsonGameState, intent, cursor);
                // The game kind is added alongside the state-specific extras so AnalysisActivity
                // knows which kind it received.
                intent.putExtra("game type", gameType.getKindId());

                startActivity(intent);
                activity.overridePendingTransition(R.anim.move_right_in_activity,
                        R.anim.move_left_out_activity);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                    int position, long rowId) {
                Cursor cursor = adapter.getCursor();
                if (! cursor.moveToPosition(position)) {
                    throw new RuntimeException();
                }
                // The end date identifies the row for deletion, because CompletedGamesStore.delete
                // matches on it rather than on the row id.
                long gameEndDate = cursor.getLong(cursor.getColumnIndexOrThrow(GamesTable.COL_GAME_END_DATE));

                confirmDelete(gameEndDate);

                return true;
            }
        });
    }

    protected void confirmDelete(final long gameEndDate) {
        new AlertDialog.Builder(activity).setTitle(R.string.ask_delete_game_title)
                .setIcon(R.drawable.as_help)
                .setMessage(R.string.ask_delete_game_message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGame(gameEndDate);
                        dialog.dismiss();
                    }

                    private void deleteGame(final long gameEndDate) {
                        // The delete runs on the service's worker thread. The list then refreshes
                        // through the provider's change notification on the registered cursor.
                        Intent intent = new Intent(activity, SqlOperationIntentService.class);
                        intent.setAction("com.veltevik.correspondencechess.delete_completed_game_records");
                        intent.putExtra(GamesTable.COL_GAME_END_DATE, gameEndDate);
                        activity.startService(intent);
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
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);

        // An empty table shows a non-cancelable message, and setSelection is skipped.
        if (cursor.getCount() == 0) {
            showMessage(R.string.gf_no_your_turn_title, R.drawable.as_info,
                    R.string.no_saved_games);
            return;
        }

        if (listView != null) {
            // Scrolls to the top, where the newest game is.
            listView.setSelection(0);
        }
    }

    private void showMessage(int titleId, int iconId, int messageId) {
        String title = getResources().getString(titleId);
        String message = getResources().getString(messageId);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(title).setIcon(iconId).setMessage(message);

        alertDialogBuilder.setCancelable(false).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                            // OK closes both the message and this dialog, so an empty list is
                            // never left open.
                            SavedGamesDialogFragment.this.dismiss();
                        }
                    }
                });

        alertDialogBuilder.create().show();
    }

}
