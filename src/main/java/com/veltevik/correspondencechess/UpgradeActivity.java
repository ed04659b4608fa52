package com.veltevik.correspondencechess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltevik.correspondencechess.utils.AppPreferences;
import com.veltevik.correspondencechess.utils.billing.IABHelper;
import com.veltevik.correspondencechess.utils.billing.IABResult;
import com.veltevik.correspondencechess.utils.billing.Inventory;
import com.veltevik.correspondencechess.utils.billing.Purchase;

import common.core.android.util.Logv2;

/**
 * Shows whether the premium upgrade is active and, if it is not recorded yet, queries and offers
 * it through in-app billing.
 */
public class UpgradeActivity extends Activity {

    private IABHelper billingHelper; // The helper object to send In-App Billing requests
    private TextView upgradeTextView;
    private Button upgradeButton;
    private boolean premium = false; // Whether the user has upgraded to premium version

    /**
     * Called when the activity is starting. Performs initialise tasks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        // Style the activity's title bar
        TextView titleTextView = (TextView) findViewById(android.R.id.title);
        if (titleTextView != null) {
            // Padding values are raw pixels.
            titleTextView.setPadding(29, 0, 0, 0);
            titleTextView.setCompoundDrawablePadding(29);
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.as_upload, 0, 0, 0);
        }

        // Initiate the UI
        upgradeTextView = (TextView) findViewById(R.id.upgrade_textview);
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                launchPurchase();
            }
        });

        // Check whether the user has already upgraded to premium version
        premium = AppPreferences.isVerboseLogging(this);
        // The stored flag is the one grantPremium writes with setVerboseLogging, so both must use
        // the same preference.
        if (premium) {
            // On this path no billing helper is created and billingHelper stays null; updateUi
            // hides the upgrade button.
            updateUi(); // Update the activity's UI if so
        } else {
            // The button stays visible until setup and the inventory query succeed; if either
            // fails, only a log entry is written.
            startBillingSetup(); // Otherwise, set up in-app billing
        }

        // Start the app tracker
        MyApplication application = (MyApplication) getApplication();
        application.getTracker(MyApplication.TrackerType.APP_TRACKER);
    }

    /**
     * Called when the activity is destroyed. Releases the billing helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release the helper for the In-App Billing service, if it exists
        Logv2.log("Destroying helper.");
        // Null when the user was already premium at start or after an earlier release.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
    }

    // The public key that the billing helper uses with the Google Play service
    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // The SKU of the premium upgrade Google Play in-app purchase
    private static final String SKU_ANDROID_UPGRADE = "cc_up_1";

    /**
     * Initiates the process of setting up the In-App Billing service.
     */
    private void startBillingSetup() {

        // Create a helper for the In-App Billing service
        Logv2.log("Creating IAB helper.");
        billingHelper = new IABHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false); // turn debug logging off

        // Start setting up the in-app billing service
        Logv2.log("Starting setup.");
        billingHelper.startSetup(new IABHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(IABResult result) {
                    Logv2.log("Setup finished.");

                    if (!result.isSuccess()) {
                        // Failed to set up the in-app billing service
                        showError("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Query the inventory to check whether the user already has the premium upgrade
                    Logv2.log("Setup successful. Querying inventory.");
                    // The inventory is only queried after setup succeeded.
                    billingHelper.queryInventoryAsync(queryInventoryListener);
                }
            });
    }

    /**
     * Checks to see whether the user has already purchased the premium upgrade.
     */
    IABHelper.QueryInventoryFinishedListener queryInventoryListener = new IABHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IABResult result, Inventory inventory) {
                Logv2.log("Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                    showError("Failed to query inventory: " + result);
                    return;
                }

                Logv2.log("Query inventory was successful.");

                // Does the user already have the premium upgrade?
                Purchase upgrade = inventory.getPurchase(SKU_ANDROID_UPGRADE);
                // getPurchase gives null when the upgrade was never bought.
                boolean isPremium = upgrade != null && verifyPurchase(upgrade);
                Logv2.log("User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
                if (isPremium) {
                    // The UI is updated whether or not the upgrade was found.
                    grantPremium();
                }

                // Update the activity's UI
                updateUi();
                Logv2.log("Initial inventory query finished; enabling main UI.");
            }
        };

    /**
     * Checks whether a purchase is authentic. Every purchase is accepted.
     */
    boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    /**
     * Performs the user-initiated upgrade to the premium version of the app.
     */
    public void launchPurchase() {
        Logv2.log("Upgrade button clicked; launching purchase flow for upgrade.");
        // Uses billingHelper, which exists only if setup was started in onCreate.
        billingHelper.launchPurchaseFlow(this, SKU_ANDROID_UPGRADE, 10001, purchaseListener, "");
    }

    /**
     * Called when the purchase of the premium version of the app is completed.
     */
    IABHelper.OnPurchaseFinishedListener purchaseListener = new IABHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(IABResult result, Purchase purchase) {
                Logv2.log("Purchase finished: " + result + ", purchase: " + purchase);

                // Is it a failure?
                if (result.isFailure()) {
                    showError("Error purchasing: " + result);
                    return;
                }
                if (!verifyPurchase(purchase)) {
                    showError("Error purchasing. Authenticity verification failed.");
                    return;
                }

                Logv2.log("Purchase successful.");

                // Only the upgrade SKU grants premium; any other successful purchase changes
                // nothing here.
                if (purchase.getSku().equals(SKU_ANDROID_UPGRADE)) {
                    // Congratulate user and update the activity's UI
                    Logv2.log("Purchase is premium upgrade. Congratulating user.");
                    grantPremium();
                    updateUi();
                }
            }
        };

    /**
     * Grants the premium version of the app.
     */
    private void grantPremium() {
        // Tells the activity that started this one that an upgrade happened.
        setResult(RESULT_OK);
        premium = true;
        AppPreferences.setVerboseLogging(this, true);
    }

    // Receive the result of the purchase transaction
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper consumes results of its own purchase flow; the rest go to the default
        // handling.
        Logv2.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logv2.log("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Updates the UI depending on whether the user has upgraded to the premium version of the app
     * or not.
     */
    private void updateUi() {
        // Update upgrade text
        upgradeTextView.setText(getResources().getString(premium ? R.string.up_true : R.string.up_false));
        // Update upgrade button visibility
        upgradeButton.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    /** Logs a billing error. */
    void showError(String msg) {
        // Errors are only logged; nothing is shown to the user.
        Logv2.log("**** TrivialDrive Error: " + msg);
    }

}
