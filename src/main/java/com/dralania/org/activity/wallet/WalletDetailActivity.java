/*
 * Shows the wallet's money records in an embedded list fragment and narrows them with a teacher
 * filter and a time filter that share one drop-down panel. Teacher choices are built first from a
 * per-user JSON list in the disk cache, then rebuilt from a network call. The six time choices are
 * fixed. Check listeners only record the pending label and value in fields. The confirm row copies
 * the labels into the headers, closes the panel, and either opens a date picker for a custom range
 * or works out a date range and passes it with the teacher id to the fragment. The total shown
 * above the list arrives through setResult.
 */
package com.dralania.org.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.CustomTimeActivity;
import com.dralania.org.api.model.WalletTeacherListModel;
import com.dralania.org.fragment.MyMoneyListFragment;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for the four filter rows and both tab buttons, and as the result
 * listener that receives the money total.
 */
public class WalletDetailActivity extends BaseActivity implements View.OnClickListener, IReturnResultListener {

    private static final String TAG = WalletDetailActivity.class.getSimpleName();

    /**
     * Request code for the custom date picker, matched again in onActivityResult.
     */
    private static final int CODE_SELECT_DATE = 1;

    /**
     * Sentinel teacher id meaning no teacher filter; updateBalanceList turns it into a null
     * teacher argument.
     */
    private static final int TEACHER_FILTER_ALL = -1;

    // 时间过滤类型
    private static final int TIME_FILTER_ALL = 0;
    /**
     * The time types are stored as the tag of each time radio button, and the ids array in
     * initTimeFilterList lists them in the same order as the names, so each type equals its row
     * index.
     */
    private static final int TIME_FILTER_YESTERDAY = 1;
    private static final int TIME_FILTER_LATEST_7 = 2;
    private static final int TIME_FILTER_THIS_MONTH = 3;
    private static final int TIME_FILTER_LAST_MONTH = 4;
    private static final int TIME_FILTER_CUSTOM = 5;
    /**
     * Image options for the teacher avatars in the teacher list.
     */
    ImageOptions options = ImageOptionsFactory.getUserHeadOptions();
    /**
     * Built in onCreate from the user key, so each user's cached teacher list is kept apart.
     */
    private String mTeacherCacheKey;

    // 过滤View
    private TextView mTvFilterTeacher, mTvFilterTime, mTvFilterTimeCustom;
    private ImageView mIvFilterTeacher, mIvFilterTime;
    private View mViewFilter;
    private RadioGroup mRgTeachers, mRgTimes;
    private Button btnTrade;
    private Button btnBalance;
    private RelativeLayout totalContaienr;
    private TextView mTvTotalMoney;

    // 条件View
    private View.OnClickListener mFilterClickListener;
    /**
     * Index 0 is the "all" entry. The check listeners uncheck the other buttons themselves instead
     * of leaving that to the RadioGroup.
     */
    private RadioButton[] mTeacherRadioBtns;
    private RadioButton[] mTimeRadioBtns;

    // 条件
    private String mTeacherFilter, mTimeFilter;
    /**
     * Pending selection, written by the time check listener and read in updateBalanceList when the
     * filter is confirmed.
     */
    private int mTimeFilterType = TIME_FILTER_ALL;
    private long mTeacherId = TEACHER_FILTER_ALL;
    /**
     * For the custom type these are set in onActivityResult and kept, because updateBalanceList
     * has no case that overwrites them.
     */
    private Date mStartDate, mEndDate;

    /**
     * A single fragment instance for the activity's lifetime; updateList and changePage are called
     * on it directly.
     */
    private final MyMoneyListFragment mMoneyListFragment = new MyMoneyListFragment();

