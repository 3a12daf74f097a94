/*
 * Loads the url given to launch into a WebView with JavaScript on and sets the screen title from
 * each page's title as it arrives. The back key first steps back through the page history and only
 * closes the screen once no earlier page is left.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baijiahulian.pay.sdk.R;

/**
 * Shows one of the pay server's help or agreement pages; the page's own title becomes the
 * screen title.
 */
public class PayWebViewActivity extends BaseActivity {

    private static final String TAG = PayWebViewActivity.class.getSimpleName();
    /**
     * Extra key written by launch and read back in onCreate; both sides must use this same key or
     * onCreate finds no url.
     */
    private static final String INTENT_IN_STR_URL = "url";

    private WebView mWebView;

    public static void launch(Context context, String url) {
        Intent i = new Intent(context, PayWebViewActivity.class);
        i.putExtra(INTENT_IN_STR_URL, url);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        mWebView = (WebView) findViewById(R.id.pay_sdk_web_view_wv);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With any WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(INTENT_IN_STR_URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
