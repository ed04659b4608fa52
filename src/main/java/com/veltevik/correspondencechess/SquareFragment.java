/*
 * Draws one board square as a FrameLayout holding a stone image and turns touches on it into
 * square clicks for the parent board fragment. The arguments from newInstance fix size,
 * background, stone code, whether the stone is an own piece, and the Square. Own pieces are
 * dragged by touching the stone image, other squares report a tap on the frame, and every frame
 * listens for drops so a drag can end on it. The parent, found by tag, receives clicks through
 * OnSquareClickListener and changes the square via updateStone, setDraggable and
 * clearTouchListeners.
 */
package com.veltevik.correspondencechess;

import android.app.Activity;
import android.content.ClipData;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.veltevik.correspondencechess.chess.BlackStone;
import com.veltevik.correspondencechess.chess.Square;
import com.veltevik.correspondencechess.chess.StoneTint;
import com.veltevik.correspondencechess.chess.WhiteStone;
import com.veltevik.correspondencechess.utils.AppPreferences;

import java.util.Objects;

public class SquareFragment extends Fragment {

    private Fragment parentFragment;
    private OnSquareClickListener listener;

    private Activity activity;
    private Square square;
    private FrameLayout squareFrame;
    private ImageView stoneImage;
    /**
     * Set when a drag starts from this square's stone and -1 until then; DragHoverListener
     * compares it with the drop time.
     */
    private long lastTouchTime = -1;

    /**
     * Code 0 is empty and gives resource 0. Negative codes use WhiteStone with the light pieces'
     * tint, positive codes BlackStone with the dark pieces' tint.
     */
    private int stoneDrawableFor(int stoneCode) {
        if (stoneCode == 0) {
            return 0;
        }
        if (stoneCode < 0) {
            StoneTint stoneTint = AppPreferences.getLightPieceTint(activity);
            return WhiteStone.getStoneDrawable(stoneCode, stoneTint);
        }
        StoneTint stoneTint = AppPreferences.getDarkPieceTint(activity);
        return BlackStone.getStoneDrawable(stoneCode, stoneTint);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        parentFragment = null;
    }

    void setSquareBackground(int squareBackground) {
        squareFrame.setBackgroundResource(squareBackground);
    }

    /**
     * Own pieces drag from the stone while the frame takes no taps; other squares tap on the frame
     * and the stone ignores touches. Without a stone image, the draggable case only removes the
     * frame listener.
     */
    public void setDraggable(boolean draggable) {
        if (draggable) {
            squareFrame.setOnTouchListener(null);
            if (stoneImage == null) {
                return;
            }
            stoneImage.setOnTouchListener(new DragStartTouchListener());
        } else {
            squareFrame.setOnTouchListener(new TapTouchListener());
            if (stoneImage != null) {
                stoneImage.setOnTouchListener(null);
            }
        }
    }

    /**
     * Also removes the drop listener, so the square stops reacting to drags as well as taps.
     */
    public void clearTouchListeners() {
        squareFrame.setOnTouchListener(null);
        squareFrame.setOnDragListener(null);
        if (stoneImage != null) {
            stoneImage.setOnTouchListener(null);
        }
    }

    private void createStoneImage(int squareLength, int stoneCode) {
        stoneImage = new ImageView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(squareLength, squareLength);
        stoneImage.setLayoutParams(params);
        stoneImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Integer division, so a length of 90 pixels gives 10 pixels of padding on each side.
        int padding = squareLength / 9;
        stoneImage.setPadding(padding, padding, padding, padding);
        // Code 0 resolves to resource 0, so an empty square still gets an image view, just with no
        // picture.
        stoneImage.setImageResource(stoneDrawableFor(stoneCode));
    }

    void updateStone(int squareBackground, int stoneCode) {
        // Removing a stone hands taps back to the frame. A stone arriving on a square without an
        // image goes to drawSquare, while an existing image only swaps its drawable. The
        // background is updated in every case.
        if (stoneCode == 0) {
            if (stoneImage != null) {
                // Taps move to the frame because the stone view that carried the drag listener is
                // being removed.
                squareFrame.removeView(stoneImage);
                squareFrame.setOnTouchListener(new TapTouchListener());
                stoneImage.setImageDrawable(null);
                stoneImage = null;
            }
        } else {
            if (stoneImage == null) {
                Bundle args = getArguments();
                int squareLength = args.getInt("square length");
                // The parent board builds the stone for this square, using the length stored in
                // the arguments.
                listener.drawSquare(squareLength, squareBackground, stoneCode, square);
            } else {
                stoneImage.setImageResource(stoneDrawableFor(stoneCode));
            }
        }
        setSquareBackground(squareBackground);
    }

