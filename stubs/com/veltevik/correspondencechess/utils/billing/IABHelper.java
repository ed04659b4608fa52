/*
 * Stand-in for the in-app billing helper, which talks to Google Play's billing service: that
 * service can't be had here. It answers as for a user who has bought nothing: set-up succeeds,
 * the inventory holds no purchase, and a purchase flow ends with a failed result and no purchase.
 */
package com.veltevik.correspondencechess.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import common.core.android.util.Logv2;

public class IABHelper {

    private boolean debugLogging;
    private boolean disposed;

    public IABHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        debugLog("Setting up in-app billing.");
        // Succeeds before returning, unlike Play billing setup, which reports later.
        listener.onSetupFinished(new IABResult(IABResult.RESPONSE_OK, "Setup successful."));
    }

    /** Reports the owned items on the main thread, after the caller returns. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        debugLog("Querying the inventory.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listener.onQueryInventoryFinished(
                            new IABResult(IABResult.RESPONSE_OK, "Inventory refresh successful."),
                            new Inventory());
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        debugLog("Purchase of " + sku + " asked for; no billing service to buy from.");
        // Fails at once with no purchase screen, unlike Google Play billing.
        listener.onPurchaseFinished(new IABResult(IABResult.RESPONSE_BILLING_UNAVAILABLE,
                "Billing is not available."), null);
    }

    /** No purchase flow ever waits for an activity result, so none is handled here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void debugLog(String message) {
        if (debugLogging) {
            Logv2.log(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IABResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IABResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IABResult result, Purchase purchase);
    }
}
