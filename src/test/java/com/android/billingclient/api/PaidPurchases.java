/*
 * Lives in the billing stub's package so it can reach the package-private purchasesOnRecord. pay
 * appends a Purchase built from JSON holding the three fields the stub reads, and clear empties
 * that static list between tests.
 */
package com.android.billingclient.api;

import org.json.JSONException;

/** Test code alone puts a paid purchase on the billing stand-in's record. */
public final class PaidPurchases {

    private PaidPurchases() {
    }

    public static Purchase pay(String orderId, String sku, String purchaseToken) throws JSONException {
        Purchase purchase = new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"" + purchaseToken + "\"}");
        BillingClient.purchasesOnRecord.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.purchasesOnRecord.clear();
    }
}
