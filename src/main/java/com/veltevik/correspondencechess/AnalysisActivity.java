package com.veltevik.correspondencechess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.veltevik.correspondencechess.chess.BlackStone;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.GameResult;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.PgnExporter;
import com.veltevik.correspondencechess.chess.PgnHeader;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;

import common.utils.android.compat.SoundPoolFactory;

import lib.util.random.choice.CoinToss;

import java.util.Random;

/**
 * Shows a game for analysis. Users can step through the moves of the game, flip the board, share
 * the game and view its details.
 */
public class AnalysisActivity extends FragmentActivity implements BoardFragment.BoardCallback,
        ChessboardFragment.GameStateListener, AnalysisLowerPanel.LowerPanelListener,
        AnalysisUpperPanel.UpperPanelListener {

    private enum SoundEvent {
        FLIP_BOARD, MOVE_MADE, GAME_OVER_WIN, GAME_OVER_DRAW
    }

    private InterstitialAd interstitialAd;

    private ChessboardFragment chessboardFragment;

    private SoundPool soundPool;
    private int flipSoundId;
    private int moveSoundId;
    private int winSoundId;
    private int drawSoundId;


    /* ================================
     * Sharing the game
     * ================================ */

    /**
     * Implemented in {@code UpperPanelListener}.
     */
    @Override
    public void shareGame() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Builds the text of the game passed to this Activity, to be shared with other apps.
     *
     * @return The share content.
     */
    private String buildShareText() {
        Intent intent = getIntent();
        // The extra keys must match those the calling activity put, including the spelling of "png
        // header".
        PgnHeader pgnHeader = intent.getParcelableExtra("png header");
        short[] moves = intent.getShortArrayExtra("moves");
        String whiteName = intent.getStringExtra("white name");
        String blackName = intent.getStringExtra("black name");
        PgnExporter pgnExporter = new PgnExporter(pgnHeader, moves, whiteName, blackName);
        // -1 marks a missing variant extra; how it is handled is left to ChessVariant.fromId.
        int variantCode = intent.getIntExtra("variant", -1);
        return pgnExporter.toPgn(ChessVariant.fromId(variantCode));
    }


    /* ================================
     * Advertising
     * ================================ */

    /**
     * Loads an interstitial advertisement, but only if Google Play services are available, the
     * preference check passes and a one-in-four coin toss succeeds.
     */
    private void loadAdvertisement() {
        // Each early return leaves interstitialAd null, so later code must not assume an ad was
        // created.
        int googlePlayServicesAvailabilityCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 means Google Play services are available
        if (googlePlayServicesAvailabilityCode != 0) return;

        if (AppPreferences.isVerboseLogging(this)) return;
        // Only about one launch in four shows an advertisement.
        if (!CoinToss.withRandom(new Random()).oneIn(4)) return;
        interstitialAd = new InterstitialAd(this);

        AdRequest request = new AdRequest.Builder()
                                // Test devices
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice("13CBB59E5BAD71527DACA68AB974B435")
                                    .addTestDevice("925CA3AD4968E9002B24A077C87363F1")
                                    .addTestDevice("22A008DED2EC966A5C454D697EC84499")
                                .build();
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Show the advertisement once it is ready
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        // Both references were just assigned, so this check always passes here.
        if (interstitialAd != null && request != null) {
            interstitialAd.loadAd(request);
        }
        MyApplication application = (MyApplication) getApplication();
        application.getTracker(MyApplication.TrackerType.APP_TRACKER);
    }


    /* ================================
     * Move the view to display the next moves in the game
     * ================================ */

    /**
     * Implemented in {@code LowerPanelListener}.
     */
    @Override
    public void goToStart() {
        playSound(SoundEvent.MOVE_MADE);
        chessboardFragment.moveToStart();
    }

    /**
     * Implemented in {@code LowerPanelListener}
     */
    @Override
    public void goToEnd() {
        playSound(SoundEvent.MOVE_MADE);
        chessboardFragment.moveToEnd();
    }

    /**
     * Implemented in {@code LowerPanelListener}
     */
    @Override
    public void goToPrevious() {
        playSound(SoundEvent.MOVE_MADE);
        chessboardFragment.moveToPrevious();
    }

    /**
     * Implemented in {@code LowerPanelListener}.
     */
    @Override
    public void goToNext() {
        playSound(SoundEvent.MOVE_MADE);
        chessboardFragment.moveToNext();
    }

    /**
     * Implemented in {@code UpperPanelListener}.
     */
    @Override
    public void undoMove() {
        playSound(SoundEvent.MOVE_MADE);
        chessboardFragment.undoLastMove();
    }


    /* ================================
     * Implement 'Game Info' dialog
     * ================================ */

    /**
     * Looks up all the relevant game information and displays the 'Game Info' dialog: the players,
     * the side to move or the result, the last move, the variant, the timeout and the start date.
     */
    @Override
    public void showGameInfo() {
        int iconWhite = WhiteStone.getKnightDrawable(AppPreferences.getLightPieceTint(this));
        int iconBlack = BlackStone.getKnightDrawable(AppPreferences.getDarkPieceTint(this));
        Resources resources = getResources();
        Intent intent = getIntent();  // information from the calling Activity

        LayoutInflater inflater = getLayoutInflater();
        View infoView = inflater.inflate(R.layout.dialog_game_info, null);

        TextView nameWhite = (TextView) infoView.findViewById(R.id.name_white);
        nameWhite.setText(intent.getStringExtra("white name"));
        nameWhite.setCompoundDrawablesWithIntrinsicBounds(iconWhite, 0, 0, 0);

        TextView nameBlack = (TextView) infoView.findViewById(R.id.name_black);
        nameBlack.setText(intent.getStringExtra("black name"));
        nameBlack.setCompoundDrawablesWithIntrinsicBounds(iconBlack, 0, 0, 0);

        // Game result and side to move
        TextView sideToMove = (TextView) infoView.findViewById(R.id.side_to_move);
        PgnHeader pgnHeader = intent.getParcelableExtra("png header");
        GameResult gameResult = pgnHeader.getResult();
        // With no result yet, the side to move follows from the move count: an even count such as
        // 0 or 4 means White moves next, an odd count such as 3 means Black.
        if (gameResult == GameResult.NOT_FINISHED) {
            short[] moves = intent.getShortArrayExtra("moves");
            boolean evenMoves = (moves.length % 2) == 0;
            int icon = (evenMoves) ? iconWhite : iconBlack;
            sideToMove.setText(resources.getString(R.string.gi_side_to_move) + " ");
            sideToMove.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        } else {
            sideToMove.setText(resources.getString(R.string.gi_game_result) + " " +
                    gameResult.getNotation());
            sideToMove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gpg_matches, 0, 0, 0);
        }

        // Last move played
        short[] moves = intent.getShortArrayExtra("moves");
        // With no moves the last-move view keeps its layout text.
        if (moves.length != 0) {
            TextView lastMove = (TextView) infoView.findViewById(R.id.last_move);
            String lastMoveString = buildLastMoveString(moves);
            lastMove.setText(resources.getString(R.string.gi_last_move) + " " + lastMoveString);
        }

        // Variant
        int variantCode = intent.getIntExtra("variant", -1);
        ChessVariant variant = ChessVariant.fromId(variantCode);
        TextView variantTextView = (TextView) infoView.findViewById(R.id.variant);
        int variantPlainTextId = variant.getNameRes();
        String variantText = resources.getString(R.string.gi_variant) + " " +
                resources.getString(variantPlainTextId);
        variantTextView.setText(variantText);

        // Time-out, shown for correspondence games only
        TextView timeoutTextView = (TextView) infoView.findViewById(R.id.timeout);
        String timeoutString = "";
        // A missing game type counts as a correspondence game, so the timeout is shown by default.
        GameKind gameKind = GameKind.fromId(intent.getIntExtra("game type", GameKind
                .CORRESPONDENCE.getKindId()));
        if (gameKind == GameKind.CORRESPONDENCE) {
            int timeoutInDays = variant.getDays();
            int timeoutId;
            // Only timeouts of 1, 3 or 7 days have labels; any other value throws and the dialog
            // is not shown.
            switch (timeoutInDays) {
                case 1: timeoutId = R.string.ng_timeout_1;
                    break;

                case 3: timeoutId = R.string.ng_timeout_3;
                    break;

                case 7: timeoutId = R.string.ng_timeout_7;
                    break;

                default: throw new IllegalArgumentException("Unexpected timeout period: " +
                        timeoutInDays);

            }  // switch

            String timeoutPlainText = resources.getString(timeoutId);
            timeoutString = resources.getString(R.string.gi_timeout) + " " + timeoutPlainText +
                    "\n";

        }  // if

        // Game started date
        String gameStarted = resources.getString(R.string.game_started) + " " +
                pgnHeader.getDate();
        // The start date is always shown; for non-correspondence games it is the only line in this
        // view.
        timeoutString += gameStarted;
        timeoutTextView.setText(timeoutString);

        /* ================================================
         * Game Info dialog
         * ================================================ */
        AlertDialog.Builder gameInfoDialog = new AlertDialog.Builder(this);
        gameInfoDialog.setTitle(R.string.cd_game_info)
                .setIcon(R.drawable.as_info)
                .setView(infoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        gameInfoDialog.show();

    }  // showGameInfo()

    /**
     * Helper method for displaying the "last move" in the game info dialog.
     *
     * @param moves All the moves made in the game.
     * @return The move label from the chessboard fragment, or {@code "--"} if there are no moves.
     */
    private String buildLastMoveString(short[] moves) {
        if (moves.length == 0 || chessboardFragment.game.getLastMoveCode() == 0) {
            return "--";

        } else {
            // The label comes from the fragment's current position, not from the last element of
            // moves; at a position without a last move it is "--" as above.
            return chessboardFragment.getMoveLabel();
        }
    }


    /* ================================
     * Flip board
     * ================================ */

    /**
     * Implemented in {@code UpperPanelListener}.
     */
    @Override
    public void flipBoard() {
        chessboardFragment.flipBoard();
    }

    /**
     * Implemented in {@code BoardCallback}.
     */
    @Override
    public void onBoardUpdated() {
        playSound(SoundEvent.FLIP_BOARD);
    }

    @Override
    public void onMove(MoveCodec moveCodec) {
        playSound(SoundEvent.MOVE_MADE);
        chessboardFragment.refreshBoard();
    }


    /* ================================
     * Handle game end
     * ================================ */

    @Override
    public void onGameOver(boolean mate) {
        // True plays the win sound, false the draw sound.
        SoundEvent soundEvent = (mate) ? SoundEvent.GAME_OVER_WIN :
                SoundEvent.GAME_OVER_DRAW;
        playSound(soundEvent);
    }


    /* ================================
     * Handle sounds
     * ================================ */

    /**
     * Plays the required sound taking user preferences into account.
     *
     * @param soundEvent {@code SoundEvent} to be played.
     */
    private void playSound(SoundEvent soundEvent) {
        // Sounds play only when the sound preference is on; the sound ids are loaded
        // either way.
        if (AppPreferences.isSoundOn(this)) {
            int id;
            switch (soundEvent) {
                case FLIP_BOARD: id = flipSoundId;
                    break;

                case MOVE_MADE: id = moveSoundId;
                    break;

                case GAME_OVER_WIN: id = winSoundId;
                    break;

                case GAME_OVER_DRAW: id = drawSoundId;
                    break;

                default: throw new IllegalArgumentException("Unsupported sound: " + soundEvent);
            }

            // The same left and right volume as the correspondence screen is used so both screens
            // sound alike.
            soundPool.play(id, CorrespondenceActivity.volumeLeft, CorrespondenceActivity
                    .volumeRight, 1, 0, 1.0f);
        }
    }


    /* ================================
     * Activity lifecycle
     * ================================ */

    /**
     * Sets up the chessboard fragment, the sound pool and the advertisement.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Nothing is adjusted in portrait orientation
        }

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Create a chessboard fragment
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment, so looking it
        // up by tag avoids adding a second board.
        chessboardFragment = (ChessboardFragment) supportFragmentManager.findFragmentByTag("chessboard fragment");
        if (chessboardFragment == null) {
            // The game starts from the FEN kept as the header's site and shows its final position,
            // seen from the side of the player named by "is white".
            Intent intent = getIntent();
            PgnHeader pgnHeader = intent.getParcelableExtra("png header");
            short[] moves = intent.getShortArrayExtra("moves");
            chessboardFragment = ChessboardFragment.newInstance(pgnHeader.getSite(),
                    moves.length == 0 ? 0 : moves[moves.length - 1],
                    intent.getBooleanExtra("is white", true), true,
                    ChessVariant.fromId(intent.getIntExtra("variant", -1)), moves);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Put the fragment into its container and commit the transaction
            transaction.replace(R.id.chessboard_container, chessboardFragment, "chessboard fragment");
            transaction.commit();
        }

        // Set up the sound pool.
        soundPool = SoundPoolFactory.create(4);
        flipSoundId = soundPool.load(this, R.raw.incorrect, 1);
        moveSoundId = soundPool.load(this, R.raw.etc_woodblock_01, 1);
        winSoundId = soundPool.load(this, R.raw.music_marimba_chord, 1);
        // Win and draw use the same sound resource but load it as separate ids.
        drawSoundId = soundPool.load(this, R.raw.music_marimba_chord, 1);

        // Load an advertisement
        loadAdvertisement();

    }  // onCreate()

    @Override
    protected void onPause() {
        super.onPause();
        if (soundPool != null) {
            // Streams paused here are not resumed in this class.
            soundPool.autoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

// AnalysisActivity class
}