    public static void launch(Context context) {
        Intent i = new Intent(context, WalletDetailActivity.class);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_wallet_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();

        mTvFilterTeacher = (TextView) findViewById(R.id.money_query_tv_teacher);
        mIvFilterTeacher = (ImageView) findViewById(R.id.money_query_iv_teacher);
        mTvFilterTime = (TextView) findViewById(R.id.money_query_tv_time);
        mTvFilterTimeCustom = (TextView) findViewById(R.id.money_query_tv_custom_time);
        mIvFilterTime = (ImageView) findViewById(R.id.money_query_iv_time);
        mTvTotalMoney = (TextView) findViewById(R.id.money_query_tv_total);
        mViewFilter = findViewById(R.id.money_query_rl_query);
        mRgTeachers = (RadioGroup) findViewById(R.id.money_query_rg_teacher);
        mRgTimes = (RadioGroup) findViewById(R.id.money_query_rg_time);
        btnTrade = (Button) findViewById(R.id.activity_wallet_detail_traderecord);
        btnBalance = (Button) findViewById(R.id.activity_wallet_detail_balancerecord);
        totalContaienr = (RelativeLayout) findViewById(R.id.money_query_tv_total_container);

        // The teacher and time headers, the confirm and cancel rows, and both tab buttons all
        // route to onClick.
        findViewById(R.id.money_query_ll_teacher).setOnClickListener(this);
        findViewById(R.id.money_query_ll_time).setOnClickListener(this);
        findViewById(R.id.money_query_ll_query_ok).setOnClickListener(this);
        findViewById(R.id.money_query_ll_query_cancel).setOnClickListener(this);
        btnTrade.setOnClickListener(this);
        btnBalance.setOnClickListener(this);

        mTeacherCacheKey = App.getInstance().getUserKey() + "wallet_teacher_list";

        // Shared by the teacher and time lists. Tapping anywhere on an item row is forwarded to
        // that row's radio button, which both builders store under the money_query_rg_teacher tag
        // key.
        mFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb = (RadioButton) view.getTag(R.id.money_query_rg_teacher);
                rb.performClick();
            }
        };

        // The time list is built at once. The teacher list may be built twice: from the cache now
        // and from the network reply later.
        initTeacherFilterList();
        initTimeFilterList();

        // commitAllowingStateLoss lets the commit go through even if state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.money_query_fl_list, mMoneyListFragment).commitAllowingStateLoss();
    }

    /**
     * Rebuilds every teacher button from the model. A null model or null data only logs, and any
     * buttons already shown stay as they are.
     */
    private void initTeacherRadioGroup(WalletTeacherListModel model) {
        if (model != null && model.data != null) {
            CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Uncheck events are ignored, including the ones fired by the unchecking loop
                    // below.
                    if (isChecked) {
                        int id = compoundButton.getId();
                        for (RadioButton rb : mTeacherRadioBtns) {
                            if (rb.getId() != id) {
                                rb.setChecked(false);
                            }
                        }
                        // The row label is kept under a tag key so the confirm click can copy it
                        // into the teacher header.
                        mTeacherFilter = (String) compoundButton.getTag(R.id.item_money_query_teacher_filter_tv);
                        // The default tag holds the teacher record, or null for the "all" row,
                        // which selects TEACHER_FILTER_ALL.
                        WalletTeacherListModel.Result result = (WalletTeacherListModel.Result)compoundButton.getTag();
                        if (result != null){
                            // user_id is a string; a value that is not a whole number makes
                            // Long.parseLong throw.
                            mTeacherId = Long.parseLong(result.user_id);
                        } else {
                            mTeacherId = TEACHER_FILTER_ALL;
                        }
                        Log.v(TAG, "teacherId:" + mTeacherId);
                    }
                }
            };

            // Clearing first makes the network rebuild replace the cached buttons instead of
            // adding to them.
            mRgTeachers.removeAllViews();
            // One extra slot for the leading "all" row.
            mTeacherRadioBtns = new RadioButton[model.data.size() + 1];

            for (int i = 0; i < mTeacherRadioBtns.length; ++i) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_money_query_teacher_filter, mRgTeachers, false);
                RadioButton rb = (RadioButton) v.findViewById(R.id.item_money_query_teacher_filter_rb);
                TextView tv = (TextView) v.findViewById(R.id.item_money_query_teacher_filter_tv);
                CommonImageView iv = (CommonImageView) v.findViewById(R.id.item_money_query_teacher_filter_iv);
                // Gives each button a distinct view id so the listener can tell them apart; for
                // example, i = 0 gets teacher_filter_id + 1 and i = 2 gets teacher_filter_id + 3.
                int id = R.id.teacher_filter_id + i + 1;
                rb.setId(id);
                rb.setOnCheckedChangeListener(checkListener);
                if (i == 0) {
                    // 第一项为“全部”
                    iv.setVisibility(View.GONE);
                    tv.setText(getString(R.string.money_query_all_teacher));
                    rb.setTag(R.id.item_money_query_teacher_filter_tv, getString(R.string.money_query_all_teacher));
                    // Clears the default tag so the listener reads null for this row and falls
                    // back to TEACHER_FILTER_ALL.
                    rb.setTag(null);
                } else {
                    WalletTeacherListModel.Result result = model.data.get(i-1);
                    rb.setTag(result);
                    tv.setText(result.user_name);
                    rb.setTag(R.id.item_money_query_teacher_filter_tv, result.user_name);
                    iv.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(result.avatar, iv, options);
                }
                v.setTag(R.id.money_query_rg_teacher, rb);
                v.setOnClickListener(mFilterClickListener);
                mTeacherRadioBtns[i] = rb;
                mRgTeachers.addView(v, i);
            }
            // Checking the first button runs the listener, so each rebuild resets the pending
            // teacher to "all" with id -1.
            mTeacherRadioBtns[0].setChecked(true);

        } else {
            Log.e(TAG, "contact list is null");
        }
    }

    /**
     * Parses the cached list if present, shows it, then requests the current list from the server.
     */
    private void initTeacherFilterList() {
        String cache;
        WalletTeacherListModel model = null;
        cache = DiskCache.getString(mTeacherCacheKey);
        // A corrupt cache entry is deleted so later launches skip it and rely on the network list.
        if (!TextUtils.isEmpty(cache)) {
            try {
                model = JsonUtils.parseString(cache, WalletTeacherListModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse contact list error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mTeacherCacheKey);
            }
        }

        if (model != null) {
            initTeacherRadioGroup(model);
        }

        // Registers org id, the constant 6 and the user token with the pay SDK before the request
        // below is made.
        BJPay.registerUserId(App.getInstance().getUserOrgId(), 6, App.getInstance().getUserToken());
        BJPay.commonAPI(this, "wallet/orgTeachers", null, WalletTeacherListModel.class, new AbsHttpResponse<WalletTeacherListModel>() {
            @Override
            public void onSuccess(@NonNull WalletTeacherListModel model, int code) {
                // On success the buttons are rebuilt from the server list, replacing any built
                // from the cache.
                initTeacherRadioGroup(model);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError httpResponseError, int code) {
                // On failure only a toast is shown; buttons already built from the cache stay
                // usable.
                ToastUtils.showMessage(WalletDetailActivity.this, httpResponseError.getReason());
            }
        });
    }

    private void initTimeFilterList() {
        String[] names = new String[]{
                getString(R.string.money_query_time_filter_all),
                getString(R.string.money_query_time_filter_yesterday),
                getString(R.string.money_query_time_filter_latest_7),
                getString(R.string.money_query_time_filter_this_month),
                getString(R.string.money_query_time_filter_last_month),
                getString(R.string.money_query_time_filter_custom)
        };

        // Runs parallel to names: names[i] is shown and ids[i] is stored as the button's tag.
        int[] ids = new int[]{TIME_FILTER_ALL, TIME_FILTER_YESTERDAY, TIME_FILTER_LATEST_7, TIME_FILTER_THIS_MONTH, TIME_FILTER_LAST_MONTH, TIME_FILTER_CUSTOM};

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    int id = compoundButton.getId();
                    for (RadioButton rb : mTimeRadioBtns) {
                        if (rb.getId() != id) {
                            rb.setChecked(false);
                        }
                    }
                    mTimeFilter = (String) compoundButton.getTag(R.id.item_money_query_time_filter_tv);
                    // The tag is the Integer boxed from ids[i] and is unboxed here.
                    mTimeFilterType = (int) compoundButton.getTag();
                    if (mTimeFilterType == TIME_FILTER_ALL) {
                        // The "all" choice shows a different header string from its list label.
                        mTimeFilter = getString(R.string.money_query_all_time);
                    }
                    Log.v(TAG, "id:" + mTimeFilterType);
                }
            }
        };

        mTimeRadioBtns = new RadioButton[names.length];
        for (int i = 0; i < mTimeRadioBtns.length; ++i) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_money_query_time_filter, mRgTimes, false);
            RadioButton rb = (RadioButton) v.findViewById(R.id.item_money_query_time_filter_rb);
            TextView tv = (TextView) v.findViewById(R.id.item_money_query_time_filter_tv);
            // Same id scheme as the teacher list, offset from time_filter_id so the two sets of
            // ids differ.
            int id = R.id.time_filter_id + i + 1;
            rb.setId(id);
            rb.setTag(ids[i]);
            rb.setOnCheckedChangeListener(checkListener);

            tv.setText(names[i]);
            rb.setTag(R.id.item_money_query_time_filter_tv, names[i]);
            // Uses the same tag key as the teacher rows so the shared mFilterClickListener can
            // find the button.
            v.setTag(R.id.money_query_rg_teacher, rb);
            v.setOnClickListener(mFilterClickListener);
            mTimeRadioBtns[i] = rb;
            mRgTimes.addView(v, i);
        }
        // The initial check sets mTimeFilterType to TIME_FILTER_ALL and fills mTimeFilter.
        mTimeRadioBtns[0].setChecked(true);
    }


    /**
     * Toggles the panel. If it is visible, it slides up and fades, then becomes GONE and the
     * header text and arrow are deselected. If it is hidden, it slides in and the header and arrow
     * are selected.
     */
    private void showAnimation(final View target, final View view, final ImageView ivArrow) {
        // 动画正在运行时，不可重复运行此方法
        Animation anim = target.getAnimation();
        if (anim != null && anim.hasStarted() && !anim.hasEnded()) {
            return;
        }
        // Drops any finished animation still attached before a new one is chosen.
        target.setAnimation(null);
        final int animType;
        // The current visibility decides the direction: 0 hides the panel, 1 shows it.
        if (target.getVisibility() == View.VISIBLE) {
            animType = 0;
        } else {
            animType = 1;
        }
        if (animType == 0) {
            anim = AnimationUtils.loadAnimation(this, R.anim.out_fade);
            Animation b = AnimationUtils.loadAnimation(this, R.anim.out_bottom_to_top);
            AnimationSet s = new AnimationSet(false);//false代表使用不同的插值器
            s.addAnimation(b);
            s.addAnimation(anim);
            target.startAnimation(s);
        } else {
            anim = AnimationUtils.loadAnimation(this, R.anim.in_fade);
            Animation b = AnimationUtils.loadAnimation(this, R.anim.in_top_to_bottom);
            target.startAnimation(b);
            view.setSelected(true);
            ivArrow.setSelected(true);
        }
        // The panel is made visible in both directions so an out-animation has something to draw;
        // it becomes GONE only in onAnimationEnd.
        target.setVisibility(View.VISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the hiding direction changes visibility and selection at the end.
                if (animType == 0) {
                    target.setVisibility(View.GONE);
                    view.setSelected(false);
                    ivArrow.setSelected(false);
                }
                // Clearing the animation lets the running-animation check at the top pass on the
                // next call.
                target.clearAnimation();
            }
        });
        target.startAnimation(anim);
    }

    /**
     * Closes the panel at once with no animation and deselects both headers.
     */
    private void hideAllFilterView() {
        mViewFilter.setVisibility(View.GONE);
        mTvFilterTeacher.setSelected(false);
        mIvFilterTeacher.setSelected(false);

        mTvFilterTime.setSelected(false);
        mIvFilterTime.setSelected(false);
    }

    /**
     * Animates the panel using the header that matches the visible group. It relies on the panel
     * being visible; if the panel is hidden, the same call shows it instead.
     */
    private void hideFilterView() {
        if (mRgTeachers.getVisibility() == View.VISIBLE) {
            showAnimation(mViewFilter, mTvFilterTeacher, mIvFilterTeacher);
        } else {
            showAnimation(mViewFilter, mTvFilterTime, mIvFilterTime);
        }
    }

    private void updateBalanceList() {
        // Stays null, so "all teachers" is passed to the fragment as a null teacher id.
        Long teacherIdFilter = null;
        switch (mTimeFilterType) {
            case TIME_FILTER_ALL:
                mStartDate = null;
                mEndDate = null;
                break;

            case TIME_FILTER_LATEST_7: {

                // Start is exactly seven days before now, at the current time of day, and the end
                // is now.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -7);
                mStartDate = c.getTime();
                mEndDate = new Date();
                break;
            }
            case TIME_FILTER_LAST_MONTH: {
                Calendar c = Calendar.getInstance();
                // Example: on 15 March at 10:00 this gives 1 March 10:00, then 1 February 10:00 as
                // the start. c2 goes to 1 March 10:00 and back one day, so the end is the last day
                // of February at 10:00.
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                c.add(Calendar.MONTH, -1);
                mStartDate = c.getTime();
                Calendar c2 = Calendar.getInstance();
                c2.set(Calendar.DAY_OF_MONTH, c2.getActualMinimum(Calendar.DAY_OF_MONTH));
                c2.add(Calendar.DAY_OF_MONTH, -1);
                mEndDate = c2.getTime();
                break;
            }
            case TIME_FILTER_THIS_MONTH: {

                // From the first day of this month, at the current time of day, up to now.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                mStartDate = c.getTime();
                mEndDate = new Date();
                break;
            }
            case TIME_FILTER_YESTERDAY: {
                // Start and end are the same instant, exactly one day before now.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -1);
                mStartDate = c.getTime();
                mEndDate = c.getTime();
                break;
            }
            // TIME_FILTER_CUSTOM falls here, keeping the dates set in onActivityResult.
            default:
                break;
        }

        mMoneyListFragment.updateList(mTeacherId != TEACHER_FILTER_ALL ? Long.valueOf(mTeacherId) : teacherIdFilter, mStartDate, mEndDate);
    }

    @Override
    public void onClick(View v) {
        // Each header hides the other group and shows its own. Tapping the same header again makes
        // showAnimation close the panel.
        switch (v.getId()) {
            case R.id.money_query_ll_teacher: // 筛选教师
                // If the other group is showing, the panel is closed instantly so showAnimation
                // finds it GONE and slides it in again rather than closing it.
                if (mRgTimes.getVisibility() == View.VISIBLE) {
                    hideAllFilterView();
                }
                mRgTeachers.setVisibility(View.VISIBLE);
                mRgTimes.setVisibility(View.GONE);
                showAnimation(mViewFilter, mTvFilterTeacher, mIvFilterTeacher);
                break;

            case R.id.money_query_ll_time: // 筛选时间
                if (mRgTeachers.getVisibility() == View.VISIBLE) {
                    hideAllFilterView();
                }
                mRgTeachers.setVisibility(View.GONE);
                mRgTimes.setVisibility(View.VISIBLE);
                showAnimation(mViewFilter, mTvFilterTime, mIvFilterTime);
                break;

            case R.id.money_query_ll_query_cancel: // 时间教师筛选：取消
                hideFilterView();
                break;

            case R.id.money_query_ll_query_ok: // 时间教师筛选：确定
                // Both headers are updated from the pending labels, whichever panel was confirmed.
                mTvFilterTeacher.setText(mTeacherFilter);
                mTvFilterTime.setText(mTimeFilter);

                if (mRgTimes.getVisibility() == View.VISIBLE) {
                    hideFilterView();
                    // For a custom range the list update waits for the picker result, and the
                    // break skips the second hide below.
                    if (mTimeFilterType == TIME_FILTER_CUSTOM) {
                        Intent i = CustomTimeActivity.createIntent(this);
                        startActivityForResult(i, CODE_SELECT_DATE);
                        break;
                    } else {
                        // A preset range clears the custom range text shown under the time header.
                        mTvFilterTimeCustom.setText("");
                    }
                }
                hideFilterView();
                updateBalanceList();
                break;
            case R.id.activity_wallet_detail_traderecord:
                // Page 1 is trade records and page 2 is balance records; the two buttons are
                // restyled as a pair so only the chosen one looks selected.
                mMoneyListFragment.changePage(1);
                btnTrade.setBackgroundResource(R.drawable.shape_fragment_vp_left_bg_selected);
                btnBalance.setBackgroundResource(R.drawable.shape_fragment_vp_right_bg_normal);
                btnTrade.setTextColor(getResources().getColor(R.color.white));
                btnBalance.setTextColor(getResources().getColor(R.color.gray_500_n));
                break;
            case R.id.activity_wallet_detail_balancerecord:
                mMoneyListFragment.changePage(2);
                btnTrade.setBackgroundResource(R.drawable.shape_fragment_vp_left_bg_normal);
                btnBalance.setBackgroundResource(R.drawable.shape_fragment_vp_right_bg_selected);
                btnTrade.setTextColor(getResources().getColor(R.color.gray_500_n));
                btnBalance.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled picker, change nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_DATE:
                    // The filter panel was already hidden on the confirm click, so this call only
                    // keeps it closed.
                    hideAllFilterView();
                    // The dates are read from the extras "start_date" and "end_date" and stay in
                    // the fields, since updateBalanceList leaves them alone for the custom type.
                    mStartDate = (Date) data.getSerializableExtra("start_date");
                    mEndDate = (Date) data.getSerializableExtra("end_date");

                    mTvFilterTime.setText(getString(R.string.money_query_time_filter_custom));
                    mTvFilterTimeCustom.setText(TimeUtils.formatTime3(mStartDate) + "\n"
                            + TimeUtils.formatTime3(mEndDate));

                    updateBalanceList();
                    break;
            }
        }
    }

    @Override
    public void setResult(Object... objs) {
        // Expects a Double as the first argument; another type throws ClassCastException and an
        // empty array throws ArrayIndexOutOfBoundsException.
        double money = (double) objs[0];
        mTvTotalMoney.setText(String.valueOf(money));
    }
}
