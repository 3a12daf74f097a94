/*
 * Lets the user filter money records by teacher and by time range, and passes the chosen filter to
 * a hosted MyMoneyListFragment that shows the records. Teacher options are built from a cached
 * list first, then rebuilt when the network list arrives. Time options are six fixed entries.
 * Tapping the teacher or time header toggles one shared animated panel that shows only that
 * header's radio group. Confirming copies the chosen labels into the headers and calls
 * updateBalanceList, which turns the time type into start and end dates and sends them with the
 * optional teacher id to the fragment; the custom option first gets its dates from
 * CustomTimeActivity.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.ContactApi;
import com.dralania.org.api.model.TeacherListModel;
import com.dralania.org.fragment.MyMoneyListFragment;
import com.dralania.org.listener.IReturnResultListener;
import com.dralania.org.utils.ImageOptionsFactory;

import java.util.Calendar;
import java.util.Date;

public class MyMoneyQueryActivity extends BaseActivity implements View.OnClickListener, IReturnResultListener {
    private static final String TAG = MyMoneyQueryActivity.class.getSimpleName();
    /**
     * Request code for CustomTimeActivity; onActivityResult only acts on a RESULT_OK result
     * carrying this code.
     */
    private static final int CODE_SELECT_DATE = 0x01;

    /**
     * Built in onCreate as the user key plus "teacher_list", so each account gets its own cached
     * teacher list.
     */
    private String mTeacherCacheKey;

    private static final int TEACHER_FILTER_ALL = -1;
    /**
     * Label of the checked teacher option; it is copied into the teacher header only when the
     * filter is confirmed.
     */
    private String mTeacherFilter;
    private TextView mTvFilterTeacher;
    private ImageView mIvFilterTeacher;
    /**
     * Time filter codes, stored as the default tag of each time radio button and switched on in
     * updateBalanceList; CUSTOM has no case there, because its dates come from onActivityResult.
     */
    private static final int TIME_FILTER_ALL = 0;
    private static final int TIME_FILTER_YESTERDAY = 1;
    private static final int TIME_FILTER_LATEST_7 = 2;
    private static final int TIME_FILTER_THIS_MONTH = 3;
    private static final int TIME_FILTER_LAST_MONTH = 4;
    private static final int TIME_FILTER_CUSTOM = 5;
    /**
     * Label of the checked time option, copied into the time header on confirm.
     */
    private String mTimeFilter;
    private TextView mTvFilterTime;
    private TextView mTvFilterTimeCustom;
    private ImageView mIvFilterTime;

    /**
     * Panel holding both radio groups; onClick makes only one of the groups visible at a time.
     */
    private View mViewFilter;
    private RadioGroup mRgTeachers;
    /**
     * Each button sits inside its own inflated row rather than directly in the RadioGroup, so the
     * group cannot enforce a single choice; the check listeners use these arrays to uncheck the
     * other buttons by hand.
     */
    private RadioButton[] mTeacherRadioBtns;
    private RadioGroup mRgTimes;
    private RadioButton[] mTimeRadioBtns;
    private TextView mTvTotalMoney;

    /**
     * Shared by every row of both lists: it reads the RadioButton stored under the
     * money_query_rg_teacher tag key and clicks it, so tapping anywhere on a row selects that row.
     */
    private View.OnClickListener mFilterClickListener;
    ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

    private int mTimeFilterType = TIME_FILTER_ALL;
    /**
     * Null start and end dates mean no bound; updateBalanceList sets them for preset ranges and
     * onActivityResult sets them for a custom range.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * -1 means all teachers; updateBalanceList turns it into a null teacher id.
     */
    private long mTeacherId = -1;

    /**
     * Created once with the activity, so updateList always reaches the same instance that onCreate
     * adds to money_query_fl_list.
     */
    private final MyMoneyListFragment moneyListFragment = new MyMoneyListFragment();

    /**
     * 启动本页面
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, MyMoneyQueryActivity.class);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_money_query;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.money_query_title);
        setBack();
        // commitAllowingStateLoss lets the transaction go ahead even if the activity state has
        // already been saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.money_query_fl_list, moneyListFragment).commitAllowingStateLoss();

        mTvFilterTeacher = (TextView) findViewById(R.id.money_query_tv_teacher);
        mIvFilterTeacher = (ImageView) findViewById(R.id.money_query_iv_teacher);
        mTvFilterTime = (TextView) findViewById(R.id.money_query_tv_time);
        mTvFilterTimeCustom = (TextView) findViewById(R.id.money_query_tv_custom_time);
        mIvFilterTime = (ImageView) findViewById(R.id.money_query_iv_time);
        mTvTotalMoney = (TextView) findViewById(R.id.money_query_tv_total);

        mViewFilter = findViewById(R.id.money_query_rl_query);
        mRgTeachers = (RadioGroup) findViewById(R.id.money_query_rg_teacher);
        mRgTimes = (RadioGroup) findViewById(R.id.money_query_rg_time);

        findViewById(R.id.money_query_ll_teacher).setOnClickListener(this);
        findViewById(R.id.money_query_ll_time).setOnClickListener(this);

        findViewById(R.id.money_query_ll_query_ok).setOnClickListener(this);
        findViewById(R.id.money_query_ll_query_cancel).setOnClickListener(this);

        // Must be set before initTeacherFilterList, which reads and writes the cache under this
        // key.
        mTeacherCacheKey = App.getInstance().getUserKey() + "teacher_list";

        // Must exist before the two lists are built, because every row is given this listener as
        // it is created.
        mFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb = (RadioButton) view.getTag(R.id.money_query_rg_teacher);
                rb.performClick();
            }
        };

        initTeacherFilterList();
        initTimeFilterList();
    }

    /**
     * Rebuilds the teacher rows from a model: row 0 is "all teachers" and row i shows list[i - 1].
     * A null model, data or list only logs an error and leaves the current rows unchanged. The
     * method can run twice, once from the cache and once from the network; each run removes the
     * old rows and ends by checking the first button, so the selection returns to all teachers.
     */
    private void initTeacherRadioGroup(TeacherListModel model) {
        if (model == null || model.data == null || model.data.list == null) {
            Log.e(TAG, "contact list is null");
            return;
        }

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking also fires this listener with b false; those events are ignored, so
                // only the newly checked button updates the filter.
                if (b) {
                    final int id = compoundButton.getId();
                    for (RadioButton rb : mTeacherRadioBtns) {
                        if (rb.getId() != id) {
                            rb.setChecked(false);
                        }
                    }

                    // The label and the teacher data use two separate tag slots on the button: the
                    // label is under the item text-view key, and the TeacherListModel.Data is the
                    // default tag.
                    mTeacherFilter = (String) compoundButton.getTag(R.id.item_money_query_teacher_filter_tv);
                    TeacherListModel.Data d = (TeacherListModel.Data) compoundButton.getTag();
                    // The "all" row has a null default tag, which maps to -1.
                    if (d != null) {
                        mTeacherId = d.teacherId;
                    } else {
                        mTeacherId = -1;
                    }
                    Log.v(TAG, "teacherId:" + mTeacherId);
                }
            }
        };


        // 开始编辑讲师过滤的radio list
        mRgTeachers.removeAllViews();
        // 第一个是全部讲师
        mTeacherRadioBtns = new RadioButton[model.data.list.length + 1];
        // There is one more button than there are teachers; for example 3 teachers give 4 buttons,
        // and button 2 shows list[1].
        for (int i = 0; i < mTeacherRadioBtns.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_money_query_teacher_filter, mRgTeachers, false);
            RadioButton rb = (RadioButton) v.findViewById(R.id.item_money_query_teacher_filter_rb);
            TextView tv = (TextView) v.findViewById(R.id.item_money_query_teacher_filter_tv);
            CommonImageView iv = (CommonImageView) v.findViewById(R.id.item_money_query_teacher_filter_iv);

            // Ids run from base + 1 upward, so every button in this list has a distinct id for the
            // listener to compare against; for example i = 0 gives money_query_rg_teacher + 1.
            final int id = R.id.money_query_rg_teacher + i + 1;
            rb.setId(id);
            rb.setOnCheckedChangeListener(checkListener);
            if (i == 0) {
                iv.setVisibility(View.GONE);
                tv.setText(getString(R.string.money_query_all_teacher));
                rb.setTag(R.id.item_money_query_teacher_filter_tv, getString(R.string.money_query_all_teacher));
                // Clears the default tag so that the check listener reads null for this row and
                // sets mTeacherId to -1.
                rb.setTag(null);
            } else {
                TeacherListModel.Data d = model.data.list[i - 1];
                rb.setTag(d);
                tv.setText(d.teacherName);
                rb.setTag(R.id.item_money_query_teacher_filter_tv, d.teacherName);
                iv.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(d.avatar, iv, options);
            }

            // Lets mFilterClickListener find this row's button when the row is tapped.
            v.setTag(R.id.money_query_rg_teacher, rb);
            v.setOnClickListener(mFilterClickListener);

            mTeacherRadioBtns[i] = rb;

            mRgTeachers.addView(v, i);
        }
        // Selects the "all teachers" row by default through the check listener.
        mTeacherRadioBtns[0].setChecked(true);
    }

    /**
     * 讲师筛选列表. 注意讲师筛选列表需要列表数据实时更新
     */
    private void initTeacherFilterList() {
        // Shows cached teacher data at once, then always asks the server for a fresh list. Cached
        // text that fails to parse is deleted and ignored. If the request fails, an error message
        // is shown and the rows built from the cache stay in place.
        TeacherListModel model = null;

        // 先从缓存里面取出来
        String cache = DiskCache.getString(mTeacherCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                model = JsonUtils.parseString(cache, TeacherListModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse contact list error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mTeacherCacheKey);
            }
        }

        if (model != null) {
            initTeacherRadioGroup(model);
        }

        IHttpResponse<TeacherListModel> apiListener = new AsyncHttpInterface<TeacherListModel>() {
            @Override
            public void onSuccess(TeacherListModel model, Object param) {
                // The fresh JSON is stored before the rows are rebuilt, so the next visit starts
                // from this list.
                DiskCache.put(mTeacherCacheKey, JsonUtils.toString(model));
                MyMoneyQueryActivity.this.initTeacherRadioGroup(model);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(MyMoneyQueryActivity.this, error);
            }
        };
        ContactApi.getTeacherList(this, App.getInstance().getUserToken(), apiListener);
    }


    private void initTimeFilterList() {
        // Must match the length of names and ids, which are parallel arrays: row i shows names[i]
        // and carries ids[i].
        int itemNum = 6;
        final String[] names = {
                getString(R.string.money_query_time_filter_all), getString(R.string.money_query_time_filter_yesterday),
                getString(R.string.money_query_time_filter_latest_7), getString(R.string.money_query_time_filter_this_month),
                getString(R.string.money_query_time_filter_last_month), getString(R.string.money_query_time_filter_custom)};
        final int[] ids = {TIME_FILTER_ALL, TIME_FILTER_YESTERDAY, TIME_FILTER_LATEST_7, TIME_FILTER_THIS_MONTH, TIME_FILTER_LAST_MONTH, TIME_FILTER_CUSTOM};
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    final int id = compoundButton.getId();
                    for (RadioButton rb : mTimeRadioBtns) {
                        if (rb.getId() != id) {
                            rb.setChecked(false);
                        }
                    }

                    mTimeFilter = (String) compoundButton.getTag(R.id.item_money_query_time_filter_tv);
                    // The default tag holds the boxed Integer set from ids[i].
                    mTimeFilterType = (Integer) compoundButton.getTag();
                    // For ALL the header shows a separate "all time" string instead of the row's
                    // own text.
                    if (mTimeFilterType == TIME_FILTER_ALL) {
                        mTimeFilter = getString(R.string.money_query_all_time);
                    }

                    Log.v(TAG, "id:" + mTimeFilterType);
                }
            }
        };

        // 开始编辑时间过滤的radio list
        mTimeRadioBtns = new RadioButton[itemNum];
        for (int i = 0; i < mTimeRadioBtns.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_money_query_time_filter, mRgTimes, false);
            RadioButton rb = (RadioButton) v.findViewById(R.id.item_money_query_time_filter_rb);
            TextView tv = (TextView) v.findViewById(R.id.item_money_query_time_filter_tv);

            // Uses its own id base, so the ids here only need to be unique among the six time
            // buttons.
            final int id = R.id.money_query_rg_time + i + 1;
            rb.setId(id);
            rb.setTag(ids[i]);
            rb.setOnCheckedChangeListener(checkListener);
            tv.setText(names[i]);
            rb.setTag(R.id.item_money_query_time_filter_tv, names[i]);

            // Uses the teacher tag key on purpose, because the shared mFilterClickListener reads
            // only that key.
            v.setTag(R.id.money_query_rg_teacher, rb);
            v.setOnClickListener(mFilterClickListener);

            mTimeRadioBtns[i] = rb;

            mRgTimes.addView(v, i);
        }
        // Default selection is ALL, through the check listener.
        mTimeRadioBtns[0].setChecked(true);
    }

    /**
     * Toggles the target panel. If the panel is visible, it plays the closing animations and, when
     * the fade ends, hides the panel and deselects the header text and arrow. If the panel is
     * hidden, it shows the panel, plays the opening animations and marks the header text and arrow
     * selected.
     */
    private void showAnimation(final View target, final View view, final ImageView ivArrow) {
        Animation a = target.getAnimation();
        // A call made while an animation is still running is ignored, so quick repeated taps do
        // not stack animations.
        if (a != null && a.hasStarted() && !a.hasEnded()) {
            return;
        }

        target.setAnimation(null);

        // 0 means closing and 1 means opening; i is final so the end listener can read it.
        final int i;
        if (target.getVisibility() == View.VISIBLE) {
            i = 0;
        } else {
            i = 1;
        }

        if (i == 0) {
            a = AnimationUtils.loadAnimation(this, R.anim.out_fade);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_bottom_to_top);
            // With false, each child animation keeps its own interpolator instead of sharing one
            // from the set.
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animation);
            set.addAnimation(a);
            target.startAnimation(set);
        } else {
            a = AnimationUtils.loadAnimation(this, R.anim.in_fade);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.in_top_to_bottom);
            target.startAnimation(animation);
            view.setSelected(true);
            ivArrow.setSelected(true);
        }
        // The panel is made visible in both cases so the closing animation can be seen; it is set
        // to GONE only when the fade ends.
        target.setVisibility(View.VISIBLE);

        // The listener is on the fade animation a, which is the animation started last at the end
        // of this method.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (i == 0) {
                    target.setVisibility(View.GONE);
                    view.setSelected(false);
                    ivArrow.setSelected(false);
                }
                target.clearAnimation();
            }
        });
        target.startAnimation(a);
    }

    /**
     * 隐藏所有筛选框
     */
    private void hideAllFilterView() {
        mViewFilter.setVisibility(View.GONE);
        mTvFilterTeacher.setSelected(false);
        mIvFilterTeacher.setSelected(false);
        mTvFilterTime.setSelected(false);
        mIvFilterTime.setSelected(false);
    }

    /**
     * 隐藏筛选框. 需要添加隐藏动画
     */
    private void hideFilterView() {
        // The visible radio group shows which header opened the panel, and so which header to
        // deselect.
        if (mRgTeachers.getVisibility() == View.VISIBLE) {
            showAnimation(mViewFilter, mTvFilterTeacher, mIvFilterTeacher);
        } else {
            showAnimation(mViewFilter, mTvFilterTime, mIvFilterTime);
        }
    }

    /**
     * Turns mTimeFilterType into a start and end date, then asks the fragment to reload. For
     * example, on 15 March THIS_MONTH gives a start on 1 March at the current time of day and an
     * end of now, while LAST_MONTH gives 1 February to the last day of February. YESTERDAY sets
     * start and end to the same moment one day back. CUSTOM matches no case, so the dates set by
     * onActivityResult stay as they are.
     */
    private void updateBalanceList() {
        Long teacherId = null;
        switch (mTimeFilterType) {
            case TIME_FILTER_ALL:
                mStartDate = null;
                mEndDate = null;
                break;
            case TIME_FILTER_YESTERDAY:
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, -1);
                mStartDate = c.getTime();
                mEndDate = c.getTime();
                break;
            case TIME_FILTER_LATEST_7:
                c = Calendar.getInstance();
                c.add(Calendar.DATE, -7);
                mStartDate = c.getTime();
                mEndDate = new Date();
                break;
            case TIME_FILTER_THIS_MONTH:
                c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DATE)); //设置为1号,当前日期既为本月第一天
                mStartDate = c.getTime();
                mEndDate = new Date();
                break;
            case TIME_FILTER_LAST_MONTH:
                c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DATE)); //设置为1号,当前日期既为本月第一天
                c.add(Calendar.MONTH, -1); //减一个月，变为上月的1号
                mStartDate = c.getTime();

                // A fresh calendar is needed because c was already moved back to the previous
                // month for the start date.
                c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DATE)); //设置为1号,当前日期既为本月第一天
                c.add(Calendar.DATE, -1); //减一天，变为上个月末
                mEndDate = c.getTime();
                break;
        }

        // A null Long means no teacher filter for the fragment.
        if (mTeacherId != -1) {
            teacherId = mTeacherId;
        }
        moneyListFragment.updateList(teacherId, mStartDate, mEndDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_query_ll_teacher:
                // If the other group is open, the panel is hidden at once, so showAnimation finds
                // it hidden and opens it for this group; tapping the header of the open group
                // closes the panel instead.
                if (mRgTimes.getVisibility() == View.VISIBLE) {
                    hideAllFilterView();
                }
                mRgTeachers.setVisibility(View.VISIBLE);
                mRgTimes.setVisibility(View.GONE);
                showAnimation(mViewFilter, mTvFilterTeacher, mIvFilterTeacher);
                break;
            case R.id.money_query_ll_time:
                if (mRgTeachers.getVisibility() == View.VISIBLE) {
                    hideAllFilterView();
                }
                mRgTeachers.setVisibility(View.GONE);
                mRgTimes.setVisibility(View.VISIBLE);
                showAnimation(mViewFilter, mTvFilterTime, mIvFilterTime);
                break;
            case R.id.money_query_ll_query_cancel:
                hideFilterView();
                break;
            case R.id.money_query_ll_query_ok:
                // Both header labels are applied on every confirm, whichever group is showing.
                mTvFilterTeacher.setText(mTeacherFilter);
                mTvFilterTime.setText(mTimeFilter);
                if (mRgTimes.getVisibility() == View.VISIBLE) {
                    hideFilterView();
                    // The custom range opens CustomTimeActivity and returns early; the list
                    // reloads only in onActivityResult, and only after the user confirms there.
                    if (mTimeFilterType == TIME_FILTER_CUSTOM) {
                        Intent i = CustomTimeActivity.createIntent(this);
                        startActivityForResult(i, CODE_SELECT_DATE);
                        return;
                    } else {
                        // A preset range clears any custom date text left from an earlier custom
                        // choice.
                        mTvFilterTimeCustom.setText("");
                    }
                }

                hideFilterView();
                updateBalanceList();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled CustomTimeActivity leaves the earlier dates and labels unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_DATE:
                    if (mViewFilter.getVisibility() == View.VISIBLE) {
                        hideFilterView();
                    }
                    // Reads the Date extras under "start_date" and "end_date"; mTimeFilterType is
                    // CUSTOM at this point, so updateBalanceList keeps these dates.
                    mStartDate = (Date) data.getSerializableExtra("start_date");
                    mEndDate = (Date) data.getSerializableExtra("end_date");
                    mTvFilterTime.setText(getString(R.string.money_query_time_filter_custom));
                    mTvFilterTimeCustom.setText(TimeUtils.formatTime3(mStartDate) + "\n" + TimeUtils.formatTime3(mEndDate));
                    updateBalanceList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 收支金额的回调
     */
    @Override
    public void setResult(Object... objs) {
        // objs[0] must be a Double, or the cast throws; the value is shown through String.valueOf,
        // so 12.5 becomes "12.5".
        double money = (Double) objs[0];
        mTvTotalMoney.setText(String.valueOf(money));
    }
}
