/*
 * Shows a lesson schedule screen: a month calendar pager above a list of the lessons for the
 * selected day, with a one-week strip that appears when the month view is scrolled up. Both pagers
 * reuse three calendar views across a huge page count, moving each neighbour's dates forward or
 * backward as pages change. CalendarManager callbacks report selected dates and month changes back
 * into the activity. Selecting a date resets paging, shows any disk-cached first page for that
 * date, then requests pages from LessonApi until the server reports no more. A Handler snaps the
 * ScrollableLayout between the expanded month and the collapsed week state after a 200 ms delay,
 * and layout listeners size the pagers once the views are measured.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.scrollablelayout.CanScrollVerticallyDelegate;
import com.dralania.common.app.views.scrollablelayout.OnScrollChangedListener;
import com.dralania.common.app.views.scrollablelayout.ScrollableLayout;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.LessonApi;
import com.dralania.org.api.model.LessonListModel;
import com.dralania.org.views.calendar.MonthCalendarView;
import com.dralania.org.views.calendar.WeekCalendarView;
import com.dralania.org.views.calendar.manager.CalendarManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 老师代课/上课 列表页
 */
public class LessonListActivity extends BaseActivity {

    private static final String TAG = LessonListActivity.class.getSimpleName();

    /**
     * Whether another page may be requested; initFirstPage sets it false and only a response whose
     * has_more is 1 sets it true, so load-more does nothing until the first page has arrived.
     */
    private boolean mHasMore = true;
    private static final int FIRST_PAGE = 1;
    /**
     * Next page number to request; it starts at FIRST_PAGE and grows by one after each response
     * that reports more data, e.g. pages 1 and 2 both with has_more 1 leave it at 3.
     */
    private int mPage;

    private AbsListView mLvLessons;
    private LessonListAdapter mLessonListAdapter;
    /**
     * Cache key of the date whose results are currently wanted; responses built for any other date
     * are dropped, so a slow reply for an earlier selection cannot overwrite the list.
     */
    private String mCacheKey;

    /**
     * Week view currently shown in the week pager; its measured height is used as the height of
     * one week row in the scroll limits and in the collapsed month height.
     */
    private WeekCalendarView mWeekCalendarView;

    /**
     * Month view currently on screen in the month pager; MonthChangeListener swaps it, and the
     * scroll, selection and height code read it.
     */
    private MonthCalendarView mMonthCalendarView;
    private ViewPager mWeekViewPager;
    /**
     * Height of the month view, read after layout and recalculated as week height times week count
     * when the month changes while collapsed.
     */
    private int mViewPagerHeight;

    private ViewPager mMonthViewPager;

    private MonthViewPagerAdapter mMonthVpAdapter;
    private WeekViewPagerAdapter mWeekVpAdapter;

    /**
     * Vertical container holding the calendar and the list; its scroll offset decides between the
     * expanded month and the collapsed week strip.
     */
    private ScrollableLayout mScrollableLayout;
    /**
     * Runs the delayed scroll messages on the main thread; it is created in onCreate before
     * initCalendar posts to it.
     */
    private Handler mHandler;

    //滑动距离
    private int mScrollYDistance;
    //最大上滑距离
    private int mMaxScrollY;
    //最大左右滑动距离
    private int mScrollXDistance;

    /**
     * Container of the week pager; it is visible only while the selected week row of the month
     * view is scrolled out of sight.
     */
    private View mViewWeek;

    /**
     * Day whose lessons are listed; it starts as today and only OnDateSelected changes it.
     */
    private LocalDate mSelectedDate = LocalDate.now();

    /**
     * Message codes for mHandler: collapse to the week strip, expand to the full month, and move
     * one pixel off the top after the first height reset.
     */
    private static final int CODE_SCROLL_TO_TOP = 1;
    private static final int CODE_SCROLL_TO_BOTTOM = 2;
    private static final int CODE_CHANGE_VIEWPAGER = 3;

    /**
     * Starting page of the endless month pager, far from both ends so the user can swipe either
     * way; 0x40000000 % 3 is 1, so the middle of the three reused views is shown first, with slots
     * 0 and 2 as the previous and next months.
     */
    private int mCurrentMonthPosition = 0x40000000;
    /**
     * Backs the current month view and the current week view, built from today and a date five
     * years later.
     */
    final CalendarManager mManager = new CalendarManager(LocalDate.now(), LocalDate.now(), LocalDate.now().plusYears(5));
    //上个月存放的管理类
    final CalendarManager mManagerPre = new CalendarManager(LocalDate.now().minusMonths(1), LocalDate.now().minusMonths(1), LocalDate.now().minusMonths(1).plusYears(5));
    // 下个月存放的管理类
    final CalendarManager mManagerNext = new CalendarManager(LocalDate.now().plusMonths(1), LocalDate.now().plusMonths(1), LocalDate.now().plusMonths(1).plusYears(5));

