/*
 * Builds the home screen: a grid of tiles gated by the user's permissions, an ad banner, and a fee
 * reminder dialog. When the activity is created, the tiles are set up first. The banner is then
 * drawn from a disk-cached ad payload, and a network request refreshes it, sending back the cookie
 * read from that cache. Visitor counts and the links returned by refresh3810Data are stored in
 * fields, and later tile clicks pass them to the screens they open. Each tile click checks a
 * permission, logs an analytics event and launches a screen; the money tile first collects a pay
 * password and opens its screen only when the server accepts it.
 */
package com.dralania.org.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.ConfirmClassTimeActivity;
import com.dralania.org.activity.CourseListSelectActivity;
import com.dralania.org.activity.EnrollActivity;
import com.dralania.org.activity.LessonListActivity;
import com.dralania.org.activity.MainConfigActivity;
import com.dralania.org.activity.MainManageTeacherActivity;
import com.dralania.org.activity.MyMoneyActivity;
import com.dralania.org.activity.OrderListActivity;
import com.dralania.org.activity.StatisticsInfoActivity;
import com.dralania.org.activity.VisitorListActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.AdApi;
import com.dralania.org.api.AuthApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.StatisticsApi;
import com.dralania.org.api.model.AdInfoModel;
import com.dralania.org.api.model.Auth3810Model;
import com.dralania.org.api.model.FeeInfoModel;
import com.dralania.org.api.model.RecentVisitorModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.VerifyPasswordModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.SVGUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.PasswordDialogView;
import com.dralania.org.views.banner.LoopViewPager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the log tag and as the fragment tag for every dialog this class shows.
     */
    private static final String TAG = MainMainFragment.class.getSimpleName();

    /**
     * Shown only when there are two or more ads; a single ad goes to mViewDefaultAd instead.
     */
    private LoopViewPager mLoopViewPager;//轮播的viewpager
    /**
     * Static banner image, used when exactly one ad is available.
     */
    private CommonImageView mViewDefaultAd;
    private CommonDialog mTipFeeDialog;
    /**
     * "New" badge inside the main-page tile. The first tap on that tile while the badge is visible
     * hides it and records that in preferences.
     */
    private View mViewMainConfigNew;

    /**
     * Filled by the recent-visitor reply. Until that reply arrives, both stay 0, and those zeros
     * are what the visitor tile passes on if it is tapped early.
     */
    private int mDays = 0;//多少天内的访客
    private int mNumbers = 0;//访客数

    /**
     * Set only by refresh3810Data. It stays false and the three links stay null until the first
     * successful reply; the teacher, course, enroll and main-page screens receive them as they are
     * at click time.
     */
    private boolean mHasAuth = false;
    private String mAddTeacherUrl;//添加老师的link
    private String mAddCourseUrl;//添加课程的link
    private String mExportQRUrl;//导出二维码的link

    /**
     * State for the pay-password dialog. Both the dialog and its view are rebuilt on every tap of
     * the money tile, while the flags below persist across taps.
     */
    private CommonDialog mManageMoneyPwdDialog;//管理资金密码
    private PasswordDialogView mManageMoneyPwdDialogView;
    /**
     * Holds the last complete password entry; it is resubmitted when the confirm button is
     * pressed.
     */
    private String mManageMoneyPwd;
    /**
     * Becomes true after the server rejects a password. From then on, a completed entry is only
     * stored and waits for the confirm button instead of being submitted automatically.
     */
    private boolean mManageMoneyHasFailed = false;
    /**
     * Gates the confirm button: it is true only while the entered password is complete and not yet
     * answered by the server.
     */
    private boolean mManageMoneyInputFinished = false;

    /**
     * Placeholder for loading and for failure, shared by the single-image banner and every pager
     * page.
     */
    private ImageOptions BannerOptions;

    private SharedPreferences mSharedPre;

    /**
     * MAIN_PAGE_FIRST is read with FIRST_TIME as its default, so the badge shows until
     * NOT_FIRST_TIME has been written once.
     */
    private final static int NOT_FIRST_TIME = 0;
    private final static int FIRST_TIME = 1;
    private final static String MAIN_PAGE_FIRST = "main_page_first";
    private final static String FEE_PAGE_FIRST = "FEE_page_first";
    private boolean mShowFeeTip = true;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when onActivityCreated first calls initBanner.
        BannerOptions = new ImageOptions.Builder()
                .setImageOnLoading(R.drawable.ic_img_default_ad)
                .setImageOnFail(R.drawable.ic_img_default_ad)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_main, container, false);
        // Heights are set on the layout params before the view is returned, so the first layout
        // pass already uses them.
        adjustDynamicViewHeight(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up here rather than in onCreateView because getView() is non-null only after
        // onCreateView has returned.
        mLoopViewPager = (LoopViewPager) getView().findViewById(R.id.main_main_lvp);
        mViewDefaultAd = (CommonImageView) getView().findViewById(R.id.main_main_iv_banner);

        // Mode 0 is Context.MODE_PRIVATE. The preferences must be loaded before initViews, which
        // reads the badge flag from them.
        mSharedPre = getActivity().getSharedPreferences("newCount", 0);

        initViews();
        refresh3810Data();
        //广告
        String cookie = "";
        // The key starts with the user key, so each account keeps its own cached ad payload.
        final String cookieCacheKey = App.getInstance().getUserKey() + "ad_info" + Constants.AD_INDEX;
        String cache = DiskCache.getString(cookieCacheKey);
        // A cached payload draws the banner at once, before the network reply arrives, and
        // supplies the cookie for the request. With no cache, the cookie stays empty.
        if (!TextUtils.isEmpty(cache)) {
            try {
                AdInfoModel model = JsonUtils.parseString(cache, AdInfoModel.class);
                AdInfoModel.Ad[] urls = parseAdInfoModel(model);
                initBanner(urls);
                cookie = parseCookie(model);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse cache for ad, e:" + e.getLocalizedMessage());
                // An unparsable cache entry is deleted so the next start does not fail on it
                // again; the request then goes out with an empty cookie.
                DiskCache.delete(cookieCacheKey);
            }
        }
        // A successful reply overwrites the cache and redraws the banner. A failed reply changes
        // nothing, so any banner drawn from the cache remains.
        AdApi.getAdInfo(getActivity(), App.getInstance().getUserToken(), cookie, new AsyncHttpInterface<AdInfoModel>() {
            @Override
            public void onSuccess(AdInfoModel adInfoModel, Object param) {
                // The whole model is stored, and the next start parses it again through
                // parseAdInfoModel and parseCookie.
                DiskCache.put(cookieCacheKey, JsonUtils.toString(adInfoModel));
                final AdInfoModel.Ad[] urls = parseAdInfoModel(adInfoModel);
                initBanner(urls);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
            }
        });

        initFeeTips();//处理学费相关

        StatisticsApi.getRecentVisitor(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<RecentVisitorModel>() {
            @Override
            public void onSuccess(@NonNull RecentVisitorModel recentVisitorModel, Object param) {
                mDays = recentVisitorModel.data.days;
                // Only the number of list entries is kept, for example 7 entries give 7. A null
                // list gives 0.
                mNumbers = recentVisitorModel.data.list == null ? 0 : recentVisitorModel.data.list.length;
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
            }
        });

        // The tile stays clickable without permission. setSelected(true) only changes its state,
        // and onClick answers with a hint toast instead of opening a screen.
        getView().findViewById(R.id.main_main_ll_config_teacher).setOnClickListener(this);
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_TEACHER)) {
            getView().findViewById(R.id.main_main_ll_config_teacher).setSelected(true);
        }
        getView().findViewById(R.id.main_main_ll_config_course).setOnClickListener(this);
        if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COURSE)) {
            getView().findViewById(R.id.main_main_ll_config_course).setSelected(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated also calls this, so the first display sends two requests. Later
        // resumes, for example after returning from the teacher or course screens, refresh the
        // counts.
        refresh3810Data();
    }

    private void refresh3810Data() {
        AuthApi.has3810Auth(getActivity(), App.getInstance().getUserToken(), new AbsHttpResponse<Auth3810Model>() {
            @Override
            public void onSuccess(@NonNull Auth3810Model auth3810Model, Object param) {
                // Fields are updated before the view check, so the links stay current even when
                // the view is already gone.
                mHasAuth = auth3810Model.data.auth;
                mAddTeacherUrl = auth3810Model.data.teacherEditUrl;
                mAddCourseUrl = auth3810Model.data.courseEditUrl;
                mExportQRUrl = auth3810Model.data.courseQRs;
                // The views are looked up inside the callback, so a reply that arrives after the
                // view is destroyed finds getView() null and leaves the counts untouched.
                View root = getView();
                if (root == null) {
                    return;
                }
                TextView tvTeacherNum = (TextView) root.findViewById(R.id.main_config_config_teacher_num);
                TextView tvCourseNum = (TextView) root.findViewById(R.id.main_config_config_course_num);
                tvTeacherNum.setText(String.valueOf(auth3810Model.data.tCount));
                tvCourseNum.setText(String.valueOf(auth3810Model.data.cCount));
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                Log.e(TAG, "check 3810 auth error, e:" + error.getReason());
            }
        });
    }

    private void adjustDynamicViewHeight(View root) {
        // Integer math keeps the banner at 422/1125 of the screen width. For example, a 1080-pixel
        // screen gives 1080*422/1125 = 405 (405.12 truncated).
        int bannerHeight = DisplayUtils.getScreenWidthPixels(getActivity()) * 422 / 1125;
        Log.v(TAG, "set banner height:" + bannerHeight);
        root.findViewById(R.id.main_main_fl_banner).getLayoutParams().height = bannerHeight;

        // Each of the three tile rows is one third of the screen width, for example 1080 / 3 = 360
        // pixels, so the tiles come out roughly square.
        int fragmentViewHeight = DisplayUtils.getScreenWidthPixels(root.getContext()) / 3;
        root.findViewById(R.id.main_main_ll_fragment_row_1).getLayoutParams().height = fragmentViewHeight;
        root.findViewById(R.id.main_main_ll_fragment_row_2).getLayoutParams().height = fragmentViewHeight;
        root.findViewById(R.id.main_main_ll_fragment_row_3).getLayoutParams().height = fragmentViewHeight;
    }

    /**
     * Returns an empty array, never null, when the model is null, the payload has no array under
     * the AD_INDEX key, or parsing fails. Entries missing either a click link or an image are
     * dropped. When parsing fails partway, an empty array is returned instead of a partial list.
     */
    private AdInfoModel.Ad[] parseAdInfoModel(AdInfoModel model) {
        AdInfoModel.Ad[] ads = new AdInfoModel.Ad[0];
        if (model == null) {
            return ads;
        }
        try {
            // The outer model carries the ad payload as a JSON string in data.result, which is
            // parsed a second time. The ads sit under the key equal to AD_INDEX written as a
            // string.
            AdInfoModel.AdInfo adInfo = JsonUtils.parseString(model.data.result, AdInfoModel.AdInfo.class);
            JsonArray adArray = adInfo.data.getAsJsonArray(String.valueOf(Constants.AD_INDEX));
            if (adArray == null || !adArray.isJsonArray() || adArray.size() == 0) {
                return ads;
            }
            List<AdInfoModel.Ad> result = new ArrayList<>();
            // This array only supplies the loop bound and is replaced below. For example, 3 raw
            // elements with one lacking an image yield a 2-element result.
            ads = new AdInfoModel.Ad[adArray.size()];
            for (int i = 0; i < ads.length; i++) {
                JsonElement element = adArray.get(i);
                Log.v(TAG, "element:" + element.toString());

                // Each element is serialized back to text and parsed on its own as an Ad.
                AdInfoModel.Ad ad = JsonUtils.parseString(element.toString(), AdInfoModel.Ad.class);
                if (ad != null && !TextUtils.isEmpty(ad.click) && !TextUtils.isEmpty(ad.material)) {
                    result.add(ad);
                }
            }
            ads = result.toArray(new AdInfoModel.Ad[result.size()]);
        } catch (Exception e) {
            Log.e(TAG, "catch exception when parse ad model, e:" + e.getLocalizedMessage());
            ads = new AdInfoModel.Ad[0];
        }
        return ads;
    }

    /**
     * Parses the same inner payload as parseAdInfoModel and returns cookie1 as a string. It
     * returns an empty string when the model is null, when the cookie or cookie1 is absent, or
     * when parsing fails.
     */
    private String parseCookie(AdInfoModel model) {
        String cookie = "";
        if (model == null) {
            return cookie;
        }
        try {
            AdInfoModel.AdInfo adInfo = JsonUtils.parseString(model.data.result, AdInfoModel.AdInfo.class);
            if (adInfo.cookie == null || adInfo.cookie.cookie1 == null) {
                return cookie;
            }
            return adInfo.cookie.cookie1.getAsString();
        } catch (Exception e) {
            Log.e(TAG, "catch exception when parse ad model, e:" + e.getLocalizedMessage());
        }
        return cookie;
    }

    @Override
    public void onClick(View v) {
        // Every case follows the same pattern: without the matching permission it shows a hint
        // toast and returns; otherwise it logs an analytics event and opens the target screen.
        switch (v.getId()) {
            case R.id.main_main_ll_config_teacher:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_TEACHER)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "老师");
                MainManageTeacherActivity.launch(getActivity(), mHasAuth, mAddTeacherUrl);
                break;
            case R.id.main_main_ll_config_course:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COURSE)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "课程");
                CourseListSelectActivity.launch(getActivity(), mHasAuth, mAddCourseUrl, mExportQRUrl);
                break;
            case R.id.main_main_ll_confirm_money: {
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "报名");
                MobclickAgent.onEvent(getActivity(), "action_confirm_money");
                EnrollActivity.launch(getActivity(), mHasAuth);
            }
            break;
            case R.id.main_main_ll_main_page: {
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MAIN_PAGE)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "主页");
                MainConfigActivity.launch(getActivity(), mHasAuth, mAddTeacherUrl);
                // The badge is hidden and stored only when it is visible. commit() writes
                // synchronously, so the flag is saved before the next initViews reads it.
                if (mViewMainConfigNew.getVisibility() == View.VISIBLE) {
                    mViewMainConfigNew.setVisibility(View.GONE);
                    mSharedPre.edit().putInt(MAIN_PAGE_FIRST, NOT_FIRST_TIME).commit();
                }
            }
            break;

            case R.id.main_main_ll_confirm_time:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_CLASS)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "消课时");
                MobclickAgent.onEvent(getActivity(), "action_confirm_time");
                ConfirmClassTimeActivity.launch(getActivity());
                break;
            case R.id.main_main_ll_order_list:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_ORDER)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "订单");
                OrderListActivity.launch(getActivity());
                break;
            case R.id.main_main_ll_lesson_list:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_LESSON)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "课表");
                LessonListActivity.launch(getActivity());
                break;
            case R.id.main_main_ll_my_money: {
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "资金");
                // The tile is disabled until the delayed task below re-enables it, so a quick
                // second tap cannot build a second dialog.
                getView().findViewById(R.id.main_main_ll_my_money).setClickable(false);

                mManageMoneyPwdDialogView = new PasswordDialogView(getActivity());
                // Button 0 closes the dialog. Button 1 resubmits the stored password, but only
                // while an entry is complete.
                mManageMoneyPwdDialogView.setOnDialogClickListener(new PasswordDialogView.OnDialogClickListener() {
                    @Override
                    public void onClick(int buttonIndex, View v) {
                        if (buttonIndex == 0) {
                            mManageMoneyPwdDialog.dismiss();
                        } else if (buttonIndex == 1 && mManageMoneyInputFinished) {
                            verifyPasswordNet(mManageMoneyPwd);
                        }
                    }
                });

                mManageMoneyPwdDialogView.setOnPasswordChangedListener(new PasswordDialogView.OnPasswordChangedListener() {
                    @Override
                    public void onPasswordChanged(String pwd, boolean isFinish) {
                        // Before any rejection, finishing the entry submits it right away. After a
                        // rejection, the entry is only stored until the confirm button is pressed.
                        mManageMoneyInputFinished = isFinish;
                        if (isFinish) {
                            if (!mManageMoneyHasFailed) {
                                mManageMoneyPwd = pwd;
                                verifyPasswordNet(mManageMoneyPwd);
                            } else {
                                mManageMoneyPwd = pwd;
                            }
                        }
                    }
                });
                // Not cancelable, so only the dialog's own buttons or an accepted password close
                // it.
                mManageMoneyPwdDialog = new CommonDialog.Builder(getActivity())
                        .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                        .setCancelable(false)
                        .setCustomView(mManageMoneyPwdDialogView)
                        .build();
                mManageMoneyPwdDialog.show(getFragmentManager(), TAG);

                // The 500 ms delay gives the dialog time to appear before its input asks for focus
                // to raise the keyboard. The same task makes the money tile clickable again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 显示后立即弹出键盘
                        mManageMoneyPwdDialogView.requestFocusForView();
                        getView().findViewById(R.id.main_main_ll_my_money).setClickable(true);
                    }
                }, 500);

            }
            break;
            case R.id.main_main_ll_vistor:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_VISITORS)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "访客");
                // Passes the visitor figures captured from the recent-visitor reply, or 0 and 0 if
                // that reply has not arrived.
                VisitorListActivity.launch(getActivity(), mDays, mNumbers);
                break;
            case R.id.main_main_ll_coupon:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COUPON)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }
                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "优惠券");
                // The coupon list opens in the web view screen with empty second and third
                // arguments.
                WebViewWithJockeyActivity.launch(getActivity(), Constants.goToCouponList("list"), "", "");
                break;
            case R.id.main_main_ll_check_statistics_info:
                if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_DATA)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.main_main_no_auth_hint));
                    return;
                }

                MobclickAgent.onEvent(getActivity(), "click_sy_jg", "数据");
                StatisticsInfoActivity.launch(getActivity());
                break;
        }
    }

    /**
     * Shows an error toast instead of opening anything when the ad or its click link is missing.
     * Otherwise it logs a banner event and opens the link in the web view.
     */
    private void onAdClick(AdInfoModel.Ad ad) {
        if (ad == null) {
            Log.e(TAG, "ad info is null");
            ToastUtils.showMessage(getActivity(), getString(R.string.main_main_open_banner_error));
            return;
        }
        if (TextUtils.isEmpty(ad.click)) {
            Log.e(TAG, "banner click is null");
            ToastUtils.showMessage(getActivity(), getString(R.string.main_main_open_banner_error));
            return;
        }
        MobclickAgent.onEvent(getActivity(), "click_sy_jg", "banner");
        WebViewWithJockeyActivity.launch(getActivity(), ad.click, "", "");
    }

    private void initBanner(final AdInfoModel.Ad[] banners) {
        // With null or no ads it returns early, so a banner already drawn, for example from the
        // cache, stays on screen.
        int lenght = banners == null ? 0 : banners.length;
        if (lenght == 0) {
            return;
        }

        if (lenght == 1) {
            // One ad: the pager is hidden and the static image shows the ad.
            mLoopViewPager.setVisibility(View.INVISIBLE);

            ImageLoader.displayImage(banners[0].material, mViewDefaultAd, BannerOptions);
            mViewDefaultAd.setVisibility(View.VISIBLE);

            // A listener left by an earlier call is cleared when this ad has no link.
            if (!TextUtils.isEmpty(banners[0].click)) {
                mViewDefaultAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(banners[0]);
                    }
                });
            } else {
                mViewDefaultAd.setOnClickListener(null);
            }
        } else if (lenght > 1) {
            mLoopViewPager.setVisibility(View.VISIBLE);
            mViewDefaultAd.setVisibility(View.GONE);

            List<View> mDotList = new ArrayList<>();
            LinearLayout mDotsll = (LinearLayout) getView().findViewById(R.id.main_main_ll_dots);
            // Old dots are removed because initBanner may run twice, once from the cache and once
            // from the network, and dots must not pile up.
            mDotsll.removeAllViews();

            for (int i = 0; i < lenght; i++) {
                // The density is cast to int before multiplying, so a density of 2.75 gives 2 * 6
                // = 12 pixels, not 16.5.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) DisplayUtils.getScreenDensity(getActivity()) * 6,
                        (int) DisplayUtils.getScreenDensity(getActivity()) * 6
                );

                View dot = new View(getActivity());
                // Margins are raw pixels, 5 on the left and 5 on the right, with no density
                // scaling.
                params.setMargins(5, 0, 5, 0);
                // The first dot starts orange to match page 0, which is also where
                // MyOnPageChangeListener's oldPosition starts.
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.ic_dot_orange);
                } else {
                    dot.setBackgroundResource(R.drawable.ic_dot_white);
                }
                dot.setLayoutParams(params);
                mDotList.add(dot);
                mDotsll.addView(dot);
            }
            // This branch runs only for two or more ads, so the dots end up visible.
            if (lenght <= 1) {
                mDotsll.setVisibility(View.INVISIBLE);
            } else {
                mDotsll.setVisibility(View.VISIBLE);
            }

            BannerAdapter adapter = new BannerAdapter(banners);
            // The listener shares mDotList with the dots just added to mDotsll, so recoloring a
            // list entry recolors the dot on screen.
            mLoopViewPager.setOnPageChangeListener(new MyOnPageChangeListener(adapter, mDotList));
            mLoopViewPager.setAdapter(adapter);

            // Pages advance every 3000 ms without the border animation.
            mLoopViewPager.setInterval(3000L);
            mLoopViewPager.setBorderAnimation(false);
            mLoopViewPager.startAutoScroll();
            mViewDefaultAd.setVisibility(View.GONE);
        }
    }

    /**
     * Requires getView() to be non-null and mSharedPre to be loaded, which is why
     * onActivityCreated calls it after both. Every tile gets this fragment as its click listener
     * whatever its permission. The permission only picks the enabled or disabled icon and text
     * state.
     */
    public void initViews() {
        View ccm = getView().findViewById(R.id.main_main_ll_confirm_money);
        ccm.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_MONEY)) {
            initItem(ccm, R.raw.ic_main_ccm, R.string.main_main_ccm, true);
        } else {
            initItem(ccm, R.raw.ic_main_ccm_disable, R.string.main_main_ccm, false);
        }

        View cct = getView().findViewById(R.id.main_main_ll_confirm_time);
        cct.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_CONFIRM_CLASS)) {
            initItem(cct, R.raw.ic_main_confirm_time, R.string.main_main_cct, true);
        } else {
            initItem(cct, R.raw.ic_main_confirm_time_disable, R.string.main_main_cct, false);
        }

        View mm = getView().findViewById(R.id.main_main_ll_my_money);
        mm.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MY_MONEY)) {
            initItem(mm, R.raw.ic_main_money, R.string.main_main_monty, true);
        } else {
            initItem(mm, R.raw.ic_main_money_disable, R.string.main_main_monty, false);
        }

        View ol = getView().findViewById(R.id.main_main_ll_order_list);
        ol.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_ORDER)) {
            initItem(ol, R.raw.ic_main_order, R.string.main_main_order, true);
        } else {
            initItem(ol, R.raw.ic_main_order_disable, R.string.main_main_order, false);
        }

        View ll = getView().findViewById(R.id.main_main_ll_lesson_list);
        ll.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_LESSON)) {
            initItem(ll, R.raw.ic_main_lesson, R.string.main_main_lesson, true);
        } else {
            initItem(ll, R.raw.ic_main_lesson_disable, R.string.main_main_lesson, false);
        }

        View statistics = getView().findViewById(R.id.main_main_ll_check_statistics_info);
        statistics.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_DATA)) {
            initItem(statistics, R.raw.ic_main_data, R.string.main_main_data, true);
        } else {
            initItem(statistics, R.raw.ic_main_data_disable, R.string.main_main_data, false);
        }

        View coupon = getView().findViewById(R.id.main_main_ll_coupon);
        coupon.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_COUPON)) {
            initItem(coupon, R.raw.ic_main_coupon, R.string.main_main_coupon, true);
        } else {
            initItem(coupon, R.raw.ic_main_coupon_disable, R.string.main_main_coupon, false);
        }

        View main_page = getView().findViewById(R.id.main_main_ll_main_page);
        main_page.setOnClickListener(this);
        if(App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_MAIN_PAGE)) {
            initItem(main_page, R.raw.ic_main_home, R.string.main_main_main_page, true);
        } else {
            initItem(main_page, R.raw.ic_main_home_disable, R.string.main_main_main_page, false);
        }
        mViewMainConfigNew = main_page.findViewById(R.id.main_main_iv_new);
        // When the key is absent the default FIRST_TIME applies and the badge keeps its layout
        // visibility. Any stored NOT_FIRST_TIME hides it.
        if(mSharedPre.getInt(MAIN_PAGE_FIRST, FIRST_TIME) != FIRST_TIME) {
            mViewMainConfigNew.setVisibility(View.INVISIBLE);
        }

        View visitor = getView().findViewById(R.id.main_main_ll_vistor);
        visitor.setOnClickListener(this);
        if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_VISITORS)) {
            initItem(visitor, R.raw.ic_main_vistor, R.string.main_main_vistor_all, true);
        } else {
            initItem(visitor, R.raw.ic_main_vistor_disable, R.string.main_main_vistor_all, false);
        }
    }

    /**
     * Each tile layout must contain main_main_iv_item and main_main_tv_item. The icon is drawn
     * from an SVG raw resource, and the text shows the disabled state through setEnabled(false).
     */
    private void initItem(View view, int iconId, int textId, boolean enabled) {
        ImageView imageView = (ImageView) view.findViewById(R.id.main_main_iv_item);
        TextView textView = (TextView) view.findViewById(R.id.main_main_tv_item);

        SVGUtils.displaySVGDrawable(getActivity(), imageView, iconId);

        textView.setText(textId);
        textView.setEnabled(enabled);
    }

    /**
     * A loading dialog covers the request until the reply arrives. An auth value of 0 opens the
     * money screen, 1 shows an error inside the password dialog, and any other value only removes
     * the loading dialog.
     */
    private void verifyPasswordNet(String password) {
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(getFragmentManager(), TAG);

        MainConfigApi.verifyPayPassword(getActivity(), App.getInstance().getUserToken(), password, new AsyncHttpInterface<VerifyPasswordModel>() {
            @Override
            public void onSuccess(VerifyPasswordModel verifyPasswordModel, Object param) {
                dialog.dismiss();
                // On acceptance, mManageMoneyInputFinished is cleared and the password dialog
                // closes before the money screen opens. mManageMoneyHasFailed keeps whatever value
                // it had.
                if (verifyPasswordModel.data.auth == 0) {
                    mManageMoneyInputFinished = false;
                    mManageMoneyPwdDialog.dismiss();
                    MyMoneyActivity.launch(getActivity());
                } else if (verifyPasswordModel.data.auth == 1) {
                    // On rejection, the dialog stays open with an error message. The entry is
                    // marked incomplete, so the confirm button does nothing until a new complete
                    // entry is typed.
                    mManageMoneyHasFailed = true;
                    mManageMoneyInputFinished = false;
                    mManageMoneyPwdDialogView.showErrorMsg(getString(R.string.main_main_verify_password_failure));
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                dialog.dismiss();
                // A network failure only shows the API error. The password dialog stays open and
                // every flag keeps its value.
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        });
    }

    /**
     * Requests fee information once per onActivityCreated. A dialog appears only when the reply
     * says to remind; a failed request shows nothing.
     */
    private void initFeeTips() {
        AdApi.getFeeInfo(getActivity(), App.getInstance().getUserToken(), new AsyncHttpInterface<FeeInfoModel>() {
            @Override
            public void onSuccess(FeeInfoModel feeInfoModel, Object param) {
                // Every step of the chain is null-checked, so a partial reply shows no dialog
                // instead of throwing.
                if (feeInfoModel != null && feeInfoModel.getData() != null && feeInfoModel.getData().getRemind() != null && feeInfoModel.getData().getRemind().isIsRemind()) {
                    showFeeDialog(feeInfoModel.getData().getRemind().getTitle(), feeInfoModel.getData().getRemind().getContent(), feeInfoModel.getData().getRemind().getUrl());
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
            }
        });
    }

    /**
     * Shows the reminder with the title and message from the reply. Button index 0 opens url in
     * the web view. Unlike the other dialogs here, it is shown through the activity's support
     * fragment manager.
     */
    private void showFeeDialog(String title, String content, final String url) {
        new CommonDialog.Builder(getActivity())
                .setCancelable(false)
                .setOnKeyBack(true)
                .setTitle(title)
                .setButtons(getResources().getStringArray(R.array.show_detail))
                .setMessage(content)
                .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 0) {
                            WebViewWithJockeyActivity.launch(getActivity(), url, "", "");
                        }
                        return false;
                    }
                }).build()
                .show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Keeps the dot indicator in step with the pager. On each selection, the dot at the new
     * position turns orange and the dot at the previous position turns white; for example, moving
     * from page 0 to page 1 recolors dot 1 orange and dot 0 white.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        int oldPosition = 0;
        PagerAdapter mAdapter;
        List<View> mList;

        public MyOnPageChangeListener(PagerAdapter adapter, List<View> views) {
            mAdapter = adapter;
            mList = views;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            //更改dots点
            if (mList != null && mList.size() > 0) {
                mList.get(position).setBackgroundResource(R.drawable.ic_dot_orange);
                mList.get(oldPosition).setBackgroundResource(R.drawable.ic_dot_white);
            }
            // Recorded after recoloring, so the next selection knows which dot to turn white.
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Creates one center-cropped CommonImageView for each page on demand and removes it when the
     * pager destroys that page. Pages are linked to onAdClick only when the ad has a click link.
     */
    public class BannerAdapter extends PagerAdapter {

        AdInfoModel.Ad[] bannerUrlList;

        public BannerAdapter(AdInfoModel.Ad[] urls) {
            super();
            bannerUrlList = urls;
        }

        @Override
        public int getCount() {
            return bannerUrlList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so the key can be compared
            // directly with the view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final CommonImageView iv = new CommonImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final AdInfoModel.Ad ad = bannerUrlList[position];
            ImageLoader.displayImage(ad.material, iv, BannerOptions);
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
            // The view must be added to the container here, because the pager shows only what
            // instantiateItem adds.
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
