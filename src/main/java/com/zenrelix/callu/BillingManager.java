/*
 * Connects to Google Play Billing, works out premium status from the user's owned in-app
 * purchases, and runs the purchase flow for one premium product. init must run first. It builds
 * the client with this object as the purchase listener, and a successful connection triggers the
 * owned-purchases check. startPayment opens the Play purchase screen, and Play reports the result
 * through onPurchasesUpdated.
 */
package com.zenrelix.callu;

import android.app.Activity;
import androidx.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Product ID that startPayment sends to Play.
     */
    private String premium_sku = "callu_premium";
    private String TAG = "ZenrelixBilling";

    public void init(Activity activity) {
        mActivity = activity;

        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        Log.i(TAG,"Starting init...");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.i(TAG,"Connected to Play...");
                    // Runs only when setup succeeds; any other response code leaves the premium
                    // flag as it was.
                    getPurchaseHistory();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; no reconnection is attempted here.
                Log.i(TAG,"Error Disconnected from Play...");
            }
        });


    }

    private void getPurchaseHistory() {
        final String sku = BillingClient. SkuType.INAPP;
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(sku);
        if(purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            // Any owned in-app purchase counts, whatever its product ID. A non-OK query skips both
            // branches and leaves the flag unchanged.
            if(purchaseList != null && purchaseList.size() > 0) {
                MainAppData.getInstance().setPremium(true);
                Log.i(TAG, "Found Purchase, user is Premium");
            } else {
                MainAppData.getInstance().setPremium(false);
                Log.i(TAG, "Purchase History is empty, user is NOT Premium");
            }
        }

    }

    public void startPayment() {
        Log.i(TAG,"Starting payment...");
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setSku(premium_sku)
            .setType(BillingClient.SkuType.INAPP)
            .build();

        // Needs init to have built mBillingClient; the outcome arrives later in
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, flowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.i(TAG,"onPurchasesUpdated, response:" + responseCode);
        // Cancelled or failed purchases fall through with no change, so this path never clears
        // premium.
        if(responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {
            Log.i(TAG,"Succes, setting to Premium");
            MainAppData.getInstance().setPremium(true);
            CallRecorder.getInstance().reloadAds();
        }
    }
}
