/*
 * Builds the organisation's "me" screen, with its name, avatar, rule notice, sign-in button,
 * settings and shortcut rows. On view creation it fills the header from the org-detail JSON in the
 * disk cache, then fetches fresh detail from the network and writes it back to the cache. A
 * separate fee-info request decides whether the platform-rule row is shown. Sign-in calls the
 * server, plays a short pop-up animation and stores a flag in shared preferences under a per-user,
 * time-formatted key. The do-not-disturb fields taken from the detail go to the settings screen,
 * and a changed result is written back into the cached model.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.IntegrationActivity;
import com.dralania.org.activity.QrCodeActivity;
import com.dralania.org.activity.SettingActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.AdApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.OrgConfigApi;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.FeeInfoModel;
import com.dralania.org.api.model.OrgDetailModel;
import com.umeng.analytics.MobclickAgent;

/**
 * One click listener serves every tappable row. onCreateView must run before onActivityCreated,
 * because it sets the sign-in key and the preferences that the later method reads.
 */
public class MainMeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MainMeFragment.class.getSimpleName();

    /**
     * Name of the preferences file that holds the sign-in flags; each flag's key is
     * mSignInCacheKey.
     */
    private static final String CACHE_KEY_SIGN_IN_FILE_NAME = "cache_key_sign_in_file_name";
    /**
     * Matched in onActivityResult so that only the settings screen's result updates the
     * do-not-disturb state.
     */
    private static final int REQUEST_CODE_SETTING = 1;

    private View mViewSettingRed;
    private CommonImageView mIvOrgAvatar;
    private TextView mTvOrgName;
    /**
     * Last model passed to refreshView, from cache or network; onActivityResult edits it and
     * re-serialises it into the disk cache.
     */
    private OrgDetailModel mModel;
    private String mAvatarUrl;
    private String mDomainUrl;
    private LinearLayout mSignSuccessLayout;

    private SharedPreferences mSharedPreference;
    private TextView mSignInTv;
    /**
     * Written from the fee-info response but never read in this class; only the rule row's
     * visibility acts on that flag.
     */
    private boolean isRuleShow = false;
    private RelativeLayout mRuleLayout;
    private TextView mTvRuleTip;
    private TextView mTvRuleTitle;

    private FeeInfoModel mFeeInfoModel;
    /**
     * User key plus a time string formatted from the moment the view is created; a stored flag
     * counts only while a later view builds the same key.
     */
    private String mSignInCacheKey;
    /**
     * Evaluated when the fragment object is constructed, so it uses the user key current at that
     * time for all cache reads and writes.
     */
    private String mCacheKey = App.getInstance().getUserKey() + "org_detail";

    /**
     * Only sys_msg_dnd == 1 counts as open. The start and end strings are passed to the settings
     * screen unchanged.
     */
    private boolean mDNDOpen;
    private String mDNDStartTime;
    private String mDNDEndTime;
    private int mPopShow = 0;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The key has to exist before onActivityCreated looks up the sign-in flag.
        mSignInCacheKey = App.getInstance().getUserKey() + TimeUtils.formatTime3(System.currentTimeMillis());
        mSharedPreference = getActivity().getSharedPreferences(CACHE_KEY_SIGN_IN_FILE_NAME, Context.MODE_PRIVATE);
        return inflater.inflate(R.layout.fragment_main_me, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewSettingRed = getView().findViewById(R.id.main_me_setting_red);
        getView().findViewById(R.id.main_me_rl_qr_code).setOnClickListener(this);
        getView().findViewById(R.id.main_me_rl_setting).setOnClickListener(this);
        getView().findViewById(R.id.main_me_rl_rule).setOnClickListener(this);
        getView().findViewById(R.id.main_me_rl_integration).setOnClickListener(this);
        getView().findViewById(R.id.main_me_rl_call).setOnClickListener(this);
        getView().findViewById(R.id.main_me_rl_me).setOnClickListener(this);
        getView().findViewById(R.id.main_me_sign_rl).setOnClickListener(this);
        mTvRuleTitle = (TextView) getView().findViewById(R.id.main_me_tv_rule);
        mTvRuleTip = (TextView) getView().findViewById(R.id.main_me_iv_rule_tip);
        mTvOrgName = (TextView) getView().findViewById(R.id.main_me_tv_name);
        mIvOrgAvatar = (CommonImageView) getView().findViewById(R.id.main_me_iv_avatar);
        mSignSuccessLayout = (LinearLayout) getView().findViewById(R.id.main_me_sign_success_ll);
        mSignInTv = (TextView) getView().findViewById(R.id.main_me_sign_in_tv);
        mRuleLayout = (RelativeLayout) getView().findViewById(R.id.main_me_rl_rule);
        // Hidden until the fee-info response says the rule should be shown, so the row cannot be
        // tapped before mFeeInfoModel is set.
        mRuleLayout.setVisibility(View.GONE);

        // If this key already has a stored flag, the button starts disabled and shows the
        // signed-in text, so the same key cannot be signed twice.
        if (mSharedPreference.getBoolean(mSignInCacheKey, false)) {
            getView().findViewById(R.id.main_me_sign_rl).setEnabled(false);
            mSignInTv.setText(getString(R.string.main_me_sign_already));
        }

        // Cached detail fills the header at once, before the network reply. JSON that fails to
        // parse is deleted so it is not tried again.
        String orgDetail = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(orgDetail)) {
            try {
                OrgDetailModel model = JsonUtils.parseString(orgDetail, OrgDetailModel.class);
                refreshView(model);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse org detail,e:" + e.getMessage());
                DiskCache.delete(mCacheKey);
            }
        }
        AdApi.getFeeInfo(getActivity(), App.getInstance().getUserToken(), new AsyncHttpInterface<FeeInfoModel>() {

            @Override
            public void onSuccess(FeeInfoModel feeInfoModel, Object param) {

                mFeeInfoModel = feeInfoModel;
                // Each level of the response is checked for null; if any is null the row keeps its
                // current visibility.
                if (feeInfoModel != null && feeInfoModel.getData() != null && feeInfoModel.getData().getPlatformRule() != null) {
                    isRuleShow = feeInfoModel.getData().getPlatformRule().isIsRemind();
                    // Title and tip are replaced only when the server sends them, so a null field
                    // leaves the layout's default text.
                    if (feeInfoModel.getData().getPlatformRule().isIsRemind()) {
                        mRuleLayout.setVisibility(View.VISIBLE);
                        if (feeInfoModel.getData().getPlatformRule().getContent() != null) {
                            mTvRuleTip.setText(feeInfoModel.getData().getPlatformRule().getContent());
                        }
                        if (feeInfoModel.getData().getPlatformRule().getTitle() != null) {
                            mTvRuleTitle.setText(feeInfoModel.getData().getPlatformRule().getTitle());
                        }
                    } else {
                        mRuleLayout.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {

            }
        });

        // Runs alongside the fee-info request. On success it replaces the cached JSON and
        // publishes the avatar and short name app-wide before it redraws the header.
        UserInfoApi.getOrgDetail(getActivity(), App.getInstance().getUserToken(), App.getInstance().getUserNumber(), new AsyncHttpInterface<OrgDetailModel>() {

            @Override
            public void onSuccess(OrgDetailModel orgDetailModel, Object param) {
                String str = JsonUtils.toString(orgDetailModel);
                DiskCache.put(mCacheKey, str);
                App.getInstance().setUserAvatar(orgDetailModel.data.avatar);
                App.getInstance().setUserName(orgDetailModel.data.short_name);
                refreshView(orgDetailModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // A failed refresh only shows an error message, so any header filled from the
                // cache stays on screen.
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume rather than once, so the settings red dot follows the update
        // flag after returning from another screen.
        if (App.getInstance().ifHasUpdate()) {
            mViewSettingRed.setVisibility(View.VISIBLE);
        } else {
            mViewSettingRed.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the fields that later clicks and the settings launch need. The name falls back to the
     * full name when short_name is empty, for example short_name "" with name "X" shows "X".
     */
    private void refreshView(OrgDetailModel model) {
        mModel = model;
        mAvatarUrl = model.data.avatar;
        mDomainUrl = model.data.home_page;
        mDNDOpen = model.data.sys_msg_dnd == 1;
        mDNDStartTime = model.data.sys_msg_dnd_start;
        mDNDEndTime = model.data.sys_msg_dnd_end;
        if (TextUtils.isEmpty(model.data.short_name)) {
            mTvOrgName.setText(model.data.name);
        } else {
            mTvOrgName.setText(model.data.short_name);
        }
        // An empty avatar URL shows the default head image instead of calling the image loader.
        if (TextUtils.isEmpty(model.data.avatar)) {
            mIvOrgAvatar.setImageResource(Constants.getDefaultHead());
        } else {
            ImageLoader.displayImage(model.data.avatar, mIvOrgAvatar, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows other than the rule row also send an analytics event with a fixed label before
        // acting.
        switch (v.getId()) {
            case R.id.main_me_rl_me:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "机构主页");
                // mDomainUrl is null here if no detail has loaded yet; that null is passed
                // straight to the web view launcher.
                WebViewWithJockeyActivity.launch(getActivity(), mDomainUrl, "", "");
                break;
            case R.id.main_me_sign_rl:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "签到");
                signIn();
                break;
            case R.id.main_me_rl_qr_code:
                // The QR screen opens only after a detail has supplied a home page; the name is
                // read from the label, so the short-name fallback carries over.
                if (!TextUtils.isEmpty(mDomainUrl)) {
                    MobclickAgent.onEvent(getActivity(), "click_wo_jg", "二维码");
                    QrCodeActivity.launch(getActivity(), mDomainUrl, mTvOrgName.getText().toString(), mAvatarUrl);
                }
                break;
            case R.id.main_me_rl_integration:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "我的积分");
                IntegrationActivity.launch(getActivity());
                break;
            case R.id.main_me_rl_setting:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "设置");
                // The current do-not-disturb state goes out with the intent, and the result comes
                // back through onActivityResult with REQUEST_CODE_SETTING.
                Intent i = SettingActivity.createIntent(getActivity(), mDNDOpen, mDNDStartTime, mDNDEndTime);
                startActivityForResult(i, REQUEST_CODE_SETTING);
                break;
            case R.id.main_me_rl_rule:
                // Reached only while the row is visible, and that happens only after a fee-info
                // response with a non-null platform rule has been stored.
                if (mFeeInfoModel.getData().getPlatformRule().getUrl() != null) {
                    WebViewWithJockeyActivity.launch(getActivity(), mFeeInfoModel.getData().getPlatformRule().getUrl(), "", "");
                }
                break;
            case R.id.main_me_rl_call:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "呼叫客服");
                // ACTION_DIAL opens the dialer with the number filled in and leaves the user to
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4000000000"));
                startActivity(intent);
                break;
        }
    }

    private void signIn() {
        // Disabling before the request stops repeat taps from sending more sign-ins. The button is
        // enabled again only on failure, so after success it stays off.
        getView().findViewById(R.id.main_me_sign_rl).setEnabled(false);
        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
            @Override
            public void onSuccess(final BooleanResultModel baseResultModel, Object param) {
                // Scales from half to full size on both axes, pivoting on the layout's centre,
                // over 200 ms. Fill-after keeps the full-size frame once the animation ends.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setFillAfter(true);
                scaleAnimation.setDuration(200);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The success badge appears as the animation starts, so it is visible
                        // during the whole scale-up.
                        mSignSuccessLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The badge stays on screen for 2000 ms after the animation before the
                        // flag is saved and the badge hidden.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                // getString and the views need an attached fragment, so the work
                                // is dropped once the screen is left.
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                // commit writes synchronously, so the flag is stored before the
                                // text changes. The check in onActivityCreated reads it when a
                                // view is next built with the same key.
                                mSharedPreference.edit().putBoolean(mSignInCacheKey, true).commit();
                                mSignInTv.setText(getString(R.string.main_me_sign_already));
                                // Clearing the animation drops the fill-after transform, so the
                                // GONE visibility is not overridden by the kept final frame.
                                mSignSuccessLayout.clearAnimation();
                                mSignSuccessLayout.setVisibility(View.GONE);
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
                // A failure restores the enabled button and the original label, so the user can
                // retry.
                getView().findViewById(R.id.main_me_sign_rl).setEnabled(true);
                mSignInTv.setText(getString(R.string.main_me_sign));
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        OrgConfigApi.signIn(getActivity(), App.getInstance().getUserToken(), listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the stored do-not-disturb state only changes
        // on RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING:
                    // Defaulting to the current value means a missing extra counts as no change,
                    // and nothing is rewritten.
                    boolean dndResult = data.getBooleanExtra("r_dnd", mDNDOpen);
                    if (dndResult != mDNDOpen) {
                        mDNDOpen = dndResult;
                        if (mModel != null && mModel.data != null) {
                            // Off is stored as 2, not 0. For example, open true gives 1 and false
                            // gives 2, and refreshView reads only 1 as open.
                            mModel.data.sys_msg_dnd = mDNDOpen ? 1 : 2;
                            String str = JsonUtils.toString(mModel);
                            // Rewriting the cache keeps the new setting for the next start, before
                            // any fresh network detail replaces it.
                            DiskCache.put(mCacheKey, str);
                        }
                    }
                    break;
            }
        }
    }
}
