/*
 * Runs a dialog in which the player edits a display name and picks a profile picture, then stores
 * both in AppPreferences and notifies the host activity. selectedImageUri holds the picture chosen
 * so far: it starts from the stored value or the saved state, changes when an image is picked or
 * reset, and reaches preferences only on save. A null URI stands for the default picture. Picking
 * goes out through startActivityForResult and comes back in onActivityResult, which refreshes the
 * preview.
 */
package com.veltevik.correspondencechess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.PlayerDisplayUtils;
import com.veltevik.myandroidlibrary.utils.overriddenandroidclasses.ResizableImageView;

import common.library.android.version.ApiLevel;

public class EditDetailsFragment extends DialogFragment implements View.OnClickListener {

    private Activity activity;
    private EditDetailsListener listener;

    private EditText nameEditText;

    private ResizableImageView userImageView;
    private Button defaultPictureButton;
    /**
     * Pending picture choice, readable within the package; null means the default picture.
     */
    Uri selectedImageUri;

    private Button saveButton;

    /**
     * Chooses the drawable from selectedImageUri and hides the reset button while the default
     * picture is showing, so resetting is only offered for a chosen image.
     */
    private void updateImagePreview() {
        Drawable drawable;
        boolean hideDefaultButton;
        if (selectedImageUri == null) {
            drawable = PlayerDisplayUtils.getDefaultPlayerPicture(getResources());
            hideDefaultButton = true;
        } else {
            drawable = PlayerDisplayUtils.loadPictureFromUri(activity, selectedImageUri);
            hideDefaultButton = false;
        }
        userImageView.setImageDrawable(drawable);
        setDefaultButtonHidden(hideDefaultButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The left icon can be set here only because onCreateView requested FEATURE_LEFT_ICON
        // before the dialog's content was added.
        getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.as_brightness_low);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results leave the current choice and preview unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            selectedImageUri = data.getData();
            updateImagePreview();
            // Code 19 marks the document picker started in onClick; only that path takes a
            // persistable grant, which keeps the URI readable later. The mask keeps just the read
            // and write grant bits, so a result granting read only yields
            // FLAG_GRANT_READ_URI_PERMISSION.
            if (requestCode == 19) {
                int takeFlags = (data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                activity.getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        listener = (EditDetailsListener) activity;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_user_image_view:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                final int requestCode;
                // Newer API levels use the document picker so access can be persisted in
                // onActivityResult; older ones use a plain content request with code 2, for which
                // no persistable permission is taken.
                if (ApiLevel.IS_KITKAT_OR_HIGHER) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    requestCode = 19;
                } else {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    requestCode = 2;
                }
                startActivityForResult(intent, requestCode);
                break;
            case R.id.dialog_default_picture_button:
                selectedImageUri = null;
                updateImagePreview();
                break;
            case R.id.dialog_save_button:
                // An empty name keeps the stored one, while the picture URI is always written, so
                // a null choice stores the default picture.
                String userName = nameEditText.getText().toString();
                if (userName.length() != 0) {
                    AppPreferences.setHumanPlayerName(activity, userName);
                }
                AppPreferences.setPictureUri(activity, selectedImageUri);
                listener.onProfileSaved();
                dismiss();
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads preferences through activity, which onAttach sets before onCreate runs. After
        // recreation the picture chosen but not yet saved comes back from the saved state.
        selectedImageUri = savedInstanceState == null ? AppPreferences.getPictureUri(activity)
                : (Uri) savedInstanceState.getParcelable("selected image uri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selected image uri", selectedImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.set_new_name_dialog_title);
        // Has to be requested here, before the dialog's content is set, for onActivityCreated to
        // add the icon.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View view = inflater.inflate(R.layout.fragment_dialog_edit_user_name, container, false);

        nameEditText = (EditText) view.findViewById(R.id.dialog_user_edit_text);
        nameEditText.setText(AppPreferences.getHumanPlayerName(activity));

        userImageView = (ResizableImageView) view.findViewById(R.id.dialog_user_image_view);
        userImageView.setOnClickListener(this);
        defaultPictureButton = (Button) view.findViewById(R.id.dialog_default_picture_button);
        defaultPictureButton.setOnClickListener(this);
        // Called only after defaultPictureButton is found, since it changes that button's
        // visibility.
        updateImagePreview();

        saveButton = (Button) view.findViewById(R.id.dialog_save_button);
        saveButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        listener = null;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so hiding it does not
     * shift the other views.
     */
    private void setDefaultButtonHidden(boolean hidden) {
        final int visibilityMode;
        if (hidden) {
            visibilityMode = View.INVISIBLE;
        } else {
            visibilityMode = View.VISIBLE;
        }
        defaultPictureButton.setVisibility(visibilityMode);
    }

    public interface EditDetailsListener {

        void onProfileSaved();
    }
}
