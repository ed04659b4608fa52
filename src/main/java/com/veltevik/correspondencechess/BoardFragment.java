package com.veltevik.correspondencechess;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import board.SquareIndex;

import com.veltevik.correspondencechess.chess.BoardTheme;
import com.veltevik.correspondencechess.chess.ChessPosition;
import com.veltevik.correspondencechess.chess.MemorableSquare;
import com.veltevik.correspondencechess.chess.MoveCodec;
import com.veltevik.correspondencechess.chess.Square;
import com.veltevik.correspondencechess.chess.castling.CastlingHelper;
import com.veltevik.correspondencechess.chess.castling.CastlingMove;
import com.veltevik.correspondencechess.chess.castling.CastlingPosition;

import common.core.android.util.ApiCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A base fragment for displaying and manipulating a chessboard.
 */
public abstract class BoardFragment extends Fragment implements SquareFragment.OnSquareClickListener {

    /**
     * The fragment manager holding the square fragments.
     */
    protected FragmentManager fragmentManager;

    /**
     * The activity that hosts this fragment.
     */
    protected FragmentActivity activity;

    /**
     * The callback methods implemented by the activity that hosts this fragment.
     */
    protected BoardCallback callback;

    /**
     * The size of the chessboard in pixels.
     */
    protected int boardSize;

    /**
     * Whether or not the board is rotated by 180 degrees.
     */
    protected boolean flipped;

    /**
     * The position displayed on the chessboard.
     */
    protected ChessPosition game;

    /**
     * The squares that are highlighted as having been left by a moving piece, if any.
     */
    protected ArrayList<Square> homeSquares;

    /**
     * The squares that are highlighted as available destination for a moving piece, if any.
     */
    protected ArrayList<Square> availableSquares;

    /**
     * The squares highlighted as the source and destination of the last move.
     */
    protected ArrayList<Square> lastSquares;

    /**
     * The squares whose background or piece changes with the last move.
     */
    protected ArrayList<MemorableSquare> memorableSquares;

    /**
     * Creates and identifies a {@code BoardCallback} object from a given context.
     *
     * @param activity The context from which to identify the callback object
     */
    protected abstract BoardCallback createCallback(FragmentActivity activity);

    /**
     * Extracts the move just played.
     *
     * @return The move that got played
     */
    protected abstract short getLastMoveCode();

    /**
     * Verifies whether an origin square is eligible for move selection.
     */
    protected abstract boolean canSelect(Square src);

    /**
     * Checks whether the player's own pieces are shown as movable.
     */
    protected abstract boolean areHintsEnabled();

    /**
     * Checks whether the game is Chess960, where the king castles by moving onto its rook.
     */
    protected abstract boolean isChess960();

