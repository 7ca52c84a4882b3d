package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Tests only: the answer a store gives when the product has been bought. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static BillingResult ok() {
        return new BillingResult(BillingClient.BillingResponseCode.OK);
    }

    public static List<Purchase> purchased(String productId) {
        return Collections.singletonList(new Purchase(new ArrayList<>(Collections.singletonList(productId)),
                Purchase.PurchaseState.PURCHASED));
    }
}
