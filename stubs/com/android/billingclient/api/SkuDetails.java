// Stand-in for Google Play Billing's SkuDetails (see BillingClient). The stand-in client never
// returns one; the member is the one RemoveAdsActivity reads.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
