/*
 * Shows the app's 'About' screen: it fills two text views from string resources and makes their
 * e-mail addresses (first part) and web addresses (second part) tappable. It wires three buttons.
 * 'Rate' opens this app's store listing, 'More Apps' opens a developer page, and 'Legal notices'
 * shows the open-source license text from Google Play services in a dialog. onStart and onStop
 * report the screen's visibility to Google Analytics.
 */
package com.veltevik.correspondencechess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Displays developer information, rating and related Apps buttons. This Activity is multi-purpose:
 * i) it shows the 'About' text, ii) it provides buttons to rate the app, iii) to see the
 * developer's other apps and iv) to read the legal notices.
 */
public class AboutActivity extends Activity {

    /**
     * Fills both parts of the 'About' text with clickable links and sets up the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The platform title view may not exist in this layout or theme, so it is only styled when
        // found; it gets 29 pixels of left padding, the same gap before its info icon.
        TextView titleTextView = (TextView) findViewById(android.R.id.title);
        if (titleTextView != null) {
            titleTextView.setPadding(29, 0, 0, 0);
            titleTextView.setCompoundDrawablePadding(29);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.as_info, 0, 0, 0);
        }


        // Assign contents and make the links clickable in both parts of the 'About' text
        TextView longTextPart1 = (TextView) findViewById(R.id.m_long_textview_part_1);
        TextView longTextPart2 = (TextView) findViewById(R.id.m_long_textview_part_2);

        SpannableString spannableText = new SpannableString(getResources().getText
                (R.string.m_about_textview_text_1));
        // Only e-mail addresses become links in the first part; web addresses in it stay plain
        // text.
        Linkify.addLinks(spannableText, Linkify.EMAIL_ADDRESSES);
        MovementMethod movementMethod = longTextPart1.getMovementMethod();
        // Links only react to taps when the view uses a LinkMovementMethod, so one is installed
        // unless the view already has one.
        if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
            longTextPart1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The SpannableString is what carries the link spans Linkify added; setting the raw
        // resource text instead would lose them.
        longTextPart1.setText(spannableText);

        spannableText = new SpannableString(getResources().getText
                (R.string.m_about_textview_text_2));
        // The second part links web addresses only, so e-mail addresses in it stay plain text.
        Linkify.addLinks(spannableText, Linkify.WEB_URLS);
        movementMethod = longTextPart2.getMovementMethod();
        if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
            longTextPart2.setMovementMethod(LinkMovementMethod.getInstance());
        }
        longTextPart2.setText(spannableText);


        // Define handler for the 'Rate' button
        Button rateButton = (Button) findViewById(R.id.about_rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();

                try {
                    // A market: URI needs an app that handles it. If none does, startActivity
                    // throws ActivityNotFoundException and the catch opens the same listing as a
                    // web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName)));
                    // The slide transition is applied only after the first launch succeeds, not on
                    // the fallback path.
                    overridePendingTransition(R.anim.move_right_in_activity, R.anim
                            .move_left_out_activity);
                } catch (android.content.ActivityNotFoundException e) {
                    // No Google Play app is installed on the device
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }

        // OnClickListener()
        });

        // Define handler for the 'More Apps' button
        Button moreAppsButton = (Button) findViewById(R.id.about_more_apps_button);
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                    overridePendingTransition(R.anim.move_right_in_activity, R.anim
                            .move_left_out_activity);
                } catch (ActivityNotFoundException e) {
                    // No Google Play app is installed on the device
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/developer?id=Example+Developer")));
                }
            }

        // OnClickListener()
        });

        Button licenseButton = (Button) findViewById(R.id.about_legal_notices_button);
        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned license text becomes the dialog's message below.
                String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(
                        AboutActivity.this);
                AlertDialog.Builder licenseDialog = new AlertDialog.Builder
                        (AboutActivity.this);
                // Because the dialog is not cancelable, the back key and outside taps leave it
                // open; only the OK button closes it.
                licenseDialog.setTitle(R.string.mi_legal_notices)
                        .setIcon(R.drawable.as_copy)
                        .setMessage(licenseInfo)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                            }

                        // OnClick()
                        })

                        .show();
            }
        });


        // Get tracker.
        MyApplication application = (MyApplication) getApplication();
        // The returned tracker is not kept; the call is made only for what getTracker itself does.
        application.getTracker(MyApplication.TrackerType.APP_TRACKER);

    // onCreate()
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop so analytics sees when this screen starts and
        // stops being visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

// AboutActivity
}
