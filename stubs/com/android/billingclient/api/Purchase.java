// Stand-in for the Play Billing Library's Purchase and its query result (old int-code API). No Play store
// here, so it answers unpaid: the stand-in client never makes a purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(@BillingClient.BillingResponse int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
