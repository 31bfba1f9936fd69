/*
 * Drives the WebAppInterface that the started activity registers under "mobilapp", as the page
 * would, and checks the javascript: URLs the activity loads back, which RecordingWebView collects
 * in order. Purchases go on the billing stub's static record through PaidPurchases. The
 * interface's calls and the stub's answers are both posted, so each call is followed by idle()
 * before anything is asserted.
 */
package com.fenrovel.trapfowh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidPurchases;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebAppInterfaceTest {

    private MainActivity activity;
    private RecordingWebView web;
    private WebAppInterface mobilapp;

    @Before
    public void setUp() {
        // Set before the activity starts, because record() hard-codes a1b2c3 as the first argument
        // sent back with each purchase.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        activity = MainActivityTest.start(MainActivityTest.launcher());
        web = MainActivityTest.web(activity);
        mobilapp = (WebAppInterface) web.getJavascriptInterface("mobilapp");
    }

    @After
    public void tearDown() {
        // purchasesOnRecord is static, so a purchase left there would be found by the next test.
        PaidPurchases.clear();
    }

    /**
     * Builds the exact URL expected for a purchase. For example, pay("GPA.1", "paket_1",
     * "jeton_1") with odeme_kaydet gives
     * javascript:odeme_kaydet('a1b2c3','jeton_1','paket_1','GPA.1','<the JSON text given to
     * pay>').
     */
    private static String record(String function, Purchase p) {
        return "javascript:" + function + "('a1b2c3','" + p.getPurchaseToken() + "','" + p.getSku() + "','"
                + p.getOrderId() + "','" + p.getOriginalJson() + "')";
    }

    private void idle() {
        // Runs everything due on the main looper, including tasks posted by the tasks it runs,
        // such as the stub's answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingUnpaidGivesOdemeHata() {
        // Nothing is on record, so the stub answers USER_CANCELED, which the activity turns into
        // odeme_hata('1').
        mobilapp.inapp_billing("hesap", "paket_1");
        idle();
        assertEquals(Collections.singletonList("javascript:odeme_hata('1')"), web.loadedUrls);
    }

    @Test
    public void buyingPaidConsumesAndRecords() throws Exception {
        Purchase paid = PaidPurchases.pay("GPA.1", "paket_1", "jeton_1");
        mobilapp.inapp_billing("hesap", "paket_1");
        idle();
        assertEquals(Collections.singletonList(record("odeme_kaydet", paid)), web.loadedUrls);

        // Consuming took the purchase off the stub's record, so this call finds nothing and adds
        // only the closing call.
        mobilapp.old_pays_2();
        idle();
        assertEquals(record("odeme_kaydet", paid), web.loadedUrls.get(0));
        assertEquals("javascript:odeme_kaydet_eski_bitti()", web.loadedUrls.get(1));
        assertEquals(2, web.loadedUrls.size());
    }

    @Test
    public void buyingBeforeBillingIsConnectedShowsError() {
        MainActivity starting = Robolectric.buildActivity(MainActivity.class, MainActivityTest.launcher()).create().get();
        // Called directly and before any idling, so the stub's posted connection answer has not
        // run yet and billing is not ready.
        starting.inapp_billing("hesap", "paket_1");
        assertEquals("Google Payment Error", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(MainActivityTest.web(starting).loadedUrls.isEmpty());
    }

    @Test
    public void otherBillingErrorGivesOdemeHata0() {
        // Called directly, so no idling is needed; ITEM_NOT_OWNED is neither OK nor USER_CANCELED
        // and ends as odeme_hata('0').
        activity.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_NOT_OWNED, null);
        assertEquals(Collections.singletonList("javascript:odeme_hata('0')"), web.loadedUrls);
    }

    @Test
    public void oldPays1RestoresOnlyTheLastPurchase() throws Exception {
        mobilapp.old_pays_1();
        idle();
        // An empty record sends nothing, not even a closing call.
        assertTrue(web.loadedUrls.isEmpty());

        Purchase first = PaidPurchases.pay("GPA.1", "paket_1", "jeton_1");
        Purchase last = PaidPurchases.pay("GPA.2", "paket_2", "jeton_2");
        mobilapp.old_pays_1();
        idle();
        // Only the newer purchase, GPA.2, is sent; the next call sends GPA.1, so the one sent
        // before has left the record.
        assertEquals(Collections.singletonList(record("odeme_kaydet_eski_2", last)), web.loadedUrls);

        mobilapp.old_pays_1();
        idle();
        assertEquals(record("odeme_kaydet_eski_2", first), web.loadedUrls.get(1));
    }

    @Test
    public void oldPays2RestoresEveryPurchaseThenEnds() throws Exception {
        mobilapp.old_pays_2();
        idle();
        assertEquals(Collections.singletonList("javascript:odeme_kaydet_eski_bitti()"), web.loadedUrls);
        web.loadedUrls.clear();

        Purchase first = PaidPurchases.pay("GPA.1", "paket_1", "jeton_1");
        Purchase second = PaidPurchases.pay("GPA.2", "paket_2", "jeton_2");
        mobilapp.old_pays_2();
        idle();
        // Compared as a set because the order of these calls is left open; the size check rules
        // out repeats.
        assertEquals(new HashSet<>(Arrays.asList("javascript:odeme_kaydet_eski_bitti()",
                        record("odeme_kaydet_eski_2", first), record("odeme_kaydet_eski_2", second))),
                new HashSet<>(web.loadedUrls));
        assertEquals(3, web.loadedUrls.size());

        mobilapp.old_pays_2();
        idle();
        // Both purchases left the record in the previous call, so only the closing call follows.
        assertEquals("javascript:odeme_kaydet_eski_bitti()", web.loadedUrls.get(3));
        assertEquals(4, web.loadedUrls.size());
    }
}
