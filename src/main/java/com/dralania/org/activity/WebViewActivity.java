/*
 * Base screen for web pages. onCreate reads the intent extras and sets up the WebView with
 * JavaScript and DOM storage. Loading waits until onPostCreate, after a subclass's onCreate has
 * run. Back walks the page history before leaving, and the WebView is destroyed along with the
 * activity. The layout comes from the subclass and must hold the progress bar and WebView ids used
 * here.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dralania.org.R;

/**
 * 网页，显示intent中的url（或htmldata），标题取intent中的title，没有时取网页的标题
 */
public abstract class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    protected WebView mWebView;
    protected ProgressBar mProgressbar;
    protected String mUrl;
    /**
     * Starts equal to mUrl; nothing in this class changes it after onCreate.
     */
    protected String mCurrentUrl;
    /**
     * True when the intent supplied a title; page titles then never replace it.
     */
    private boolean mHasTitle;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        mUrl = getIntent().getStringExtra("url");
        mCurrentUrl = mUrl;
        String title = getIntent().getStringExtra("title");
        mHasTitle = !TextUtils.isEmpty(title);
        if (mHasTitle) {
            setTitle(title);
        }

        mProgressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
        mWebView = (WebView) findViewById(R.id.webview_wv);
        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!mHasTitle && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressbar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a later load
                // reports less.
                mProgressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 子类在onCreate中配置好WebView后再加载
        String htmlData = getIntent().getStringExtra("htmldata");
        if (!TextUtils.isEmpty(htmlData)) {
            // htmldata takes priority over url, and the url then only serves as the base for
            // relative links inside the HTML.
            mWebView.loadDataWithBaseURL(mUrl, htmlData, "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(mUrl)) {
            loadUrl(mUrl);
        }
    }

    /**
     * Hook for the first load, which a subclass can override to change how the URL is loaded.
     */
    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroyed before super.onDestroy, while the activity is still alive.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
