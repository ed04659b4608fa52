/*
 * Shows three light and three dark square colours as tappable frames, each paired with a radio
 * button, and reports a newly picked colour to the hosting activity. The square side length comes
 * through the arguments set by newInstance and is applied to all six frames. onCreateView looks up
 * the views, sizes the frames, registers this fragment as click listener on the six containers and
 * checks the radio buttons of the stored light and dark themes. onClick then maps a container id
 * to a BoardTheme, updates the buttons through setColorChecked and notifies ChoiceListener.
 */
package com.veltevik.correspondencechess;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.veltevik.correspondencechess.chess.BoardTheme;

public class ColorChoiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from the activity in onAttach and cleared in onDetach; onClick calls it without a null
     * check, so clicks must arrive while the fragment is attached.
     */
    private ChoiceListener listener;
    /**
     * Frames that applySquareSize resizes; the containers that take the clicks are looked up under
     * separate ids in onCreateView.
     */
    private FrameLayout lightSquareFrame1, lightSquareFrame2, lightSquareFrame3;
    private FrameLayout darkSquareFrame1, darkSquareFrame2, darkSquareFrame3;
    /**
     * Each group of three acts as one exclusive choice only because setColorChecked sets all three
     * buttons of a group explicitly.
     */
    private RadioButton lightRadio1, lightRadio2, lightRadio3;
    private RadioButton darkRadio1, darkRadio2, darkRadio3;

    /**
     * Reads the one radio button that stands for the given theme; each of the six themes maps to
     * exactly one button, and any other value throws.
     */
    private boolean isColorChecked(BoardTheme boardTheme) {
        switch (boardTheme) {
            case BLACK:
                return darkRadio1.isChecked();
            case BROWN:
                return darkRadio2.isChecked();
            case DARK_BLUE:
                return darkRadio3.isChecked();
            case WHITE:
                return lightRadio1.isChecked();
            case YELLOW:
                return lightRadio2.isChecked();
            case LIGHT_BLUE:
                return lightRadio3.isChecked();
            default:
                throw new IllegalArgumentException("Unsupported squareColor: " + boardTheme);
        }
    }

    /**
     * Creating the fragment through this factory is what supplies the "length" argument that
     * applySquareSize reads.
     */
    public static ColorChoiceFragment newInstance(int squareLength) {
        ColorChoiceFragment fragment = new ColorChoiceFragment();
        Bundle args = new Bundle();
        args.putInt("length", squareLength);
        fragment.setArguments(args);
        return fragment;
    }

    private void applySquareSize() {
        Bundle args = getArguments();
        int squareLength = args.getInt("length");
        // One LayoutParams object, taken from the first light frame, is resized and then set on
        // all six frames, so they share one instance and one size. The values are pixels: a length
        // of 90 makes each frame 90 by 90.
        LinearLayout.LayoutParams squareParams = (LinearLayout.LayoutParams) lightSquareFrame1.getLayoutParams();
        squareParams.height = squareLength;
        squareParams.width = squareLength;
        lightSquareFrame1.setLayoutParams(squareParams);
        lightSquareFrame2.setLayoutParams(squareParams);
        lightSquareFrame3.setLayoutParams(squareParams);
        darkSquareFrame1.setLayoutParams(squareParams);
        darkSquareFrame2.setLayoutParams(squareParams);
        darkSquareFrame3.setLayoutParams(squareParams);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ChoiceListener) activity;
    }

    /**
     * Each case acts only when its colour is not checked yet, so tapping the already selected
     * colour neither changes the buttons nor calls the listener. Light containers report through
     * onLightSquareColorChosen, dark ones through onDarkSquareColorChosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_main_container_light_1:
                if (!isColorChecked(BoardTheme.WHITE)) {
                    setColorChecked(BoardTheme.WHITE);
                    listener.onLightSquareColorChosen(BoardTheme.WHITE);
                }
                break;
            case R.id.set_main_container_light_2:
                if (!isColorChecked(BoardTheme.YELLOW)) {
                    setColorChecked(BoardTheme.YELLOW);
                    listener.onLightSquareColorChosen(BoardTheme.YELLOW);
                }
                break;
            case R.id.set_main_container_light_3:
                if (!isColorChecked(BoardTheme.LIGHT_BLUE)) {
                    setColorChecked(BoardTheme.LIGHT_BLUE);
                    listener.onLightSquareColorChosen(BoardTheme.LIGHT_BLUE);
                }
                break;
            case R.id.set_main_container_dark_1:
                if (!isColorChecked(BoardTheme.BLACK)) {
                    setColorChecked(BoardTheme.BLACK);
                    listener.onDarkSquareColorChosen(BoardTheme.BLACK);
                }
                break;
            case R.id.set_main_container_dark_2:
                if (!isColorChecked(BoardTheme.BROWN)) {
                    setColorChecked(BoardTheme.BROWN);
                    listener.onDarkSquareColorChosen(BoardTheme.BROWN);
                }
                break;
            case R.id.set_main_container_dark_3:
                if (!isColorChecked(BoardTheme.DARK_BLUE)) {
                    setColorChecked(BoardTheme.DARK_BLUE);
                    listener.onDarkSquareColorChosen(BoardTheme.DARK_BLUE);
                }
                break;
            default:
                // Only the six container ids registered in onCreateView are expected here.
                throw new IllegalArgumentException();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_square_color, container, false);
        lightSquareFrame1 = rootView.findViewById(R.id.set_square_container_light_1);
        lightSquareFrame2 = rootView.findViewById(R.id.set_square_container_light_2);
        lightSquareFrame3 = rootView.findViewById(R.id.set_square_container_light_3);

        darkSquareFrame1 = rootView.findViewById(R.id.set_square_container_dark_1);
        darkSquareFrame2 = rootView.findViewById(R.id.set_square_container_dark_2);
        darkSquareFrame3 = rootView.findViewById(R.id.set_square_container_dark_3);

        // Needs the six frames found above, since it reads and sets their layout params.
        applySquareSize();

        rootView.findViewById(R.id.set_main_container_light_1).setOnClickListener(this);
        rootView.findViewById(R.id.set_main_container_light_2).setOnClickListener(this);
        rootView.findViewById(R.id.set_main_container_light_3).setOnClickListener(this);

        rootView.findViewById(R.id.set_main_container_dark_1).setOnClickListener(this);
        rootView.findViewById(R.id.set_main_container_dark_2).setOnClickListener(this);
        rootView.findViewById(R.id.set_main_container_dark_3).setOnClickListener(this);

        lightRadio1 = rootView.findViewById(R.id.set_square_radio_button_light_1);
        lightRadio2 = rootView.findViewById(R.id.set_square_radio_button_light_2);
        lightRadio3 = rootView.findViewById(R.id.set_square_radio_button_light_3);

        darkRadio1 = rootView.findViewById(R.id.set_square_radio_button_dark_1);
        darkRadio2 = rootView.findViewById(R.id.set_square_radio_button_dark_2);
        darkRadio3 = rootView.findViewById(R.id.set_square_radio_button_dark_3);

        // Must follow the radio-button lookups, because setColorChecked writes to those fields.
        // The light and dark calls touch separate groups, so the second does not undo the first.
        BoardTheme lightTheme = BoardTheme.getLightTheme(getContext());
        setColorChecked(lightTheme);
        BoardTheme darkTheme = BoardTheme.getDarkTheme(getContext());
        setColorChecked(darkTheme);

        return rootView;
    }

    /**
     * Checks the button for the given theme and unchecks the other two in its group, leaving the
     * other group untouched; for example YELLOW checks lightRadio2 and clears lightRadio1 and
     * lightRadio3.
     */
    private void setColorChecked(BoardTheme boardTheme) {
        switch (boardTheme) {
            case BLACK:
                darkRadio1.setChecked(true);
                darkRadio2.setChecked(false);
                darkRadio3.setChecked(false);
                return;
            case BROWN:
                darkRadio1.setChecked(false);
                darkRadio2.setChecked(true);
                darkRadio3.setChecked(false);
                return;
            case DARK_BLUE:
                darkRadio1.setChecked(false);
                darkRadio2.setChecked(false);
                darkRadio3.setChecked(true);
                return;
            case WHITE:
                lightRadio1.setChecked(true);
                lightRadio2.setChecked(false);
                lightRadio3.setChecked(false);
                return;
            case YELLOW:
                lightRadio1.setChecked(false);
                lightRadio2.setChecked(true);
                lightRadio3.setChecked(false);
                return;
            case LIGHT_BLUE:
                lightRadio1.setChecked(false);
                lightRadio2.setChecked(false);
                lightRadio3.setChecked(true);
                return;
            default:
                throw new IllegalArgumentException("Unsupported squareColor: " + boardTheme);
        }
    }

    /**
     * Implemented by the host activity; each method receives only themes from its own group of
     * three.
     */
    public interface ChoiceListener {

        void onLightSquareColorChosen(BoardTheme squareColor);

        void onDarkSquareColorChosen(BoardTheme squareColor);
    }
}
