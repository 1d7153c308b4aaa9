// Stand-in for the Play Billing Library's purchase listener (old int-code API). No Play store here;
// the stand-in client answers it only with BILLING_UNAVAILABLE and no purchases (unpaid).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
