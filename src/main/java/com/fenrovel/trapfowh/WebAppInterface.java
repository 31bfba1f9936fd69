/*
 * Exposes three entry points to the page's JavaScript. Each one does no work itself: it posts the
 * same-named MainActivity method, with its arguments, to mainActivity.myHandler. The activity's
 * code therefore runs later on that handler's thread, not on the JavaScript bridge thread that
 * makes the call.
 */
package com.fenrovel.trapfowh;

import android.webkit.JavascriptInterface;

public class WebAppInterface {

    private final MainActivity mainActivity;

    WebAppInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void inapp_billing(final String accountId, final String sku) {
        mainActivity.myHandler.post(new Runnable() {
            @Override
            public void run() {
                // accountId and sku are final so the Runnable can capture them, and they are
                // passed on unchecked, null included.
                mainActivity.inapp_billing(accountId, sku);
            }
        });
    }

    @JavascriptInterface
    public void old_pays_1() {
        mainActivity.myHandler.post(new Runnable() {
            @Override
            public void run() {
                mainActivity.old_pays_1();
            }
        });
    }

    @JavascriptInterface
    public void old_pays_2() {
        mainActivity.myHandler.post(new Runnable() {
            @Override
            public void run() {
                mainActivity.old_pays_2();
            }
        });
    }
}
