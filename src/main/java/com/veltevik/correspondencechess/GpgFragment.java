/*
 * Runs the multiplayer home screen: a sign-in control, buttons for new, quick, all, invited and
 * your-turn games and achievements, and counters for invitations and pending turns. Every button
 * sends its click to one onClick switch. That switch either passes the click to the hosting
 * activity through GamesListener or opens a help dialog. The host pushes state in through
 * updateSignInState, showInvitations, showYourTurnCount and hideCounters. The new-game dialog is
 * filled from the saved preferences for a new or a quick game; its confirm button writes the
 * choices back and starts a game only in the new-game case. The activity reference and listener
 * are held from attach to detach, and some methods check for this before touching views.
 */
package com.veltevik.correspondencechess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;
import com.veltevik.correspondencechess.chess.ChessVariant;
import com.veltevik.correspondencechess.chess.ColorChoice;
import com.veltevik.correspondencechess.utils.AppPreferences;

import java.util.ArrayList;

public class GpgFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onDetach() {
		// Clearing activity is what lets updateSignInState detect the detached state.
		super.onDetach();
		activity = null;
		listener = null;
	}

	/**
	 * Picks which preference set the settings dialog reads and writes: NEW saves and starts a
	 * game, QUICK only saves the quick-game defaults.
	 */
	private enum GameMode {
		NEW, QUICK;
	}

	public interface GamesListener {
		void onSignInClicked();

		void startQuickGame();

		void startNewGame();

		void openAchievements();

		void openAllGames();

		void openInvitations();

		void openYourTurnGames();
	}

	/**
	 * Held from onAttach to onDetach and used as the context for dialogs, image loading and
	 * preferences.
	 */
	private Activity activity;
	private GamesListener listener;

	TextView infoTextView;
	ImageButton helpButton;
	Button newGameButton;
	Button quickGameButton;
	Button allGamesButton;
	Button invitationsButton;
	Button yourTurnButton;
	Button achievementsButton;
	TextView signInButton;

	public void showYourTurnCount(int yourTurnCount) {
		// isAdded() guards the update; when it is false the counter is silently not shown.
		if (isAdded()) {
			String yourTurnButtonText = getResources().getString(
					R.string.g_multiplayer_your_turn)
					+ " (" + yourTurnCount + ")";
			yourTurnButton.setText(yourTurnButtonText);
			yourTurnButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE keeps the buttons' layout space, and showInvitations and showYourTurnCount make
	 * them visible again. This method uses the view fields directly, so the view must already
	 * exist.
	 */
	public void hideCounters() {
		invitationsButton.setVisibility(View.INVISIBLE);
		yourTurnButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		// Also serves the two help icons inside the new-game dialog, which are wired at the end of
		// showNewGameDialog. Any other id throws IllegalArgumentException.
		switch (view.getId()) {
		case R.id.google_plus_sign_button:
			listener.onSignInClicked();
			break;
		case R.id.google_plus_help_image_view:
			displayGooglePlusHelp();
			break;
		case R.id.clickable_multiplayer_new_game:
			showNewGameDialog(GameMode.NEW);
			break;
		case R.id.clickable_multiplayer_quick_game:
			listener.startQuickGame();
			break;
		case R.id.clickable_multiplayer_all_games:
			listener.openAllGames();
			break;
		case R.id.clickable_multiplayer_invitations:
			listener.openInvitations();
			break;
		case R.id.clickable_multiplayer_your_turn:
			listener.openYourTurnGames();
			break;
		case R.id.clickable_achievements:
			listener.openAchievements();
			break;
		case R.id.ng_variant_help_image_view:
			displayChess960Help();
			break;
		case R.id.ng_timeout_help_image_view:
			displayTimeoutHelp();
			break;
		default:
			throw new IllegalArgumentException("Unsupported " + view.getId());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		// The host must implement GamesListener; otherwise this cast throws ClassCastException at
		// attach.
		listener = (GamesListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gpg, container, false);
		infoTextView = (TextView) view
				.findViewById(R.id.google_plus_info_text_view);
		helpButton = (ImageButton) view
				.findViewById(R.id.google_plus_help_image_view);
		helpButton.setOnClickListener(this);
		newGameButton = (Button) view
				.findViewById(R.id.clickable_multiplayer_new_game);
		newGameButton.setOnClickListener(this);
		quickGameButton = (Button) view
				.findViewById(R.id.clickable_multiplayer_quick_game);
		quickGameButton.setOnClickListener(this);
		// A long press opens the quick-game settings instead of starting a game. Returning true
		// consumes the press, so no click follows it.
		quickGameButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showNewGameDialog(GameMode.QUICK);
				return true;
			}
		});
		allGamesButton = (Button) view
				.findViewById(R.id.clickable_multiplayer_all_games);
		allGamesButton.setOnClickListener(this);
		invitationsButton = (Button) view
				.findViewById(R.id.clickable_multiplayer_invitations);
		invitationsButton.setOnClickListener(this);
		yourTurnButton = (Button) view
				.findViewById(R.id.clickable_multiplayer_your_turn);
		yourTurnButton.setOnClickListener(this);
		achievementsButton = (Button) view
				.findViewById(R.id.clickable_achievements);
		achievementsButton.setOnClickListener(this);
		signInButton = (TextView) view.findViewById(R.id.google_plus_sign_button);
		signInButton.setOnClickListener(this);
		return view;
	}

	/**
	 * Shows the signed-in state. With signedIn true, the text reads as signed in with
	 * the given login and the features panel is shown; otherwise the panel stays INVISIBLE,
	 * keeping its layout space. When detached, only the info text is cleared.
	 */
	void updateSignInState(boolean signedIn, String login) {
		if (activity == null) {
			infoTextView.setText("");
			return;
		}

		// The button and the sign text are made visible in both states; only their wording and the
		// panel visibility change.
		signInButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.google_plus_sign_text).setVisibility(
				View.VISIBLE);
		Resources res = getResources();

		if (signedIn) {
			signInButton.setText(res.getString(R.string.g_sign_out));
			String signState = res.getString(R.string.g_you_are_signed_in)
					+ " " + login + ".";
			infoTextView.setText(signState);
			activity.findViewById(R.id.gpg_features_layout).setVisibility(
					View.VISIBLE);
			// The sign-in help icon is shown only while signed out.
			helpButton.setVisibility(View.GONE);
		} else {
			signInButton.setText(R.string.g_sign_in);
			infoTextView.setText(R.string.g_sign_in_why);
			activity.findViewById(R.id.gpg_features_layout).setVisibility(
					View.INVISIBLE);
			helpButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The three help dialogs differ only in title and text, and their OK button just dismisses the
	 * dialog.
	 */
	private void displayChess960Help() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.ng_variant_help_title)
				.setIcon(R.drawable.as_info)
				.setMessage(R.string.ng_variant_help_text)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.dismiss();
							}
						}).show();
	}

	private void displayGooglePlusHelp() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.cd_sign_in_help)
				.setIcon(R.drawable.as_info)
				.setMessage(R.string.sign_in_help)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.dismiss();
							}
						}).show();
	}

	private void displayTimeoutHelp() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.ng_timeout_help_title)
				.setIcon(R.drawable.as_info)
				.setMessage(R.string.ng_timeout_help_text)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								dialogInterface.dismiss();
							}
						}).show();
	}

	/**
	 * Updates the invitations button from the list, using only the first invitation's inviter.
	 * Nothing happens when the fragment isn't added.
	 */
	public void showInvitations(ArrayList<InvitationInfo> invitations) {
		if (isAdded()) {
			final int invitationCount = invitations.size();

			final String invitationButtonText;
			// With no invitations, the text shows a zero count and the button keeps a static icon.
			if (invitationCount == 0) {
				invitationButtonText = getResources().getString(
						R.string.g_multiplayer_invitations)
						+ " ("
						+ invitationCount
						+ ")";
				invitationsButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.as_social_cc, 0);
			} else {
				final String inviterName = invitations.get(0).getInviterName();
				final Uri inviterIconUri = invitations.get(0).getInviterImageUri();
				// The inviter's picture loads asynchronously, with as_social_forward as the
				// default image. The callback puts the drawable on the button only when uri is
				// non-null.
				ImageManager.create(activity)
						.loadImage(new ImageManager.OnImageLoadedListener() {

							@Override
							public void onImageLoaded(Uri uri,
									Drawable iconDrawable, boolean isRequestedDrawable) {
								if (uri != null) {
									invitationsButton
											.setCompoundDrawablesWithIntrinsicBounds(
													null, null, iconDrawable, null);
								}
							}
						}, inviterIconUri,
								R.drawable.as_social_forward);

				// A single invitation names its sender between two text parts. Several show the
				// count, a line break, the first sender and the number of others; for example, 3
				// invitations give the count 3, then the name and "+2".
				if (invitationCount == 1) {
					invitationButtonText = getResources().getString(
							R.string.g_multiplayer_invitation_before)
							+ inviterName
							+ getResources().getString(
									R.string.g_multiplayer_invitation_after);
				} else {
					invitationButtonText = getResources().getString(
							R.string.g_multiplayer_invitations)
							+ " ("
							+ invitationCount
							+ ")\n"
							+ inviterName
							+ " +" + (invitationCount - 1);
				}
			}

			invitationsButton.setText(invitationButtonText);
			invitationsButton.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	protected void showNewGameDialog(final GameMode option) {
		// Inflated with no parent because the view is placed into the dialog; the lint suppression
		// covers this.
		LayoutInflater inflater = activity.getLayoutInflater();
		View ngDialogView = inflater.inflate(
				R.layout.dialog_new_game_options_correspondence,
				null);
		TextView ngVariantHeadline = (TextView) ngDialogView
				.findViewById(R.id.ng_variant_headline);
		TextView ngColorHeadline = (TextView) ngDialogView
				.findViewById(R.id.ng_piece_color_headline);
		TextView ngTimeoutHeadline = (TextView) ngDialogView
				.findViewById(R.id.ng_timeout_headline);
		RadioGroup ngColorRadioGroup = (RadioGroup) ngDialogView
				.findViewById(R.id.ng_color_radio_group);
		RadioGroup ngVariantRadioGroup = (RadioGroup) ngDialogView
				.findViewById(R.id.ng_variant_radio_group);
		RadioGroup ngTimeoutRadioGroup = (RadioGroup) ngDialogView
				.findViewById(R.id.ng_timeout_radio_group);
		final ColorChoice colorChoice;
		final ChessVariant chessVariant;
		// NEW and QUICK use different headlines and read from separate color and variant
		// preferences.
		switch (option) {
		case NEW:
			ngVariantHeadline.setText(R.string.ng_variant_title);
			ngColorHeadline.setText(R.string.ng_color_title);
			ngTimeoutHeadline.setText(R.string.ng_timeout_title);
			colorChoice = AppPreferences.getNewGameColor(activity);
			chessVariant = AppPreferences.getNewGameVariant(activity);
			break;
		case QUICK:
			ngVariantHeadline.setText(R.string.ng_variant_title_quick);
			ngColorHeadline.setText(R.string.ng_color_title_quick);
			ngTimeoutHeadline.setText(R.string.ng_timeout_title_quick);
			colorChoice = AppPreferences.getQuickGameColor(activity);
			chessVariant = AppPreferences.getQuickGameVariant(activity);
			break;
		default:
			throw new IllegalArgumentException("Unsupported option: " + option);
		}
		RadioButton radioButton;
		// Any other color choice throws before the dialog is shown.
		switch (colorChoice) {
		case RANDOM:
			radioButton = (RadioButton) ngColorRadioGroup
					.findViewById(R.id.ng_color_random);
			break;
		case WHITE:
			radioButton = (RadioButton) ngColorRadioGroup
					.findViewById(R.id.ng_color_white);
			break;
		case BLACK:
			radioButton = (RadioButton) ngColorRadioGroup
					.findViewById(R.id.ng_color_black);
			break;
		default:
			throw new IllegalArgumentException();
		}
		radioButton.setChecked(true);
		// Mode codes 1, 2 and 3 select the regular, Chess960 and upside-down buttons; any other
		// code throws.
		switch (chessVariant.getMode()) {
		case 1:
			radioButton = (RadioButton) ngVariantRadioGroup
					.findViewById(R.id.ng_variant_regular);
			break;
		case 2:
			radioButton = (RadioButton) ngVariantRadioGroup
					.findViewById(R.id.ng_variant_chess_960);
			break;
		case 3:
			radioButton = (RadioButton) ngVariantRadioGroup
					.findViewById(R.id.ng_variant_upside_down);
			break;
		default:
			throw new IllegalArgumentException();
		}
		radioButton.setChecked(true);
		// Only timeouts of 1, 3 or 7 days have a button; any other value throws.
		switch (chessVariant.getDays()) {
		case 1:
			radioButton = (RadioButton) ngTimeoutRadioGroup
					.findViewById(R.id.ng_timeout_1);
			break;
		case 3:
			radioButton = (RadioButton) ngTimeoutRadioGroup
					.findViewById(R.id.ng_timeout_3);
			break;
		case 7:
			radioButton = (RadioButton) ngTimeoutRadioGroup
					.findViewById(R.id.ng_timeout_7);
			break;
		default:
			throw new IllegalArgumentException();
		}
		radioButton.setChecked(true);
		int newGameDialogTitle;
		int buttonAction;
		// NEW confirms with a start-game label and QUICK with a save label, matching what each
		// case does on confirm.
		switch (option) {
		case NEW:
			newGameDialogTitle = R.string.ng_option_dialog_title;
			buttonAction = R.string.ng_button_start_game;
			break;
		case QUICK:
			newGameDialogTitle = R.string.set_quick_game_headline;
			buttonAction = R.string.set_save;
			break;
		default:
			throw new IllegalArgumentException("Unsupported option: " + option);
		}

		// Creating and Building the Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle(newGameDialogTitle).setIcon(R.drawable.as_brightness_low)
				.setView(ngDialogView)
				.setPositiveButton(buttonAction, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int id) {
								// The checked buttons are read at confirm time, so the saved
								// values are whatever the user left selected.
								int colorRadioButtonId = ngColorRadioGroup
										.getCheckedRadioButtonId();
								final ColorChoice chosenColor = color(colorRadioButtonId);

								int variantRadioButtonId = ngVariantRadioGroup
										.getCheckedRadioButtonId();
								int timeoutRadioButtonId = ngTimeoutRadioGroup
										.getCheckedRadioButtonId();
								ChessVariant chosenVariant = variant(variantRadioButtonId,
										timeoutRadioButtonId);
								switch (option) {
								case NEW:
									AppPreferences.setNewGameColor(activity, chosenColor);
									AppPreferences.setNewGameVariant(activity, chosenVariant);
									// Only NEW also tells the listener to start a game after
									// saving; QUICK only saves.
									listener.startNewGame();
									break;
								case QUICK:
									AppPreferences.setQuickGameColor(activity, chosenColor);
									AppPreferences.setQuickGameVariant(activity, chosenVariant);
									break;
								default:
									throw new IllegalArgumentException(
											"Unsupported option: " + option);
								}
							}

							// Reverses the color preselection above; an unknown id throws.
							private ColorChoice color(int colorRadioButtonId) {
								ColorChoice colorChoice;
								switch (colorRadioButtonId) {
								case R.id.ng_color_random:
									colorChoice = ColorChoice.RANDOM;
									break;
								case R.id.ng_color_white:
									colorChoice = ColorChoice.WHITE;
									break;
								case R.id.ng_color_black:
									colorChoice = ColorChoice.BLACK;
									break;
								default:
									throw new IllegalArgumentException();
								}
								return colorChoice;
							}

							// Combines the variant and timeout buttons into one of nine
							// ChessVariant constants; for example, Chess960 with 3 days gives
							// CHESS960_3. Unknown ids throw.
							private ChessVariant variant(
									int variantRadioButtonId,
									int timeoutRadioButtonId) {
								ChessVariant chessVariant;
								switch (variantRadioButtonId) {
								case R.id.ng_variant_regular:
									switch (timeoutRadioButtonId) {
									case R.id.ng_timeout_1:
										chessVariant = ChessVariant.REGULAR_1;
										break;
									case R.id.ng_timeout_3:
										chessVariant = ChessVariant.REGULAR_3;
										break;
									case R.id.ng_timeout_7:
										chessVariant = ChessVariant.REGULAR_7;
										break;
									default:
										throw new IllegalArgumentException();
									}
									break;
								case R.id.ng_variant_chess_960:
									switch (timeoutRadioButtonId) {
									case R.id.ng_timeout_1:
										chessVariant = ChessVariant.CHESS960_1;
										break;
									case R.id.ng_timeout_3:
										chessVariant = ChessVariant.CHESS960_3;
										break;
									case R.id.ng_timeout_7:
										chessVariant = ChessVariant.CHESS960_7;
										break;
									default:
										throw new IllegalArgumentException();
									}
									break;
								case R.id.ng_variant_upside_down:
									switch (timeoutRadioButtonId) {
									case R.id.ng_timeout_1:
										chessVariant = ChessVariant.UPSIDE_DOWN_1;
										break;
									case R.id.ng_timeout_3:
										chessVariant = ChessVariant.UPSIDE_DOWN_3;
										break;
									case R.id.ng_timeout_7:
										chessVariant = ChessVariant.UPSIDE_DOWN_7;
										break;
									default:
										throw new IllegalArgumentException();
									}
									break;
								default:
									throw new IllegalArgumentException();
								}
								return chessVariant;
							}
						});
		alertDialogBuilder.show();
		// The help icons are wired after show(). Their clicks reach onClick, which opens the
		// Chess960 or timeout help over the dialog.
		ngDialogView.findViewById(R.id.ng_variant_help_image_view).setOnClickListener(this);
		ngDialogView.findViewById(R.id.ng_timeout_help_image_view).setOnClickListener(this);
	}
}