    /**
     * Same middle start as the month pager, so slot 1 holds this week and slots 0 and 2 hold the
     * weeks before and after.
     */
    private int mCurrentWeekPosition = 0x40000000;
    /**
     * Backing managers of the neighbouring week views; MyResetWeekViewPager re-inits them around
     * the selected date.
     */
    final CalendarManager mManagerWeekPre = new CalendarManager(LocalDate.now().minusWeeks(1), LocalDate.now().minusWeeks(1), LocalDate.now().minusMonths(1).plusYears(5));
    final CalendarManager mManagerWeekNext = new CalendarManager(LocalDate.now().plusWeeks(1), LocalDate.now().plusWeeks(1), LocalDate.now().plusMonths(1).plusYears(5));

    /**
     * Starts the screen with no extras; createIntent builds the explicit intent.
     */
    public static void launch(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LessonListActivity.class);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_lesson_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        // Title is today's year number, the year label, the month number and the month label
        // joined together; month changes rebuild it the same way.
        setTitle(LocalDate.now().getYear() + getString(R.string.lesson_list_year) + LocalDate.now().getMonthOfYear() + getString(R.string.lesson_list_month));
        setRight(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLessonActivity.launch(LessonListActivity.this);
            }
        });

        // Each case first drops queued messages with the same code, so several requests within one
        // pass collapse into one, then scrolls 200 ms later rather than at once.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CODE_SCROLL_TO_TOP:
                        mHandler.removeMessages(CODE_SCROLL_TO_TOP);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Collapsed offset is the month pager height minus one week row,
                                // less one pixel; e.g. a max of 720 and a week row of 120 give
                                // 599, which still passes canScrollVertically's upward test (599 <
                                // 600).
                                Log.v(TAG, "scroll to top " + (mMaxScrollY - mWeekCalendarView.getMeasuredHeight() - 1));
                                mScrollableLayout.scrollTo(0, mMaxScrollY - mWeekCalendarView.getMeasuredHeight() - 1);
                            }
                        }, 200);
                        break;
                    case CODE_SCROLL_TO_BOTTOM:
                        mHandler.removeMessages(CODE_SCROLL_TO_BOTTOM);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, "scroll to bottom");
                                // Offset 0 shows the whole month view again.
                                mScrollableLayout.scrollTo(0, 0);
                            }
                        }, 200);
                        break;
                    case CODE_CHANGE_VIEWPAGER:
                        mHandler.removeMessages(CODE_CHANGE_VIEWPAGER);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Moves the layout one pixel off its top position.
                                mScrollableLayout.scrollTo(0, 1);
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
            }
        };

        // Swipe thresholds are a tenth of the screen; e.g. on a 1920-pixel-high screen a gesture
        // must move more than 192 pixels vertically to snap.
        int height = DisplayUtils.getScreenHeightPixels(this);
        mScrollYDistance = height / 10;

        int width = DisplayUtils.getScreenWidthPixels(this);
        mScrollXDistance = width / 10;

        // The delegate limits how far the calendar part can scroll, and the listener toggles the
        // week strip and snaps after a gesture.
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.lesson_list_scrollable_layout);
        mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegateImpl());
        mScrollableLayout.setOnScrollChangedListener(new OnScrollChangedListenerImpl());

        mLvLessons = (AbsListView) findViewById(R.id.lesson_list_lv_lesson);
        mLvLessons.setEmptyText(getString(R.string.lesson_list_no_lesson));
        mLvLessons.setLayoutManager(new LinearLayoutManager(this));
        mLessonListAdapter = new LessonListAdapter(this);
        mLvLessons.setAdapter(mLessonListAdapter);
        // The adapter is also the pull-to-refresh listener, so a refresh reloads page one of
        // mSelectedDate.
        mLvLessons.setRefreshListener(mLessonListAdapter);
        mLvLessons.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // With no further pages only the loading footer is closed; otherwise page mPage of
                // the selected date is fetched.
                if (!mHasMore) {
                    mLvLessons.loadMoreFinished();
                } else {
                    Log.v(TAG, "load for page:" + mPage);
                    loadList(mSelectedDate);
                }
            }
        });

        // 初始化月、周日历控件
        initCalendar();
    }

    /**
     * All three month managers share one date-selected and one month-changed listener, so any
     * month page reports to the same handlers. Order matters: the week pager is built first
     * because the month listeners use mWeekVpAdapter and mWeekCalendarView, calculateMaxScrollY
     * needs both current views, and the first lesson request for today runs last.
     */
    private void initCalendar() {
        mViewWeek = findViewById(R.id.lesson_list_fl_week);
        OnDateSelected selectToday = new OnDateSelected();
        OnMonthChanged monthChanged = new OnMonthChanged();
        mManager.addDateSelectedListener(selectToday);
        mManager.setMonthChangedListener(monthChanged);
        mManagerPre.addDateSelectedListener(selectToday);
        mManagerPre.setMonthChangedListener(monthChanged);
        mManagerNext.addDateSelectedListener(selectToday);
        mManagerNext.setMonthChangedListener(monthChanged);

        mWeekViewPager = (ViewPager) findViewById(R.id.lesson_list_vp_week);
        initWeekViewPager();

        mMonthViewPager = (ViewPager) findViewById(R.id.lesson_list_vp_month);
        initMonthViewPager();

        calculateMaxScrollY();

        loadFirstPage(LocalDate.now());
    }

    /**
     * Builds views for the previous, current and next month in list order 0, 1, 2, matching the
     * page index modulo 3; the view bound to mManager becomes mMonthCalendarView, and all three
     * share one MyResetWeekViewPager so the neighbouring week views follow the month views.
     */
    private void initMonthViewPager() {
        List<MonthCalendarView> mCalendarViews = new ArrayList<>();

        //上个月 0
        MonthCalendarView preMonth = new MonthCalendarView(this);
        //当前月 1
        MonthCalendarView currentMonth = new MonthCalendarView(this);
        // 下个月 2
        MonthCalendarView nextMonth = new MonthCalendarView(this);

        //初始化三个月
        preMonth.init(mManagerPre);
        currentMonth.init(mManager);
        nextMonth.init(mManagerNext);
        mMonthCalendarView = currentMonth;

        // Assigned here, before MonthChangeListener can call reset on it.
        ResetWeekViewPager = new MyResetWeekViewPager();
        preMonth.setListener(ResetWeekViewPager);
        currentMonth.setListener(ResetWeekViewPager);
        nextMonth.setListener(ResetWeekViewPager);

        mCalendarViews.add(preMonth);
        mCalendarViews.add(currentMonth);
        mCalendarViews.add(nextMonth);

        mMonthVpAdapter = new MonthViewPagerAdapter(mCalendarViews);
        MonthChangeListener mViewPagerChange = new MonthChangeListener(mMonthVpAdapter);
        mMonthViewPager.setAdapter(mMonthVpAdapter);
        mMonthViewPager.setOnPageChangeListener(mViewPagerChange);
        // Since this index equals mCurrentMonthPosition, onPageSelected treats it as no move.
        mMonthViewPager.setCurrentItem(mCurrentMonthPosition);
        //延时重置monthViewPager的高度
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetViewPagerHeight(mCurrentMonthPosition);
            }
        }, 1000);
    }

    /**
     * The current week view shares mManager with the current month view, while its neighbours use
     * their own managers; the list is again ordered previous, current, next for the modulo 3
     * lookup.
     */
    private void initWeekViewPager() {
        List<WeekCalendarView> mCalendarViews = new ArrayList<>();

        //上周
        WeekCalendarView preWeek = new WeekCalendarView(this);
        //本周
        WeekCalendarView currentWeek = new WeekCalendarView(this);
        // 下周
        WeekCalendarView nextWeek = new WeekCalendarView(this);

        //初始化三周
        preWeek.init(mManagerWeekPre);
        currentWeek.init(mManager);
        nextWeek.init(mManagerWeekNext);
        mWeekCalendarView = currentWeek;

        mCalendarViews.add(preWeek);
        mCalendarViews.add(currentWeek);
        mCalendarViews.add(nextWeek);

        //设置适配器
        mWeekVpAdapter = new WeekViewPagerAdapter(mCalendarViews);
        WeekChangeListener mViewPagerChange = new WeekChangeListener(mWeekVpAdapter);
        mWeekViewPager.setAdapter(mWeekVpAdapter);
        mWeekViewPager.setOnPageChangeListener(mViewPagerChange);
        // Same start index as the month pager, so slot 1 shows this week.
        mWeekViewPager.setCurrentItem(mCurrentWeekPosition);
    }

    /**
     * 计算mScrollableLayout的mMaxScrollY
     */
    private void calculateMaxScrollY() {
        // The month listener stays registered, so mMaxScrollY and mViewPagerHeight follow every
        // later layout pass, such as a month with more week rows; both need measured views, which
        // are not available yet inside onCreate.
        ViewTreeObserver viewTreeObserver = mMonthViewPager.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mMaxScrollY = mMonthViewPager.getHeight();
                    mViewPagerHeight = mMonthCalendarView.getHeight();
                    mScrollableLayout.setMaxScrollY(mMaxScrollY);
                    Log.v(TAG, "set max scroll after layout:" + mMaxScrollY + " month height:" + mViewPagerHeight);
                }
            });
        }

        // The week listener removes itself after the first pass and sets the week pager's height
        // to the measured height of one week view; removeOnGlobalLayoutListener exists only from
        // API 16, hence the older call for earlier versions.
        ViewTreeObserver weekViewTreeObserver = mWeekCalendarView.getViewTreeObserver();
        if (weekViewTreeObserver.isAlive()) {
            weekViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mWeekCalendarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mWeekCalendarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWeekViewPager.getLayoutParams();
                    params.height = mWeekCalendarView.getMeasuredHeight();
                    Log.d(TAG, "set week viewpager height " + params.height);
                    mWeekViewPager.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 加载第一页数据
     */
    public void loadFirstPage(LocalDate date) {
        // Setting mCacheKey first makes loadList ignore any in-flight response for another date.
        // Paging then resets, cached JSON for this date replaces the list at once, and an entry
        // that fails to parse is deleted so it is not tried again; the network request for page
        // one always follows.
        mCacheKey = createCacheKey(date);
        initFirstPage();
        String cache = DiskCache.getString(mCacheKey);
        if (!TextUtils.isEmpty(cache)) {
            try {
                LessonListModel model = JsonUtils.parseString(cache, LessonListModel.class);
                mLessonListAdapter.clear();
                mLessonListAdapter.addAll(model.data.list);
            } catch (Exception e) {
                Log.e(TAG, "parse lesson_list model error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mCacheKey);
            }
        }
        loadList(date);
    }

    /**
     * Resets to page one and blocks load-more until the first response says more pages exist.
     */
    public void initFirstPage() {
        mPage = FIRST_PAGE;
        mHasMore = false;
    }

    private void loadList(final LocalDate date) {
        // Requests page mPage of lessons for the given day; the date is sent as
        // LocalDate.toString, the ISO yyyy-MM-dd form.
        LessonApi.getDayLesson(this, App.getInstance().getUserToken(), date.toString(), mPage, new AbsHttpResponse<LessonListModel>() {
            @Override
            public void onSuccess(@NonNull LessonListModel response, Object param) {
                // The footer is closed before the date check, so a stale response still ends the
                // loading state.
                mLvLessons.loadMoreFinished();
                if (!createCacheKey(date).equals(mCacheKey)) {
                    return;
                }
                // The callback param is cast to the requested page number; only page one clears
                // the list and overwrites the disk cache, so the cache holds the first page only.
                int pageNum = (int) param;
                Log.v(TAG, "return result for page:" + pageNum);
                if (pageNum == FIRST_PAGE) {
                    mLessonListAdapter.clear();
                    DiskCache.put(mCacheKey, JsonUtils.toString(response));
                }
                mLessonListAdapter.addAll(response.data.list);

                // Only has_more equal to 1 allows more pages; 0 or any other value stops
                // load-more, while 1 advances mPage so the next onLoadMore asks for the following
                // page.
                if (response.data.has_more != 1) {
                    mHasMore = false;
                } else {
                    mHasMore = true;
                    ++mPage;
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // A failed first page shows the error view; a failed later page keeps the loaded
                // rows, refreshes the adapter state and shows the API error message.
                int pageNum = (int) param;
                Log.v(TAG, "return result for page:" + pageNum);
                if (pageNum == FIRST_PAGE) {
                    mLvLessons.showErrorView();
                } else {
                    mLessonListAdapter.noDataChanged();
                    ApiErrorUtils.showSimpleApiErrorMsg(LessonListActivity.this, error);
                }
            }
        });
    }

    /**
     * 按照日期请求当天上课安排数据缓存的key
     * @param d 日期
     * @return String key
     */
    private String createCacheKey(LocalDate d) {
        // Joins the user key, a fixed label and the ISO date, so each user and day has its own
        // cached first page.
        return App.getInstance().getUserKey() + "lesson_list" + d.toString();
    }

    private class CanScrollVerticallyDelegateImpl implements CanScrollVerticallyDelegate {

        @Override
        public boolean canScrollVertically(int direction, int currentY) {
            // Upward (positive direction) the calendar may scroll until one week row of the month
            // remains, e.g. a max of 720 and a week of 120 allow currentY up to 599; downward the
            // answer is whether the lesson list can still scroll that way.
            return direction > 0 ? currentY < mMaxScrollY - mWeekCalendarView.getMeasuredHeight() : mLvLessons.canScrollVertically(direction);
        }

        @Override
        public boolean isHeightEnough(int height) {
            // Height never limits scrolling here.
            return true;
        }
    }

    //月视图中选中的周滚出可见区域时显示周视图，否则隐藏
    private class OnScrollChangedListenerImpl implements OnScrollChangedListener {

        @Override
        public void onScrollChanged(int y, int oldY, int maxY) {
            // The selected week's row is looked up on each scroll; the strip appears once the
            // offset passes that row's top by 2 px, e.g. a row top of 240 shows it at y 242. For
            // the last row of the month, being within 2 px above its top is enough.
            int mActiveWeekIndex = mMonthCalendarView.getWeekOfMonth();
            View week = mMonthCalendarView.getWeekView(mActiveWeekIndex);

            if (y >= week.getTop() + 2) {
                mViewWeek.setVisibility(View.VISIBLE);
            } else if (mActiveWeekIndex == mMonthCalendarView.getWeekNum() - 1 && y >= week.getTop() - 2) {
                mViewWeek.setVisibility(View.VISIBLE);
            } else {
                mViewWeek.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onScrollFinished(int direct, int distanceX, int distanceY) {
            // A gesture snaps only when it moved mostly vertically: horizontal distance under a
            // tenth of the screen width and vertical distance over a tenth of its height. A
            // negative direction collapses to the week strip and a positive one expands the month;
            // e.g. on 1080x1920, distanceX 50 and distanceY 300 with direct -1 collapses.
            Log.v(TAG, "onScrollFinished direct:" + direct + " distanceX:" + distanceX + " distanceY:" + distanceY);
            //x方向在可控范围内，且y方向滑动不能太小
            if (direct < 0 && distanceX < mScrollXDistance && distanceY > mScrollYDistance) {
                //向上完全回弹
                mHandler.sendEmptyMessage(CODE_SCROLL_TO_TOP);
            } else if (direct > 0 && distanceX < mScrollXDistance && distanceY > mScrollYDistance) {
                //向下完全回弹
                mHandler.sendEmptyMessage(CODE_SCROLL_TO_BOTTOM);
            }
        }
    }

    /**
     * Binds LessonListModel.Data rows; it is also the click handler of every row and the
     * pull-to-refresh listener.
     */
    private class LessonListAdapter extends AbsListDataAdapter implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

        public LessonListAdapter(Context context) {
            super(context);
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_list, viewGroup, false);
            return new LessonViewHolder(view);
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            LessonViewHolder vh = (LessonViewHolder) viewHolder;
            LessonListModel.Data d = (LessonListModel.Data) data;

            // time must have the form start-end; parts 0 and 1 feed the two labels, so a value
            // without '-' throws ArrayIndexOutOfBoundsException on part 1.
            String[] lessonTime = d.time.split("-");

            // Course type 1 gets an orange time block and type 2 a blue one; other types leave the
            // background unchanged.
            switch (d.courseType) {
                case 1:
                    vh.vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_orange_bg);
                    break;
                case 2:
                    vh.vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_blue_bg);
                    break;
                default:
                    break;
            }
            // The position is stored under a view-id key and the purchase id as the plain tag;
            // onClick reads both back.
            vh.itemView.setTag(R.id.item_lesson_course_type, position);
            vh.itemView.setTag(d.purchaseId);
            vh.tvLessonStart.setText(lessonTime[0]);
            vh.tvLessonEnd.setText(lessonTime[1]);
            vh.tvTeacherName.setText(getString(R.string.class_teacher) + d.teacher_name);
            vh.tvCourseName.setText(d.subject);
            vh.tvLessonType.setText(Constants.CourseType.getTypeNameShort(d.courseType));
            vh.tvCourseStatus.setText(Constants.LessonStatus.getLessonStatusName(d.lesson_status));

            // Runs after the type switch, so status 10 replaces the type colour with grey; 20 gets
            // blue text, 30 and 40 red, 50 low-contrast black, and any other status middle black.
            switch (d.lesson_status) {
                case 10:
                    vh.vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_gray_bg);
                    break;
                case 20:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.blue));
                    break;
                case 30:
                case 40:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 50:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.text_black_low));
                    break;
                default:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.text_black_middle));
                    break;
            }

            vh.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Finds the row's data through the stored position; course type 2 opens class details
            // for mSelectedDate, and any other type opens the order page in a web view, built from
            // the purchase id and tid, when the purchase id text is not empty.
            int position = (int) view.getTag(R.id.item_lesson_course_type);
            LessonListModel.Data d = (LessonListModel.Data) getData(position);
            if (d.courseType == 2) {
                ClassDetailsActivity.launchFromLessonList(LessonListActivity.this, d, mSelectedDate.toString());
            } else {
                String purchaseId = String.valueOf(view.getTag());
                if (!TextUtils.isEmpty(purchaseId)) {
                    String customUrl = Constants.gotoOrderDetail(purchaseId, d.tid);
                    WebViewWithJockeyActivity.launch(LessonListActivity.this, customUrl, d.tid, null);
                }
            }
        }

        @Override
        public void onRefresh() {
            // Reloads page one of the selected day.
            loadFirstPage(mSelectedDate);
        }
    }

    private class LessonViewHolder extends AbsListDataAdapter.ViewHolder {

        TextView tvCourseName;
        TextView tvLessonStart;
        TextView tvLessonEnd;
        TextView tvLessonType;
        TextView tvTeacherName;
        TextView tvCourseStatus;
        ViewGroup vgLessonTime;

        public LessonViewHolder(View itemView) {
            // Looks up the row's child views once per inflated row.
            super(itemView);
            tvCourseName = (TextView) itemView.findViewById(R.id.item_lesson_course_name);
            tvLessonStart = (TextView) itemView.findViewById(R.id.item_lesson_start);
            tvLessonEnd = (TextView) itemView.findViewById(R.id.item_lesson_end);
            tvLessonType = (TextView) itemView.findViewById(R.id.item_lesson_course_type);
            tvTeacherName = (TextView) itemView.findViewById(R.id.item_lesson_teacher_name);
            tvCourseStatus = (TextView) itemView.findViewById(R.id.item_lesson_course_status);
            vgLessonTime = (ViewGroup) itemView.findViewById(R.id.item_lesson_time);

        }
    }

    public class MonthChangeListener implements ViewPager.OnPageChangeListener {
        private MonthViewPagerAdapter mAdapter;
        /**
         * Number of reused month views, three here, used to map page indexes to list slots.
         */
        private int length;
        private LocalDate date;

        public MonthChangeListener(MonthViewPagerAdapter adapter) {
            this.mAdapter = adapter;
            length = mAdapter.getList().size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            // An equal index means no real move, as with the initial setCurrentItem.
            if (pageIndex != mCurrentMonthPosition) {
                if (pageIndex > mCurrentMonthPosition) {
                    // Forward example: with views A, B, C in slots 0, 1, 2 showing months M-1, M,
                    // M+1, moving from page 1 to 2 makes C current at M+1; the next slot, 0, is A,
                    // still at M-1, so three steps forward bring it to M+2.
                    int position = pageIndex % length;
                    MonthCalendarView mChangeMonth = mAdapter.getList().get(position);
                    mMonthCalendarView = mChangeMonth;
                    date = mChangeMonth.getActivateMonth();

                    /**
                     * 下一页
                     */
                    int changePosition = (pageIndex + 1) % length;
                    MonthCalendarView mChangeMonthAdjacent = mAdapter.getList().get(changePosition);
                    mChangeMonthAdjacent.getNext(false);
                    mChangeMonthAdjacent.getNext(false);
                    mChangeMonthAdjacent.getNext(false);
                    mChangeMonthAdjacent.getMonthMark();
                    mChangeMonthAdjacent.requestLayout();

                } else if (pageIndex < mCurrentMonthPosition) {

                    // Backward mirror: moving from page 1 to 0 makes A current at M-1, and slot 2
                    // is C at M+1, so three steps back bring it to M-2.
                    int position = pageIndex % length;
                    MonthCalendarView mChangeMonth = mAdapter.getList().get(position);
                    mMonthCalendarView = mChangeMonth;
                    date = mChangeMonth.getActivateMonth();

                    /**
                     * 上一页
                     */
                    int changePosition = (pageIndex - 1) % length;
                    MonthCalendarView mChangeMonthAdjacent = mAdapter.getList().get(changePosition);
                    mChangeMonthAdjacent.getPre(false);
                    mChangeMonthAdjacent.getPre(false);
                    mChangeMonthAdjacent.getPre(false);
                    mChangeMonthAdjacent.getMonthMark();

                    mChangeMonthAdjacent.requestLayout();
                }
                mMonthCalendarView.getDate();
                // In either direction the week view is bound to the new current month's manager,
                // the index is stored, the title shows that month, the pager height is refitted
                // and the neighbouring week views are rebuilt around the month's selected date.
                mWeekCalendarView.init(mMonthCalendarView.getManager());
                mCurrentMonthPosition = pageIndex;

                /** 重置标题 */
                setTitle(date.getYear() + getString(R.string.lesson_list_year) + date.getMonthOfYear() + getString(R.string.lesson_list_month));
                /** 重置Viewpager的高度 */
                resetViewPagerHeight(pageIndex);
                /**重置周的viewpager数据*/
                ResetWeekViewPager.reset();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Called by a CalendarManager when its month changes; the list is cleared every time, but
     * height and neighbour months are adjusted only in the collapsed state, while the week strip
     * is visible.
     */
    private class OnMonthChanged implements CalendarManager.IMonthChanged {
        @Override
        public void changed(LocalDate date) {
            mLessonListAdapter.clear();
            if (mViewWeek.getVisibility() == View.VISIBLE) {
                /** 重置标题 */
                setTitle(date.getYear() + getString(R.string.lesson_list_year) + date.getMonthOfYear() + getString(R.string.lesson_list_month));
                /** 重置MonthViewPager的高度 */
                MonthCalendarView m = mMonthVpAdapter.getList().get(mCurrentMonthPosition % 3);
                int weekNum = m.getManager().getWeekNum();
                // The collapsed month height is one week row per week plus one pixel per row, e.g.
                // 120 px rows and 5 weeks give 605; slot mCurrentMonthPosition % 3 is the current
                // view.
                mViewPagerHeight = mWeekCalendarView.getMeasuredHeight() * weekNum + weekNum;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMonthViewPager.getLayoutParams();
                params.height = mViewPagerHeight;
                mMonthViewPager.setLayoutParams(params);

                /** 切换月份数据 */
                mMonthVpAdapter.changeMonth(date);
                // Collapses again to the week strip after the new size and months are set.
                mHandler.sendEmptyMessage(CODE_SCROLL_TO_TOP);
            }
        }
    }

    private class OnDateSelected implements CalendarManager.IDateSelected {
        @Override
        public void selected(LocalDate date) {
            // The new day is stored first so load-more and row clicks use it.
            mSelectedDate = date;
            Log.v(TAG, "selected date:" + date.toString());
            mMonthCalendarView.selected(date);
            mWeekCalendarView.selected(date);
            loadFirstPage(date);
            // Only month-of-year is compared with the current month view's active month; when they
            // differ, all three month views move, the title and height are reset as in
            // OnMonthChanged, and the calendar collapses to the week strip.
            if (date.getMonthOfYear() > mMonthCalendarView.getActivateMonth().getMonthOfYear() ||
                    date.getMonthOfYear() < mMonthCalendarView.getActivateMonth().getMonthOfYear()) {
                /** 重置时间 */
                mMonthVpAdapter.changeAllMonth(date);

                /** 重置标题 */
                setTitle(date.getYear() + getString(R.string.lesson_list_year) + date.getMonthOfYear() + getString(R.string.lesson_list_month));
                /** 重置MonthViewPager的高度 */
                MonthCalendarView m = mMonthVpAdapter.getList().get(mCurrentMonthPosition % 3);
                int weekNum = m.getManager().getWeekNum();
                mViewPagerHeight = mWeekCalendarView.getMeasuredHeight() * weekNum + weekNum;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMonthViewPager.getLayoutParams();
                params.height = mViewPagerHeight;
                mMonthViewPager.setLayoutParams(params);
                mHandler.sendEmptyMessage(CODE_SCROLL_TO_TOP);
            }
        }
    }

    class MyResetWeekViewPager implements MonthCalendarView.IResetWeekData {
        @Override
        public void reset() {
            // Re-inits the week views on either side of the current week slot with managers
            // starting one week before and one week after the month's selected date, each spanning
            // five years; the current week view is not touched here.
            WeekCalendarView preWeek = mWeekVpAdapter.getList().get((mCurrentWeekPosition - 1) % 3);
            WeekCalendarView nextWeek = mWeekVpAdapter.getList().get((mCurrentWeekPosition + 1) % 3);
            mManagerWeekPre.init(mMonthCalendarView.getSelectedDate().minusWeeks(1), mMonthCalendarView.getSelectedDate().minusWeeks(1), mMonthCalendarView.getSelectedDate().minusWeeks(1).plusYears(5));
            mManagerWeekNext.init(mMonthCalendarView.getSelectedDate().plusWeeks(1), mMonthCalendarView.getSelectedDate().plusWeeks(1), mMonthCalendarView.getSelectedDate().plusWeeks(1).plusYears(5));
            preWeek.init(mManagerWeekPre);
            nextWeek.init(mManagerWeekNext);
        }
    }

    /**
     * Set in initMonthViewPager and called by the month views and by MonthChangeListener.
     */
    private MyResetWeekViewPager ResetWeekViewPager;

    /**
     * Endless pager over three views: getCount is Integer.MAX_VALUE and positions map to list
     * slots by modulo.
     */
    public class MonthViewPagerAdapter extends PagerAdapter {
        //界面列表
        private List<MonthCalendarView> mListViews;

        public MonthViewPagerAdapter(List<MonthCalendarView> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Does nothing, so each view stays in the container; instantiateItem re-attaches it when
         * the same view is needed at a new position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Modulo maps the huge page index to a list slot; the guard only matters for negative
            // positions, e.g. -1 % 3 is -1 in Java and becomes 2.
            position = position % mListViews.size();
            if (position < 0) {
                position = position + mListViews.size();
            }
            View view = mListViews.get(position);
            // A view may still sit in a parent from an earlier page, so it is detached first;
            // addView throws IllegalStateException for a child that already has a parent.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        public List<MonthCalendarView> getList() {
            return this.mListViews;
        }


        /**
         * 改变前后两个月份的显示
         *
         * @param d 月份的时间
         */
        public void changeMonth(LocalDate d) {
            // If the previous neighbour already shows month d, both neighbours step back one
            // month; otherwise both step forward one month.
            int pre = (mCurrentMonthPosition - 1) % mListViews.size();
            int next = (mCurrentMonthPosition + 1) % mListViews.size();
            MonthCalendarView monthBefore = mListViews.get(pre);
            MonthCalendarView monthAfter = mListViews.get(next);

            if (monthBefore.getActivateMonth().getMonthOfYear() == d.getMonthOfYear()) {
                monthPre(monthBefore);
                monthPre(monthAfter);
            } else {
                monthNext(monthBefore);
                monthNext(monthAfter);
            }
        }

        /**
         * 改变当前及前后月份的显示，并选中日期
         *
         * @param d 时间
         */
        public void changeAllMonth(LocalDate d) {
            // Compares the first days of the months: a d in a later month than the current view
            // moves all three views forward one month and selects d, an earlier month moves them
            // back one month, and the same month changes nothing.
            int current = mCurrentMonthPosition % mListViews.size();
            int pre = (mCurrentMonthPosition - 1) % mListViews.size();
            int next = (mCurrentMonthPosition + 1) % mListViews.size();
            MonthCalendarView monthCurrent = mListViews.get(current);
            MonthCalendarView monthBefore = mListViews.get(pre);
            MonthCalendarView monthAfter = mListViews.get(next);

            if (d.withDayOfMonth(1).isAfter(monthCurrent.getActivateMonth().withDayOfMonth(1))) {
                monthNext(monthCurrent);
                monthNext(monthBefore);
                monthNext(monthAfter);
                monthCurrent.getManager().selectDay(d);
            } else if (d.withDayOfMonth(1).isBefore(monthCurrent.getActivateMonth().withDayOfMonth(1))) {
                monthPre(monthCurrent);
                monthPre(monthBefore);
                monthPre(monthAfter);
                monthCurrent.getManager().selectDay(d);
            }
        }

        private void monthPre(MonthCalendarView m) {
            // Steps the view back one month and refreshes its marks and layout.
            m.getPre(false);
            m.getMonthMark();
            m.requestLayout();
        }

        /**
         * 将月份控件切换到下一个月并刷新显示
         *
         * @param m 要设置的月份
         */
        private void monthNext(MonthCalendarView m) {
            m.getNext(false);
            m.getMonthMark();
            m.requestLayout();
        }
    }

    /**
     * Same endless three-view scheme as MonthViewPagerAdapter, applied to week views.
     */
    public class WeekViewPagerAdapter extends PagerAdapter {
        //界面列表
        private List<WeekCalendarView> mListViews;

        public WeekViewPagerAdapter(List<WeekCalendarView> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Same slot mapping and negative guard as the month adapter.
            position = position % mListViews.size();
            if (position < 0) {
                position = position + mListViews.size();
            }
            View view = mListViews.get(position);
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        public List<WeekCalendarView> getList() {
            return mListViews;
        }
    }

    /**
     * On a forward move the new current week view is bound to the month's manager and both
     * neighbours to their week managers, then all three advance one week; a backward move does the
     * same with preWeek. The stored index is updated in every case.
     */
    public class WeekChangeListener implements ViewPager.OnPageChangeListener {
        private WeekViewPagerAdapter mAdapter;
        private int length;

        public WeekChangeListener(WeekViewPagerAdapter adapter) {
            this.mAdapter = adapter;
            length = mAdapter.getList().size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            int position = pageIndex % length;
            WeekCalendarView week = mAdapter.getList().get(position);
            // Neighbour slots are (pageIndex ± 1) % length, e.g. page 1073741825 maps to slot 2
            // with neighbours in slots 1 and 0.
            WeekCalendarView preWeek = mAdapter.getList().get((pageIndex - 1) % length);
            WeekCalendarView nextWeek = mAdapter.getList().get((pageIndex + 1) % length);

            if (pageIndex == mCurrentWeekPosition) {
                mWeekCalendarView = week;
            } else if (pageIndex > mCurrentWeekPosition) {
                week.init(mMonthCalendarView.getManager());
                preWeek.init(mManagerWeekPre);
                nextWeek.init(mManagerWeekNext);
                preWeek.nextWeek();
                week.nextWeek();
                nextWeek.nextWeek();
                week.requestLayout();
                mWeekCalendarView = week;
            } else if (pageIndex < mCurrentWeekPosition) {
                week.init(mMonthCalendarView.getManager());
                preWeek.init(mManagerWeekPre);
                nextWeek.init(mManagerWeekNext);
                preWeek.preWeek();
                week.preWeek();
                nextWeek.preWeek();
                week.requestLayout();
                mWeekCalendarView = week;
            }
            mCurrentWeekPosition = pageIndex;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Makes resetViewPagerHeight send CODE_CHANGE_VIEWPAGER only on its first call.
     */
    private boolean isFirstChange = true;

    /**
     * 重置高度
     */
    public void resetViewPagerHeight(final int position) {
        // Fits the month pager to the current month view's measured height, which changes with the
        // month's number of week rows.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMonthViewPager.getLayoutParams();
        params.height = mMonthCalendarView.getMeasuredHeight();
        mMonthViewPager.setLayoutParams(params);

        if (isFirstChange) {
            isFirstChange = false;
            /**切换布局*/
            mHandler.sendEmptyMessage(CODE_CHANGE_VIEWPAGER);
        }
    }

}
