/*
 * Hosts a WebView front end and bridges it to Google Play billing and device identity. Startup
 * runs in two parallel tracks: the billing client connects and records readiness in gpay_state,
 * while a 200 ms poll waits for a Firebase token and then posts device details to the site's login
 * path. Page scripts see an interface object named mobilapp, and results from public methods such
 * as inapp_billing, old_pays_1 and old_pays_2 go back to the page through javascript: URLs. The
 * WebView client shows and hides a loading image, hands the intent's islem extra to the page once,
 * and opens HataActivity on load errors.
 */
package com.fenrovel.trapfowh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Stays null until the poll in firebase_id_getir gets a token; tarayici_baslat is called only
     * after it is non-null.
     */
    private String Firebase_Instance_Id = null;
    private String android_id = null;
    WebView tarayici;
    /**
     * The starting value "--" marks that the islem extra has not yet been passed to the page;
     * afterwards it holds the extra or "-".
     */
    private String islem = "--";
    /**
     * Written asynchronously by the billing connection callbacks and false until setup reports OK,
     * so a purchase request that arrives earlier gets the error toast.
     */
    private boolean gpay_state;
    private BillingClient mBillingClient;
    ImageView iv_yukleniyor;

    /**
     * Created with the activity, so it posts to the main thread; onDestroy clears its pending
     * poll.
     */
    public final Handler myHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tarayici = findViewById(R.id.tarayici);
        // Registered before any page loads, so scripts on the first page can already reach the
        // object.
        tarayici.addJavascriptInterface(new WebAppInterface(this), "mobilapp");
        iv_yukleniyor = findViewById(R.id.iv_yukleniyor);

        // JavaScript must stay on, because every result sent back to the page is a javascript:
        // URL.
        tarayici.getSettings().setJavaScriptEnabled(true);
        tarayici.getSettings().setBuiltInZoomControls(true);
        tarayici.getSettings().setDisplayZoomControls(false);
        tarayici.getSettings().setSupportZoom(false);
        tarayici.getSettings().setUseWideViewPort(true);
        tarayici.getSettings().setLoadWithOverviewMode(true);
        tarayici.setInitialScale(63);
        tarayici.setWebChromeClient(new WebChromeClient());



        tarayici.setWebViewClient(new MHTWebViewClient());
        // setAcceptThirdPartyCookies exists only from API 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(tarayici, true);

        // This activity is the purchase listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                gpay_state = (billingResponseCode == BillingClient.BillingResponse.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, inapp_billing shows the error toast instead of starting a
                // purchase.
                gpay_state = false;
            }
        });



        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The first page load waits for this poll; nothing is loaded until a token is found.
        firebase_id_getir();
    }

    /**
     * Purchases start only while gpay_state is true.
     */
    public void inapp_billing(String accountId, String sku) {
        if (gpay_state)
            buyProduct(accountId, sku);
        else{
            Toast.makeText(this, "Google Payment Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts an in-app purchase flow; the outcome comes later through onPurchasesUpdated, not as a
     * return value.
     */
    private void buyProduct(String accountId, String sku) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setAccountId(accountId)
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                // Each purchase is consumed first, and the page hears of it only after the consume
                // succeeds.
                mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int i, String s) {
                        if (i == BillingClient.BillingResponse.OK) {
                            // Arguments go to odeme_kaydet in this order: android_id, purchase
                            // token, SKU, order id, original JSON.
                            tarayici.loadUrl("javascript:odeme_kaydet('" + android_id + "','" + purchase.getPurchaseToken() + "','" + purchase.getSku() + "','" + purchase.getOrderId() + "','" + purchase.getOriginalJson() + "')");
                        }
                    }
                });
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            tarayici.loadUrl("javascript:odeme_hata('1')");
            // Handle an error caused by a user cancelling the purchase flow.
        } else {
            tarayici.loadUrl("javascript:odeme_hata('0')");
            // Handle any other error codes.
        }

    }

    /**
     * Consumes and reports only the last entry of the purchase history; an empty or failed query
     * reports nothing.
     */
    public void old_pays_1() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {
                    final Purchase son_odeme = purchases.get(purchases.size() - 1);
                    mBillingClient.consumeAsync(son_odeme.getPurchaseToken(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(int i, String s) {
                            if (i == BillingClient.BillingResponse.OK) {
                                tarayici.loadUrl("javascript:odeme_kaydet_eski_2('" + android_id + "','" + son_odeme.getPurchaseToken() + "','" + son_odeme.getSku() + "','" + son_odeme.getOrderId() + "','" + son_odeme.getOriginalJson() + "')");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Consumes every purchase in the history and reports each successful consume through
     * odeme_kaydet_eski_2.
     */
    public void old_pays_2() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (final Purchase purchase : purchases) {
                        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(int i, String s) {
                                if (i == BillingClient.BillingResponse.OK) {
                                    tarayici.loadUrl("javascript:odeme_kaydet_eski_2('" + android_id + "','" + purchase.getPurchaseToken() + "','" + purchase.getSku() + "','" + purchase.getOrderId() + "','" + purchase.getOriginalJson() + "')");
                                }
                            }
                        });
                    }
                    // Issued as soon as the consume requests have been started, so it does not
                    // wait for their callbacks; a failed query never sends it.
                    tarayici.loadUrl("javascript:odeme_kaydet_eski_bitti()");
                }
            }
        });
    }

    private class MHTWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading any URL containing oturum/cikis_yap;
            // every other URL loads in place.
            return ((url.indexOf("oturum/cikis_yap") != -1));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            iv_yukleniyor.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // On the first finished page, islem still holds its starting value, so the extra is
            // read and sent to the page here.
            if (islem == "--") {
                islem = "-";
                try {
                    // A missing extras bundle throws here and is caught below, so it also ends as
                    // "-".
                    islem = getIntent().getExtras().getString("islem");

                    if (islem == null || islem.length() < 1)
                        islem = "-";

                } catch (Exception e) {
                    islem = "-";
                }
                // Escaped first, because the value sits inside a single-quoted JavaScript string.
                tarayici.loadUrl("javascript:bildirim_islem('" + jsStringIcerigi(islem) + "')");
            }

            // Saves cookies after each page: flush from API 22, CookieSyncManager before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                CookieManager.getInstance().flush();
            else
                CookieSyncManager.getInstance().sync();

            iv_yukleniyor.setVisibility(View.GONE);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            String errorHtml =
                    "<html>" +
                    "<head>" +
                    "<meta charset=\"utf-8\">" +
                    "<title>Error</title>" +
                    "</head>" +
                    "<body>" +
                    "</body>" +
                    "</html>";

            tarayici.loadData(errorHtml, "text/html; charset=UTF-8", null);


            iv_yukleniyor.setVisibility(View.VISIBLE);


            Intent hata = new Intent(MainActivity.this, HataActivity.class);
            startActivity(hata);

        }


    }

    private static String jsStringIcerigi(String deger) {
        StringBuilder sb = new StringBuilder(deger.length() * 6);
        for (int i = 0; i < deger.length(); i++) {
            char c = deger.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
                sb.append(c);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Builds a form-encoded body with firebase_id, android_id, dil, ulke, dakika_farki and ver,
     * then POSTs it to R.string.link plus oturum/Android_Girisi.
     */
    public void tarayici_baslat() {

        String data = "";


        Calendar mCalendar = new GregorianCalendar();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        // The raw offset leaves out daylight saving time.
        int mGMTOffset = mTimeZone.getRawOffset();

        // Milliseconds to whole minutes, truncated toward zero: 10800000 becomes 180 and -12600000
        // becomes -210.
        long dakika_farki = TimeUnit.MINUTES.convert(mGMTOffset, TimeUnit.MILLISECONDS);

        // If any encode throws, building stops and the partial body built so far is still posted.
        try {
            data = data + "firebase_id=";
            data = data + URLEncoder.encode(Firebase_Instance_Id, "UTF-8");

            data = data + "&android_id=";
            data = data + URLEncoder.encode(android_id, "UTF-8");

            data = data + "&dil=";
            data = data + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");

            data = data + "&ulke=";
            data = data + URLEncoder.encode(Locale.getDefault().getCountry(), "UTF-8");

            data = data + "&dakika_farki=";
            data = data + URLEncoder.encode(dakika_farki + "", "UTF-8");

            data = data + "&ver=";
            data = data + URLEncoder.encode("5", "UTF-8");

        } catch (Exception e) {
            Log.e("HATA", "postData: " + e.getMessage());
        }

        Log.e("HATA", "KONTROL postData: " + data);
        tarayici.postUrl(getString(R.string.link) + "oturum/Android_Girisi", data.getBytes());
    }

    /**
     * Polls every 200 ms with no limit by posting a new runnable each time, so the stack does not
     * grow; the first non-null token starts the page load once.
     */
    public void firebase_id_getir() {

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Firebase_Instance_Id = FirebaseInstanceId.getInstance().getToken();

                if (Firebase_Instance_Id == null)
                    firebase_id_getir();
                else
                    tarayici_baslat();
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending poll so it cannot load a page after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the page's geri() function; super is not called, so the activity does
        // not close here.
        tarayici.loadUrl("javascript:geri()");

    }
}
