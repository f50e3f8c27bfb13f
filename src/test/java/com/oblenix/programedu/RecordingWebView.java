package com.oblenix.programedu;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every url a WebView loads (Robolectric's shadow keeps only the last).
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Every url in load order, javascript: calls included.
     */
    public final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        // The super call keeps getLastLoadedUrl working alongside the list.
        super.loadUrl(url);
    }
}
