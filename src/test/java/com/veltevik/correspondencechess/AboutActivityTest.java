/*
 * Robolectric tests of the about screen. Each of its two text parts must carry exactly one link,
 * the rate button must open the store listing, and the legal notices button must show a dialog.
 * The second test turns on intent resolution, so the web address is expected when only a browser
 * can handle it.
 */
package com.veltevik.correspondencechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Fails the test unless the view's text is spanned and holds exactly one URL span, and returns
     * that span's target.
     */
    private static String link(AboutActivity activity, int textViewId) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(textViewId)).getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        return links[0].getURL();
    }

    @Test
    public void showsBothLinkedTextsAndRatesInTheStoreApp() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("mailto:support@example.com", link(activity, R.id.m_long_textview_part_1));
        assertEquals("http://play.google.com/store/apps/details?id=com.veltevik.correspondencechess",
                link(activity, R.id.m_long_textview_part_2));

        // Without intent checking, the shadow records the started intent whether or not anything
        // could handle it, so the store-app form is expected here.
        activity.findViewById(R.id.about_rate_button).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.veltevik.correspondencechess",
                rate.getDataString());

        activity.findViewById(R.id.about_legal_notices_button).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void ratesOnTheWebWithoutAStoreApp() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id="
                + "com.veltevik.correspondencechess");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address is registered as resolvable, with a made-up browser activity to
        // handle it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checking on, Robolectric refuses intents that no registered activity
        // resolves, so the store-app intent cannot start and the web one must be what is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.about_rate_button).performClick();

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
