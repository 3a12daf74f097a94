/*
 * Lifecycle calls forwarded by the app update a static map of Page records under the class lock.
 * onResume and onPause add up visible time and remember the last resumed sku, which becomes the
 * referer of the next page created. onDestroy and onNewIntent turn a page into a page_view event.
 * onStop may push stored events to the server. Events are dropped until HubbleStatisticsSDK is
 * inited.
 */
package com.valravia.hubble.sdk.statistics;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.mananger.MessageManager;
import com.valravia.hubble.sdk.model.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计：每个页面实例（类名 + hash）记下 sku 和停留时长；自动发送的页面在销毁时记一条 page_view，
 * 主动上报记一条 page_jump。最后一个可见页面停止时（程序进入后台）发送数据库中的数据。
 */
public class ActivityStatistics {

    private static final String EVENT_PAGE_VIEW = "page_view";
    private static final String EVENT_PAGE_JUMP = "page_jump";

    /**
     * False by default, and then every onStop sends.
     */
    private static boolean multipleActivity = false;
    /**
     * Keyed by className + hash, so two instances of one class are tracked apart; a repeated
     * onCreate with the same key replaces the record.
     */
    private static Map<String, Page> pages = new HashMap<String, Page>();
    /**
     * sku of the page resumed most recently; it becomes the referer of the next page created.
     */
    private static String lastSku;

    private static class Page {
        String className;
        String sku;
        String referer;
        boolean isAutoSend;
        /**
         * Start of the current visible spell; duration holds the sum of finished spells in
         * milliseconds.
         */
        long resumeTime;
        long duration;
        boolean resumed;
    }

    /**
     * 是否是多页面：多页面时只有全部页面都停止才算进入后台
     */
    public static void setMultipleActivity(boolean isOn) {
        multipleActivity = isOn;
    }

    public static synchronized void onCreate(String className, String hash, String sku, boolean isAutoSend) {
        Page page = new Page();
        page.className = className;
        page.sku = sku;
        page.referer = lastSku;
        page.isAutoSend = isAutoSend;
        pages.put(className + hash, page);
    }

    public static synchronized void onNewIntent(String className, String hash, String sku, boolean isAutoSend) {
        Page page = pages.get(className + hash);
        if (page == null) {
            onCreate(className, hash, sku, isAutoSend);
            return;
        }
        // Reports the old visit before its fields are reused. The new visit then gets the old sku
        // as referer and a duration of zero.
        report(page);
        page.referer = page.sku;
        page.sku = sku;
        page.isAutoSend = isAutoSend;
        page.duration = 0;
        // A visible page starts timing its new visit now; a hidden one starts at its next
        // onResume.
        if (page.resumed) {
            page.resumeTime = System.currentTimeMillis();
        }
    }

    public static synchronized void onResume(String className, String hash) {
        Page page = pages.get(className + hash);
        if (page != null) {
            page.resumed = true;
            page.resumeTime = System.currentTimeMillis();
            lastSku = page.sku;
        }
    }

    public static synchronized void onPause(String className, String hash) {
        Page page = pages.get(className + hash);
        if (page != null) {
            onPauseIfResumed(page);
        }
    }

    /**
     * The scan runs under the class lock, but sendMessage is called after the lock is released, so
     * no database or network work happens while holding it.
     */
    public static void onStop(String className, String hash) {
        boolean background = true;
        synchronized (ActivityStatistics.class) {
            if (multipleActivity) {
                for (Page page : pages.values()) {
                    if (page.resumed) {
                        background = false;
                        break;
                    }
                }
            }
        }
        if (background) {
            MessageManager.getInstance().sendMessage();
        }
    }

    public static synchronized void onDestroy(String className, String hash) {
        // Removed first, so a later call with the same key finds nothing. A page still resumed is
        // paused to close its last spell: shown 1000–4000 and 5000–6000, it reports a duration of
        // 4000.
        Page page = pages.remove(className + hash);
        if (page != null) {
            onPauseIfResumed(page);
            report(page);
        }
    }

    /**
     * 页面复用时的跳转统计
     */
    public static void initiativeReport(String className, String hash, String sku, String pageType, String pageUrl) {
        // Sent whether or not the page is auto-send, and touches no Page record.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("class", className);
        param.put("sku", sku);
        param.put("page_type", pageType);
        param.put("page_url", pageUrl);
        addMessage(EVENT_PAGE_JUMP, param);
    }

    public static synchronized void release() {
        pages.clear();
        lastSku = null;
    }

    /**
     * A second call does nothing, so the same spell is not counted twice.
     */
    private static void onPauseIfResumed(Page page) {
        if (page.resumed) {
            page.resumed = false;
            page.duration += System.currentTimeMillis() - page.resumeTime;
        }
    }

    private static void report(Page page) {
        if (!page.isAutoSend) {
            return;
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("class", page.className);
        param.put("sku", page.sku);
        // A page with no referer sends an empty string instead of null.
        param.put("referer", page.referer == null ? "" : page.referer);
        param.put("duration", String.valueOf(page.duration));
        addMessage(EVENT_PAGE_VIEW, param);
    }

    private static void addMessage(String eventType, HashMap<String, String> param) {
        // Events before init are dropped, not queued.
        if (!HubbleStatisticsSDK.isInited()) {
            return;
        }
        Message message = new Message();
        message.setAppInfo(HubbleStatisticsSDK.getAppInfo(HubbleStatisticsSDK.DEFAULT_TAG));
        message.setEventType(eventType);
        message.setParam(param);
        MessageManager.getInstance().addMessage(message);
    }
}
