package com.fenrovel.trapfowh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {

    private Locale locale;
    private TimeZone timeZone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        timeZone = TimeZone.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Istanbul"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenrovel.trapfowh");
    }

    static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static RecordingWebView web(MainActivity activity) {
        return Shadow.extract(activity.tarayici);
    }

    @Test
    public void startsAndLogsInWithTokenAndAndroidId() {
        MainActivity activity = start(launcher());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        RecordingWebView web = web(activity);
        assertEquals("http://localhost:8080/oturum/Android_Girisi", web.postedUrl);
        assertEquals("firebase_id=" + FirebaseInstanceId.getInstance().getToken()
                        + "&android_id=a1b2c3&dil=tr&ulke=TR&dakika_farki=180&ver=5",
                new String(web.postedData));
    }

    @Test
    public void closedWhileOfflineStopsWaitingForToken() throws Exception {
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        Object given = token.get(FirebaseInstanceId.getInstance());
        token.set(FirebaseInstanceId.getInstance(), null);
        ActivityController<MainActivity> controller;
        try {
            controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            controller.pause().stop().destroy();
        } finally {
            token.set(FirebaseInstanceId.getInstance(), given);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(web(controller.get()).postedUrl);
    }

    @Test
    public void pageLoadShowsLoadingSignAndHandsIslemOnce() {
        Intent intent = launcher().putExtra("islem", "a/ş");
        MainActivity activity = start(intent);
        WebViewClient client = web(activity).getWebViewClient();

        client.onPageStarted(activity.tarayici, "http://localhost:8080/", null);
        assertEquals(View.VISIBLE, activity.iv_yukleniyor.getVisibility());
        client.onPageFinished(activity.tarayici, "http://localhost:8080/");
        assertEquals(View.GONE, activity.iv_yukleniyor.getVisibility());
        assertEquals("javascript:bildirim_islem('a\\u002f\\u015f')", web(activity).getLastLoadedUrl());

        activity.tarayici.loadUrl("http://localhost:8080/sayfa");
        client.onPageFinished(activity.tarayici, "http://localhost:8080/sayfa");
        assertEquals("http://localhost:8080/sayfa", web(activity).getLastLoadedUrl());
    }

    @Test
    public void missingOrEmptyIslemIsADash() {
        for (Intent intent : new Intent[]{launcher(), launcher().putExtra("islem", "")}) {
            MainActivity activity = start(intent);
            web(activity).getWebViewClient().onPageFinished(activity.tarayici, "http://localhost:8080/");
            assertEquals("javascript:bildirim_islem('-')", web(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void logoutLinkIsNotLoaded() {
        MainActivity activity = start(launcher());
        WebViewClient client = web(activity).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(activity.tarayici, "http://localhost:8080/oturum/cikis_yap"));
        assertFalse(client.shouldOverrideUrlLoading(activity.tarayici, "http://localhost:8080/oturum/profil"));
    }

    @Test
    public void pageErrorOpensHataActivity() {
        MainActivity activity = start(launcher());
        web(activity).getWebViewClient().onReceivedError(activity.tarayici, -2, "net", "http://localhost:8080/");

        assertTrue(web(activity).getLastLoadData().data.contains("<title>Error</title>"));
        assertEquals(View.VISIBLE, activity.iv_yukleniyor.getVisibility());
        Intent hata = shadowOf(activity).getNextStartedActivity();
        assertEquals(HataActivity.class.getName(), hata.getComponent().getClassName());

        HataActivity hataActivity = Robolectric.buildActivity(HataActivity.class, hata).setup().get();
        ViewGroup content = hataActivity.findViewById(android.R.id.content);
        assertNotNull(content.getChildAt(0));
    }

    @Test
    public void backCallsPageGeri() {
        MainActivity activity = start(launcher());
        activity.onBackPressed();
        assertEquals("javascript:geri()", web(activity).getLastLoadedUrl());
    }
}
