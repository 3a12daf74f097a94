/*
 * Shows the app's system-message conversation as a list, loading it one page at a time from the IM
 * manager. On create it looks up the system secretary user and its conversation, clears the unread
 * count and loads the first page. Each later page is requested by the scroll listener when the
 * list is idle at its top, using the id of the oldest message already loaded as the cursor. Both
 * load callbacks turn IMMessage objects into MsgHistoryListModel.Data rows, and the adapter puts
 * each new page in front of the rows it already holds. The flags mIsLoading and mHaveMoreData
 * decide whether another request may start.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.dralania.org.R;
import com.dralania.org.api.model.MsgHistoryListModel;
import com.dralania.org.im.IMChatUtils;
import com.dralania.org.push.PushUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系統消息頁面 - 通過 IM.sdk 提供的 Conversation ＋ IMMessage 實現 (分頁加載)
 */

public class SystemMessageV3Activity extends BaseActivity {

    private static final String TAG = SystemMessageV3Activity.class.getSimpleName();

    /**
     * The list holds the messages; mViewTopLoading is added to it as a header spinner only while
     * older pages remain.
     */
    private ListView mSysMsgListView;
    private View mViewLoading;
    private TextView mSysMsgEmptyTextView;
    private View mViewTopLoading;

    private SysMsgAdapter mAdapter;

    private User mSysMessageUser;
    private Conversation mSysMsgConversation;

    /**
     * Paging cursor: the message id of element 0 of the last page received. It is still null when
     * onCreate makes the first request.
     */
    private String mMinMsgId;
    /**
     * Starts true so the first idle-at-top event may request a page; after that each load callback
     * sets it from has_more.
     */
    private boolean mHaveMoreData = true;
    /**
     * Set just before a page request and cleared in its callback, so repeated idle events at the
     * top cannot start overlapping requests.
     */
    private boolean mIsLoading;

    /**
     * A context that is not an Activity has no task of its own, so Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity from it.
     */
    public static void launch(Context context) {
        Intent intent = createIntent(context);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SystemMessageV3Activity.class);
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
        mSysMsgListView = (ListView) findViewById(R.id.system_message_v2_lv);
        mViewLoading = findViewById(R.id.system_message_v2_loading);
        // Inflated with no parent because ListView.addHeaderView attaches it later, and only when
        // more pages exist.
        mViewTopLoading = LayoutInflater.from(this).inflate(R.layout.layout_chat_top_loading, null, false);
        mSysMsgEmptyTextView = (TextView) findViewById(R.id.system_message_v2_tv_empty);

        mAdapter = new SysMsgAdapter();
        mSysMsgListView.setAdapter(mAdapter);
        mSysMsgListView.setOnScrollListener(scrollListener);

        mViewLoading.setVisibility(View.VISIBLE);
        mSysMsgEmptyTextView.setVisibility(View.GONE);

