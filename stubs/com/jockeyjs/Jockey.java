/*
 * Stand-in for the JockeyJS Android bridge's Jockey (not served by Maven Central): events between
 * the app and the page in a WebView; JockeyImpl does the work.
 */
package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface Jockey {
    /** Takes over the WebView's client and enables JavaScript, so the page can reach the app. */
    void configure(WebView webView);

    /** The app's own client; every call the bridge does not consume is handed on to it. */
    void setWebViewClient(WebViewClient client);

    /** The handler receives each event of this type the page sends. */
    void on(String type, JockeyHandler handler);

    void off(String type);

    void send(String type, WebView toWebView);

    void send(String type, WebView toWebView, Object withPayload);

    /** complete runs once the page has handled the event. */
    void send(String type, WebView toWebView, Object withPayload, JockeyCallback complete);
}
