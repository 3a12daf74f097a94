/*
 * Robolectric tests of two shared helpers. DiskCache must keep entries when re-initialised on the
 * same folder, and must support overwrite and delete. EventUtils must deliver an event posted from
 * a worker thread to onEventMainThread on the main looper, once per subscriber, until the
 * subscriber is unregistered.
 */
package com.baijiahulian.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheAndEventTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void diskCacheKeepsStringsAcrossReopen() throws Exception {
        File dir = tmp.newFolder("cache");
        assertTrue(DiskCache.init(dir, 1, 1024 * 1024));
        String key = "user_1org_detail";
        assertTrue(DiskCache.put(key, "{\"name\":\"机构\"}"));
        // Calling init again on the same folder must still find the entry written before.
        assertTrue(DiskCache.init(dir, 1, 1024 * 1024));
        assertEquals("{\"name\":\"机构\"}", DiskCache.getString(key));
        assertTrue(DiskCache.put(key, "v2"));
        assertEquals("v2", DiskCache.getString(key));
        assertTrue(DiskCache.delete(key));
        assertNull(DiskCache.getString(key));
    }

    public static class Ping {
        final String text;

        Ping(String text) {
            this.text = text;
        }
    }

    public static class Subscriber {
        final List<String> got = new ArrayList<>();
        Looper looper;

        public void onEventMainThread(Ping ping) {
            looper = Looper.myLooper();
            got.add(ping.text);
        }
    }

    @Test
    public void eventPostedOffMainArrivesOnMainThreadUntilUnregistered() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventUtils.registerEvent(subscriber);
        // The repeated registration must not double delivery: one event yields one entry below.
        EventUtils.registerEvent(subscriber);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                EventUtils.postEvent(new Ping("a"));
            }
        });
        poster.start();
        // join makes sure the post has happened before the main looper is drained.
        poster.join();
        // Delivery is queued to the main looper, so nothing arrives until Robolectric runs its
        // pending tasks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, subscriber.got.size());
        assertEquals("a", subscriber.got.get(0));
        assertSame(Looper.getMainLooper(), subscriber.looper);

        EventUtils.unRegisterEvent(subscriber);
        // Posted after unregistering, so the list must stay at one entry.
        EventUtils.postEvent(new Ping("b"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, subscriber.got.size());
    }
}