    /**
     * Each value is read back under these keys in onCreateView or updateStone.
     */
    static SquareFragment newInstance(int squareLength, int squareBackground, int stone, boolean ownPiece, Square square) {
        SquareFragment squareFragment = new SquareFragment();
        Bundle args = new Bundle();
        args.putInt("square length", squareLength);
        args.putInt("square background", squareBackground);
        args.putInt("stone", stone);
        args.putBoolean("own piece", ownPiece);
        args.putParcelable("square", square);
        squareFragment.setArguments(args);
        return squareFragment;
    }

    /**
     * Requires a stone image on this square, as it only swaps the drawable of the existing view.
     */
    public void setStoneImage(int stoneDrawable) {
        stoneImage.setImageResource(stoneDrawable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The parent is found by tag, and requireNonNull throws if there is no fragment manager. The parent
        // must implement OnSquareClickListener.
        parentFragment = Objects.requireNonNull(getFragmentManager()).findFragmentByTag("chessboard fragment");
        try {
            listener = (OnSquareClickListener) parentFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(parentFragment.toString() + " must implement Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int squareLength = args.getInt("square length");
        // Builds the views with the activity stored in onAttach.
        squareFrame = new FrameLayout(activity);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(squareLength, squareLength);
        containerParams.gravity = Gravity.CENTER;
        squareFrame.setLayoutParams(containerParams);
        int squareBackground = args.getInt("square background");
        setSquareBackground(squareBackground);
        int stone = args.getInt("stone");
        boolean ownPiece = args.getBoolean("own piece");
        square = args.getParcelable("square");
        // Exactly one of the frame and the stone image gets a touch listener, chosen by the
        // own-piece flag.
        if (!ownPiece) {
            squareFrame.setOnTouchListener(new TapTouchListener());
        }
        createStoneImage(squareLength, stone);
        if (ownPiece) {
            stoneImage.setOnTouchListener(new DragStartTouchListener());
        }
        squareFrame.addView(stoneImage);
        // Every square accepts drops, whether or not it holds a piece.
        squareFrame.setOnDragListener(new DragHoverListener());
        return squareFrame;
    }

    public interface OnSquareClickListener {

        void onSquareClicked(Square square);

        void drawSquare(int squareLength, int backgroundCode, int stoneCode, Square square);
    }

    private class DragStartTouchListener implements View.OnTouchListener {

        /**
         * Consumes every event. On ACTION_DOWN the square is reported as clicked before the drag
         * starts, the dragged view travels as local state for the drop listener, and the stone
         * stays hidden until ACTION_DRAG_ENDED shows it again.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onSquareClicked(square);
                ClipData emptyData = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(emptyData, shadowBuilder, view, 0);
                view.setVisibility(View.INVISIBLE);
                lastTouchTime = System.currentTimeMillis();
            }
            return true;
        }
    }

    private class DragHoverListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent event) {
            int dragAction = event.getAction();
            View draggedView = (View) event.getLocalState();
            // Drags that carry no view as local state are declined, so this listener gets no
            // further events for them.
            if (draggedView == null) {
                return false;
            }
            switch (dragAction) {
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // lastTouchTime belongs to this square, so the check holds back only a drop
                    // onto the square whose own drag began 750 ms ago or less, since its
                    // ACTION_DOWN already reported the click. A drag started at 1000 and dropped
                    // back at 1500 gives 500 and no click; a square that never started a drag
                    // keeps -1 and reports the drop.
                    if (750L < System.currentTimeMillis() - lastTouchTime) {
                        listener.onSquareClicked(square);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Runs on every listening square, so the dragged view is shown again wherever
                    // the drag ended.
                    draggedView.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    }

    private class TapTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onSquareClicked(square);
            }
            return true;
        }
    }
}
