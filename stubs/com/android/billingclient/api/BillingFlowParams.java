// Stand-in for Google Play Billing's BillingFlowParams (see BillingClient). The stand-in store
// sells nothing, so the product details are taken and not kept.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static final class Builder {
        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