    /**
     * Replaces the fragment of a single square, drawing it at the given size.
     *
     * @param squareLength the square width in pixels
     * @param square       the square to be redrawn
     */
    @Override
    public void drawSquare(int squareLength, int backgroundCode, int stoneCode, Square square) {
        // The view id and the tag follow the mirrored square, while colour, piece and the
        // fragment's own square follow the board square, so findSquareView must mirror the same
        // way to find this fragment again.
        Square viewSquare = mirrorIfFlipped(square);         // Mirror the symbolic location of the square if flipped

        int backColor = squareBackground(square);            // Determine the background colour of the square
        int pieceCode = getPieceCode(square);                // Fetch the piece being drawn on the square
        boolean pieceCanBeMoved = areHintsEnabled() && game.isOwnPiece(square);

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final String tag = squareTag(viewSquare);
        transaction.replace(viewSquare.getViewId(), SquareFragment.newInstance(squareLength, backColor, pieceCode, pieceCanBeMoved, square), tag);
        transaction.commit();
        // Runs the replacement at once, so a findSquareView for this square right after this call
        // returns the new fragment, not the replaced one.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Places a fragment for each of the 64 squares on the board.
     *
     * @param pieceCanBeMoved whether the player's own pieces are shown as movable
     */
    protected void drawBoard(boolean pieceCanBeMoved) {
        // All 64 squares go into one transaction that is committed but not executed here, so
        // findSquareView may still return the earlier fragments until the fragment manager runs
        // it.
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Integer division: a 700 pixel board gives 87 pixel squares, leaving 4 pixels unused.
        final int squareSize = boardSize / 8;
        for (Square src : Square.values()) {
            Square viewSquare = mirrorIfFlipped(src);
            transaction.replace(viewSquare.getViewId(), SquareFragment.newInstance(squareSize, squareBackground(src), getPieceCode(src), pieceCanBeMoved && game.isOwnPiece(src), src), squareTag(viewSquare));
        }
        transaction.commit();
    }

    /**
     * Changes the orientation of the chessboard.
     */
    public void flipBoard() {
        // The flag must change before drawBoard, because mirrorIfFlipped decides which view each
        // square is placed in; the highlight lists are kept and drawn on the new side.
        flipped = !flipped;                                    // Flip the graphics on the board
        callback.onBoardUpdated();                             // Let the activity know that the board changed
        drawBoard(areHintsEnabled());
    }

    /**
     * Computes the board size and restores the highlighted squares, if saved.
     *
     * @param savedInstanceState the saved state, or null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // computeBoardSize reads the host activity, which onAttach sets before onCreate runs.
        super.onCreate(savedInstanceState);

        // Determine the size of the board
        boardSize = computeBoardSize();

        // Fragment manager holding the square fragments
        fragmentManager = getFragmentManager();

        // Start with empty highlights, or restore them from the saved state
        if (savedInstanceState == null) {
            homeSquares = new ArrayList<>();
            availableSquares = new ArrayList<>();
            lastSquares = new ArrayList<>();

            memorableSquares = new ArrayList<>();

            flipped = false;
        } else {
            // These keys must match the ones written in onSaveInstanceState; all five values are
            // always saved together.
            homeSquares = savedInstanceState.getParcelableArrayList("home squares");
            availableSquares = savedInstanceState.getParcelableArrayList("available squares");
            lastSquares = savedInstanceState.getParcelableArrayList("last squares");

            memorableSquares = savedInstanceState.getParcelableArrayList("memorable squares");

            flipped = savedInstanceState.getBoolean("is flipped");
        }
    }

    /**
     * Attaches the fragment to its host activity and obtains the callback from it.
     *
     * @param context the activity to which the current fragment attaches to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        callback = createCallback(activity);
    }

    /**
     * Drops the references to the host activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // From here on the background and dialog methods, which read activity, and the click
        // handling, which reads callback, must not run.
        activity = null;
        callback = null;
    }

    /**
     * Saves the highlighted squares and the board orientation.
     *
     * @param outState the bundle to save the state in
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in onCreate.
        outState.putParcelableArrayList("home squares", homeSquares);
        outState.putParcelableArrayList("available squares", availableSquares);
        outState.putParcelableArrayList("last squares", lastSquares);

        outState.putParcelableArrayList("memorable squares", memorableSquares);

        outState.putBoolean("is flipped", flipped);
    }

    /**
     * Handles a click on a square: selects one of the player's own pieces, or completes a move to
     * one of the highlighted destinations.
     *
     * @param location symbolic location on the chessboard of the square clicked
     */
    @Override
    public void onSquareClicked(Square location) {

        Square selected;
        Square destination;

        // Clicks that may not select are ignored entirely, leaving every highlight as it is.
        if (!canSelect(location)) return;

        final boolean chess960 = isChess960();

        if (game.isOwnPiece(location)) {
            // Clicking the already selected piece again changes nothing.
            if (!homeSquares.contains(location)) {
                // In Chess960 the king castles onto its own rook, so a square of the player's own
                // piece can also be a listed destination.
                if (!chess960 || !availableSquares.contains(location)) {
                    // Remove prior selections before instigating a new one
                    clearSquares(homeSquares);
                    clearSquares(availableSquares);
                    // Highlight the selected piece and its destinations
                    homeSquares.add(location);
                    // The old list was cleared first, so its squares got their plain colour back
                    // before the new destinations replace it.
                    availableSquares = game.getDestinations(location);
                    // Update the squares with changes
                    redrawSquares();
                } else {
                    // An own piece can only be a destination when castling
                    if (location != Square.C1 && location != Square.G1
                            && location != Square.C8 && location != Square.G8)
                        throw new IllegalStateException("Unexpected square: " + location);
                    // The first home square is the piece selected before this click.
                    selected = homeSquares.get(0);
                    performCastling(selected, location);
                    resetHighlights();
                }
            }
        } else if (availableSquares.contains(location)) {
            // A destination listed twice is reachable both by an ordinary move and by castling
            boolean secondSelection = false;
            if (chess960) {
                // Removes only the first occurrence; if the square is still listed, it was offered
                // twice.
                availableSquares.remove(location);
                if (availableSquares.contains(location)) {
                    selected = homeSquares.get(0);
                    final CastlingPosition castlingPosition = (CastlingPosition) game;
                    // Only these origin and destination pairs can be both a castling and an ordinary move
                    boolean foundCastling = ((selected == Square.D1 || selected == Square.B1) && location == Square.C1)
                            || (selected == Square.F1 && location == Square.G1)
                            || ((selected == Square.D8 || selected == Square.B8) && location == Square.C8)
                            || (selected == Square.F8 && location == Square.G8);
                    if (!foundCastling)
                        throw new IllegalStateException("Unexpected squares: " + selected + " : " + location);
                    secondSelection = true;
                }
            }
            // Remove squares marked available
            clearSquares(availableSquares);
            // Mark the destination
            homeSquares.add(location);
            redrawSquares();
            // homeSquares now holds the selected origin followed by the destination just added.
            selected = homeSquares.get(0);
            destination = homeSquares.get(1);
            // A pawn reaching the first or last rank is promoted
            int rank = SquareIndex.rank(destination.getIndex());
            // The rank index is 0 to 7, so only the two outer ranks trigger promotion.
            boolean foundPromotion = game.getPieceAt(selected) == 5 && (rank == 0 || rank == 7);
            if (foundPromotion) {
                showPromotionDialog(selected, destination);
            } else if (secondSelection) {
                showChooseMoveDialog(selected, destination);
            } else if (chess960) {
                // A non-zero code means the chosen destination is a castling move.
                boolean foundCastling = ((CastlingPosition) game).validCastlingCode(selected, destination) != 0;
                if (!foundCastling) {
                    performMove(selected, destination, 0);
                } else {
                    performCastling(selected, location);
                }
            } else {
                performMove(selected, destination, 0);
            }
        } else {
            // A click on any other square drops the selection.
            resetHighlights();
        }
    }

    /**
     * Returns the background colour of a square, taking its highlight into account.
     *
     * @param location the square found at this location is examined
     * @return the background colour of the square view.
     */
    protected int squareBackground(Square location) {
        // The index is split into row and column; index 0 gives row 0 and column 0, an even sum,
        // so a dark colour.
        int k = location.getIndex();
        int i = k / 8;
        int j = k % 8;

        // A square in several lists takes the first match: home, then available, then last move.
        if (homeSquares.contains(location))
            return ((i + j) % 2 == 0) ? BoardTheme.getDarkHomeHighlight(activity) : BoardTheme.getLightHomeHighlight(activity);
        else if (availableSquares.contains(location))
            return ((i + j) % 2 == 0) ? BoardTheme.getDarkAvailableHighlight(activity) : BoardTheme.getLightAvailableHighlight(activity);
        else if (lastSquares.contains(location))
            return ((i + j) % 2 == 0) ? BoardTheme.getDarkLastMoveHighlight(activity) : BoardTheme.getLightLastMoveHighlight(activity);
        else
            return squareColor(location);
    }

    /**
     * Returns the default background colour of a square.
     *
     * @param location the square whose default background colour is needed
     * @return the default background colour of the square, depending on whether the sum of its row
     * and column is even or odd
     */
    private int squareColor(Square location) {
        int k = location.getIndex();
        int i = k / 8;
        int j = k % 8;
        return ((i + j) % 2 == 0) ? BoardTheme.getDarkSquare(activity) : BoardTheme.getLightSquare(activity);
    }

    /**
     * Clears the selection highlights and redraws the highlighted squares.
     */
    private void resetHighlights() {
        // clearSquares paints the plain colour even on last-move squares, so redrawSquares
        // restores their highlight afterwards.
        clearSquares(homeSquares);
        clearSquares(availableSquares);
        redrawSquares();
    }

    /**
     * Repaints the backgrounds of all highlighted squares.
     */
    protected void redrawSquares() {

        // Each highlighted square must already have a fragment under its tag.
        for (Square current : homeSquares) {
            findSquareView(current).setSquareBackground(squareBackground(current));
        }
        for (Square movable : availableSquares) {
            findSquareView(movable).setSquareBackground(squareBackground(movable));
        }
        for (Square square : lastSquares) {
            findSquareView(square).setSquareBackground(squareBackground(square));
        }

    }

    /**
     * Highlights the origin and destination of the last move, if any.
     */
    protected void addLastMoveSquares() {
        // A code of 0 means there is no last move to highlight.
        short moveCode = getLastMoveCode();
        if (moveCode != 0) {
            Square home = Square.fromIndex(MoveCodec.getFromSquare(moveCode));
            Square dest = Square.fromIndex(MoveCodec.getToSquare(moveCode));
            // Appends, so squares from an earlier move stay unless the list was emptied before.
            lastSquares.add(home);
            lastSquares.add(dest);
        }
    }

    /**
     * Lists the squares whose contents change with a castling move.
     *
     * @param src source square origin of the current move
     * @param dst destination square of the current move
     */
    protected ArrayList<MemorableSquare> memorableSquaresForCastling(Square src, Square dst) {
        // Each entry holds the square, its piece before the move and its piece after it, with 0
        // for an empty square.
        ArrayList<MemorableSquare> squares = new ArrayList<>();

        int code = game.getPieceAt(src);

        // The king moves from src to dst; the rook's squares come from the position and from the
        // king's destination.
        if (code == 6) {
            // Origin and destination of the rook
            Square rookSrc = ((CastlingPosition) game).rookSquareForMove(src, dst);
            Square rookDst = CastlingHelper.rookDestinationSquare(dst);

            // In Chess960 the king and rook may stand on each other's destinations, so 2, 3 or 4
            // squares change depending on the overlap.
            boolean rookOnKingDestination = (rookSrc == dst);
            boolean kingOnRookDestination = (src == rookDst);

            if (rookOnKingDestination) {
                squares.add(new MemorableSquare(dst, 3, 6)); // Rook replaced by the king
                // Both pieces swap places, so only these two squares change.
                if (kingOnRookDestination) {
                    squares.add(new MemorableSquare(src, 6, 3)); // King replaced by the rook
                } else {
                    squares.add(new MemorableSquare(src, 6, 0));
                    squares.add(new MemorableSquare(rookDst, 0, 3));
                }
            } else if (rookSrc == rookDst) { // the rook already stands on its destination
                squares.add(new MemorableSquare(src, 6, 0));
                squares.add(new MemorableSquare(dst, 0, 6));
            } else if (kingOnRookDestination) {
                squares.add(new MemorableSquare(src, 6, 3)); // King replaced by the rook
                squares.add(new MemorableSquare(dst, 0, 6));
                squares.add(new MemorableSquare(rookSrc, 3, 0));
            } else {
                squares.add(new MemorableSquare(src, 6, 0));
                squares.add(new MemorableSquare(dst, 0, 6));
                squares.add(new MemorableSquare(rookSrc, 3, 0));
                squares.add(new MemorableSquare(rookDst, 0, 3));
            }
        } else if (code == 3) {
            squares.add(new MemorableSquare(src, 3, 0));
            squares.add(new MemorableSquare(dst, 0, 3));
        } else {
            // Any other piece code on the origin throws.
            throw new IllegalStateException("Unexpected piece: " + code);
        }
        return squares;
    }

    /**
     * Asks the user which piece a pawn is promoted to.
     *
     * @param src the origin of the pawn move
     * @param dst the promotion square
     */
    @SuppressLint("NewApi")
    private void showPromotionDialog(Square src, Square dst) {

        // Inflate the view with the promotion piece options
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_promo_piece_options, null);
        // Current promo choice as it toggles between Q, R, B and N
        final RadioGroup ppRadioGroup;

        ppRadioGroup = (RadioGroup) view.findViewById(R.id.pp_radio_group);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.pp_option_dialog_title)
                .setIcon(R.drawable.cas_pawn)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    /**
                     * Performs the promotion to the chosen piece.
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returns -1 when no button is checked, which reaches the default branch
                        // and throws.
                        int checkedPieceId = ppRadioGroup.getCheckedRadioButtonId();
                        onPieceChosen(checkedPieceId);
                    }

                    private void onPieceChosen(int id) {
                        int promoCode;
                        switch (id) {
                            case R.id.pp_queen:
                                // Promotion codes are queen 4, rook 3, bishop 2, knight 1; 0 means
                                // no promotion was chosen.
                                promoCode = 4;
                                break;
                            case R.id.pp_rook:
                                promoCode = 3;
                                break;
                            case R.id.pp_bishop:
                                promoCode = 2;
                                break;
                            case R.id.pp_knight:
                                promoCode = 1;
                                break;
                            default:
                                throw new IllegalArgumentException();
                        }
                        handleMoveResult(promoCode, src, dst);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    /**
                     * Returns to the game with no changes.
                     * @param dialog the dialog
                     * @param which no argument is used
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling by the back key or a touch outside drops the selection
                        // without moving.
                        handleMoveResult(0, src, dst);
                    }
                });

        // The flag guards AlertDialog.Builder.setOnDismissListener, which needs a newer API level.
        // The listener also fires after OK, so the selection is cleared again once the move has
        // been made, and after a cancel it runs on an already empty homeSquares.
        if (ApiCompat.dialogDismissListenerSupported) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Drop the selection
                    handleMoveResult(0, src, dst);
                }
            });
        }

        builder.show();
    }

    /**
     * Asks the user whether a move that can also be a castling move is meant as castling.
     *
     * @param src the origin of the move
     * @param dst the destination of the move
     */
    @SuppressLint("NewApi")
    private void showChooseMoveDialog(final Square src, final Square dst) {
        CastlingPosition castlingPosition = (CastlingPosition) game;
        // first perform a regular move, then undo it, in order to obtain its label
        castlingPosition.findMove(src, dst, 0);
        // findMove changes the position, so each trial move is undone before the next one is
        // looked up.
        String moveLabel = castlingPosition.getLastMove().getLabel();
        // The undo must come before kingSquare and castlingRookSquare, which read the current
        // position.
        castlingPosition.undoMove();
        // then perform a castling move, in order to obtain its label, and undo it immediately
        Square kingSquare = castlingPosition.kingSquare();
        Square rookSquare = castlingPosition.castlingRookSquare(dst);
        // Castling is made from the king's square to the castling rook's square, as in
        // performCastling.
        castlingPosition.findMove(kingSquare, rookSquare);
        String castlingLabel = castlingPosition.getLastMove().getLabel();
        castlingPosition.undoMove();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_move_dialog_title)
                .setIcon(R.drawable.as_social_forward)
                .setPositiveButton(castlingLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dismiss listener also fires after either button, resetting the
                        // highlights after the move.
                        performCastling(src, dst);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(moveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performMove(src, dst, 0);
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Drop the selection
                        resetHighlights();
                    }
                });

        if (ApiCompat.dialogDismissListenerSupported) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Drop the selection
                    resetHighlights();
                }
            });
        }

        builder.show();
    }

    /**
     * Replays an encoded move on the board.
     *
     * @param move encoded move to be performed
     */
    protected void applyMove(short move) {

        Square src = Square.fromIndex(MoveCodec.getFromSquare(move));
        Square dst = Square.fromIndex(MoveCodec.getToSquare(move));

        // Castling codes go through performCastling so that the rook's squares are redrawn too;
        // other codes carry their own promotion code, 0 if none.
        if (CastlingMove.isCastlingCode(move)) {
            performCastling(src, dst);
        } else {
            performMove(src, dst, MoveCodec.getPromotion(move));
        }
    }

    /**
     * Performs a promotion move to the chosen piece, or drops the selection if none was chosen.
     *
     * @param promotion the code of the promotion piece, or 0 if none was chosen
     * @param src       the location on the board where the piece move originates from
     * @param dst       the destination of the move
     */
    private void handleMoveResult(final int promotion, Square src, Square dst) {

        // The destinations were cleared before the dialog opened, so only the home squares remain
        // to clear.
        if (promotion == 0) {
            clearSquares(homeSquares);
            redrawSquares();
        } else {
            performMove(src, dst, promotion);
        }
    }

    private void performMove(Square src, Square dst, int promotion) {

        // The changed squares must be computed before the move, because they read the pieces still
        // standing on the board.
        executeMove(src, dst, promotion, memorableSquaresForMove(src, dst));
    }

    /**
     * Executes a confirmed castling move by a player operating the chessboard manually.
     *
     * @param src the origin of the castling move
     * @param dst the destination of the castling move
     */
    private void performCastling(Square src, Square dst) {

        // Computed before the move, while the king and rook still stand on their original squares.
        ArrayList<MemorableSquare> squares = memorableSquaresForCastling(src, dst);
        // The move is made from the king's square to the castling rook's square
        CastlingPosition castlingPosition = (CastlingPosition) game;
        final Square kingSquare = castlingPosition.kingSquare();
        final Square rookSquare = castlingPosition.castlingRookSquare(dst);

        // The move is made from the king's square, which need not be src.
        executeCastling(kingSquare, rookSquare, squares);
    }

    /**
     * Performs a move.
     *
     * @param src              the location on the board where the piece move originates from
     * @param dst              the destination of the move
     * @param promotion        the code of the promotion piece, or 0
     * @param memorableSquares the squares whose contents change with the move
     */
    protected abstract void executeMove(Square src, Square dst, int promotion, ArrayList<MemorableSquare> memorableSquares);

    /**
     * Performs a castling move.
     *
     * @param src              the location on the board where the piece move originates from
     * @param dst              the destination of the move
     * @param memorableSquares the squares whose contents change with the move
     */
    protected abstract void executeCastling(Square src, Square dst, ArrayList<MemorableSquare> memorableSquares);

    /**
     * Determines the set of squares whose contents are about to change.
     *
     * @param src the origin of the current move
     * @param dst the destination of the current move
     */
    protected ArrayList<MemorableSquare> memorableSquaresForMove(Square src, Square dst) {

        ArrayList<MemorableSquare> squares = new ArrayList<>();

        final int piece = game.getPieceAt(src);
        final int captured = game.getPieceAt(dst); // the piece on the destination, 0 if empty
        // The moving piece leaves its origin and replaces the piece on the destination
        squares.add(new MemorableSquare(src, piece, 0));
        squares.add(new MemorableSquare(dst, captured, piece));
        // A negative distance is taken as a move towards the a-file: a king going from e1 to c1
        // gives -2, so the rook goes from a1 to d1.
        int fileDistance = SquareIndex.fileDistance(src.getIndex(), dst.getIndex());
        // Read before the move, this decides whether the rook changes on the first or the eighth
        // rank.
        final boolean whiteMoving = game.isWhiteToMove();
        // A king moving two files along its rank castles
        if (piece == 6
                && SquareIndex.rankDistance(src.getIndex(), dst.getIndex()) == 0
                && Math.abs(fileDistance) == 2) {
            if (fileDistance < 0) {
                // Castling with the rook on the a-file
                squares.add(whiteMoving ? new MemorableSquare(Square.A1, 3, 0) : new MemorableSquare(Square.A8, 3, 0));
                squares.add(whiteMoving ? new MemorableSquare(Square.D1, 0, 3) : new MemorableSquare(Square.D8, 0, 3));
            } else {
                // Castling with the rook on the h-file
                squares.add(whiteMoving ? new MemorableSquare(Square.H1, 3, 0) : new MemorableSquare(Square.H8, 3, 0));
                squares.add(whiteMoving ? new MemorableSquare(Square.F1, 0, 3) : new MemorableSquare(Square.F8, 0, 3));
            }
        } else if (piece == 5
                && fileDistance != 0
                && !game.isOccupied(dst.getIndex())) {
            // The pawn on the destination's file and the origin's rank is removed as well
            int rank = SquareIndex.rank(src.getIndex());
            // A pawn changing file onto an empty square captures en passant: a pawn from e5 to d6
            // removes the pawn on d5.
            int captureIndex = SquareIndex.of(SquareIndex.file(dst.getIndex()), rank);
            Square capturedSquare = Square.fromIndex(captureIndex);
            squares.add(new MemorableSquare(capturedSquare, 5, 0));
        }

        return squares;
    }

    /**
     * Redraws the background and piece of the given squares and remembers them.
     */
    protected void setMemorableSquares(ArrayList<MemorableSquare> squares) {

        ArrayList<Square> changedSquares = new ArrayList<>();
        for (MemorableSquare memorableSquare : squares) {
            changedSquares.add(memorableSquare.getSquare());
        }
        for (Square square : changedSquares) {
            // Pieces are read from the position at the time of the call, so the squares show the
            // position as it is then.
            findSquareView(square).updateStone(squareBackground(square), getPieceCode(square));
        }
        // The list is kept as passed in and saved with the fragment's state.
        memorableSquares = squares;
    }

    /**
     * Restores the default background of the squares and clears the list.
     *
     * @param squareList a list of all the squares to be erased
     */
    protected void clearSquares(List<Square> squareList) {

        for (Square square : squareList) {
            // The plain colour is used even if the square is also in another highlight list;
            // callers redraw afterwards.
            findSquareView(square).setSquareBackground(squareColor(square));
        }
        // Empties the caller's list in place, so fields that refer to it become empty too.
        squareList.clear();
    }

    /**
     * Finds the fragment that displays a square.
     *
     * @param square the symbolic location on the chessboard of the square
     * @return the fragment displaying the square
     */
    protected SquareFragment findSquareView(Square square) {
        // Tags are assigned by view position, so the board square is mirrored before the lookup.
        square = mirrorIfFlipped(square);
        String identifier = squareTag(square);
        return (SquareFragment) fragmentManager.findFragmentByTag(identifier);
    }

    /**
     * Returns the symbolic location of a square.
     *
     * @param square the location on the chessboard of the square asked
     * @return the square rotated by 180 degrees if the board is flipped, otherwise the square itself
     */
    protected Square mirrorIfFlipped(Square square) {
        return (flipped ? Square.rotate180(square) : square);
    }

    protected int computeBoardSize() {
        // Needs an attached activity.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = activity.getWindowManager();
        final Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int marginWidth, marginHeight;
        // The analysis and settings screens leave larger margins around the board
        if (activity instanceof AnalysisActivity || activity instanceof SettingsActivity) {
            marginWidth = 100;
            marginHeight = 150;
        } else {
            marginWidth = 80;
            marginHeight = 130;
        }
        int remainingWidth = displayMetrics.widthPixels - marginWidth;
        int remainingHeight = displayMetrics.heightPixels - marginHeight;
        int smallestWidth = Math.min(remainingWidth, remainingHeight);
        // largestWidth is a double, so the ratio below is not truncated.
        double largestWidth = Math.max(remainingWidth, remainingHeight);
        // When the longer side is less than 1.4 times the shorter one, derive the size from the longer side
        int targetSize = (largestWidth / smallestWidth < 1.4) ? (int) Math.round(largestWidth / 1.4) : smallestWidth;
        // Adjust the size for the screen density
        int densityDpi = displayMetrics.densityDpi;
        // For 1080 by 1920 pixels with margins 80 and 130, 1000 by 1790 remain; the ratio 1.79 is
        // at least 1.4, so the size is 1000. For 800 by 1000, 720 by 870 remain; the ratio 1.21 is
        // below 1.4, so the size is round(870 / 1.4) = 621. The density offset is added to either.
        return targetSize + getDensityOffset(densityDpi);
    }

    /**
     * Returns the correction in pixels applied to the board size for a screen density.
     *
     * @param densityDpi the screen density
     */
    private int getDensityOffset(int densityDpi) {
        // Densities not listed get no correction; 480 dpi, for example, shrinks the board by 70
        // pixels.
        switch (densityDpi) {
            case 120:
                return 87;
            case 213:
            case 240:
                return 20;
            case 400:
            case 480:
                return -70;
            case 560:
            case 640:
                return -100;
            default:
                return 0;
        }
    }

    protected String getMoveLabel() {
        StringBuilder moveLabel = new StringBuilder();
        // Ply 3 gives "2. " and ply 4 gives "2... ", followed by the last move's label.
        int halfMoves = game.getPlyNumber();
        if ((halfMoves % 2) == 0)
            moveLabel.append(halfMoves / 2).append("... ");
        else
            moveLabel.append(halfMoves / 2 + 1).append(". ");
        moveLabel.append(game.getLastMove().getLabel());
        return moveLabel.toString();
    }

    /**
     * Returns the tag of the fragment displaying a square.
     *
     * @param location the square
     * @return the fragment tag
     */
    protected String squareTag(Square location) {
        // The tag must be the same when a fragment is placed and when it is looked up, for example
        // "Square Tag A1".
        return "Square Tag " + location.name();
    }

    /**
     * Retrieves the code of the piece standing on a square in the current position.
     *
     * @param location the square
     * @return the code assigned to a piece for a square
     */
    protected int getPieceCode(Square location) {
        return game.getStone(location.getIndex());
    }

    public interface BoardCallback {

        void onMove(MoveCodec lastMove);

        void onBoardUpdated();
    }
}
