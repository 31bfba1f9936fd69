// Stand-in for Google Play billing (com.android.billingclient.api, 1.x): what the page asks to buy.
package com.android.billingclient.api;

public class BillingFlowParams {

    String accountId;
    /**
     * Read directly by the stub client; the library's class offers getters such as getSku instead.
     */
    String sku;
    String skuType;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
