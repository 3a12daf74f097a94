/*
 * Shows a paged list of student orders in one of two tabs, chosen by the "type" argument: new
 * students (sent to the API as flag 0) and students already taken (flag 1). The first page is
 * shown at once from a disk cache keyed by user and type, and the network reply then replaces it;
 * further pages load on scroll while the server reports more. mPage is shared state: it is reset
 * to 1 on every refresh and advanced only by a reply for that same page. MyAdapter binds each
 * order row, picks its buttons by status, fetches voice notes ahead of time and plays them through
 * one MediaPlayer. ItemRemoveAnimator animates row removals and reloads the list when each
 * finishes.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.animation.AnimatorCompatHelper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.GetStudentFeedBackActivity;
import com.dralania.org.activity.GetStudentSendMsgActivity;
import com.dralania.org.api.GetStudentApi;
import com.dralania.org.api.model.GetStudentListModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.GrabStudentListRefreshEvent;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.listener.IListNumberChanged;
import com.dralania.org.utils.DownloadUtils;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:抢学生的学员列表
 */
public class GetStudentListFragment extends BaseListDataFragment {
    private static final String TAG = GetStudentListFragment.class.getSimpleName();

    /**
     * Argument key for the tab type. If the key is absent, Bundle.getInt returns 0, so the
     * fragment falls back to TYPE_NEW_STUDENT.
     */
    public static final String INTENT_IN_INT_TYPE = "type";

    public static final int TYPE_NEW_STUDENT = 0;// 新学生
    public static final int TYPE_ALREADY_STUDENT = 1;// 已经抢到的学生

    /**
     * One of the TYPE_ constants. It picks the API flag in loadList, forms part of mCacheKey and
     * is passed to the parent with the total count.
     */
    private int mType;

    /**
     * Page the next request asks for, starting at 1. initFirstPage sets it to 1, and onSuccess
     * raises it only when a reply for this same page has has_more equal to 1.
     */
    private int mPage;
    /**
     * Gates onLoadMore. While it is false, a scroll to the end only closes the load-more footer
     * and sends no request.
     */
    private boolean mHasMore = true;

    private MyAdapter mAdapter;

    /**
     * Built as user key + type + suffix, so every user and tab gets its own cached first page. For
     * example, user key "u42" and type 1 give "u421get_student_list".
     */
    private String mCacheKey;

    /**
     * The parent fragment, set in onActivityCreated. It stays null when there is no parent, and
     * then total counts are not reported.
     */
    private IListNumberChanged mListener;
    private DownloadUtils mDownloadUtils;
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
    private LinearLayoutManager mLayoutManager;
    /**
     * One callback shared by every page request. The param it receives is cast to Integer and used
     * as the page the reply belongs to.
     */
    private AbsHttpResponse<GetStudentListModel> mGetStudentListener;
    /**
     * Set by refreshList and used only once: the next page-1 success scrolls to the top and then
     * clears it.
     */
    private boolean mScrollToTop = false;

    /**
     * 发短信
     */
    private static final int CODE_SEND_MSG = 1000;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, because the fragment reads it without a check.
        mType = getArguments().getInt(INTENT_IN_INT_TYPE);

