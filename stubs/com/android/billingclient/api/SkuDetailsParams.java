// Stand-in for Google Play Billing's SkuDetailsParams (see BillingClient). The stand-in store has
// no products, so the product list and type are taken and not kept.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    public static final class Builder {
        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
