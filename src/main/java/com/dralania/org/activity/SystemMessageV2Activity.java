/*
 * Shows the logged-in user's system messages as a list, with the oldest at the top, and fetches
 * older pages when the user scrolls to the top. onCreate first shows the cached first page from
 * DiskCache. It then requests the first page from MsgApi, caches it, stores the newest message's
 * text and time, and replaces the list. A scroll listener requests further pages by a msg_id
 * cursor; the fields mMessageId, mIsLoading and mHaveMoreData coordinate those requests. MyAdapter
 * keeps rows oldest first, prepends each new page, maps each message type to an icon and title,
 * and opens a message's link through ActionUtils when its text is tapped.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.User;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.api.MsgApi;
import com.dralania.org.api.model.SystemMsgListModel;
import com.dralania.org.api.model.SystemMsgListModel.Data;
import com.dralania.org.push.PushUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SystemMessageV2Activity extends BaseActivity {

    private final static String TAG = SystemMessageV2Activity.class.getSimpleName();
    private View mViewLoading;
    private View mViewTopLoading;
    private ListView mLvSystemMessage;
    private MyAdapter mAdapter;
    /**
     * Paging cursor: the msg_id of the last entry of the latest server page, sent with the next
     * request, and 0 for the first request. The cache load does not change it, so the initial
     * request always starts from 0.
     */
    private long mMessageId = 0;
    /**
     * Allows only one scroll-triggered page request at a time; it is set before the call and
     * cleared in both callbacks.
     */
    private boolean mIsLoading;
    /**
     * Cleared once the server returns an empty page; from then on the header spinner is gone and
     * no further page requests are made.
     */
    private boolean mHaveMoreData = true;

    public static void launch(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
     * Activity, such as an application or service context.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SystemMessageV2Activity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_system_message_v2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.system_message);
        setBack();
        // Without a login there is no user token or user key for requests and cache keys, so the
        // user is sent to login and this screen closes without building any views.
        if (!App.getInstance().isLogin()) {
            LoginActivity.launch(this);
            finish();
        } else {
            User systemUser = BJIMManager.getInstance().getSystemSecretary();
            // The system secretary user gets a fixed avatar name and is then stored back into the
            // IM manager.
            systemUser.setAvatar("ic_system");
            BJIMManager.getInstance().setUser(systemUser);
            mViewLoading = findViewById(R.id.system_message_v2_loading);
            mLvSystemMessage = (ListView) findViewById(R.id.system_message_v2_lv);
            // The top spinner becomes list header position 0; that offset is why the selections
            // below use temp.size()-1.
            mViewTopLoading = LayoutInflater.from(this).inflate(R.layout.layout_chat_top_loading, null, false);
            this.mAdapter = new MyAdapter();
            mLvSystemMessage.addHeaderView(mViewTopLoading);
            mLvSystemMessage.setAdapter(mAdapter);

            final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:

                            // An older page is loaded only when scrolling stops with position 0
                            // (the header) at the top, no request is running, and no empty page
                            // has arrived yet.
                            if (view.getFirstVisiblePosition() == 0 && !mIsLoading && mHaveMoreData) {
                                mIsLoading = true;
                                MsgApi.getSystemMsg(SystemMessageV2Activity.this, App.getInstance().getUserToken(),
                                        mMessageId, new AsyncHttpInterface<SystemMsgListModel>() {

                                            @Override
                                            public void onSuccess(SystemMsgListModel model, Object what) {
                                                mIsLoading = false;

                                                if (model.data != null && model.data.list != null
                                                        && model.data.list.length != 0) {

                                                    // The cursor is read before the reverse below,
                                                    // because Arrays.asList is backed by the array, so
                                                    // reversing it also reorders model.data.list.
                                                    mMessageId = model.data.list[model.data.list.length - 1].msg_id;
                                                    Log.v(TAG, "loaded id: " + mMessageId);
                                                    // Server pages come newest first; reversing puts
                                                    // them oldest first, and addAll then places them
                                                    // above the rows already shown.
                                                    List<Data> temp = Arrays.asList(model.data.list);
                                                    Collections.reverse(temp);
                                                    mAdapter.addAll(temp);
                                                    // Rows are the header at 0, the n new rows at 1..n,
                                                    // then the earlier rows. For example, with 20 new
                                                    // rows, selection 19 keeps the view next to the
                                                    // messages already shown instead of jumping to the
                                                    // top.
                                                    mLvSystemMessage.setSelection(temp.size()-1);
                                                } else {
                                                    // An empty or missing list ends paging for this
                                                    // screen.
                                                    mLvSystemMessage.removeHeaderView(mViewTopLoading);
                                                    mHaveMoreData = false;
                                                    Log.v(TAG, "no more");
                                                }
                                            }

                                            @Override
                                            public void onFailed(HttpResponseError errors, Object what) {
                                                // A failure only clears the flag, so the next idle
                                                // stop at the top retries with the same cursor.
                                                mIsLoading = false;
                                            }
                                        });
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_FLING:
                            break;
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

            };

            mLvSystemMessage.setOnScrollListener(scrollListener);
            // The cache key includes the user key, so different accounts on one device keep
            // separate cached lists.
            final String key = App.getInstance().getUserKey() + "system_msg_list";
            String value = DiskCache.getString(key);
            // The cached page is shown at once while the network request runs; the success
            // callback clears it and replaces it with fresh data.
            if (!TextUtils.isEmpty(value)) {
                try {
                    SystemMsgListModel model = JsonUtils.parseString(value, SystemMsgListModel.class);
                    List<Data> temp = Arrays.asList(model.data.list);
                    Collections.reverse(temp);
                    mViewLoading.setVisibility(View.GONE);
                    mAdapter.addAll(temp);
                    mLvSystemMessage.setSelection(temp.size()-1);
                    mViewTopLoading.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e(TAG, "parse system message cache error, e:" + e.getMessage());
                    DiskCache.delete(key);
                }
            }

            // start loading
            MsgApi.getSystemMsg(SystemMessageV2Activity.this, App.getInstance().getUserToken(), mMessageId,
                    new AsyncHttpInterface<SystemMsgListModel>() {

                        @Override
                        public void onSuccess(SystemMsgListModel model, Object what) {

                            // The response is stored before it is reversed below, so the cache
                            // keeps server order and the cache path reverses it just as it does a
                            // fresh response.
                            DiskCache.put(key, JsonUtils.toString(model));

                            mViewLoading.setVisibility(View.GONE);
                            if (model.data != null && model.data.list != null
                                    && model.data.list.length != 0) {

                                // Same cursor rule as the scroll path: the cursor is read before
                                // the reversal.
                                mMessageId = model.data.list[model.data.list.length - 1].msg_id;

                                User user = BJIMManager.getInstance().getSystemSecretary();
                                if (user != null) {
                                    // list[0] is the newest message in server order; its text and
                                    // time are saved under keys built from the user key and the
                                    // secretary's user id.
                                    String userKey = App.getInstance().getUserKey() + user.getUser_id();
                                    DiskCache.put(userKey, model.data.list[0].msg);
                                    String userTimeKey = userKey + "_time";
                                    long date = model.data.list[0].created_at;
                                    String time = String.valueOf(date);
                                    // Timestamps with fewer than 13 digits are treated as seconds
                                    // and converted to milliseconds. For example, 1500000000 (10
                                    // digits) becomes 1500000000000, while a 13-digit value is
                                    // stored unchanged.
                                    if (!TextUtils.isEmpty(time) && time.length() < 13) {
                                        date *= 1000;
                                    }
                                    DiskCache.put(userTimeKey, String.valueOf(date));

                                }

                                // Removes the rows that came from the cache, so the fresh page
                                // replaces them instead of being prepended to them.
                                mAdapter.clearData();
                                List<Data> temp = Arrays.asList(model.data.list);
                                Collections.reverse(temp);
                                mAdapter.addAll(temp);
                                mLvSystemMessage.setSelection(temp.size()-1);
                                mViewTopLoading.setVisibility(View.VISIBLE);
                                // When the whole page fits on screen, no scroll will settle to
                                // fire the listener, so the older-page check is run directly.
                                if (mLvSystemMessage.getFirstVisiblePosition() == 0) {
                                    scrollListener.onScrollStateChanged(mLvSystemMessage, OnScrollListener.SCROLL_STATE_IDLE);
                                }

                            } else {
                                mLvSystemMessage.removeHeaderView(mViewTopLoading);
                                mHaveMoreData = false;
                                Log.v(TAG, "no more");
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseError errors, Object what) {
                            // Only an error message is shown here; any rows loaded from the cache
                            // stay on screen.
                            ApiErrorUtils.showSimpleApiErrorMsg(SystemMessageV2Activity.this, errors);
                        }
                    });

            // Opening this screen counts as reading: system notifications are cleared and the
            // secretary conversation's unread count is reset.
            PushUtils.tryClearSysNotification(this);
            User user = BJIMManager.getInstance().getSystemSecretary();
            if (user != null) {
                Conversation conversation = BJIMManager.getInstance().getUserConversation(user.getUser_id(), user.getRole());
                if (conversation != null) {
                    BJIMManager.getInstance().resetConversationUnreadnum(conversation);
                }
            }
        }
    }

    /**
     * Holds the four row views so that recycled rows skip repeated findViewById lookups.
     */
    private class ViewHolder {

        public CommonImageView mIvHead;
        public TextView mTvTime;
        public TextView mTvType;
        public TextView mTvMsg;

        public ViewHolder(View itemView) {
            mIvHead = (CommonImageView) itemView.findViewById(R.id.item_system_message_iv_head);
            mTvTime = (TextView) itemView.findViewById(R.id.item_system_message_tv_time);
            mTvType = (TextView) itemView.findViewById(R.id.item_system_message_tv_title);
            mTvMsg = (TextView) itemView.findViewById(R.id.item_system_message_tv_message);
        }

    }

    /**
     * Keeps rows oldest first, and new pages are only ever prepended. It also serves as the click
     * listener for message text that carries a link.
     */
    public class MyAdapter extends BaseAdapter implements OnClickListener {

        private List<Data> mList = new ArrayList<SystemMsgListModel.Data>();

        public MyAdapter() {
        }

        /**
         * Does not notify the list; callers follow it with addAll, which refreshes the list.
         */
        public void clearData() {
            mList.clear();
        }

        /**
         * Puts a copy of the given list in front of the current rows, then refreshes. Null or
         * empty input leaves the data as it was and skips the refresh.
         */
        public void addAll(List<Data> list) {
            if (list != null) {
                if (list.size() != 0) {
                    List<Data> temp = new ArrayList<SystemMsgListModel.Data>(list);
                    temp.addAll(mList);
                    mList = temp;
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift each time a page is prepended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SystemMessageV2Activity.this).inflate(
                        R.layout.item_system_message_list, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Data data = this.mList.get(position);
            // An empty type is written back into the item as the label of the chat case, so the
            // row is rendered as a chat message.
            if (TextUtils.isEmpty(data.ext_type)) {
                data.ext_type = "聊天";
            }
            holder.mTvTime.setText(data.ext_date);
            holder.mTvMsg.setText(data.msg);
            // Each known type label selects an icon and a title string. The two course labels
            // share a pair, as do the order and payment labels, and any unknown label falls back
            // to the chat icon and title.
            switch (data.ext_type) {
                case "订单":
                    ImageLoader.displayImage(R.drawable.ic_msg_order, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_order));
                    break;
                case "帐户":
                    ImageLoader.displayImage(R.drawable.ic_msg_account, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_account));
                    break;
                case "课程":
                    ImageLoader.displayImage(R.drawable.ic_msg_course, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_course));
                    break;
                case "课堂":
                    ImageLoader.displayImage(R.drawable.ic_msg_course, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_course));
                    break;
                case "评论":
                    ImageLoader.displayImage(R.drawable.ic_msg_comment, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_comment));
                    break;
                case "注册":
                    ImageLoader.displayImage(R.drawable.ic_msg_register, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_register));
                    break;
                case "支付":
                    ImageLoader.displayImage(R.drawable.ic_msg_order, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_order));
                    break;
                case "系统":
                    ImageLoader.displayImage(R.drawable.ic_msg_system, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_system));
                    break;
                case "聊天":
                    ImageLoader.displayImage(R.drawable.ic_msg_chat, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_chat));
                    break;
                default:
                    ImageLoader.displayImage(R.drawable.ic_msg_chat, holder.mIvHead, null);
                    holder.mTvType.setText(getString(R.string.sys_message_type_chat));
                    break;
            }

            final String url = data.ext_url;

            // The URL is carried on the text view's tag for onClick. A recycled row without a URL
            // has its listener removed, so it cannot open a link left from an earlier row.
            if (!TextUtils.isEmpty(url)) {
                holder.mTvMsg.setTag(url);
                holder.mTvMsg.setOnClickListener(this);
            } else {
                holder.mTvMsg.setOnClickListener(null);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {

            // The tag set in getView holds the link; ActionUtils turns it into an intent, and if
            // no intent is returned the click is only logged.
            String url = (String) v.getTag();
            ActionUtils.ParseResult pr = ActionUtils.parseActionIntent(SystemMessageV2Activity.this, url);
            if (pr.intent != null) {
                startActivity(pr.intent);
            } else {
                Log.e(TAG, "parse action return intent is null");
            }

        }

    }

}