        mCacheKey = App.getInstance().getUserKey() + mType + "get_student_list";
        mDownloadUtils = DownloadUtils.getInstance(getActivity());
        // Built once in onCreate and reused for every request, so replies from different loads
        // arrive at the same code and are matched by their page number.
        mGetStudentListener = new AbsHttpResponse<GetStudentListModel>() {
            @Override
            public void onSuccess(@NonNull GetStudentListModel o, Object param) {
                // A reply can arrive after the fragment is detached. Without this guard,
                // getActivity() and the views it touches would not be usable.
                if (!isAdded()) {
                    return;
                }
                int pageNumber = (Integer) param;
                Log.v(TAG, "return result for page:" + pageNumber + " type:" + mType);
                // A reply for a page other than the current one was sent before a reset.
                if (pageNumber != mPage) {
                    return;
                }
                // Only page 1 writes the cache, so the cache always holds the newest first page.
                // It also clears the rows loaded from the cache and reports the total count.
                if (pageNumber == 1) {
                    DiskCache.put(mCacheKey, JsonUtils.toString(o));
                    mAdapter.clearData();
                    if (mListener != null) {
                        mListener.onNumberChanged(o.data.total_number, mType);
                    }
                }

                mAdapter.addAll(o.data.list);

                // Scrolling happens after addAll so that position 0 exists. The 10 px offset
                // leaves a small gap above the first row.
                if (pageNumber == 1 && mScrollToTop) {
                    mLayoutManager.scrollToPositionWithOffset(0, 10);
                    mScrollToTop = false;
                }

                // Any value other than 1 ends paging. For example, when page 1 returns has_more 1,
                // mPage becomes 2 and the next onLoadMore asks for page 2.
                if (o.data.has_more != 1) {
                    mHasMore = false;
                } else {
                    mHasMore = true;
                    ++mPage;
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (!isAdded()) {
                    return;
                }
                // mPage is not advanced on failure, so the next load-more asks for the same page
                // again.
                int pageNumber = (Integer) param;
                // When page 1 fails, the list shows its error view. When a later page fails, the
                // rows already loaded stay, the adapter is told no data came, and the error is
                // shown as a message.
                if (pageNumber == 1) {
                    mRecyclerListView.showErrorView();
                } else {
                    mAdapter.noDataChanged();
                    ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                }
            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Invoked when the list reaches its end. It requests mPage only while the last reply said
        // more pages exist.
        mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                if (!mHasMore) {
                    mRecyclerListView.loadMoreFinished();
                } else {
                    Log.v(TAG, "load for page:" + mPage + " type:" + mType);
                    loadList();
                }
            }
        });

