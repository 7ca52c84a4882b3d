// Stand-in for Google Play Billing's Purchase (see BillingClient). The stand-in client never
// returns one; the members are those RemoveAdsActivity reads.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final ArrayList<String> skus;
    private final int purchaseState;

    Purchase(ArrayList<String> skus, int purchaseState) {
        this.skus = skus;
        this.purchaseState = purchaseState;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
