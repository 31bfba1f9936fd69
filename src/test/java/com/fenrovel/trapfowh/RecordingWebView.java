/*
 * Installed by @Config(shadows = RecordingWebView.class), so tests reach it through Shadow.extract
 * on the activity's WebView. postUrl keeps only the latest call's arguments. loadUrl appends to
 * loadedUrls and then defers to ShadowWebView, so getLastLoadedUrl still works.
 */
package com.fenrovel.trapfowh;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** ShadowWebView that also records postUrl, which Robolectric's does not, and every URL loaded. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    String postedUrl;
    byte[] postedData;
    final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }
}