        if (getParentFragment() != null) {
            // The cast throws ClassCastException if the parent does not implement
            // IListNumberChanged.
            mListener = (IListNumberChanged) getParentFragment();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the downloader tied to this activity and stops any voice playback, before the
        // base class tears the fragment down.
        mDownloadUtils.release(getActivity());
        mAdapter.stopPlaying();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_get_student_list, container, false);
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        // The base class obtains the adapter here. The mAdapter field is what the callbacks,
        // updateOrderStatus and onActivityResult use, so this must run before any reply arrives.
        mAdapter = new MyAdapter(getActivity());
        return mAdapter;
    }

    @Override
    protected int getListViewId() {
        return R.id.abs_get_student_list_lv;
    }

    @Override
    protected MySectionIndexer getIndexer() {
        // Returning null means the list has no section index.
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Kept in a field so that a page-1 success can call scrollToPositionWithOffset on it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        return mLayoutManager;
    }

    /**
     * Public entry point for a reload from page 1. needScroll2Top decides whether the page-1 reply
     * scrolls back to the first row.
     */
    public void refreshList(boolean needScroll2Top) {
        Log.v(TAG, "refreshList, scrollToTop:" + needScroll2Top);
        mScrollToTop = needScroll2Top;
        onListRefresh();
    }

    /**
     * Changes the status of the row whose purchaseNumber equals orderId, so its buttons are
     * rebound without a reload.
     */
    public void updateOrderStatus(long orderId, int status) {
        mAdapter.updateOrderStatusByOrderId(orderId, status);
    }

    @Override
    protected void loadFirstPage() {
        // The cached first page, if any, is shown right away, and the network request below still
        // runs. Its page-1 reply clears these rows and replaces them.
        initFirstPage();
        Log.v(TAG, "load first page:" + mPage + " type:" + mType);
        String s = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(s)) {
            try {
                GetStudentListModel model = JsonUtils.parseString(s, GetStudentListModel.class);
                mAdapter.clearData();
                mAdapter.addAll(model.data.list);
            } catch (Exception e) {
                Log.e(TAG, "parse order_list model error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mCacheKey);
            }
        }
        loadList();
    }

    @Override
    public void onListRefresh() {
        // The refresh event is posted after the request for page 1 has been sent.
        initFirstPage();
        Log.v(TAG, "load for page:" + mPage + " type:" + mType);
        loadList();
        EventUtils.postEvent(new GrabStudentListRefreshEvent());
    }

    private void initFirstPage() {
        // Turning mHasMore off while page 1 is in flight means a load-more fired meanwhile only
        // closes the footer and does not send a second request for page 1.
        mHasMore = false;
        mPage = 1;
    }

    private void loadList() {
        // The tab type maps to the API flag (0 for new, 1 for already taken). Any other type sends
        // no request, so no callback ever arrives.
        switch (mType) {
            case TYPE_NEW_STUDENT:
                GetStudentApi.getStudentOrderList(getActivity(), App.getInstance().getUserToken(), 0, mPage, mGetStudentListener);
                break;
            case TYPE_ALREADY_STUDENT:
                GetStudentApi.getStudentOrderList(getActivity(), App.getInstance().getUserToken(), 1, mPage, mGetStudentListener);
                break;
        }
    }

    //============================ 'MyAdapter' =============================

    public class MyAdapter extends AbsListDataAdapter {

        /**
         * Created on first use and reused for every row. The tags on its feedback item are
         * rewritten each time it is shown.
         */
        PopupWindow mPopupWindow;

        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

        /**
         * The player for the voice note now playing. onCompletion and stopPlaying release it and
         * set it to null.
         */
        MediaPlayer mediaPlayer;
        //语音动画
        AnimationDrawable voiceAnimation = null;
        /**
         * Directory in the disk cache where voice notes are stored, one file per last segment of
         * their URL.
         */
        String voicePath;

        public MyAdapter(Context context) {
            super(context);
            voicePath = FileUtils.tryGetGoodDiskCacheDir(mContext) + File.separator + "getStuVoice";
            FileUtils.createDirIfNotExists(voicePath);
        }

        /**
         * One click listener for every row control and the popup item. It switches on view id and
         * reads the values setData or showActionsPopUp stored in that view's tags. It hides the
         * fragment's mListener inside the adapter.
         */
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_get_student_actions_feedback: {
                        dismissPop();
                        // The default tag holds the order number and the tag keyed by the arrow id
                        // holds the teacher number, both written in showActionsPopUp.
                        long orderNumber = (long) v.getTag();
                        long technerNumber = (long) v.getTag(R.id.item_get_student_list_iv_arrow_down);
                        GetStudentFeedBackActivity.launch(getActivity(), orderNumber, technerNumber);
                    }
                    break;
                    case R.id.item_get_student_list_iv_arrow_down: {
                        long orderNumber = (long) v.getTag();
                        long technerNumber = (long) v.getTag(R.id.item_get_student_list_iv_arrow_down);
                        showActionsPopUp(v, orderNumber, technerNumber);
                    }

                    break;

                    case R.id.item_get_student_list_ll_voice: {
                        String url = (String) v.getTag();
                        ImageView iv = (ImageView) v.getTag(R.id.item_get_student_list_iv_voice);
                        playVoice(iv, url);
                    }
                    break;

                    // The row position goes into the intent so that a result can later say which
                    // row to remove. The activity is started through the parent fragment with
                    // CODE_SEND_MSG.
                    case R.id.item_get_student_list_tv_get_order: {
                        int position = (int) v.getTag();
                        GetStudentListModel.Data data = (GetStudentListModel.Data) v.getTag(R.id.item_get_student_list_tv_get_order);
                        Intent intent = GetStudentSendMsgActivity.createIntent(getActivity(), data, position);
                        getParentFragment().startActivityForResult(intent, CODE_SEND_MSG);
                    }
                    break;
                    case R.id.item_get_student_list_tv_chat_student: {
                        // Without IM permission the tap does nothing. setData also disables the
                        // view in that case.
                        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                            long studentNumber = (long) v.getTag();
                            boolean hasMobile = (boolean) v.getTag(R.id.item_get_student_list_tv_chat_student);
                            IMChatActivity.launch(
                                    getActivity(),
                                    studentNumber,
                                    IMConstants.IMMessageUserRole.STUDENT,
                                    "",
                                    hasMobile
                            );
                        }
                    }
                    break;
                    case R.id.item_get_student_list_tv_call_student: {
                        String tel = (String) v.getTag();
                        // ACTION_DIAL only opens the dialer with the number filled in. The user
                        // still places the call, so no call permission is needed.
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse(new StringBuilder().append("tel:").append(tel).toString()));
                        startActivity(intent);
                    }
                    break;

                }
            }
        };

        /**
         * Keeps the started AnimationDrawable in voiceAnimation so that the completion listener in
         * playVoice can stop it.
         */
        public void showAnimation(ImageView iv) {
            iv.setImageResource(R.drawable.ani_voice_get_student_icon);
            voiceAnimation = (AnimationDrawable) iv.getDrawable();
            voiceAnimation.start();
        }

        private void showActionsPopUp(View anchor, long orderNumber, long technerNumber) {
            // The popup is a quarter of the screen width. Showing it at -offset centres it on the
            // anchor's left edge. For example, on a 1080 px screen it is 270 px wide and placed
            // 135 px to the left.
            int windowsWidth = DisplayUtils.getScreenWidthPixels(mContext) / 4;
            if (mPopupWindow == null) {
                View popView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.layout_get_student_actions, null);
                popView.findViewById(R.id.layout_get_student_actions_feedback).setOnClickListener(mListener);

                mPopupWindow = new PopupWindow(popView, windowsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable, touchable outside and given a background, so a tap outside the popup
                // closes it.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
            }

            View v = mPopupWindow.getContentView().findViewById(R.id.layout_get_student_actions_feedback);
            v.setTag(orderNumber);
            v.setTag(R.id.item_get_student_list_iv_arrow_down, technerNumber);
            int offset = windowsWidth / 2;
            mPopupWindow.showAsDropDown(anchor, -offset, 0);
        }

        private void dismissPop() {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }

        /**
         * Plays only a local copy saved by downloadVoice, never the URL itself. If the file is not
         * there yet, a message is shown and nothing plays. Any current playback stops first.
         */
        public void playVoice(final ImageView iv, String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            stopPlaying();
            final String filePath = getFilePath(url);
            File voiceFile = new File(filePath);
            if (!voiceFile.exists()) {
                Log.v(TAG, "voice file not exist, f:" + filePath);
                ToastUtils.showMessage(mContext, mContext.getString(R.string.chat_can_not_find_voice));
                return;
            }

            Log.v(TAG, "voice file exist, f:" + filePath);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(filePath);
                // prepare() runs synchronously, which is fine here because the source is a local
                // file.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When playback ends, the player is released and the icon goes back to its
                        // still image. The animation stopped is the one showAnimation last stored.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        voiceAnimation.stop();
                        iv.setImageResource(R.drawable.ic_voice_white_f3);
                    }
                });
                mediaPlayer.start();
                showAnimation(iv);
            } catch (Exception e) {
                // A failure in setDataSource, prepare or start is logged and reported to the user
                // as a message.
                Log.e(TAG, "catch exception when play voice, e:" + e.getLocalizedMessage());
                ToastUtils.showMessage(mContext, mContext.getString(R.string.chat_can_play_voice_err));
            }
        }

        public void stopPlaying() {
            // Stops and releases only while the player is playing. A player that has finished was
            // already released by onCompletion.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        private String getFilePath(String url) {
            String filePath;
            if (url.contains("/")) {
                filePath = voicePath + File.separator
                        + url.substring(url.lastIndexOf("/") + 1);
            } else {
                filePath = voicePath + File.separator + url;
            }
            return filePath;
        }

        /**
         * Runs on every bind, and queues a download only when the target file does not exist yet.
         * Because playVoice uses the same getFilePath mapping, it later finds the file.
         */
        private void downloadVoice(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            File voiceFile = new File(getFilePath(url));
            if (!voiceFile.exists()) {
                DownloadUtils.DownloadItem item = new DownloadUtils.DownloadItem();
                item.url = url;
                item.target = voiceFile;
                mDownloadUtils.addToDownloadQueue(item);
            }
        }

        /**
         * Seconds become m'ss" form. For example, 75 gives 1'15" and 42 gives 42".
         */
        private String formatSec(int voiceLen) {
            int temp = voiceLen;
            int min = temp / 60;
            int sec = temp % 60;

            return min == 0 ? (sec + "\"") : (min + "'" + sec + "\"");
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {

            GetStudentListModel.Data d = (GetStudentListModel.Data) data;
            GetStudentViewHolder vh = (GetStudentViewHolder) viewHolder;
            // Names longer than 8 characters are cut to 7 characters plus "...", and the model
            // itself is changed. Rebinding is stable: a 10-character result is cut back to the
            // same text.
            if (!TextUtils.isEmpty(d.teacherName) && d.teacherName.length() > 8) {
                d.teacherName = d.teacherName.substring(0, 7) + "...";
            }
            vh.tvStudentName.setText(d.studentName);
            vh.tvPrice.setText(String.format(getString(R.string.get_student_price), d.price));
            vh.tvSubjectName.setText(String.format("%s%s", getString(R.string.get_student_subject), d.subject));
            vh.tvTime.setText(TimeUtils.formatTime2(d.time));
            vh.tvCourseMethod.setText(d.lessonWay);

            if (d.needTry) {
                vh.viewTryFirst.setVisibility(View.VISIBLE);
            } else {
                vh.viewTryFirst.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(d.address)) {
                vh.viewAddress.setVisibility(View.GONE);
            } else {
                vh.viewAddress.setVisibility(View.VISIBLE);
                vh.tvCourseAddress.setText(d.address);
            }
            if (TextUtils.isEmpty(d.studentMsg)) {
                vh.viewMsg.setVisibility(View.GONE);
            } else {
                vh.viewMsg.setVisibility(View.VISIBLE);
                vh.tvStudentMsg.setText(d.studentMsg);
            }
            if (TextUtils.isEmpty(d.voiceUrl)) {
                vh.viewVoice.setVisibility(View.GONE);
            } else {
                vh.viewVoice.setVisibility(View.VISIBLE);
                vh.tvVoiceLen.setText(formatSec(d.voiceLen));
                // The voice note is fetched when its row is bound, so it is usually on disk by the
                // time the user taps play.
                downloadVoice(d.voiceUrl);

                vh.viewPlayVoice.setTag(d.voiceUrl);
                vh.viewPlayVoice.setTag(R.id.item_get_student_list_iv_voice, vh.ivVoice);
                vh.viewPlayVoice.setOnClickListener(mListener);
            }

            ImageLoader.displayImage(d.studentAvatar, vh.ivStudentHead, options);

            vh.viewActions.setTag(d.purchaseId);
            vh.viewActions.setTag(R.id.item_get_student_list_iv_arrow_down, d.teacherId);//聘请老师编号
            vh.viewActions.setOnClickListener(mListener);
            // The actions arrow is shown only for statuses 1, -2 and 2, the same statuses that get
            // the chat and call controls below.
            if (d.status == 1 || d.status == -2 || d.status == 2) {
                vh.viewActions.setVisibility(View.VISIBLE);
            } else {
                vh.viewActions.setVisibility(View.GONE);
            }

            vh.btnGetOrder.setTag(position);
            vh.btnGetOrder.setTag(R.id.item_get_student_list_tv_get_order, d);
            vh.btnGetOrder.setOnClickListener(mListener);
            // Each status button is hidden first, because recycled views keep the visibility from
            // their previous row. The status branch below then shows the ones that apply.
            vh.btnGetOrder.setVisibility(View.GONE);

            vh.btnSentMsg.setVisibility(View.GONE);
            vh.btnTokenByOther.setVisibility(View.GONE);
            vh.btnCallStudent.setVisibility(View.GONE);
            vh.btnStudentChooseOther.setVisibility(View.GONE);

            // Status picks the controls. 0 shows the grab button with the teacher name. 1 and -2
            // show chat without a phone number. 2 shows chat, plus call when a phone number
            // exists. 3 marks the student as having chosen someone else, and -1 marks the order as
            // taken by another. Any other status shows none of these.
            if (d.status == 0) {
                vh.btnGetOrder.setVisibility(View.VISIBLE);
                vh.btnGetOrder.setText(
                        String.format(getString(R.string.get_student_btn_get_order),
                                d.teacherName));
            } else if (d.status == 1 || d.status == -2) {
                vh.btnCallStudent.setVisibility(View.VISIBLE);

                vh.tvChatStudent.setVisibility(View.VISIBLE);
                vh.tvChatStudent.setTag(d.studentNumber);
                // The boolean tag becomes IMChatActivity's hasMobile flag. It is false here
                // because no phone number is shown for these statuses.
                vh.tvChatStudent.setTag(R.id.item_get_student_list_tv_chat_student, false);
                vh.tvChatStudent.setOnClickListener(mListener);
                // INVISIBLE rather than GONE keeps the call text's space in the layout.
                vh.tvCallStudent.setVisibility(View.INVISIBLE);
            } else if (d.status == 2) {
                vh.btnCallStudent.setVisibility(View.VISIBLE);

                vh.tvChatStudent.setVisibility(View.VISIBLE);
                vh.tvChatStudent.setTag(d.studentNumber);
                vh.tvChatStudent.setOnClickListener(mListener);
                // For status 2, a non-empty phone number enables calling and tells the chat screen
                // the student has a mobile number.
                if (!TextUtils.isEmpty(d.studentTel)) {
                    vh.tvChatStudent.setTag(R.id.item_get_student_list_tv_chat_student, true);
                    vh.tvCallStudent.setVisibility(View.VISIBLE);
                    vh.tvCallStudent.setTag(d.studentTel);
                    vh.tvCallStudent.setOnClickListener(mListener);
                } else {
                    vh.tvChatStudent.setTag(R.id.item_get_student_list_tv_chat_student, false);
                    vh.tvCallStudent.setVisibility(View.INVISIBLE);
                }
            } else if (d.status == 3) {
                vh.btnStudentChooseOther.setVisibility(View.VISIBLE);
            } else if (d.status == -1) {
                vh.btnTokenByOther.setVisibility(View.VISIBLE);
            }

            // Without IM permission the chat view is disabled.
            if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                vh.tvChatStudent.setEnabled(false);
            }

        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_get_student_list, parent, false);
            return new GetStudentViewHolder(view);
        }

        /**
         * Only the first row whose purchaseNumber matches is changed, and then the whole list is
         * redrawn. Any error, such as a row of another type, is only logged.
         */
        public void updateOrderStatusByOrderId(long purchaseId, int status) {
            try {
                List<Object> dataList = getAllData();
                for (Object o : dataList) {
                    GetStudentListModel.Data d = (GetStudentListModel.Data) o;
                    if (d.purchaseNumber == purchaseId) {
                        d.status = status;
                        notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateOrderStatusByOrderId error, e:" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Looks up every view of one item row once, so setData can bind the row without searching the
     * layout again.
     */
    public class GetStudentViewHolder extends AbsListDataAdapter.ViewHolder {
        public TextView tvTime;
        public TextView tvStudentName;
        public TextView tvSubjectName;
        public TextView tvPrice;
        public View viewActions;
        public View viewTryFirst;
        public CommonImageView ivStudentHead;
        public TextView tvCourseMethod;
        public TextView tvCourseAddress;
        public TextView tvStudentMsg;
        public TextView tvVoiceLen;
        private TextView tvChatStudent;
        private View viewMsg, viewAddress, viewVoice, viewPlayVoice, btnCallStudent;
        private ImageView ivVoice;

        private TextView btnGetOrder;
        private TextView btnSentMsg;
        private View btnTokenByOther;
        private TextView tvCallStudent;
        private View btnStudentChooseOther;

        public GetStudentViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_time);
            tvStudentName = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_s_name);
            tvSubjectName = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_s_subject);
            tvPrice = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_price);
            // Its id is the arrow-down id, which is also the click case in mListener that opens
            // the actions popup.
            viewActions = itemView.findViewById(R.id.item_get_student_list_iv_arrow_down);
            viewTryFirst = itemView.findViewById(R.id.item_get_student_list_tv_try_first);
            ivStudentHead = (CommonImageView) itemView.findViewById(R.id.item_get_student_list_iv_head);
            tvCourseMethod = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_course_method_content);
            tvCourseAddress = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_course_address_content);
            tvStudentMsg = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_student_msg_content);
            tvVoiceLen = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_voice_len);
            viewAddress = itemView.findViewById(R.id.item_get_student_list_rl_address);
            viewMsg = itemView.findViewById(R.id.item_get_student_list_rl_msg);
            viewVoice = itemView.findViewById(R.id.item_get_student_list_rl_voice);
            viewPlayVoice = itemView.findViewById(R.id.item_get_student_list_ll_voice);
            ivVoice = (ImageView) itemView.findViewById(R.id.item_get_student_list_iv_voice);

            btnGetOrder = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_get_order);
            btnSentMsg = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_sent_msg);
            btnTokenByOther = itemView.findViewById(R.id.item_get_student_list_tv_token_by_other);
            tvChatStudent = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_chat_student);
            tvCallStudent = (TextView) itemView.findViewById(R.id.item_get_student_list_tv_call_student);
            btnCallStudent = itemView.findViewById(R.id.item_get_student_list_ll_call_student);
            btnStudentChooseOther = itemView.findViewById(R.id.item_get_student_list_student_choose_other);
        }
    }

    /**
     * Animates only removals. Add, move and change are reported finished at once. animateRemove
     * queues holders, runPendingAnimations starts them, and each end reloads page 1.
     */
    public class ItemRemoveAnimator extends SimpleItemAnimator {

        private List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();

        private ArrayList<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();

        @Override
        public void runPendingAnimations() {
            Log.v(TAG, "runPendingAnimations");
            boolean removalsPending = !mPendingRemovals.isEmpty();

            // Start pending remove animations
            if (removalsPending) {
                for (final RecyclerView.ViewHolder holder : mPendingRemovals) {
                    final View target = holder.itemView;
                    final int left = target.getLeft();
                    final int right = target.getRight();
                    // The vertical move uses the list's top, not the item's. For example, a row
                    // with bottom 900 in a list with top 100 moves up 800 px, while it also moves
                    // right by its own width.
                    final int top = mRecyclerListView.getTop();
                    final int bottom = target.getBottom();
                    // Each removal gets its own AnimatorSet, so removals in the loop do not
                    // reconfigure or restart one another.
                    final AnimatorSet animatorSet = new AnimatorSet();
                    // Over 800 ms the row shrinks to 10%, moves right and up, and dips to 25%
                    // alpha before coming back to full.
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(target, "scaleX", 1, 0.1f),
                            ObjectAnimator.ofFloat(target, "scaleY", 1, 0.1f),
                            ObjectAnimator.ofFloat(target, "translationX", right - left),
                            ObjectAnimator.ofFloat(target, "translationY", top - bottom),
                            ObjectAnimator.ofFloat(target, "alpha", 1, 0.25f, 1));
                    animatorSet.setDuration(800);
                    // Holding the holder here keeps isRunning() true until its animation ends.
                    mRemoveAnimations.add(holder);

                    animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            Log.v(TAG, "onAnimationEnd");
                            // When a removal ends, RecyclerView is told the removal is done. Once
                            // no removals remain, the animation as a whole is reported finished,
                            // and page 1 is reloaded without scrolling.
                            animatorSet.removeAllListeners();
                            target.clearAnimation();
                            dispatchRemoveFinished(holder);
                            mRemoveAnimations.remove(holder);
                            if (!isRunning()) {
                                dispatchAnimationFinished(holder);
                            }
                            refreshList(false);
                        }

                        @Override
                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }
                    });
                    animatorSet.start();
                }
                // Cleared after every set has started, so a later runPendingAnimations does not
                // start these removals again.
                mPendingRemovals.clear();
            }
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {
            Log.v(TAG, "endAnimation");
            // Only removals that have not started are handled here. A running removal is left to
            // end by itself.
            if (mPendingRemovals.remove(item)) {
                dispatchRemoveFinished(item);
                return;
            }
        }

        @Override
        public void endAnimations() {
            Log.v(TAG, "endAnimations");
            int count = mPendingRemovals.size();
            // The loop goes backwards so that remove(i) does not shift entries not yet visited.
            for (int i = count - 1; i >= 0; i--) {
                RecyclerView.ViewHolder item = mPendingRemovals.get(i);
                dispatchRemoveFinished(item);
                mPendingRemovals.remove(i);
            }

            // When no removal is running, there is nothing to cancel or report.
            if (!isRunning()) {
                return;
            }

            // Cancels any ViewCompat property animation on each running holder's view, then
            // reports all animations finished.
            cancelAll(mRemoveAnimations);
            dispatchAnimationsFinished();
        }

        @Override
        public boolean isRunning() {
            return (!mPendingRemovals.isEmpty()
                    || !mRemoveAnimations.isEmpty());
        }

        /**
         * 只登记待删除的条目，动画在 {@link #runPendingAnimations()} 中统一执行。
         */
        @Override
        public boolean animateRemove(final RecyclerView.ViewHolder holder) {
            Log.v(TAG, "animateRemove");
            // Any queued state for this holder is cleared before it is queued, so a holder never
            // appears twice in mPendingRemovals.
            resetAnimation(holder);
            mPendingRemovals.add(holder);
            return true;
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // Returning false tells RecyclerView that no runPendingAnimations pass is needed for
            // this change. The same holds for move and change below.
            dispatchAddFinished(holder);
            return false;
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            dispatchMoveFinished(holder);
            return false;
        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
            dispatchChangeFinished(oldHolder, true);
            return false;
        }

        private void resetAnimation(RecyclerView.ViewHolder holder) {
            // The view's animation interpolator is cleared before endAnimation drops any pending
            // removal of this holder.
            AnimatorCompatHelper.clearInterpolator(holder.itemView);
            endAnimation(holder);
        }

        void cancelAll(List<RecyclerView.ViewHolder> holders) {
            // Walks the list from the end, matching the order used in endAnimations.
            for (int i = holders.size() - 1; i >= 0; i--) {
                ViewCompat.animate(holders.get(i).itemView).cancel();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. For CODE_SEND_MSG, the "param" extra carries the row
        // position that was sent in the intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_SEND_MSG: {
                    int position = data.getIntExtra("param", -1);
                    // A missing extra gives -1, and then no row is removed.
                    if (position >= 0) {
                       mAdapter.remove(mAdapter.getData(position));
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
