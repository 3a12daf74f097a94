/*
 * Drives a home dashboard screen with four parts: an ad banner, visitor and order statistics, a
 * scrolling broadcast ticker, and a grid of shortcut tiles. Each tile checks a permission before
 * it opens its screen. The ad banner is drawn first from a disk cache and then replaced by the
 * network response. Most data arrives through asynchronous requests whose callbacks write fields
 * that the click handlers read later, such as infoModel, mDays, mHasAuth and the edit URLs. A
 * private SharedPreferences file keeps the order red-dot flag, the last new-student query time and
 * the accumulated new-student count between sessions. Event-bus registration starts in onCreate
 * and ends in onDestroy, and posted events refresh the student count, the audit tip and the
 * comment red dot.
 */
package com.dralania.org.activity.tab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.pay.sdk.BJPay;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.CourseListSelectActivity;
import com.dralania.org.activity.EnrollActivity;
import com.dralania.org.activity.OrderListActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.VisitorListActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.datacenter.DataCenterListActivity;
import com.dralania.org.activity.orgmanager.OrgManagerActivity;
import com.dralania.org.activity.wallet.WalletActivity;
import com.dralania.org.api.AdApi;
import com.dralania.org.api.AuthApi;
import com.dralania.org.api.CommentApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.GetNewStudentApi;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.StatisticsApi;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.AdInfoModel;
import com.dralania.org.api.model.Auth3810Model;
import com.dralania.org.api.model.CommentCountModel;
import com.dralania.org.api.model.GetNewStudentCountModel;
import com.dralania.org.api.model.MainInfoModel;
import com.dralania.org.api.model.OrgDetailModel;
import com.dralania.org.api.model.RecentVisitorModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.VerifyPasswordModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.event.GetStudentCountEvent;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.PasswordDialogView;
import com.dralania.org.views.banner.LoopViewPager;
import com.dralania.org.views.recommend.BJDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Besides tagging logs, this string names the private SharedPreferences file and is the
     * fragment tag for every dialog this class shows.
     */
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Key for the boolean that shows the red dot on the order tile. showRed writes it and initView
     * reads it, so the dot survives view recreation.
     */
    private static final String HAS_ORDER = MainFragment.class.getSimpleName() + "hasorder";
    /**
     * Key for the server time returned by the last new-student count request. The next request
     * sends it back as its starting point, and the first request ever uses 0.
     */
    private static final String HAS_NEW_STUDENT_TIME = MainFragment.class
            .getSimpleName() + "hasnewstudent";
    /**
     * Key for the new-student count summed across requests. It is cleared only when the user taps
     * the new-student banner.
     */
    private static final String HAS_NEW_STUDENT_COUNT = MainFragment.class
            .getSimpleName() + "hasnewstudentcount";
    /**
     * Request code passed to the pay SDK when it opens password setup.
     */
    private static final int CODE_SET_PWD = 2000;

    private ImageView imgHome;
    private TextView txtOrgName;
    private TextView txtShenHeTip;
    private View vshop;
    private View vorder;

    private ImageLoader imageLoader;

    // dialog用于管理资金密码输入
    private PasswordDialogView mManageMoneyPwdDialogView;
    /**
     * A new dialog is built on each tap of the money tile. It is dismissed by the cancel button or
     * after a successful verification.
     */
    private CommonDialog mManageMoneyPwdDialog;
    /**
     * Holds the last complete password the user typed, so the confirm button can submit it again.
     */
    private String mManageMoneyPwd;
    /**
     * Set to true after the first wrong password. From then on, a completed entry is only stored,
     * and the user must press confirm to submit it. Nothing in this class resets it to false.
     */
    private boolean mManageMoneyHasFailed = false;
    /**
     * True only while every digit is entered. The password view updates it, and a server verdict
     * clears it.
     */
    private boolean mManageMoneyInputFinished = false;

    private ImageView imgAdd;
    private RelativeLayout bannerContainer;
    private LoopViewPager loopViewPager;
    private DisplayImageOptions options;
    /**
     * This single image view is used when there is exactly one ad. The looping pager is used when
     * there are several.
     */
    private CommonImageView mViewDefaultAd;

    private LinearLayout todayContaienr;
    private LinearLayout yesterdayContainer;
    private LinearLayout sevendayContainer;
    private TextView todayNum;
    private TextView yesterdayNum;
    private TextView sevenNum;

    private LinearLayout focusContainer;
    private LinearLayout focusContainer1;
    private LinearLayout focusContainer2;
    private TextView txtFocus1;
    private TextView txtFocus2;
    private TextView txtFocus3;
    /**
     * Reloaded from resources on every call to setFocusItem, so each refresh gets a fresh
     * animation with a fresh listener.
     */
    private Animation outToUp;

    private LinearLayout addCourse;
    private LinearLayout addHome;
    private LinearLayout addScan;
    private LinearLayout addContainer;
    private PopupWindow popupWindow;

    /**
     * Holds the last successful main-data response. The money tile reads havePwd from it, and it
     * stays null until the first response arrives.
     */
    private MainInfoModel infoModel;

    private SharedPreferences mSharePre;

    /**
     * A full-screen dialog that acts as the backdrop for popupWindow. Showing the dialog shows the
     * popup, and dismissing the popup dismisses the dialog.
     */
    private Dialog dlgPopupwindow;

    private BJDialog mDialog;
    private RelativeLayout toastContainer;
    private TextView txtGetStudent;
    /**
     * The new-student count currently shown. getStudentCount rebuilds it from preferences, and
     * tapping the banner resets it to 0.
     */
    private int countForNewStudent = 0;

    /**
     * The host must set this through setGetNewStudentOnClickListener before the new-student banner
     * can be tapped, because the click handler calls it directly.
     */
    public GetNewStudentOnClickListener mGetNewStudentCountOnClickListener;

    /**
     * Stays false until refresh3810Data succeeds. It is passed to the course and enroll screens.
     */
    private boolean mHasAuth = false;

    /**
     * These three URLs are filled by refresh3810Data and stay null until it succeeds. The plus
     * popup and the course tile read them.
     */
    private String mAddTeacherUrl;
    private String mAddCourseUrl;
    private String mExportQRUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy means event callbacks cover the whole
        // fragment lifetime, not just the time the view exists.
        EventUtils.registerEvent(this);
        imageLoader = ImageLoader.getInstance();
        // The default ad drawable is used both while loading and on failure. Images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_img_default_ad)
                .showImageOnFail(R.drawable.ic_img_default_ad)
                .considerExifParams(true).build();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every preference this fragment reads or writes lives in this one file, named by TAG.
        mSharePre = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);

        txtOrgName = (TextView) getView().findViewById(R.id.fragment_main_title);
        txtShenHeTip = (TextView) getView().findViewById(R.id.shenhe_tip);
        toastContainer = (RelativeLayout) getView().findViewById(R.id.fragment_main_get_student_layout);
        txtGetStudent = (TextView) getView().findViewById(R.id.fragment_main_get_student);


        imgHome = (ImageView) getView().findViewById(R.id.fragment_main_home_img);
        imgAdd = (ImageView) getView().findViewById(R.id.fragment_main_add_img);
        bannerContainer = (RelativeLayout) getView().findViewById(R.id.fragment_main_bannerContainer);
        loopViewPager = (LoopViewPager) getView().findViewById(R.id.fragment_main_lvp);
        mViewDefaultAd = (CommonImageView) getView().findViewById(R.id.fragment_main_iv_banner);
        todayContaienr = (LinearLayout) getView().findViewById(R.id.fragment_main_today_container);
        yesterdayContainer = (LinearLayout) getView().findViewById(R.id.fragment_main_yesterday);
        sevendayContainer = (LinearLayout) getView().findViewById(R.id.fragment_main_sevenday);
        todayNum = (TextView) getView().findViewById(R.id.fragment_main_today_num);
        yesterdayNum = (TextView) getView().findViewById(R.id.fragment_main_yesterday_number);
        sevenNum = (TextView) getView().findViewById(R.id.fragment_main_sevenday_number);
        focusContainer = (LinearLayout) getView().findViewById(R.id.fragment_main_focus_container);
        focusContainer1 = (LinearLayout) getView().findViewById(R.id.fragment_main_focus_container1);
        focusContainer2 = (LinearLayout) getView().findViewById(R.id.fragment_main_focus_container2);
        txtFocus1 = (TextView) getView().findViewById(R.id.fragment_main_focus_container_information1);
        txtFocus2 = (TextView) getView().findViewById(R.id.fragment_main_focus_container_information2);
        txtFocus3 = (TextView) getView().findViewById(R.id.fragment_main_focus_container_information3);


        // Sets the banner height to 6/16 of the screen width, dividing first in integer math. For
        // example, a width of 1080 gives 1080 / 16 = 67, and 67 * 6 = 402 rather than 405.
        bannerContainer.getLayoutParams().height = (getResources().getDisplayMetrics().widthPixels / 16 * 6);

        imgHome.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        txtOrgName.setText(App.getInstance().getUserName());
        // The popup and its backdrop dialog are built before any click can reach the plus button.
        initPopupWindow(mHasAuth);
        initView();
        // onResume repeats these two requests, so on first display each one is sent twice.
        refresh3810Data();
        getMainInfo();

        // Replaces the fragment-wide listener set above on imgAdd. Plus-button taps therefore go
        // to PopuOnClickListener, not to onClick.
        imgAdd.setOnClickListener(new PopuOnClickListener());

        todayContaienr.setOnClickListener(this);
        yesterdayContainer.setOnClickListener(this);
        sevendayContainer.setOnClickListener(this);
        txtShenHeTip.setOnClickListener(this);

        // Stays empty unless the cached ad response yields a cookie. It is then sent with the
        // fresh ad request.
        String cookie = "";
        // 首先读取缓存
        final String cookieCacheKey = App.getInstance().getUserKey() + "ad_info" + Constants.AD_INDEX;
        // Drawing the cached banner first means the banner is filled while the network request is
        // still running.
        String dataCache = DiskCache.getString(cookieCacheKey);
        if (!TextUtils.isEmpty(dataCache)) {
            try {
                AdInfoModel adInfoModel = JsonUtils.parseString(dataCache, AdInfoModel.class);
                AdInfoModel.Ad[] urlList = parseAdInfoModel(adInfoModel);
                initBanner(urlList);

                // The cookie is read from the same cached response that filled the banner.
                cookie = parseCookie(adInfoModel);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse cache for ad, e:" + e.getLocalizedMessage());
                // A cache entry that fails to parse is deleted, so it does not fail again on the
                // next launch.
                DiskCache.delete(cookieCacheKey);
            }
        }
        // On success the response replaces the cache and redraws the banner. On failure the cached
        // banner, if any, stays on screen.
        AdApi.getAdInfo(getActivity(), App.getInstance().getUserToken(), cookie, new AsyncHttpInterface<AdInfoModel>() {
            @Override
            public void onSuccess(AdInfoModel adInfoModel, Object custom) {
                DiskCache.put(cookieCacheKey, JsonUtils.toString(adInfoModel));
                AdInfoModel.Ad[] urlList = parseAdInfoModel(adInfoModel);
                initBanner(urlList);
            }

            @Override
            public void onFailed(HttpResponseError error, Object custom) {

            }
        });

        // Stores the day range and visitor count that the today tile passes to
        // VisitorListActivity. Until this succeeds, both stay 0.
        StatisticsApi.getRecentVisitor(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<RecentVisitorModel>() {
            @Override
            public void onSuccess(@NonNull RecentVisitorModel recentVisitorModelResponse, Object o) {
                mDays = recentVisitorModelResponse.data.days;
                // A null visitor list counts as 0 visitors.
                mNumbers = recentVisitorModelResponse.data.list == null ? 0
                        : recentVisitorModelResponse.data.list.length;
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object o) {

            }
        });
        UserInfoApi.getOrgDetail(getActivity(), App.getInstance().getUserToken(), App.getInstance().getUserNumber(), new AsyncHttpInterface<OrgDetailModel>() {

            @Override
            public void onSuccess(OrgDetailModel orgDetailModel, Object result) {
                // Only caches the VIP level in App as a string; nothing in this fragment reads it.
                App.getInstance().putCache("vip_level", String.valueOf(orgDetailModel.data.vipLevel));
            }

            @Override
            public void onFailed(HttpResponseError error, Object result) {
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        });
        // Sets the red dot on the shop tile from the unread comment count.
        fetchUnreadCommentCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh3810Data();
        getMainInfo();
        // Asks for students added since the time stored by the previous response, or since 0 if
        // there was none.
        getStudentCount(mSharePre.getLong(HAS_NEW_STUDENT_TIME, 0));
        // The user name is set again here, since it may have changed while another screen was in
        // front.
        txtOrgName.setText(App.getInstance().getUserName());
    }

    /**
     * 获取首页数据
     */
    private void getMainInfo() {
        UserInfoApi.getMainData(getActivity(), App.getInstance().getUserToken(), new AsyncHttpInterface<MainInfoModel>() {
            @Override
            public void onSuccess(MainInfoModel mainInfoModel, Object obj) {
                // Kept so the money tile can check havePwd without another request.
                infoModel = mainInfoModel;
                String data = JsonUtils.toString(mainInfoModel);
                setFocusItem(mainInfoModel);
                // An auditStatus of 2 shows the audit tip, and any other value hides it.
                if (mainInfoModel.data.auditStatus == 2) {
                    txtShenHeTip.setVisibility(View.VISIBLE);
                } else {
                    txtShenHeTip.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailed(HttpResponseError error, Object obj) {
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        });
    }

    private void initView() {
        // Each tile container is a shared item layout. initItem fills in its icon and label.
        vshop = getView().findViewById(R.id.fragment_main_shop_container);
        vshop.setOnClickListener(this);
        initItem(vshop, R.drawable.ic_shopedit, R.string.main_shop);

        View vcourse = getView().findViewById(R.id.fragment_main_course_container);
        vcourse.setOnClickListener(this);
        initItem(vcourse, R.drawable.ic_calssedit, R.string.main_course);

        vorder = getView().findViewById(R.id.fragment_main_order_container);
        vorder.setOnClickListener(this);
        initItem(vorder, R.drawable.ic_booklist_edit, R.string.main_order);

        // Restores the order red dot from preferences. INVISIBLE keeps the dot's layout space
        // reserved.
        if (mSharePre.getBoolean(HAS_ORDER, false)) {
            vorder.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.VISIBLE);
        } else {
            vorder.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.INVISIBLE);
        }

        View vpayfor = getView().findViewById(R.id.fragment_main_payfor_container);
        vpayfor.setOnClickListener(this);
        initItem(vpayfor, R.drawable.ic_payfor, R.string.main_payfor);

        View vdata = getView().findViewById(R.id.fragment_main_data_container);
        vdata.setOnClickListener(this);
        initItem(vdata, R.drawable.ic_data, R.string.main_data);

        View vmoney = getView().findViewById(R.id.fragment_main_money_container);
        vmoney.setOnClickListener(this);
        initItem(vmoney, R.drawable.ic_money_edit, R.string.main_money);

        txtGetStudent.setOnClickListener(this);
    }

    /**
     * The given view must contain both item_main_fragment_img and item_main_fragment_txt.
     */
    private void initItem(View view, int imgId, int txtId) {
        final ImageView img = (ImageView) view.findViewById(R.id.item_main_fragment_img);
        final TextView txt = (TextView) view.findViewById(R.id.item_main_fragment_txt);
        img.setImageResource(imgId);
        txt.setText(txtId);
    }

    @Override
    public void onClick(View v) {
        // Almost every branch logs an analytics event and then checks one permission through
        // App.hasAuth. Without the permission, it shows the same no-permission toast instead of
        // navigating.
        switch (v.getId()) {
            case R.id.fragment_main_home_img:
                MobclickAgent.onEvent(getActivity(), "sy_click", "机构主页");
                String url = App.getInstance().getHomePage();
                if (!TextUtils.isEmpty(url)) {
                    WebViewWithJockeyActivity.launch(getActivity(), url, "", "");
                }
                break;
            case R.id.fragment_main_today_container://today
                MobclickAgent.onEvent(getActivity(), "sy_click", "今日访问");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_VISITORS)) {
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.main_main_no_auth_hint));
                } else {
                    // mDays and mNumbers come from the recent-visitor request, so both are 0 if it
                    // has not finished.
                    VisitorListActivity.launch(getActivity(), mDays, mNumbers);
                }
                break;
            case R.id.fragment_main_yesterday://yesterday
                MobclickAgent.onEvent(getActivity(), "sy_click", "昨日新增报名");
                // The yesterday and seven-day tiles both lead to the order list, under the same
                // order permission.
                orderManager();
                break;
            case R.id.fragment_main_sevenday://sevenday
                MobclickAgent.onEvent(getActivity(), "sy_click", "七日订单");
                orderManager();
                break;
            case R.id.fragment_main_get_student:
                // Clears the count both in memory and in preferences. The next getStudentCount
                // then starts its sum from 0.
                countForNewStudent = 0;
                mSharePre.edit().putInt(HAS_NEW_STUDENT_COUNT, countForNewStudent).commit();
                toastContainer.setVisibility(View.GONE);
                // Called without a null check, so the host must have registered a listener first.
                mGetNewStudentCountOnClickListener.GetNewStudentOnClick();
                break;
            case R.id.fragment_main_shop_container://机构管理
                MobclickAgent.onEvent(getActivity(), "sy_click", "机构管理");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MAIN_PAGE)) {
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.main_main_no_auth_hint));
                } else {
                    Intent intent = new Intent(getContext(), OrgManagerActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_main_course_container://课程管理
                MobclickAgent.onEvent(getActivity(), "sy_click", "课程管理");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COURSE)) {
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.main_main_no_auth_hint));
                } else {
                    CourseListSelectActivity.launch(getActivity(), mHasAuth, mAddCourseUrl, mExportQRUrl);
                }
                break;
            case R.id.fragment_main_order_container://订单管理
                MobclickAgent.onEvent(getActivity(), "sy_click", "订单管理");
                orderManager();
                break;
            case R.id.fragment_main_payfor_container://报名收款
                MobclickAgent.onEvent(getActivity(), "sy_click", "报名收款");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY)) {
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.main_main_no_auth_hint));
                } else {
                    EnrollActivity.launch(getActivity(), mHasAuth);
                }
                break;
            case R.id.fragment_main_data_container://数据统计
                MobclickAgent.onEvent(getActivity(), "sy_click", "数据统计");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_DATA)) {
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.main_main_no_auth_hint));
                } else {
                    Intent i = new Intent(getContext(), DataCenterListActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.fragment_main_money_container://资金管理
                MobclickAgent.onEvent(getActivity(), "sy_click", "资金管理");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY)) {
                    ToastUtils.showMessage(getActivity(),
                            getString(R.string.main_main_no_auth_hint));
                } else if (infoModel == null || infoModel.data == null || !infoModel.data.havePwd) {
                    mDialog = new BJDialog.Builder(getActivity())
                            .setMessage("请先设置支付密码")
                            .setButtons(new String[]{"取消", "设置"})
                            .setPositiveIndex(1)
                            .setCancelable(true)
                            .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                                @Override
                                public boolean onClick(View v, int which,
                                                       EditText editText) {
                                    // Index 1 is the second button, which is also the positive
                                    // index. It registers the org id, the constant 6 and the token
                                    // with the pay SDK, then opens password setup with
                                    // CODE_SET_PWD.
                                    if (which == 1) {
                                        BJPay.registerUserId(App.getInstance().getUserOrgId(), 6, App.getInstance().getUserToken());
                                        BJPay.setPassword(getActivity(), CODE_SET_PWD);
                                    } else if (which == 0) {
                                        dismissTipDialog();
                                    }
                                    return false;
                                }
                            }).build();
                    mDialog.show();
                } else {
                    // The tile stays unclickable until the delayed task re-enables it 500 ms
                    // later, so a quick second tap cannot open a second password dialog.
                    getView().findViewById(R.id.fragment_main_money_container).setClickable(false);
                    mManageMoneyPwdDialogView = new PasswordDialogView(getActivity());
                    mManageMoneyPwdDialogView.setOnDialogClickListener(new PasswordDialogView.OnDialogClickListener() {
                        @Override
                        public void onClick(int which, View view) {
                            // Button 0 closes the dialog. Button 1 submits the stored password,
                            // but only when every digit is entered.
                            if (which == 0) {
                                mManageMoneyPwdDialog.dismiss();
                            } else if (which == 1) {
                                if (mManageMoneyInputFinished) {
                                    verifyPasswordNet(mManageMoneyPwd);
                                }
                            }
                        }
                    });
                    mManageMoneyPwdDialogView.setOnPasswordChangedListener(new PasswordDialogView.OnPasswordChangedListener() {
                        @Override
                        public void onPasswordChanged(String pwd, boolean finished) {
                            // Before any wrong attempt, completing the digits submits at once.
                            // After a wrong attempt, completion only stores the password and waits
                            // for the confirm button.
                            mManageMoneyInputFinished = finished;
                            if (finished) {
                                if (!mManageMoneyHasFailed) {
                                    mManageMoneyPwd = pwd;
                                    verifyPasswordNet(mManageMoneyPwd);
                                } else {
                                    mManageMoneyPwd = pwd;
                                }
                            }
                        }
                    });
                    // Not cancelable, so the dialog closes only through the cancel button or a
                    // successful verification.
                    mManageMoneyPwdDialog = new CommonDialog.Builder(getActivity())
                            .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                            .setCancelable(false)
                            .setCustomView(mManageMoneyPwdDialogView)
                            .build();
                    mManageMoneyPwdDialog.show(getFragmentManager(), TAG);
                    // After 500 ms, focuses the password input and makes the money tile clickable
                    // again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mManageMoneyPwdDialogView.requestFocusForView();
                            getView().findViewById(R.id.fragment_main_money_container).setClickable(true);
                        }
                    }, 500);
                }
                break;
            case R.id.shenhe_tip:
                // No break here, so control falls into default, which only breaks.
                ActivityJumper.intoAuthenticationResult(getActivity(), true, false);
            default:
                break;
        }
    }

    private void dismissTipDialog() {
        // Tests the static isShowing flag on BJDialog, not a property of this dialog instance.
        if (mDialog != null && BJDialog.isShowing) {
            mDialog.dismiss();
        }
    }

    /**
     * Shared by the order, yesterday and seven-day tiles. Each of them needs AUTH_ORDER.
     */
    private void orderManager() {
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_ORDER)) {
            ToastUtils.showMessage(getActivity(),
                    getString(R.string.main_main_no_auth_hint));
        } else {
            OrderListActivity.launch(getActivity());
        }
    }

    private void refresh3810Data() {
        // On success, fills the flag and the three URLs, and also caches the flag and the teacher
        // URL in App. On failure it only logs, so the earlier values stay in use.
        AuthApi.has3810Auth(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<Auth3810Model>() {
            @Override
            public void onSuccess(@NonNull Auth3810Model model, Object o) {
                mHasAuth = model.data.auth;
                mAddTeacherUrl = model.data.teacherEditUrl;
                mAddCourseUrl = model.data.courseEditUrl;
                mExportQRUrl = model.data.courseQRs;
                App.getInstance().putCache("auth_3108", String.valueOf(mHasAuth));
                App.getInstance().putCache("teacher_url", model.data.teacherEditUrl);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object o) {
                Log.e(TAG, "check 3810 auth error, e:" + error.getReason());
            }
        });
    }

    /**
     * Each call shows the shared loading dialog and closes it in both callbacks.
     */
    private void verifyPasswordNet(String pwd) {
        // 网络接口参数整理,发送请求
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(getFragmentManager(), TAG);
        MainConfigApi.verifyPayPassword(getActivity(), App.getInstance().getUserToken(),
                pwd, new AsyncHttpInterface<VerifyPasswordModel>() {
                    @Override
                    public void onSuccess(VerifyPasswordModel verifyPasswordModel, Object custom) {
                        dialog.dismiss();
                        // An auth value of 0 means the password was accepted: the password dialog
                        // closes and the wallet opens. A value of 1 marks a failure and shows an
                        // error in the password view. Any other value only closes the loading
                        // dialog.
                        if (verifyPasswordModel.data.auth == 0) {
                            // 跳转
                            mManageMoneyInputFinished = false;
                            mManageMoneyPwdDialog.dismiss();
                            WalletActivity.launch(getActivity());
                        } else if (verifyPasswordModel.data.auth == 1) {
                            mManageMoneyHasFailed = true;
                            mManageMoneyInputFinished = false;
                            mManageMoneyPwdDialogView.showErrorMsg(getString(
                                    R.string.main_main_verify_password_failure));
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object custom) {
                        // A network failure leaves mManageMoneyInputFinished as it was, so
                        // pressing confirm can retry with the same password.
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                });
    }

    /**
     * This runs up to twice per launch, once for the cached response and once for the network
     * response. Each run redraws the banner for the new list.
     */
    private void initBanner(final AdInfoModel.Ad[] bannerUrlList) {
        final int count = (bannerUrlList == null ? 0 : bannerUrlList.length);
        // With no ads, nothing changes, so any banner drawn from the cache stays visible.
        if (count == 0) { // 没有广告
            // do nothing
        } else if (count == 1) { // 只有一个广告
            // With one ad, the pager is hidden and a single image is loaded, sized to the screen
            // width by width / 16 * 6, the same ratio as the container.
            loopViewPager.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(ImageUtils.handleImageUrl(bannerUrlList[0].material,
                            DisplayUtils.getScreenWidthPixels(getContext()),
                            DisplayUtils.getScreenWidthPixels(getContext()) / 16 * 6),
                    mViewDefaultAd, options);
            mViewDefaultAd.setVisibility(View.VISIBLE);
            // A tap handler is attached only when the ad has a click URL. Otherwise any earlier
            // handler is removed.
            if (!TextUtils.isEmpty(bannerUrlList[0].click)) {
                mViewDefaultAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(bannerUrlList[0]);
                    }
                });
            } else {
                mViewDefaultAd.setOnClickListener(null);
            }
        } else if (count > 1) { // 有多个广告
            loopViewPager.setVisibility(View.VISIBLE);
            mViewDefaultAd.setVisibility(View.GONE);
            List<View> mDotList = new ArrayList<>();
            LinearLayout mDotsll = (LinearLayout) getView().findViewById(R.id.fragment_main_ll_dots);
            // Removing the old dots first stops a second call from adding more dots than there are
            // pages.
            mDotsll.removeAllViews();
            LinearLayout.LayoutParams params;
            for (int i = 0; i < count; i++) {
                // Each dot is 6 times the density, but the density is truncated to an int first.
                // For example, a density of 2.75 gives 2 * 6 = 12 px. The 5 px margins are raw
                // pixels.
                params = new LinearLayout.LayoutParams((int) DisplayUtils.getScreenDensity(getActivity()) * 6,
                        (int) DisplayUtils.getScreenDensity(getActivity()) * 6);
                View m = new View(getActivity());
                params.setMargins(5, 0, 5, 0);
                // The first dot starts orange to match page 0, which MyOnPageChangeListener also
                // treats as its starting page.
                if (i == 0) {
                    m.setBackgroundResource(R.drawable.ic_dot_orange);
                } else {
                    m.setBackgroundResource(R.drawable.ic_dot_white);
                }
                m.setLayoutParams(params);
                mDotList.add(m);
                mDotsll.addView(m);
            }
            if (count <= 1) {
                mDotsll.setVisibility(View.INVISIBLE);
            } else {
                mDotsll.setVisibility(View.VISIBLE);
            }
            // Pages rotate every 3000 ms once auto-scroll starts.
            PagerAdapter adapter = new BannerAdapter(bannerUrlList);
            loopViewPager.setOnPageChangeListener(new MyOnPageChangeListener(adapter, mDotList));
            loopViewPager.setAdapter(adapter);
            loopViewPager.setInterval(3000);
            loopViewPager.setBorderAnimation(false);
            loopViewPager.startAutoScroll();
            mViewDefaultAd.setVisibility(View.GONE);
        }
    }

    /**
     * Recolors the dots as pages change: the new page's dot becomes orange and the previous one
     * white. oldPosition starts at 0, matching the first dot, which initBanner colors orange.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        PagerAdapter mAdapter;
        List<View> mList;
        int oldPosition = 0;

        public MyOnPageChangeListener(PagerAdapter adapter, List<View> list) {
            mAdapter = adapter;
            mList = list;
        }

        /**
         * Uses the reported index directly in the dot list, so it relies on LoopViewPager
         * reporting positions from 0 to count - 1.
         */
        @Override
        public void onPageSelected(int i) {
            if (mList != null && mList.size() > 0) {
                mList.get(i).setBackgroundResource(R.drawable.ic_dot_orange);
                mList.get(oldPosition).setBackgroundResource(R.drawable.ic_dot_white);
            }
            oldPosition = i;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Creates one page per ad. Each page is a new SimpleDraweeView that loads the ad's resized
     * material URL and, when the ad has a click URL, opens it on tap.
     */
    public class BannerAdapter extends PagerAdapter {

        AdInfoModel.Ad[] bannerUrlList;

        public BannerAdapter(AdInfoModel.Ad[] urls) {
            bannerUrlList = urls;
        }

        @Override
        public int getCount() {
            // initBanner creates this adapter only with more than one ad, so the array is not null
            // here.
            return bannerUrlList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The object instantiateItem returns is the page view itself, so identity comparison
            // matches a page to its view.
            return view.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdInfoModel.Ad ad = bannerUrlList[position];
            String url = ImageUtils.handleImageUrl(ad.material,
                    DisplayUtils.getScreenWidthPixels(getContext()),
                    DisplayUtils.getScreenWidthPixels(getContext()) / 16 * 6);
            SimpleDraweeView iv = new SimpleDraweeView(getActivity());
            iv.setImageURI(Uri.parse(url));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (!TextUtils.isEmpty(ad.click)) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(ad);
                    }
                });
            } else {
                iv.setOnClickListener(null);
            }
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view when the pager drops a page, since instantiateItem added it to
            // the container itself.
            container.removeView((View) object);
        }
    }

    /**
     * i is the index of the next broadcast in the ticker. The animation listener and the tap
     * handler both use it. list is this fragment's copy of the broadcast items.
     */
    private int i = 0;
    private int mDays = 0;
    private int mNumbers = 0;
    private List<MainInfoModel.broadcast> list = new ArrayList<MainInfoModel.broadcast>();

    /**
     * Fills in the three statistics, then starts or hides the broadcast ticker depending on
     * whether the response has any broadcasts.
     */
    private void setFocusItem(MainInfoModel infoModel) {
        todayNum.setText(infoModel.data.tuv);
        yesterdayNum.setText(infoModel.data.ytNewOrder);
        sevenNum.setText(infoModel.data.weekOrder);
        outToUp = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_up);
        if (infoModel.data.broadcast != null && infoModel.data.broadcast.size() > 0) {
            focusContainer.setVisibility(View.VISIBLE);
            // The list is cleared before copying, so a refresh replaces the old broadcasts instead
            // of adding to them.
            list.clear();
            for (MainInfoModel.broadcast broad : infoModel.data.broadcast) {
                list.add(broad);
            }
            // Stops the ticker cycle left over from an earlier refresh before starting a new one.
            focusContainer1.clearAnimation();
            if (list != null && list.size() > 0) {
                i = 0;
                focusContainer.setVisibility(View.VISIBLE);
                txtFocus1.setText(list.get(0).content);
                // With items A, B, C: row 1 starts as A, row 2 as B, and i = 1. Each animation end
                // moves the next item into row 1, advances i with wrap-around, and loads the
                // following item into row 2. So after the first run, row 1 shows B, row 2 shows C,
                // and i = 2.
                if (list.size() > 1) {
                    i++;
                    txtFocus2.setText(list.get(1).content);
                    txtFocus3.setText(list.get(1).content);
                    // Without fill-after, the row snaps back after each run. The 2000 ms start
                    // offset keeps each item on screen before it slides up.
                    outToUp.setFillAfter(false);
                    outToUp.setStartOffset(2000);
                    outToUp.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            focusContainer1.setVisibility(View.VISIBLE);
                            focusContainer2.setVisibility(View.INVISIBLE);
                            // Guards the index before reading, since the list can shrink when a
                            // refresh arrives.
                            if (list.size() <= i) {
                                i = 0;
                            }
                            txtFocus3.setText(list.get(i).content);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            focusContainer1.setVisibility(View.INVISIBLE);
                            focusContainer2.setVisibility(View.VISIBLE);
                            txtFocus1.setText(list.get(i).content);
                            i++;
                            if (list.size() <= i) {
                                i = 0;
                            }
                            txtFocus2.setText(list.get(i).content);
                            // Restarting from the end callback makes the ticker loop until the
                            // animation is cleared.
                            focusContainer1.startAnimation(outToUp);
                        }
                    });
                    focusContainer1.startAnimation(outToUp);
                }
                focusContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "sy_click", "广播");

                        String url;
                        // i always points one past the item shown in row 1, so the item shown is i
                        // - 1. When i is 0 it has wrapped, so the shown item is the last one. With
                        // a single broadcast, i stays 0 and the tap opens that broadcast.
                        if (i == 0) {
                            url = list.get(list.size() - 1).url;
                        } else {
                            url = list.get(i - 1).url;
                        }

                        if (!TextUtils.isEmpty(url)) {
                            WebViewWithJockeyActivity.launch(getActivity(), url, "", "");

                        }
                    }
                });
            }


        } else {
            focusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the plus-menu layout into a focusable popup that fills the screen width.
     */
    private void initPopupWindow(boolean hasAuth) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_main_fragment_add, null);
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the backdrop dialog is posted to run after the popup's dismiss
                // callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dlgPopupwindow.dismiss();
                            }
                        });
                    }
                }, 0);
            }
        });

        addCourse = (LinearLayout) root.findViewById(R.id.item_main_fragment_add_course);
        addHome = (LinearLayout) root.findViewById(R.id.item_main_fragment_add_home);
        addScan = (LinearLayout) root.findViewById(R.id.item_main_fragment_scan);
        addContainer = (LinearLayout) root.findViewById(R.id.item_main_fragment_add_container);

        // The dialog holds only an empty view as wide as the display. When the dialog shows, the
        // popup opens at the top of that view's window, so the dialog dims the screen behind the
        // menu.
        dlgPopupwindow = new Dialog(getContext(), R.style.MyTheme_Dialog);
        final View empty = new View(dlgPopupwindow.getContext());
        dlgPopupwindow.setContentView(empty, new ViewGroup.LayoutParams(getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        dlgPopupwindow.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                popupWindow.showAtLocation(empty, Gravity.TOP, 0, 0);
            }
        });
    }

    /**
     * Logs the plus event for every click, then shows the backdrop dialog, which opens the popup.
     * The menu items get fresh listeners each time.
     */
    private class PopuOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), "sy_click", "加号");
            switch (v.getId()) {
                case R.id.fragment_main_add_img:
                    dlgPopupwindow.show();
                    addCourse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each menu item dismisses the popup first, which also closes the
                            // backdrop dialog through the dismiss listener, and then navigates.
                            popupWindow.dismiss();
                            MobclickAgent.onEvent(getActivity(), "sy_jiahao_click", "添加课程");
                            WebViewWithJockeyActivity.launch(getActivity(), mAddCourseUrl, "", "");
                        }
                    });
                    addHome.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            MobclickAgent.onEvent(getActivity(), "sy_jiahao_click", "推广主页");
                            ShareActivity.launch(getContext(), -1, null);
                        }
                    });
                    addScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            ActivityJumper.intoCapture(getActivity());
                        }
                    });
                    // A tap on the container outside the menu items only closes the popup.
                    addContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * The flag is saved even before the view exists. vorder is null until onActivityCreated, and
     * initView then applies the saved flag.
     */
    public void showRed(boolean show) {
        if (show) {
            mSharePre.edit().putBoolean(HAS_ORDER, true).commit();
            if (vorder != null) {
                vorder.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.VISIBLE);
            }
        } else {
            mSharePre.edit().putBoolean(HAS_ORDER, false).commit();
            if (vorder != null) {
                vorder.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The response time replaces the stored time, and the response count is added to the stored
     * total. For example, a stored 3 plus a returned 2 shows 5 and saves 5. A total of 0 hides the
     * banner. Failures change nothing.
     */
    public void getStudentCount(long time) {
        GetNewStudentApi.getStudentCount(getActivity(), App.getInstance().getUserToken(), time, new AbsHttpResponse<GetNewStudentCountModel>() {
            @Override
            public void onSuccess(@NonNull GetNewStudentCountModel getNewStudentCountModel, Object o) {
                mSharePre.edit().putLong(HAS_NEW_STUDENT_TIME, getNewStudentCountModel.getData().getTime()).commit();
                countForNewStudent = mSharePre.getInt(HAS_NEW_STUDENT_COUNT, 0);
                countForNewStudent += getNewStudentCountModel.getData().getCount();

                if (countForNewStudent == 0) {
                    toastContainer.setVisibility(View.GONE);
                } else {
                    toastContainer.setVisibility(View.VISIBLE);
                    txtGetStudent.setText(String.format(getActivity().getString(R.string.get_student_count), countForNewStudent));
                    mSharePre.edit().putInt(HAS_NEW_STUDENT_COUNT, countForNewStudent).commit();
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object o) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A failure to unregister is logged and does not interrupt destruction.
            EventUtils.unRegisterEvent(this);
        } catch (Exception e) {
            Log.e(TAG, "unRegister event error, e:" + e.getLocalizedMessage());
        }
    }

    /**
     * Reloads the new-student count from the stored time whenever a GetStudentCountEvent is
     * posted.
     */
    public void onEventMainThread(GetStudentCountEvent event) {
        getStudentCount(mSharePre.getLong(HAS_NEW_STUDENT_TIME, 0));
    }

    /**
     * Audit events toggle the audit tip. COMMENT_REFRESH hides the shop red dot, and COMMENT_NEW
     * fetches the count again. Other action types, including the one fetchUnreadCommentCount
     * posts, are ignored here.
     */
    public void onEventMainThread(ActionEvent event) {
        switch (event.actionType) {
            case Constants.ActionType.AUTHENTICATION_COMMIT:
                txtShenHeTip.setVisibility(View.GONE);
                break;
            case Constants.ActionType.AUTHENTICATION_REFUSE:
                txtShenHeTip.setVisibility(View.VISIBLE);
                break;
            case Constants.ActionType.COMMENT_REFRESH:
                vshop.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.INVISIBLE);
                break;
            case Constants.ActionType.COMMENT_NEW:
                fetchUnreadCommentCount();
                break;
        }
    }

    /**
     * data.result holds a second JSON document that is parsed again. The cookie is the string
     * value of cookie1 and is empty on a null model, a missing field or a parse error.
     */
    private String parseCookie(AdInfoModel adInfoModel) {
        if (adInfoModel == null) {
            return "";
        }
        String cookie = "";
        try {
            AdInfoModel.AdInfo adInfo = JsonUtils.parseString(adInfoModel.data.result, AdInfoModel.AdInfo.class);
            if (adInfo.cookie != null && adInfo.cookie.cookie1 != null) {
                cookie = adInfo.cookie.cookie1.getAsString();
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception when parse ad model, e:" + e.getLocalizedMessage());
        }
        return cookie;
    }

    /**
     * Always returns a non-null array. Entries missing a click or material value are dropped, so
     * the result may be shorter than the JSON array. Any parse error returns an empty array.
     */
    private AdInfoModel.Ad[] parseAdInfoModel(AdInfoModel adInfoModel) {
        AdInfoModel.Ad[] urlList = new AdInfoModel.Ad[0];
        if (adInfoModel == null) {
            return urlList;
        }
        try {
            AdInfoModel.AdInfo adInfo = JsonUtils.parseString(adInfoModel.data.result, AdInfoModel.AdInfo.class);
            // Ads sit in an array named by AD_INDEX, as a string, inside that nested document.
            JsonArray jsonArray = adInfo.data.getAsJsonArray(String.valueOf(Constants.AD_INDEX));
            if (jsonArray != null && jsonArray.isJsonArray() && jsonArray.size() != 0) {
                List<AdInfoModel.Ad> arrayBannerInfo = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement element = jsonArray.get(i);
                    Log.v(TAG, "element:" + element.toString());
                    AdInfoModel.Ad banner = JsonUtils.parseString(element.toString(), AdInfoModel.Ad.class);
                    if (banner != null && !TextUtils.isEmpty(banner.click) && !TextUtils.isEmpty(banner.material)) {
                        arrayBannerInfo.add(banner);
                    }
                }
                urlList = arrayBannerInfo.toArray(new AdInfoModel.Ad[arrayBannerInfo.size()]);
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception when parse ad model, e:" + e.getLocalizedMessage());
        }
        return urlList;
    }

    /**
     * Counts unread comments since App's stored time and saves the returned time, so each call
     * counts from where the last one ended.
     */
    private void fetchUnreadCommentCount() {
        long time = App.getInstance().getPreTime();
        CommentApi.fetchUnreadCount(getActivity(), time, new IHttpResponse<CommentCountModel>() {
            @Override
            public void onSuccess(@NonNull CommentCountModel commentCountModel, Object o) {
                App.getInstance().setPreTime(commentCountModel.data.preTime);
                // Caches the count in App and posts an event so that other screens can read the
                // new count.
                App.getInstance().putCache("comment_unread_count", String.valueOf(commentCountModel.data.count));

                ActionEvent actionEvent = new ActionEvent(Constants.ActionType.COMMENT_QUERY_UNREAD_COUN);
                EventUtils.postEvent(actionEvent);

                // Any count above 0 shows the red dot on the shop tile.
                if (commentCountModel.data.count > 0) {
                    vshop.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.VISIBLE);
                } else {
                    vshop.findViewById(R.id.item_main_fragment_red_point).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onProgress(int i, int i1) {

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object o) {
                Log.e(TAG, "获取未读评价数量失败");
            }
        });
    }

    /**
     * A null ad or an empty click URL shows an error toast. Otherwise it logs the banner event and
     * opens the click URL in the web view screen, with two empty extra arguments.
     */
    private void onAdClick(AdInfoModel.Ad banner) {
        if (banner == null) {
            Log.e(TAG, "ad info is null");
            ToastUtils.showMessage(getActivity(), getString(R.string.main_main_open_banner_error));
        } else if (TextUtils.isEmpty(banner.click)) {
            Log.e(TAG, "banner click is null");
            ToastUtils.showMessage(getActivity(), getString(R.string.main_main_open_banner_error));
        } else {
            MobclickAgent.onEvent(getActivity(), "sy_click", "banner");
            WebViewWithJockeyActivity.launch(getActivity(), banner.click, "", "");
        }
    }

    /**
     * Replaces any listener set before. There is only one listener at a time.
     */
    public void setGetNewStudentOnClickListener(GetNewStudentOnClickListener getNewStudentOnClickListener){
        mGetNewStudentCountOnClickListener = getNewStudentOnClickListener;
    }

    /**
     * The host implements this to react when the user taps the new-student banner.
     */
    public interface GetNewStudentOnClickListener{
        void GetNewStudentOnClick();
    }

}
