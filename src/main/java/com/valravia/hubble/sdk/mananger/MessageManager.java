/*
 * Moves events from the app to the server. addMessage stores each event and decides whether to
 * send. sendMessage reads a batch and posts it through ServerAPI, and on success the callback
 * deletes that batch and starts the next. The isSending flag, guarded by this object's monitor,
 * allows one batch in flight at a time. Rows from a failed send stay in place for the next
 * sendMessage call.
 */
package com.valravia.hubble.sdk.mananger;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.valravia.plugins.database.DbUtils;
import com.valravia.plugins.database.exception.DbException;

import java.util.List;

/**
 * 统计数据管理：事件先存入数据库，再按 HubbleStatisticsSDK.getReportCount() 条一批发送，
 * 发送成功后从数据库删除，失败的留待下次发送
 */
public class MessageManager {

    /**
     * Shared instance; release discards it, so the next getInstance starts over in delay mode with
     * no url.
     */
    private static MessageManager instance;

    private String url;
    private ReportMode reportMode = ReportMode.delay;
    private boolean isSending;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReportMode(ReportMode reportMode) {
        this.reportMode = reportMode;
    }

    /**
     * 存入数据库；实时模式立即发送，延时模式存满 HubbleStatisticsSDK.getDelayCount() 条再发送
     */
    public void addMessage(Message message) {
        DbUtils db = HubbleStatisticsSDK.getDb();
        if (db == null) {
            Logger.e("db is null, message dropped");
            return;
        }
        try {
            db.save(message);
            // The count includes rows already in a batch in flight. Once it reaches the delay
            // count, every add tries to send, and calls made during a send return at the isSending
            // check.
            if (reportMode == ReportMode.realtime || db.count(Message.class) >= HubbleStatisticsSDK.getDelayCount()) {
                sendMessage();
            }
        } catch (DbException e) {
            Logger.e("save message failed: " + e.getMessage());
        }
    }

    /**
     * 发送上次运行时存下的数据
     */
    public void sendMessageByDatabase() {
        sendMessage();
    }

    /**
     * 分批发送数据库中的全部数据
     */
    public void sendMessage() {
        final DbUtils db = HubbleStatisticsSDK.getDb();
        // Returns quietly when there is no database, no url or no permission to report; the stored
        // rows wait.
        if (db == null || url == null || !NetworkUtil.isAllowReport()) {
            return;
        }
        final List<Message> messages;
        // isSending is checked and set under one lock, so two callers cannot start two batches.
        synchronized (this) {
            if (isSending) {
                return;
            }
            try {
                // Reads at most getReportCount() rows: with 50 per batch and 120 stored, the chain
                // sends 50, 50, then 20.
                messages = db.findAll(Message.class, HubbleStatisticsSDK.getReportCount());
            } catch (DbException e) {
                Logger.e("read messages failed: " + e.getMessage());
                return;
            }
            if (messages.isEmpty()) {
                return;
            }
            isSending = true;
        }
        Logger.d("send " + messages.size() + " messages to " + url);
        ServerAPI.sendMessages(url, messages, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                Logger.e("send messages failed: " + e.getMessage());
                synchronized (MessageManager.this) {
                    isSending = false;
                }
            }

            @Override
            public void onResponse(BJResponse response) {
                if (!response.isSuccessful()) {
                    // An unsuccessful response is handled as a failure: the flag is cleared and
                    // the batch stays stored.
                    onFailure(new HttpException(response.code(), response.message()));
                    return;
                }
                boolean more;
                try {
                    // Deletes only the rows that were sent; events saved in the meantime remain,
                    // and they make more true.
                    db.deleteAll(messages);
                    more = db.count(Message.class) > 0;
                } catch (DbException e) {
                    Logger.e("delete messages failed: " + e.getMessage());
                    more = false;
                }
                // Cleared before the recursive call, or the next sendMessage would stop at the
                // isSending check.
                synchronized (MessageManager.this) {
                    isSending = false;
                }
                if (more) {
                    sendMessage();
                }
            }
        });
    }
}
