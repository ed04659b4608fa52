package com.veltevik.correspondencechess.ai;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veltevik.correspondencechess.R;
import com.veltevik.correspondencechess.ai.search.AiMove;
import com.veltevik.correspondencechess.ai.search.SearchContext;
import com.veltevik.correspondencechess.ai.search.TranspositionTable;
import com.veltevik.correspondencechess.chess.v.OpeningBook;
import com.veltevik.correspondencechess.chess.v.OpeningLine;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * This Fragment will be used to execute AiTask on a background thread.<br/>
 * The transposition table and the opening book are only instantiated once, when this fragment is
 * created.
 */
public class AiTaskFragment extends Fragment {

    private AiTask aiTask;
    private AiResultListener resultListener;
    private TranspositionTable transpositionTable;
    private OpeningBook openingBook;
    private boolean taskRunning;

    /**
     * Tells whether an instance of AiTask is currently executing.
     *
     * @return True if the task is executing.
     */
    private boolean isTaskRunning() {
        return aiTask != null && aiTask.isRunning();
    }

    /**
     * Reads the opening lines from the raw resource on a separate thread.
     */
    private void loadOpeningBookAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops if the fragment is no longer added when the thread starts.
                if (!isAdded())
                    return;
                // Lines are appended from this background thread into the book's own list, which
                // may already be in use.
                List<OpeningLine> lines = openingBook.getLines();
                InputStream is = getResources().openRawResource(R.raw.numeric_form);
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // Line ids start at 1, one per line of the resource, in file order.
                    int i = 1;
                    while ((line = reader.readLine()) != null) {
                        OpeningLine ol = new OpeningLine();
                        ol.id = i++;
                        ol.numericText = line;
                        lines.add(ol);
                    }
                } catch (FileNotFoundException e) {
                    throw new RuntimeException("FileNotFoundException");
                } catch (IOException e) {
                    throw new RuntimeException("IOException 1");
                } finally {
                    try {
                        // If opening the reader failed, reader is still null here and close throws
                        // NullPointerException.
                        reader.close();
                    } catch (IOException e) {
                        throw new RuntimeException("IOException 2");
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the search so no result is delivered to a detached activity.
        cancelTask();
        resultListener = null;
    }

    /**
     * Stops the currently running AiTask; its result is never delivered, and the next request
     * starts a new search at once.
     */
    public void cancelTask() {
        if (null != aiTask)
            aiTask.cancel(true);
        aiTask = null;
    }

    /**
     * Returns the opening book that is already filled with lines.
     *
     * @return The opening book to use.
     */
    public OpeningBook getOpeningBook() {
        // Created lazily so callers get a book even before onCreate has run.
        if (null == openingBook) {
            openingBook = new OpeningBook();
            openingBook.addStartLine();
            loadOpeningBookAsync();
        }
        return openingBook;
    }

    /**
     * Returns the transposition table, allocating it on first use.
     *
     * @return The allocated transposition table.
     */
    public TranspositionTable getTranspositionTable() {
        if (null == transpositionTable) {
            transpositionTable = new TranspositionTable();
            transpositionTable.allocate();
        }
        return transpositionTable;
    }

    /**
     * Creates the transposition table and the opening book if they do not exist yet.
     *
     * @param savedInstanceState previously saved instance state, or null if there was
     *                           no such state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the transposition table, opening book and running task
        // alive across configuration changes.
        setRetainInstance(true);
        if (null == transpositionTable) {
            transpositionTable = new TranspositionTable();
            transpositionTable.allocate();
        }
        if (null == openingBook) {
            openingBook = new OpeningBook();
            openingBook.addStartLine();
            loadOpeningBookAsync();
        }
    }

    /**
     * Keeps a callback to the current activity.
     *
     * @param activity Current activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement AiResultListener, or this cast throws ClassCastException.
        resultListener = (AiResultListener) activity;
    }

    /**
     * Runs an AI on the background thread.
     *
     * @param context Context for which the best move is sought.
     */
    public void startAiTask(SearchContext context) {
        // While a search is running, another request is ignored rather than queued.
        if (!isTaskRunning()) {
            aiTask = new AiTask();
            context.setTranspositionTable(getTranspositionTable());
            context.setOpeningBook(getOpeningBook());
            aiTask.execute(context);
        }
    }

    /**
     * {@link AiTask} extends AsyncTask, argument list:<br/>
     * - SearchContext<br/>
     * - Void<br/>
     * - AiMove
     */
    private class AiTask extends AsyncTask<SearchContext, Void, AiMove> {

        /**
         * Called when the task is performed with cancel().
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            taskRunning = false;
        }

        /**
         * Runs before {@link #doInBackground(SearchContext... contexts)}, on the UI thread.
         */
        @Override
        protected void onPreExecute() {
            // The flag is set and cleared only in AsyncTask callbacks on the UI thread.
            taskRunning = true;
            super.onPreExecute();
        }

        @Override
        protected AiMove doInBackground(SearchContext... context) {
            return context[0].chooseMove();
        }

        /**
         * Runs on the UI thread after {@link #doInBackground(SearchContext... contexts)}.
         *
         * @param result Expected result of the class AiMove.
         */
        @Override
        protected void onPostExecute(AiMove result) {
            super.onPostExecute(result);
            // The result is dropped if the fragment has been detached in the meantime.
            if (null != resultListener)
                resultListener.onAiResult(result);
            taskRunning = false;
        }

        /**
         * Tells whether this task is currently running.
         *
         * @return True if executing.
         */
        private boolean isRunning() {
            return taskRunning;
        }
    }

    /**
     * Passes the final result to the listener.
     */
    public interface AiResultListener {
        void onAiResult(AiMove result);
    }
}