        // Without a conversation for the system secretary there is nothing to page through, so the
        // empty text is shown and no request is made.
        mSysMessageUser = BJIMManager.getInstance().getSystemSecretary();
        mSysMsgConversation = BJIMManager.getInstance().getUserConversation(mSysMessageUser.getUser_id(), mSysMessageUser.getRole());
        if(mSysMsgConversation == null) {
            mViewLoading.setVisibility(View.GONE);
            mSysMsgEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            //将系统消息置为已读
            BJIMManager.getInstance().resetConversationUnreadnum(mSysMsgConversation);
            // First page request. mMinMsgId is still null here; later pages come through
            // scrollListener.
            BJIMManager.getInstance().loadMoreMessages(mSysMessageUser, mMinMsgId, new BJIMManager.LoadMoreMessagesListener() {
                @Override
                public void onPreLoadMessages(Conversation conversation, List<IMMessage> msg_list) {
                    Log.v(TAG, "pre load msg:" + (msg_list == null ? "null" : msg_list.size()));
                }

                @Override
                public void onLoadMoreMessages(Conversation conversation, List<IMMessage> msg_list, boolean has_more) {
                    // Empty result: the list stays empty, and the spinner is swapped for the empty
                    // text.
                    mHaveMoreData = has_more;
                    if(msg_list == null || msg_list.size() == 0) {
                        mViewLoading.setVisibility(View.GONE);
                        mSysMsgEmptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        // No header has been added yet at this point, so this removal only matters
                        // if one is already there.
                        if(!mHaveMoreData) {
                            mSysMsgListView.removeHeaderView(mViewTopLoading);
                        }

                        // Element 0 of the page becomes the cursor, and the next request uses it
                        // to fetch the messages before it.
                        mMinMsgId = msg_list.get(0).getMsg_id();
                        List<MsgHistoryListModel.Data> msgDataList = new ArrayList<>();
                        for(IMMessage imMessage : msg_list) {
                            MsgHistoryListModel.Data sysMessage = new MsgHistoryListModel.Data();
                            sysMessage.msg_id = String.valueOf(imMessage.getMsg_id());
                            sysMessage.date = imMessage.getCreate_at().getTime();
                            sysMessage.text = IMChatUtils.getMsgContent(SystemMessageV3Activity.this, imMessage);
                            sysMessage.ext_type = imMessage.getExt();
                            msgDataList.add(sysMessage);
                        }

                        mViewLoading.setVisibility(View.GONE);
                        mSysMsgEmptyTextView.setVisibility(View.GONE);
                        // Clearing first means the adapter holds only this page. addAll then calls
                        // notifyDataSetChanged, because msgDataList is not empty in this branch.
                        mAdapter.clearData();
                        mAdapter.addAll(msgDataList);
                        // Scrolls to the end of the page so the last message in the list is in
                        // view.
                        mSysMsgListView.setSelection(msgDataList.size() - 1);
                        mViewTopLoading.setVisibility(View.VISIBLE);
                        // The header is added only once, guarded by the header count, and only
                        // when the IM manager reports more history.
                        if (mHaveMoreData && mSysMsgListView.getHeaderViewsCount() == 0) {
                            mSysMsgListView.addHeaderView(mViewTopLoading);
                        }
                        // If the first page is too short to scroll, the list already sits at
                        // position 0 and no scroll event will come. Calling the listener by hand
                        // starts loading the next page at once.
                        if(mSysMsgListView.getFirstVisiblePosition() == 0) {
                            scrollListener.onScrollStateChanged(mSysMsgListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                        }

                        //尝试清除本地通知栏消息
                        PushUtils.tryClearSysNotification(SystemMessageV3Activity.this);
                    }
                }
            });
        }
    }

