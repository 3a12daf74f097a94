/*
 * Builds the organisation's "mine" tab, which shows the organisation's profile, a sign-in button
 * and a set of rows that open other screens or web pages. On activity creation it binds the views
 * and shows a profile cached on disk under a per-user key. It then fetches a fresh profile that
 * replaces both the cache and the display, and separately asks AuthApi.has3810Auth for a flag and
 * URL that the teacher-management row later passes on. Sign-in sends a request, plays a short
 * animation and records success in shared preferences under a key built from the user key and the
 * formatted current time. Do-not-disturb values read from the profile go to the settings screen,
 * and a changed value returned from it is written back into the cached profile.
 */
package com.dralania.org.activity.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CircleImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.FeedbackActivity;
import com.dralania.org.activity.LessonListActivity;
import com.dralania.org.activity.MainManageTeacherActivity;
import com.dralania.org.activity.SettingActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.orgmanager.OrgQRCodeActivity;
import com.dralania.org.api.AuthApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.OrgConfigApi;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.Auth3810Model;
import com.dralania.org.api.model.OrgDetailModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements View.OnClickListener itself, so every row attached in registerListener is handled by
 * the single onClick switch on the view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Request code for the settings screen; onActivityResult only acts on results that carry it.
     */
    private static final int REQUEST_CODE_SETTING = 1;
    /**
     * Name of the SharedPreferences file that holds one boolean per sign-in key.
     */
    private static final String CACHE_KEY_SIGN_IN_FILE_NAME = "cache_key_sign_in_file_name";

    private CircleImageView circleImageView;
    private RelativeLayout infoContainer;
    private RelativeLayout spentContainer;
    private RelativeLayout huiyaunContainer;
    private RelativeLayout teaContainer;
    private RelativeLayout courseContainer;
    private RelativeLayout classContainer;
    private RelativeLayout setContainer;
    private RelativeLayout kefuContainer;
    private RelativeLayout feedContainer;
    private RelativeLayout qrcodeContainer;
    private RelativeLayout accountManagerContainer;
    private RelativeLayout integralContainer;
    private TextView txtName;
    private TextView txtNumber;
    private TextView signDay;
    private TextView mSignInTv;
    /**
     * Built when the fragment object is constructed, so it uses the user key current at that
     * moment. The same key is used for reading, writing and deleting the cached profile JSON.
     */
    private String mCacheKey = App.getInstance().getUserKey() + "org_detail";
    private String mAvatarUrl;
    private String mDomainUrl;
    private OrgDetailModel mModel;
    /**
     * Set in onCreateView from the user key plus TimeUtils.formatTime3 of the current time. A
     * stored true under this key marks sign-in as done, so a key built from a different formatted
     * value starts out unsigned.
     */
    private String mSignInCacheKey;
    private SharedPreferences mSharedPreference;
    /**
     * The do-not-disturb fields are taken from the profile by refreshView and passed to the
     * settings screen. mDNDOpen is also updated from the settings result.
     */
    private boolean mDNDOpen;
    private String mDNDStartTime;
    private String mDNDEndTime;
    private LinearLayout mSignSuccessLayout;
    private int mVipLevel;

    /**
     * Filled by refresh3810Data. Until that call succeeds, and for good if it fails, the teacher
     * row passes false and a null URL.
     */
    private boolean mHasAuth = false;
    private String mAddTeacherUrl;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Computed on every view creation, so a view recreated later rebuilds the key from the
        // time at that moment.
        mSignInCacheKey = App.getInstance().getUserKey() + TimeUtils.formatTime3(System.currentTimeMillis());
        mSharedPreference = getActivity().getSharedPreferences(CACHE_KEY_SIGN_IN_FILE_NAME, Context.MODE_PRIVATE);
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views must be bound before initData, because initData may call refreshView straight
        // away with the cached profile.
        infoContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_infoContainer);
        spentContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_spentclass_container);
        huiyaunContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_vip_container);
        teaContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_teacher_container);
        courseContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_course_container);
        classContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_class_container);
        setContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_setting_container);
        kefuContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_kefu_container);
        feedContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_feedback_container);
        qrcodeContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_qrcode_container);
        accountManagerContainer = (RelativeLayout) getView().findViewById(R.id.fragment_mine_account_manager_container);

        circleImageView = (CircleImageView) getView().findViewById(R.id.fragment_mine_iv_avatar);
        txtName = (TextView) getView().findViewById(R.id.fragment_mine_txt_nickname);
        txtNumber = (TextView) getView().findViewById(R.id.fragment_mine_txt_userid);
        mSignInTv = (TextView) getView().findViewById(R.id.fragment_mine_spentclass_txt);
        mSignSuccessLayout = (LinearLayout) getView().findViewById(R.id.fragment_main_sign_success_ll);
        signDay = (TextView) getView().findViewById(R.id.fragment_mine_spentclass_day);

        // The cached profile is shown first, both network requests start next, and listeners are
        // attached last. A tap before the responses arrive therefore uses whatever the fields
        // hold, such as a null home page URL when nothing was cached.
        initData();
        refresh3810Data();
        registerListener();
    }

    /**
     * Restores the sign-in state, shows any cached profile at once, then requests a fresh one. A
     * missing or empty cache string skips straight to the request.
     */
    private void initData() {
        //是否已经签到
        if (mSharedPreference.getBoolean(mSignInCacheKey, false)) {
            // Only the signed case is set here; when the flag is absent the row keeps the enabled
            // state and text the layout gives it.
            spentContainer.setEnabled(false);
            mSignInTv.setText(getString(R.string.main_me_sign_already));
        }

        //拿用户信息
        String orgDetail = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(orgDetail)) {
            try {
                OrgDetailModel model = JsonUtils.parseString(orgDetail, OrgDetailModel.class);
                refreshView(model);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse org detail,e:" + e.getMessage());
                // An entry that fails to parse, or whose contents make refreshView throw since
                // that call sits inside the try, is deleted so the next start does not hit it
                // again. The network request below still runs.
                DiskCache.delete(mCacheKey);
            }
        }
        AsyncHttpInterface<OrgDetailModel> listener = new AsyncHttpInterface<OrgDetailModel>() {

            @Override
            public void onSuccess(OrgDetailModel orgDetailModel, Object param) {
                // The fresh model is saved as JSON before it is displayed, so the next start shows
                // it from cache. The App-wide avatar, name, home page and vip_level values are
                // updated along the way.
                String str = JsonUtils.toString(orgDetailModel);
                DiskCache.put(mCacheKey, str);
                App.getInstance().setUserAvatar(orgDetailModel.data.avatar);
                App.getInstance().setUserName(orgDetailModel.data.short_name);
                App.getInstance().setHomePage(orgDetailModel.data.home_page);
                App.getInstance().putCache("vip_level", String.valueOf(orgDetailModel.data.vipLevel));
                refreshView(orgDetailModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // On failure only an error message is shown; any cached profile already on screen
                // stays.
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        UserInfoApi.getOrgDetail(getActivity(), App.getInstance().getUserToken(), App.getInstance().getUserNumber(), listener);
    }

    /**
     * Copies the values that later clicks need into fields and fills the header. It reads
     * model.data in every branch, so it expects a model whose data is non-null.
     */
    private void refreshView(OrgDetailModel model) {
        mModel = model;
        mAvatarUrl = model.data.avatar;
        mDomainUrl = model.data.home_page;
        mDNDOpen = model.data.sys_msg_dnd == 1;
        mDNDStartTime = model.data.sys_msg_dnd_start;
        mDNDEndTime = model.data.sys_msg_dnd_end;
        mVipLevel = model.data.vipLevel;
        // The short name wins, and the full name is used when the short name is null or empty.
        if (TextUtils.isEmpty(model.data.short_name)) {
            txtName.setText(model.data.name);
        } else {
            txtName.setText(model.data.short_name);
        }
        if (TextUtils.isEmpty(model.data.mobile)) {
            // Once hidden, the number view is not made visible again by this class, even if a
            // later model has a mobile.
            txtNumber.setVisibility(View.GONE);
        } else {
            txtNumber.setText(model.data.mobile);
        }
        //加载头像
        if (TextUtils.isEmpty(model.data.avatar)) {
            circleImageView.setImageResource(Constants.getDefaultHead());
        } else {
            ImageLoader.displayImage(model.data.avatar, circleImageView, null);
        }
        //显示积分
        if (!TextUtils.isEmpty(model.data.integral)) {
            // The integral is a string and is shown as sent. When it is empty, the text set
            // earlier by the layout or by a previous model stays.
            signDay.setText("已获得" + model.data.integral + "积分");
        }

        // 显示客户经理
        if(mVipLevel == 2 || mVipLevel == 3 || mVipLevel == 4 ){
            // Levels 2, 3 and 4 reveal the account-manager row. Any other level leaves it as it
            // was, and nothing here hides it again.
            accountManagerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches this fragment as the click listener for each row bound in onActivityCreated.
     */
    private void registerListener() {
        infoContainer.setOnClickListener(this);
        spentContainer.setOnClickListener(this);
        huiyaunContainer.setOnClickListener(this);
        teaContainer.setOnClickListener(this);
        courseContainer.setOnClickListener(this);
        classContainer.setOnClickListener(this);
        setContainer.setOnClickListener(this);
        kefuContainer.setOnClickListener(this);
        feedContainer.setOnClickListener(this);
        qrcodeContainer.setOnClickListener(this);
        accountManagerContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Every case logs an analytics event with the same event id and a label naming the row.
        // Logging happens before any permission check, so denied taps are counted too.
        switch (v.getId()) {
            case R.id.fragment_mine_infoContainer://机构主页
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "机构主页");
                WebViewWithJockeyActivity.launch(getActivity(), mDomainUrl, "", "");
                break;
            case R.id.fragment_mine_spentclass_container://签到
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "签到");
                signIn();
                break;
            case R.id.fragment_mine_vip_container://会员中心
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "会员中心");
                String vipurl = Constants.BASE_I_URL + "mobilevip/main.html";
                WebViewWithJockeyActivity.launch(getActivity(), vipurl, "", "");
                break;
            case R.id.fragment_mine_teacher_container://老师管理
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "老师管理");
                // Rows guarded by a sub-account permission show a toast and return without
                // launching anything when App.hasAuth denies it.
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_TEACHER)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                // mHasAuth and mAddTeacherUrl come from refresh3810Data and keep their defaults if
                // that request has not succeeded yet.
                MainManageTeacherActivity.launch(getActivity(), mHasAuth, mAddTeacherUrl);
                break;
            case R.id.fragment_mine_course_container://我的课表
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "我的课表");
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_LESSON)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                LessonListActivity.launch(getActivity());
                break;
            case R.id.fragment_mine_class_container://运营大讲堂
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "运营大讲堂");
                String url = Constants.BASE_M_URL + "tcenter/gsx_college/index?source=gsx_college";
                WebViewWithJockeyActivity.launch(getActivity(), url, "", "");
                break;
            case R.id.fragment_mine_qrcode_container:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "二维码");
                OrgQRCodeActivity.start(getActivity());
                break;
            case R.id.fragment_mine_account_manager_container:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "我的客户经理");
                ActivityJumper.intoAccountManager(getActivity());
                break;
            case R.id.fragment_mine_kefu_container://客服
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "咨询客服");
                // ACTION_DIAL opens the dialler with the number filled in; it does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4001234567"));
                startActivity(intent);
                break;
            case R.id.fragment_mine_feedback_container:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "问题与建议");
                FeedbackActivity.start(getContext());
                break;
            case R.id.fragment_mine_setting_container://设置
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "设置");
                Intent i = SettingActivity.createIntent(getActivity(), mDNDOpen, mDNDStartTime, mDNDEndTime);
                // Started for a result so that onActivityResult can pick up a changed
                // do-not-disturb setting.
                startActivityForResult(i, REQUEST_CODE_SETTING);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the sign-in request. The row is disabled first so repeated taps cannot send it again
     * while the request is pending, and only the failure path enables it again.
     */
    private void signIn() {

        spentContainer.setEnabled(false);

        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
            @Override
            public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                // Scales the success layout from half to full size around its centre over 200 ms;
                // fillAfter keeps the full size after the animation ends.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setDuration(200);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The success layout becomes visible only as the animation begins.
                        mSignSuccessLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Keeps the success layout up for 2 s after the animation before the flag
                        // is saved and the layout hidden. The Handler is created on the thread
                        // that runs this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached during the delay; returning
                                // here also skips saving the flag.
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                // commit writes synchronously. After this, initData on a later
                                // view creation with the same key shows the row as already signed
                                // in.
                                mSharedPreference.edit().putBoolean(mSignInCacheKey, true).commit();
                                mSignInTv.setText(getString(R.string.main_me_sign_already));
                                // Clearing the animation removes the scale that fillAfter kept,
                                // before the layout is hidden.
                                mSignSuccessLayout.clearAnimation();
                                mSignSuccessLayout.setVisibility(View.GONE);
                                if (mModel != null && mModel.data != null && !TextUtils.isEmpty(mModel.data.integral)) {
                                    // The displayed total is recomputed from the cached model
                                    // rather than from the server reply, so it is the stored
                                    // integral plus one, e.g. a stored "12" shows 13. An empty
                                    // integral is left unshown, as refreshView does.
                                    int allCount = Integer.valueOf(mModel.data.integral);
                                    int signInCount = allCount + 1;
                                    signDay.setText("已获得" + signInCount + "积分");
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mSignSuccessLayout.startAnimation(scaleAnimation);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {

                // The failure path checks attachment first, since it touches views and needs an
                // Activity for the error message.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // Re-enabling the row and restoring its label lets the user try again.
                spentContainer.setEnabled(true);
                mSignInTv.setText(getString(R.string.main_me_sign_in));

                if(mModel != null && mModel.data != null && !TextUtils.isEmpty(mModel.data.integral)) {
                    // No sign-in happened, so the stored integral is shown unchanged.
                    int allCount = Integer.valueOf(mModel.data.integral);

                    signDay.setText("已获得" + allCount + "积分");
                }
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };

        // All UI changes wait for the listener; apart from the disabled row, nothing changes until
        // a response arrives.
        OrgConfigApi.signIn(getActivity(), App.getInstance().getUserToken(), listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancelled settings screen, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING:
                    // The current mDNDOpen is the default, so a result without the r_dnd extra
                    // counts as no change. With RESULT_OK, data is expected to be non-null.
                    boolean dndResult = data.getBooleanExtra("r_dnd", mDNDOpen);
                    if (dndResult != mDNDOpen) {
                        //刷新本地缓存
                        mDNDOpen = dndResult;
                        // The cached model stores do-not-disturb as 1 for on and 2 for off,
                        // matching the == 1 test in refreshView. Before any detail has arrived
                        // there is no model, and only mDNDOpen changes.
                        if (mModel != null && mModel.data != null) {
                            mModel.data.sys_msg_dnd = mDNDOpen ? 1 : 2;
                            String str = JsonUtils.toString(mModel);
                            // Saving the edited model keeps the cached profile in step, so the
                            // next start passes the new value to settings even before the fresh
                            // profile arrives.
                            DiskCache.put(mCacheKey, str);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Only defers to the base class; nothing is refreshed on resume.
        super.onResume();
    }

    /**
     * Fetches the flag and teacher edit URL that the teacher-management row hands to
     * MainManageTeacherActivity. It also copies both into the App cache.
     */
    private void refresh3810Data() {

        AuthApi.has3810Auth(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<Auth3810Model>() {

            @Override
            public void onSuccess(@NonNull Auth3810Model o, Object param) {
                mHasAuth = o.data.auth;
                mAddTeacherUrl = o.data.teacherEditUrl;
                // The flag is stored as the string form of the boolean, "true" or "false".
                App.getInstance().putCache("auth_3108", String.valueOf(mHasAuth));
                App.getInstance().putCache("teacher_url", o.data.teacherEditUrl);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // Failure is only logged, so no message appears and both fields keep their
                // previous values.
                Log.e(TAG, "check 3810 auth error, e:" + error.getReason());
            }
        });
    }


}
