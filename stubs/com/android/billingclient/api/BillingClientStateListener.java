// Stand-in for Google Play billing (com.android.billingclient.api, 1.x).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);
    void onBillingServiceDisconnected();
}