    /**
     * Loads older pages when scrolling stops with the first row, which is the header while it is
     * attached, in view. It does nothing while a request is pending or after has_more came back
     * false.
     */
    final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (view.getFirstVisiblePosition() == 0) {
                        if (!mIsLoading && mHaveMoreData) {
                            mIsLoading = true;

                            // The conversation is looked up again on each request. If it is gone,
                            // loading stops, the header is removed and the flag is reset so the
                            // list is not stuck in the loading state.
                            Conversation conversation = BJIMManager.getInstance().getUserConversation(mSysMessageUser.getUser_id(), mSysMessageUser.getRole());
                            if (conversation == null) {
                                mViewLoading.setVisibility(View.GONE);
                                mSysMsgListView.removeHeaderView(mViewTopLoading);
                                mIsLoading = false;
                                return;
                            }

                            BJIMManager.getInstance().loadMoreMessages(mSysMessageUser, mMinMsgId, new BJIMManager.LoadMoreMessagesListener() {
                                @Override
                                public void onPreLoadMessages(Conversation conversation, List<IMMessage> msg_list) {

                                }

                                @Override
                                public void onLoadMoreMessages(Conversation conversation, List<IMMessage> msg_list, boolean has_more) {
                                    // The flag is cleared before the result is checked, so a
                                    // failed or empty page still allows later scroll events to be
                                    // handled.
                                    mIsLoading = false;
                                    mHaveMoreData = has_more;
                                    // An empty page ends paging: the spinner header is hidden and
                                    // removed.
                                    if(msg_list == null || msg_list.size() == 0) {
                                        mViewTopLoading.setVisibility(View.GONE);
                                        mSysMsgListView.removeHeaderView(mViewTopLoading);
                                    } else {
                                        mMinMsgId = msg_list.get(0).getMsg_id();
                                        List<MsgHistoryListModel.Data> msgDataList = new ArrayList<>();
                                        for(IMMessage imMessage : msg_list) {
                                            MsgHistoryListModel.Data sysMessage = new MsgHistoryListModel.Data();
                                            sysMessage.msg_id = String.valueOf(imMessage.getMsg_id());
                                            sysMessage.date = imMessage.getCreate_at().getTime();
                                            sysMessage.text = IMChatUtils.getMsgContent(SystemMessageV3Activity.this, imMessage);
                                            sysMessage.ext_type = imMessage.getExt();
                                            msgDataList.add(sysMessage);
                                        }
                                        // addAll puts this page in front of the existing rows, so
                                        // a page of n rows moves every row already shown down by n
                                        // positions.
                                        mAdapter.addAll(msgDataList);
                                        // Selecting by the size of the new page keeps the view
                                        // near the rows the user was reading, instead of jumping
                                        // to the top of the longer list.
                                        mSysMsgListView.setSelection(msgDataList.size() - 1);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Caches the four child views of a row so that a recycled row does not search its view tree
     * again.
     */
    private static class ViewHolder {
        public CommonImageView mIvHead;
        public TextView mTvTime;
        public TextView mTvType;
        public TextView mTvMsg;

        public ViewHolder(View view) {
            mIvHead = (CommonImageView) view.findViewById(R.id.item_system_message_iv_head);
            mTvTime = (TextView) view.findViewById(R.id.item_system_message_tv_time);
            mTvType = (TextView) view.findViewById(R.id.item_system_message_tv_title);
            mTvMsg = (TextView) view.findViewById(R.id.item_system_message_tv_message);
        }
    }

    /**
     * Holds rows in display order, oldest page first. The list reference is replaced, not edited
     * in place, when a page is added.
     */
    public static class SysMsgAdapter extends BaseAdapter {

        private List<MsgHistoryListModel.Data> mList = new ArrayList<>();

        /**
         * Does not call notifyDataSetChanged itself; in onCreate the addAll call that follows
         * does.
         */
        public void clearData() {
            mList.clear();
        }

        /**
         * Null or empty input returns early, without a notify. Otherwise the new rows are copied
         * first and the old rows appended after them. For example, rows [C,D] plus page [A,B] give
         * [A,B,C,D].
         */
        public void addAll(List<MsgHistoryListModel.Data> data) {
            if(data == null || data.size() == 0) return;
            List<MsgHistoryListModel.Data> dataList = new ArrayList<>(data);
            dataList.addAll(mList);
            mList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids shift each time a page is put in front.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // A null view means the ListView has none to recycle, so the row is inflated and its
            // ViewHolder is stored as the tag. A recycled view returns that holder from its tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_system_message_list, viewGroup, false);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            MsgHistoryListModel.Data msg = mList.get(position);
            // Fills in the default category and writes it back into the row. The switch below also
            // depends on this, because switching on a null String throws a NullPointerException.
            if (TextUtils.isEmpty(msg.ext_type)) {
                msg.ext_type = "聊天";
            }
            vh.mTvTime.setText(TimeUtils.formatTime2(msg.date));
            vh.mTvMsg.setText(msg.text);

            // Two steps: first the category string is mapped to an index from 0 to 7. Any other
            // string keeps -1.
            int idx = -1;
            switch (msg.ext_type) {
                case "支付":
                    idx = 0;
                    break;
                case "订单":
                    idx = 1;
                    break;
                case "帐户":
                    idx = 2;
                    break;
                case "课堂":
                    idx = 3;
                    break;
                case "课程":
                    idx = 4;
                    break;
                case "评论":
                    idx = 5;
                    break;
                case "注册":
                    idx = 6;
                    break;
                case "系统":
                    idx = 7;
                    break;
            }

            // Then each index chooses an icon and a title. Indexes 0 and 1 share the order icon, 3
            // and 4 share the course icon, and -1, including the default category, falls to the
            // chat icon in the default branch.
            switch (idx) {
                case 0:
                case 1:
                    ImageLoader.displayImage(R.drawable.ic_msg_order, vh.mIvHead, null);
                    vh.mTvType.setText("订单通知");
                    String ext = msg.ext;
                    break;
                case 2:
                    ImageLoader.displayImage(R.drawable.ic_msg_account, vh.mIvHead, null);
                    vh.mTvType.setText("账户信息");
                    break;
                case 3:
                case 4:
                    ImageLoader.displayImage(R.drawable.ic_msg_course, vh.mIvHead, null);
                    vh.mTvType.setText("课程提醒");
                    break;
                case 5:
                    ImageLoader.displayImage(R.drawable.ic_msg_comment, vh.mIvHead, null);
                    vh.mTvType.setText("评价通知");
                    break;
                case 6:
                    ImageLoader.displayImage(R.drawable.ic_msg_register, vh.mIvHead, null);
                    vh.mTvType.setText("注册信息");
                    break;
                case 7:
                    ImageLoader.displayImage(R.drawable.ic_msg_system, vh.mIvHead, null);
                    vh.mTvType.setText("系统信息");
                    break;
                default:
                    ImageLoader.displayImage(R.drawable.ic_msg_chat, vh.mIvHead, null);
                    vh.mTvType.setText("聊天信息");
                    break;
            }
            return view;
        }
    }
}
