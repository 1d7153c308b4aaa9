// Stand-in for the Play Billing Library's connection listener (old int-code API). No Play store here;
// the stand-in client always answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
