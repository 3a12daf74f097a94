package com.jockeyjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JockeyImplTest {

    @Test
    public void pageEventsReachHandlersAndSendsReachThePage() {
        WebView web = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        final String[] appClientSaw = new String[1];
        final Map<?, ?>[] received = new Map<?, ?>[1];
        final boolean[] pageDone = new boolean[1];
        Jockey jockey = JockeyImpl.getDefault();
        jockey.configure(web);
        jockey.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                appClientSaw[0] = url;
            }
        });
        jockey.on("action", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                received[0] = payload;
            }
        });
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the page loads: the bridge goes in, the app's client hears of it
        client.onPageFinished(web, "http://127.0.0.1/page");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function(){if(window.Jockey)return;"));
        assertEquals("http://127.0.0.1/page", appClientSaw[0]);

        // page -> app: the handler gets the payload, the page is told the event is done
        assertTrue(client.shouldOverrideUrlLoading(web,
                "jockey://action/7?" + Uri.encode("{\"name\":\"getUserInfo\",\"data\":{\"n\":2}}")));
        assertEquals("getUserInfo", received[0].get("name"));
        assertEquals(2.0, ((Map<?, ?>) received[0].get("data")).get("n"));
        assertEquals("javascript:Jockey.triggerCallback(\"7\")", shadowOf(web).getLastLoadedUrl());

        // app -> page, and the page's answer runs the callback
        jockey.send("setUserInfo", web, Collections.singletonMap("id", 5), new JockeyCallback() {
            @Override
            public void call() {
                pageDone[0] = true;
            }
        });
        assertEquals("javascript:Jockey.trigger(\"setUserInfo\",1,{\"id\":5})", shadowOf(web).getLastLoadedUrl());
        assertFalse(pageDone[0]);
        client.shouldOverrideUrlLoading(web, "jockey://callback/1");
        assertTrue(pageDone[0]);

        // other addresses stay with the app's client; a handler taken off no longer runs
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        jockey.off("action");
        received[0] = null;
        client.shouldOverrideUrlLoading(web, "jockey://action/8?%7B%7D");
        assertNull(received[0]);
        assertEquals("javascript:Jockey.triggerCallback(\"8\")", shadowOf(web).getLastLoadedUrl());
    }
}
