/*
 * Shows a share panel, or runs a single share channel directly, and sends content to social, SMS,
 * email or clipboard targets through ShareSDK. Static show methods find or create the one fragment
 * under its class-name tag, reset its fields, and attach or show it. For a single channel,
 * checkArgument clicks the matching button. onClick builds platform parameters, and doShare starts
 * the share. A main-thread Handler turns ShareSDK callbacks and delayed timeout checks into dialog
 * dismissal, toasts and calls to the host activity's OnShareListener. Static helpers fetch share
 * content over the network and cache it as JSON keyed by the user key.
 */
package com.dralania.org.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.AppUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.ShareApi;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is reused through the fragment tag, so every show call must overwrite all per-share
 * fields before the fragment runs a share.
 */
public class ShareFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Key in the optional extra Bundle passed to show. onClick reads it only for the SMS channel.
     */
    public static final String INTENI_IN_SMS_ADDRESS = "sms_address";

    /**
     * SHARE_ALL keeps the panel visible for the user to choose. Every other value makes
     * checkArgument click that channel's button without showing the panel.
     */
    public static final int SHARE_ALL = -1;
    public static final int SHARE_SMS = 1;//短信
    public static final int SHARE_SINA = 2;//微博
    public static final int SHARE_WECHAT = 3;//微信好友
    public static final int SHARE_WECHAT_PYQ = 4;//微信朋友圈
    public static final int SHARE_QQ = 5;//qq
    public static final int SHARE_QZONE = 6;//qqzone
    public static final int SHARE_EMAIL = 7;//email
    public static final int SHARE_COPY = 8;//复制

    /**
     * TYPE_META shares the single mShareContent on every channel. TYPE_MULTI picks a per-channel
     * entry from mMultiShareContent in getShareContent.
     */
    public static final int TYPE_META = 1;//单分享
    private static final int TYPE_MULTI = 2;//多分享

    private OnShareListener mListener;

    private LoadingDialog mLoading;

    private View mShareBySms;
    private View mShareBySina;
    private View mShareByWechat;
    private View mShareByWechatPyq;
    private View mShareByWechatQQ;
    private View mShareByWechatQZONE;
    private View mShareByEmail;
    private View mShareByCopy;

    /**
     * Read by onCreateView to decide whether to return a view, and by checkArgument to pick the
     * button to click.
     */
    private int mShareChannel;
    private int mShareType;

    /**
     * Codes handled in the Handler. For result messages, arg1 carries the clicked view id and obj
     * carries the LoadingDialog to dismiss.
     */
    private static final int MSG_SHARE_COMPLETE = 0x02;
    private static final int MSG_SHARE_ERROR = 0x03;
    private static final int MSG_SHARE_CANCEL = 0x04;
    private static final int MSG_CHECK_NO_RESPONSE = 0x05;
    private static final int MSG_CHECK_NO_CALLBACK = 0x06;

    private Handler mHandler;
    /**
     * Set true by every ShareListener callback, by onStop, by cancel and by a null platform. It is
     * reset by showLoadingDialog. MSG_CHECK_NO_RESPONSE reports an error only while it is still
     * false.
     */
    private boolean mShareFinished;
    /**
     * Time the latest share started. Error and cancel results within 1000 ms of this skip most
     * toasts.
     */
    private long mShareTime;

    private ShareContentModel.ShareContent mShareContent;
    private ShareContentModel mMultiShareContent;

    /**
     * Extra data from the six-argument show. Only the SMS address key is read.
     */
    private Bundle mShareAdditionalData;

    public interface OnLoadShareListener {
        void onLoadFinish(ShareContentModel model);

        void onLoadError(HttpResponseError error);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    public static void loadTeacherContentFromNet(Context context, long tid) {
        loadTeacherContentFromNet(context, tid, null);
    }

    /**
     * Passes fixed values 0 and tid to ShareApi. On success, the response is stored as JSON before
     * the listener is called, so loadTeacherContentCache can return it from then on. The listener
     * may be null, and then results are only cached.
     */
    public static void loadTeacherContentFromNet(Context context, final long tid, final OnLoadShareListener listener) {
        ShareApi.getShareContent(context, App.getInstance().getUserToken(), 0, tid, new AsyncHttpInterface<ShareContentModel>() {
            @Override
            public void onSuccess(ShareContentModel resp, Object tag) {
                DiskCache.put(App.getInstance().getUserKey() + "teacher_share" + tid, JsonUtils.toString(resp));
                if (listener != null) listener.onLoadFinish(resp);
            }

            @Override
            public void onFailed(HttpResponseError error, Object tag) {
                if (listener != null) listener.onLoadError(error);
            }
        });
    }

    /**
     * Reads the JSON stored by loadTeacherContentFromNet for this user and tid, and returns null
     * when nothing is cached. An entry that fails to parse is deleted, so later calls return null
     * until a fetch stores it again.
     */
    public static ShareContentModel loadTeacherContentCache(long tid) {
        String key = App.getInstance().getUserKey() + "teacher_share" + tid;
        String content = DiskCache.getString(key);
        if (!TextUtils.isEmpty(content)) {
            try {
                return JsonUtils.parseString(content, ShareContentModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse share content error,e:" + e.getMessage());
                DiskCache.delete(key);
            }
        }
        return null;
    }

    public static void loadOrgContentFromNet(Context context) {
        loadOrgContentFromNet(context, null);
    }

    /**
     * Same flow as the teacher fetch, with fixed values 6 and 0, caching under the user key plus
     * "org_share".
     */
    public static void loadOrgContentFromNet(Context context, final OnLoadShareListener listener) {
        ShareApi.getShareContent(context, App.getInstance().getUserToken(), 6, 0, new AsyncHttpInterface<ShareContentModel>() {
            @Override
            public void onSuccess(ShareContentModel resp, Object tag) {
                DiskCache.put(App.getInstance().getUserKey() + "org_share", JsonUtils.toString(resp));
                if (listener != null) listener.onLoadFinish(resp);
            }

            @Override
            public void onFailed(HttpResponseError error, Object tag) {
                if (listener != null) listener.onLoadError(error);
            }
        });
    }

    /**
     * Cache reader for loadOrgContentFromNet. It returns null on a miss and deletes entries that
     * fail to parse.
     */
    public static ShareContentModel loadOrgContentCache() {
        String key = App.getInstance().getUserKey() + "org_share";
        String content = DiskCache.getString(key);
        if (!TextUtils.isEmpty(content)) {
            try {
                return JsonUtils.parseString(content, ShareContentModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse share content error,e:" + e.getMessage());
                DiskCache.delete(key);
            }
        }
        return null;
    }

    /**
     * Panel mode: sets channel SHARE_ALL and TYPE_MULTI, so each button picks its own entry from
     * shareData.
     */
    public static void show(FragmentActivity activity, int contentResId, ShareContentModel shareData) {
        ShareFragment fragment = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareFragment.class.getName());
        // One left by a single-channel share has no panel to show, so a new one takes its place.
        if (fragment != null && fragment.getView() == null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragment = null;
        }
        if (fragment == null)
            fragment = new ShareFragment();
        // Each field is overwritten because the fragment may be reused. Otherwise an earlier
        // single share's content or SMS address would carry over into this one.
        fragment.mShareChannel = SHARE_ALL;
        fragment.mShareType = TYPE_MULTI;
        fragment.mMultiShareContent = shareData;
        fragment.mShareContent = null;
        fragment.mShareAdditionalData = null;
        fragment.mShareFinished = false;

        FragmentTransaction trx = activity.getSupportFragmentManager().beginTransaction();
        // An already added fragment gets no new onActivityCreated, so checkArgument is called here
        // instead. With SHARE_ALL it clicks nothing.
        if (!fragment.isAdded()) trx.add(contentResId, fragment, ShareFragment.class.getName());
        else fragment.checkArgument();
        trx.show(fragment).commitAllowingStateLoss();
    }

    public static void show(FragmentActivity activity, int contentResId, int channel, int shareType, ShareContentModel.ShareContent shareContent) {
        show(activity, contentResId, channel, shareType, shareContent, null);
    }

    /**
     * Single-channel mode. A reused fragment keeps its button fields from its first onCreateView,
     * so checkArgument can click them even though no view was returned. A fresh fragment is
     * clicked later from onActivityCreated.
     */
    public static void show(FragmentActivity activity, int contentResId, int channel, int shareType, ShareContentModel.ShareContent shareContent, Bundle data) {
        ShareFragment fragment = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag(ShareFragment.class.getName());
        if (fragment == null)
            fragment = new ShareFragment();
        fragment.mShareChannel = channel;
        fragment.mShareAdditionalData = data;
        fragment.mShareContent = shareContent;
        fragment.mMultiShareContent = null;
        fragment.mShareType = shareType;
        fragment.mShareFinished = false;
        FragmentTransaction trx = activity.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) trx.add(contentResId, fragment, ShareFragment.class.getName());
        else fragment.checkArgument();
        trx.show(fragment).commitAllowingStateLoss();
    }

    public static boolean dismiss(FragmentActivity activity) {
        return ShareFragment.onBackPressed(activity);
    }

    /**
     * Hides the fragment but does not remove it, so the next show can reuse it. Returns true only
     * when a visible fragment was found and hidden. Exceptions are logged, and false is returned
     * unless the hide had already been reached.
     */
    public static boolean onBackPressed(FragmentActivity activity) {
        boolean handled = false;
        try {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ShareFragment.class.getName());
            if (fragment != null && !fragment.isHidden()) {
                handled = true;
                FragmentTransaction trx = activity.getSupportFragmentManager().beginTransaction();
                trx.hide(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception when back press, e:" + e.getMessage());
        }
        return handled;
    }

    /**
     * Shared by all instances: incremented in onCreate and decremented in onDestroy. ShareSDK is
     * stopped only when the count falls to zero or below.
     */
    private static int mShareSDKRefrence = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareSDKRefrence++;
        ShareSDK.initSDK(App.getInstance());
        // Created in onCreate without a Looper argument, so it binds to the calling thread's
        // looper. Listener results posted to it are therefore handled on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHARE_COMPLETE: {
                        if (msg.obj != null && msg.obj instanceof LoadingDialog) {
                            ((LoadingDialog) msg.obj).dismiss();
                        }
                        // A finished SMS share finishes the host activity instead of notifying the
                        // listener. Every other channel reports success to the listener.
                        if (mListener != null && msg.arg1 != R.id.share_sms) {
                            mListener.onShareFinished(true);
                        } else if (msg.arg1 == R.id.share_sms) {
                            getActivity().finish();
                        }

                        // Only Weibo shows a success toast. Failures while showing it are logged.
                        if (msg.arg1 == R.id.share_sina) {
                            try {
                                ToastUtils.showMessage(App.getInstance(), App.getInstance().getString(R.string.share_finished));
                            } catch (Exception e) {
                                Log.e(TAG, "sina share success, catch exception e:" + e.getLocalizedMessage());
                            }
                        }
                    }
                    break;
                    // Posted 200 ms after each onResume. If a share was started and no
                    // ShareListener callback has cleared mIsShareing by then, it reports an error
                    // to the listener but leaves the dialog alone.
                    case MSG_CHECK_NO_CALLBACK: {
                        if (mIsShareing) {
                            if (mListener != null) {
                                mListener.onShareError();
                            }
                        }
                    }
                    break;
                    case MSG_SHARE_ERROR: {
                        if (msg.obj != null && msg.obj instanceof LoadingDialog) {
                            ((LoadingDialog) msg.obj).dismiss();
                        }

                        if (mListener != null) {
                            mListener.onShareError();
                        }

                        // Toast choice: after more than 1000 ms, WeChat ids get the failure or
                        // not-installed message and other channels get the failure message. Within
                        // 1000 ms, only a WeChat share with WeChat missing shows a toast. For
                        // example, a QQ error 300 ms after sharing shows nothing.
                        boolean wxInstalled = AppUtils.isWeChatInstalled(App.getInstance());
                        if (System.currentTimeMillis() - mShareTime > 1000) {
                            if (msg.arg1 == R.id.share_wechat_pyq || msg.arg1 == R.id.share_wechat) {
                                if (wxInstalled) {
                                    ToastUtils.showMessage(App.getInstance(), App.getInstance().getString(R.string.share_failed));
                                } else {
                                    ToastUtils.showMessage(App.getInstance(), App.getInstance().getString(R.string.share_error_not_install_wx));
                                }
                            } else {
                                ToastUtils.showMessage(App.getInstance(), App.getInstance().getString(R.string.share_failed));
                            }
                        } else if (msg.arg1 == R.id.share_wechat_pyq || msg.arg1 == R.id.share_wechat) {
                            if (!wxInstalled) {
                                ToastUtils.showMessage(App.getInstance(), App.getInstance().getString(R.string.share_error_not_install_wx));
                            }
                        }
                    }
                    break;
                    case MSG_SHARE_CANCEL: {
                        if (msg.obj != null && msg.obj instanceof LoadingDialog) {
                            ((LoadingDialog) msg.obj).dismiss();
                        }
                        if (mListener != null) {
                            mListener.onShareFinished(false);
                        }
                        // The cancel toast needs both more than 1000 ms since the share started
                        // and the fragment still being added.
                        if (System.currentTimeMillis() - mShareTime > 1000 && isAdded()) {
                            ToastUtils.showMessage(App.getInstance(), App.getInstance().getString(R.string.share_canceled));
                        }
                    }
                    break;
                    // Sent timeout ms after a share starts. It does nothing once a callback or
                    // onStop has set mShareFinished. Otherwise it dismisses the dialog if it is
                    // still showing and reports an error.
                    case MSG_CHECK_NO_RESPONSE: {
                        if (!mShareFinished) {
                            if (msg.obj != null && msg.obj instanceof LoadingDialog &&
                                    ((LoadingDialog) msg.obj).isShowing()) {
                                ((LoadingDialog) msg.obj).dismiss();
                            }

                            if (mListener != null) {
                                mListener.onShareError();
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every button is looked up and bound even in single-channel mode, because checkArgument
        // clicks these fields.
        View view = inflater.inflate(R.layout.fragment_share, container, false);

        mShareBySms = view.findViewById(R.id.share_sms);
        mShareBySms.setOnClickListener(this);

        mShareBySina = view.findViewById(R.id.share_sina);
        mShareBySina.setOnClickListener(this);

        mShareByWechat = view.findViewById(R.id.share_wechat);
        mShareByWechat.setOnClickListener(this);

        mShareByWechatPyq = view.findViewById(R.id.share_wechat_pyq);
        mShareByWechatPyq.setOnClickListener(this);

        mShareByWechatQQ = view.findViewById(R.id.share_qq);
        mShareByWechatQQ.setOnClickListener(this);

        mShareByWechatQZONE = view.findViewById(R.id.share_qzone);
        mShareByWechatQZONE.setOnClickListener(this);

        mShareByEmail = view.findViewById(R.id.share_email);
        mShareByEmail.setOnClickListener(this);

        mShareByCopy = view.findViewById(R.id.share_copy);
        mShareByCopy.setOnClickListener(this);

        View cancel = view.findViewById(R.id.cancel_share);
        cancel.setOnClickListener(this);

        // For a single channel no view is returned, so nothing is shown. The fields above still
        // hold the inflated buttons for performClick.
        if (mShareChannel != SHARE_ALL)
            view = null;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The host activity receives results only if it implements OnShareListener. Otherwise
            // the Handler skips every listener call.
            mListener = (OnShareListener) getActivity();
        } catch (ClassCastException e) {
            mListener = null;
        }

        // The first automatic click for a single channel happens here, after onCreateView has
        // filled the button fields.
        checkArgument();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Schedules the no-callback check for each resume. This includes returning from an
        // external share target.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CHECK_NO_CALLBACK), 200);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        // Once the host stops, the dialog is dropped and the share counts as finished, so a
        // pending MSG_CHECK_NO_RESPONSE reports no error.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            mLoading = null;
        }
        mShareFinished = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops pending timeout and result messages, so none is handled after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Balances the increment in onCreate. The SDK stops only after the last instance is
        // destroyed.
        mShareSDKRefrence--;
        if (mShareSDKRefrence <= 0) {
            ShareSDK.stopSDK(App.getInstance());
        }
        super.onDestroy();
    }

    /**
     * True from the moment plat.share is called until a ShareListener callback runs. Read by
     * MSG_CHECK_NO_CALLBACK.
     */
    private boolean mIsShareing = false;

    @Override
    public void onClick(View viewId) {
        // Cancel marks the share finished, hides the fragment and finishes the host activity.
        if (viewId.getId() == R.id.cancel_share) {
            mShareFinished = true;
            ShareFragment.dismiss(getActivity());
            getActivity().finish();
            return;
        }

        ShareSDK.initSDK(App.getInstance());
        Platform plat = null;
        Platform.ShareParams sp = new Platform.ShareParams();
        int timeout = 5000;
        String shareName = null;
        // Built before showLoadingDialog runs, so obj may hold an older dialog. doShare replaces
        // obj with the current mLoading before sending.
        Message msg = mHandler.obtainMessage(MSG_CHECK_NO_RESPONSE, viewId.getId(), 0, mLoading);
        switch (viewId.getId()) {
            case R.id.share_wechat_pyq: {
                shareName = "pyq";
                showLoadingDialog();

                plat = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
                sp = new WechatMoments.ShareParams();

                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                // Moments uses the body text as its title. The assignment changes the returned
                // object itself, which may be mShareContent or an entry of mMultiShareContent.
                content.title = content.content;
                setShareData(sp, content);
            }
            break;
            case R.id.share_wechat: {
                shareName = "wechat";
                showLoadingDialog();
                
                plat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                sp = new Wechat.ShareParams();

                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                setShareData(sp, content);
            }
            break;
            case R.id.share_sina: {
                shareName = "weibo";
                showLoadingDialog();
                plat = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
                sp = new SinaWeibo.ShareParams();

                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                setShareData(sp, content);
            }
            break;
            case R.id.share_qq: {
                shareName = "qq";
                showLoadingDialog();
                plat = ShareSDK.getPlatform(getActivity(), QQ.NAME);
                sp = new QQ.ShareParams();

                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                setShareData(sp, content);
            }
            break;
            case R.id.share_qzone: {
                shareName = "qzone";
                showLoadingDialog();
                plat = ShareSDK.getPlatform(getActivity(), QZone.NAME);
                sp = new QZone.ShareParams();

                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                setShareData(sp, content);
            }
            break;
            case R.id.share_sms: {
                shareName = "sms";
                showLoadingDialog();
                plat = ShareSDK.getPlatform(getActivity(), ShortMessage.NAME);
                sp = new ShortMessage.ShareParams();
                // The recipient is set only when the extra Bundle holds a non-empty address.
                if (mShareAdditionalData != null) {
                    String address = mShareAdditionalData.getString(INTENI_IN_SMS_ADDRESS);
                    if (!TextUtils.isEmpty(address))
                        sp.setAddress(address);
                }
                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                setShareData(sp, content);
            }
            break;
            case R.id.share_email: {
                shareName = "email";
                showLoadingDialog();
                plat = ShareSDK.getPlatform(getActivity(), Email.NAME);
                sp = new Email.ShareParams();
                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                setShareData(sp, content);
            }
            break;
            // Copying puts only the url on the clipboard and shows no dialog. Execution then
            // continues into default and returns, so doShare is never reached for copy.
            case R.id.share_copy: {
                shareName = "copy";
                ShareContentModel.ShareContent content = getShareContent(viewId.getId());
                copy(getActivity(), content.url);
                ToastUtils.showMessage(App.getInstance(), "复制成功");
            }
            // Ids without a case return without sharing.
            default:
                return;
        }
        if (!shareName.equals("copy")) {
            doShare(viewId, shareName, plat, sp, msg, timeout);
        }

    }

    /**
     * First logs an analytics event when multi content is present: data.type 1 gives
     * "share_teacher", and any other value gives "share_org". The event's "type" field is the
     * channel name.
     */
    private void doShare(View viewId, String shareName, Platform plat, Platform.ShareParams sp, Message msg, int timeout) {
        if (mMultiShareContent != null && mMultiShareContent.data != null) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("type", shareName);
            if (mMultiShareContent.data.type == 1) {
                MobclickAgent.onEvent(getActivity(), "share_teacher", m);
            } else {
                MobclickAgent.onEvent(getActivity(), "share_org", m);
            }
        }

        // With no platform, the share ends at once with an error message, and no timeout check is
        // scheduled.
        if (plat == null) {
            mShareFinished = true;
            mHandler.obtainMessage(MSG_SHARE_ERROR, viewId.getId(), 0, mLoading).sendToTarget();
        } else {
            // The listener captures the current dialog and view id, so each result dismisses the
            // dialog of the share that produced it.
            plat.setPlatformActionListener(new ShareListener(mLoading, viewId.getId()));
            plat.share(sp);
            mIsShareing = true;
            msg.obj = mLoading;
            mShareTime = System.currentTimeMillis();
            // Schedules the no-response check after timeout ms (5000 from onClick), then hides the
            // panel while the share proceeds.
            mHandler.sendMessageDelayed(msg, timeout);
            ShareFragment.dismiss(getActivity());
        }
    }

    /**
     * Each call replaces mLoading with a dialog shown through the child fragment manager and
     * clears mShareFinished for the new share.
     */
    private void showLoadingDialog() {
        mShareFinished = false;

        mLoading = LoadingDialog.getInstance();
        mLoading.show(getChildFragmentManager(), TAG, getString(R.string.doing));
    }

    private void copy(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        cmb.setPrimaryClip(clip);
    }

    /**
     * A web-page share needs both pic and url. For example, an empty pic with a set url gives
     * SHARE_TEXT, and the url stays only as the title link. Weibo parameters never receive the
     * image URL, even in web-page mode.
     */
    private void setShareData(Platform.ShareParams sp, ShareContentModel.ShareContent detail) {
        String url = detail.url;
        String pic = detail.pic;

        sp.setTitle(detail.title);
        sp.setText(detail.content);
        sp.setTitleUrl(url);
        sp.setSite(getString(R.string.app_domain_name));//分享网站的名称
        sp.setSiteUrl(getString(R.string.app_site));

        if (TextUtils.isEmpty(pic) || TextUtils.isEmpty(url)) {
            sp.setShareType(Platform.SHARE_TEXT);
        } else {
            if (!(sp instanceof SinaWeibo.ShareParams)) {
                sp.setImageUrl(pic);
            }
            sp.setUrl(url);
            sp.setShareType(Platform.SHARE_WEBPAGE);
        }
    }

    /**
     * Maps a channel constant to a click on its button, which runs the normal onClick path.
     * SHARE_ALL and unknown values click nothing.
     */
    private void checkArgument() {
        switch (mShareChannel) {
            case SHARE_SMS:
                mShareBySms.performClick();
                break;
            case SHARE_SINA:
                mShareBySina.performClick();
                break;
            case SHARE_WECHAT:
                mShareByWechat.performClick();
                break;
            case SHARE_WECHAT_PYQ:
                mShareByWechatPyq.performClick();
                break;
            case SHARE_QQ:
                mShareByWechatQQ.performClick();
                break;
            case SHARE_QZONE:
                mShareByWechatQZONE.performClick();
                break;
            case SHARE_EMAIL:
                mShareByEmail.performClick();
                break;
            case SHARE_COPY:
                mShareByCopy.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Never returns null. TYPE_META returns mShareContent. TYPE_MULTI looks up the entry for the
     * view id; for Weibo it tries sina_weibo, then share_weibo. A missing entry, or any other
     * share type, falls through to the fallback below.
     */
    private ShareContentModel.ShareContent getShareContent(int viewId) {
        ShareContentModel.ShareContent shareContent = null;
        switch (mShareType) {
            case TYPE_META:
                shareContent = mShareContent;
                break;
            case TYPE_MULTI:
                if (mMultiShareContent != null && mMultiShareContent.data != null) {
                    switch (viewId) {
                        case R.id.share_wechat_pyq:
                            shareContent = mMultiShareContent.data.weixin_circle;
                            break;
                        case R.id.share_wechat:
                            shareContent = mMultiShareContent.data.weixin_friend;
                            break;
                        case R.id.share_sina:
                            shareContent = mMultiShareContent.data.sina_weibo;
                            if (shareContent == null)
                                shareContent = mMultiShareContent.data.share_weibo;
                            break;
                        case R.id.share_qq:
                            shareContent = mMultiShareContent.data.qq;
                            break;
                        case R.id.share_qzone:
                            shareContent = mMultiShareContent.data.qzone;
                            break;
                        case R.id.share_sms:
                            shareContent = mMultiShareContent.data.sms;
                            break;
                        case R.id.share_email:
                            // Email shares the sms entry.
                            shareContent = mMultiShareContent.data.sms;
                            break;
                        case R.id.share_copy:
                            // Copy reads the weixin_circle entry, but only its url is used.
                            shareContent = mMultiShareContent.data.weixin_circle;
                            break;
                    }
                } else {
                    Log.e(TAG, "not set multi share result");
                }
                break;
        }

        //至少给个数据
        if (shareContent == null) {
            // With no multi content, the result is an empty ShareContent. Otherwise it is built
            // from the top-level content, pic, title and url. For example, a TYPE_MULTI model
            // lacking a qq entry shares the top-level fields over QQ.
            if (mMultiShareContent == null || mMultiShareContent.data == null) {
                shareContent = new ShareContentModel.ShareContent();
            } else {
                shareContent = new ShareContentModel.ShareContent();
                shareContent.content = mMultiShareContent.data.content;
                shareContent.pic = mMultiShareContent.data.pic;
                shareContent.title = mMultiShareContent.data.title;
                shareContent.url = mMultiShareContent.data.url;
            }
        }

        return shareContent;
    }

    /**
     * Each callback marks the share finished, clears mIsShareing, and posts the matching result
     * message with the captured id and dialog to the Handler.
     */
    private class ShareListener implements PlatformActionListener {
        private LoadingDialog loading;
        private int viewId;

        public ShareListener(LoadingDialog loading, int viewId) {
            this.loading = loading;
            this.viewId = viewId;
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.v(TAG, "onError at " + System.currentTimeMillis() + " share at " + mShareTime + " t:" + t.getMessage());
            mShareFinished = true;
            mIsShareing = false;
            mHandler.obtainMessage(MSG_SHARE_ERROR, viewId, 0, loading).sendToTarget();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            Log.v(TAG, "onComplete at " + System.currentTimeMillis() + " share at " + mShareTime);
            mShareFinished = true;
            mIsShareing = false;
            mHandler.obtainMessage(MSG_SHARE_COMPLETE, viewId, 0, loading).sendToTarget();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.v(TAG, "onCancel at " + System.currentTimeMillis() + " share at " + mShareTime);
            mShareFinished = true;
            mIsShareing = false;
            mHandler.obtainMessage(MSG_SHARE_CANCEL, viewId, 0, loading).sendToTarget();
        }
    }

    /**
     * Implemented by the host activity, if at all, to receive results. onShareFinished(false)
     * signals a cancel.
     */
    public interface OnShareListener {
        void onShareFinished(boolean isSuccess);
        void onShareError();
    }
}
