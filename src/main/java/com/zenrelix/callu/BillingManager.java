package com.zenrelix.callu;

import android.app.Activity;
import androidx.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private Activity mActivity;
    private BillingClient mBillingClient;
    private String premium_sku = "callu_premium";
    private String TAG = "ZenrelixBilling";

    /**
     * Must run before startPayment, since the billing client is only built here. The purchase
     * state is read only after a successful connection.
     */
    public void init(Activity activity) {
        mActivity = activity;

        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        Log.i(TAG,"Starting init...");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG,"Connected to Play...");
                    getPurchaseHistory();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG,"Error Disconnected from Play...");
            }
        });


    }

    private void getPurchaseHistory() {
        final String sku = BillingClient. SkuType.INAPP;
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(sku);
        // A non-OK response leaves the premium flag as it was.
        if(purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            // Any in-app purchase at all marks the user premium, not only premium_sku. An empty or
            // null list clears premium.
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
        // Billing 4 launches the flow from the product's details, so they are fetched first.
        SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
            .setSkusList(Collections.singletonList(premium_sku))
            .setType(BillingClient.SkuType.INAPP)
            .build();
        mBillingClient.querySkuDetailsAsync(skuParams, (billingResult, skuDetailsList) -> {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                Log.i(TAG,"No product details, response:" + billingResult.getResponseCode());
                return;
            }
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .build();

            mBillingClient.launchBillingFlow(mActivity, flowParams);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.i(TAG,"onPurchasesUpdated, response:" + responseCode);
        // Only an OK result with at least one purchase grants premium; cancels and errors change
        // nothing.
        if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            Log.i(TAG,"Succes, setting to Premium");
            MainAppData.getInstance().setPremium(true);
            // Billing 4 refunds a purchase that is not acknowledged within three days.
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            result -> Log.i(TAG, "Acknowledged, response:" + result.getResponseCode()));
                }
            }
            CallRecorder.getInstance().reloadAds();
        }
    }
}
