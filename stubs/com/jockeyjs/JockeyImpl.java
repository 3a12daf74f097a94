/*
 * Stand-in for the JockeyJS Android bridge's JockeyImpl (not served by Maven Central): a working
 * bridge between the app and the page in a WebView.
 *
 * Page to app: the page opens "jockey://<type>/<id>?<URI-encoded JSON payload>"; the WebView
 * client catches it, the handler registered with on(type) runs on the main thread with the
 * payload, and the page is told "done" through Jockey.triggerCallback("<id>").
 * App to page: send() runs Jockey.trigger("<type>", <id>, <JSON payload>) in the page; when the
 * page's handler is done the page opens "jockey://callback/<id>" and the JockeyCallback given to
 * send() runs.
 * The page side, window.Jockey (on, off, send, trigger, triggerCallback), is put into each page
 * when it has loaded, unless the page brings its own.
 */
package com.jockeyjs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class JockeyImpl implements Jockey {
    private static final String SCHEME = "jockey://";
    private static final String CALLBACK = "callback";
    private static final String PAGE_BRIDGE = "javascript:(function(){if(window.Jockey)return;"
            + "var handlers={},callbacks={},next=0;"
            + "function open(url){var f=document.createElement('iframe');f.style.display='none';f.src=url;"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "window.Jockey={"
            + "on:function(type,fn){handlers[type]=fn;},"
            + "off:function(type){delete handlers[type];},"
            + "send:function(type,payload,complete){var id=++next;if(complete)callbacks[id]=complete;"
            + "open('" + SCHEME + "'+type+'/'+id+'?'+encodeURIComponent(JSON.stringify(payload||{})));},"
            + "trigger:function(type,id,payload){var fn=handlers[type];"
            + "var done=function(){open('" + SCHEME + CALLBACK + "/'+id);};"
            + "if(fn&&fn.length>1){fn(payload,done);}else{if(fn)fn(payload);done();}},"
            + "triggerCallback:function(id){var fn=callbacks[id];delete callbacks[id];if(fn)fn();}"
            + "};})()";

    private final Gson mGson = new Gson();
    private final Map<String, JockeyHandler> mHandlers = new HashMap<String, JockeyHandler>();
    private final Map<Integer, JockeyCallback> mCallbacks = new HashMap<Integer, JockeyCallback>();
    private int mNextId;
    private WebViewClient mClient = new WebViewClient();

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BridgeClient());
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mClient = client;
    }

    @Override
    public void on(String type, JockeyHandler handler) {
        // A second on() for the same type replaces the first handler here, while the library keeps
        // both.
        mHandlers.put(type, handler);
    }

    @Override
    public void off(String type) {
        mHandlers.remove(type);
    }

    @Override
    public void send(String type, WebView toWebView) {
        send(type, toWebView, null, null);
    }

    @Override
    public void send(String type, WebView toWebView, Object withPayload) {
        send(type, toWebView, withPayload, null);
    }

    @Override
    public void send(String type, WebView toWebView, Object withPayload, JockeyCallback complete) {
        int id = ++mNextId;
        if (complete != null) {
            mCallbacks.put(id, complete);
        }
        String payload = withPayload == null ? "{}" : mGson.toJson(withPayload);
        toWebView.loadUrl("javascript:Jockey.trigger(" + mGson.toJson(type) + "," + id + "," + payload + ")");
    }

    /** Handles a jockey:// address the page opened. */
    @SuppressWarnings("unchecked")
    private void receive(WebView view, String url) {
        String rest = url.substring(SCHEME.length());
        int query = rest.indexOf('?');
        String json = query < 0 ? "" : Uri.decode(rest.substring(query + 1));
        String[] path = (query < 0 ? rest : rest.substring(0, query)).split("/");
        if (path.length < 2) {
            return;
        }
        String type = path[0];
        String id = path[1];
        if (CALLBACK.equals(type)) {
            JockeyCallback callback = mCallbacks.remove(Integer.valueOf(id));
            if (callback != null) {
                callback.call();
            }
            return;
        }
        JockeyHandler handler = mHandlers.get(type);
        if (handler != null) {
            Map<Object, Object> payload = json.isEmpty() ? null : mGson.fromJson(json, Map.class);
            handler.doPerform(payload != null ? payload : new HashMap<Object, Object>());
        }
        view.loadUrl("javascript:Jockey.triggerCallback(" + mGson.toJson(id) + ")");
    }

    private class BridgeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith(SCHEME)) {
                receive(view, url);
                return true;
            }
            return mClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl(PAGE_BRIDGE);
            mClient.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            mClient.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
