// Stand-in for Google Play billing (com.android.billingclient.api, 1.x), which no registry here serves:
// the store of a phone on which nothing has been paid. Answers come on the main looper, never inside the call.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** The purchases that the store has on record, oldest first. Nothing in the app puts one here. */
    static final List<Purchase> purchasesOnRecord = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always answers OK here; the library binds to the Play Store service and may fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * Shows no purchase screen and always returns OK, even before setup has finished, where the
     * library reports an error.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : purchasesOnRecord) {
                    if (purchase.getSku().equals(params.sku)) {
                        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                        return;
                    }
                }
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : purchasesOnRecord) {
                    if (purchase.getPurchaseToken().equals(purchaseToken)) {
                        purchasesOnRecord.remove(purchase);
                        consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                        return;
                    }
                }
                consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }

    /**
     * skuType is ignored and consumed purchases are gone, whereas the library's history keeps the
     * latest purchase of each SKU even after it is consumed.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(purchasesOnRecord));
            }
        });
    }
}
