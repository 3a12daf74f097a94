/*
 * Searches a signed-in user's lessons by typed name, one month per request, and shows them in a
 * list grouped by day. A search resets two year-month cursors to the current month and loads it.
 * Pulling down steps queryMonthPre back a month and puts those lessons at the front of the list.
 * An upward drag at the list bottom steps queryMonthNext forward a month and appends those
 * lessons. Each response is flattened into lesson rows tagged with their day, and after the first
 * search a delayed Handler message scrolls to the first lesson dated today.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.LessonApi;
import com.dralania.org.api.model.SearchLessonModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Implements the refresh listener so that a pull-down on the list calls onRefresh, which loads the
 * month before the earliest one already shown.
 */
public class SearchLessonActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = SearchLessonActivity.class.getSimpleName();

    /**
     * Message code for the Handler; after a first search it scrolls the list to today's first
     * lesson.
     */
    private static final int HANDLE_SCROLL_TO_FIRST = 1;

    /**
     * Message code for the Handler; it focuses the name field and opens the soft keyboard.
     */
    private static final int HANDLE_SHOW_KEYBOARD = 2;

    private AbsListView mLvLesson;
    private ArrayList<SearchLessonModel.LessonDetails> mLessonList;
    private MyAdapter mAdapter;
    private TextView mTvSearch;
    private EditText mEtName;
    private ImageView mIvNameNo;
    private RecyclerView mRecycler;
    private Handler mHandler;

    /**
     * Forward cursor: initMonth sets it to the current month and each load-more steps it one month
     * ahead.
     */
    private int[] queryMonthNext = new int[2]; //[年，月]，作为拼接参数给后台的
    /**
     * Backward cursor: initMonth sets it to the current month and each pull-to-refresh steps it
     * one month back.
     */
    private int[] queryMonthPre = new int[2]; //[年，月]，作为拼接参数给后台的
    private LinearLayoutManager llm;

    /**
     * Becomes true once a lesson dated today has been seen; only a new search resets it.
     */
    private boolean getTop = false;
    /**
     * Number of lessons counted before today's first lesson, used as the adapter index to scroll
     * to.
     */
    private int getTopPosition = 0;

    /**
     * Set in loadData and cleared when setData binds the last row, so canLoad blocks a second
     * load-more meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Decides whether a response schedules the scroll to today and whether a failure shows the
     * full error view or only a message.
     */
    private boolean isFirstSearch;

    /**
     * Raw screen Y at ACTION_DOWN; compared with mLastY by isPullUp.
     */
    private int mYDown;
    /**
     * Raw screen Y of the latest ACTION_MOVE.
     */
    private int mLastY;


    public static void launch(Context ctx) {
        Intent i = createIntent(ctx);
        ctx.startActivity(i);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SearchLessonActivity.class);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_lesson_search;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLessonList = new ArrayList<>();
        mTvSearch = findViewById(R.id.lesson_search_tv);
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NameWatcher sets this label to the cancel text while the field is empty, so the
                // same button closes the screen or runs a search.
                if (mTvSearch.getText().toString().equals(getString(R.string.cancel))) {
                    finish();
                } else {
                    // A new search clears the old rows and the scroll target, and initMonth resets
                    // both cursors and returns the current month, e.g. "2024-03".
                    mLvLesson.getProgressView().setVisibility(View.VISIBLE);
                    mAdapter.clearData();
                    isFirstSearch = true;
                    getTop = false;
                    getTopPosition = 0;
                    loadList(mEtName.getText().toString(), initMonth(), false);
                }
            }
        });

        mEtName = findViewById(R.id.lesson_search_et);
        mEtName.addTextChangedListener(new NameWatcher());

        mIvNameNo = findViewById(R.id.lesson_search_iv_del);
        mIvNameNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires NameWatcher, which hides this icon and turns the button
                // back into cancel.
                mEtName.setText("");
            }
        });

        mLvLesson = findViewById(R.id.lesson_search_abs_list);
        mLvLesson.setEmptyText(getString(R.string.lesson_list_no_search_lesson));
        llm = new LinearLayoutManager(this);
        mLvLesson.setLayoutManager(llm);
        mLvLesson.setRefreshListener(this);


        mAdapter = new MyAdapter(this);
        mLvLesson.setAdapter(mAdapter);

        mRecycler = mLvLesson.getRecyclerView();


        // The progress view stays hidden until the first search is made.
        mLvLesson.getProgressView().setVisibility(View.INVISIBLE);


        // Created on the main thread in onCreate, so both messages run on the UI thread and may
        // touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case HANDLE_SHOW_KEYBOARD: {
                        mEtName.requestFocus();
                        CommonBaseActivity.showInputMethod(mEtName);
                        break;
                    }

                    case HANDLE_SCROLL_TO_FIRST: {
                        //获取第一个本月的课
                        Log.d(TAG, getTopPosition + " 要滑动的位置");
                        // Position 0 is skipped because the list already starts there, and no
                        // scroll happens when no lesson matched today.
                        if (getTop && getTopPosition != 0) {
                            llm.scrollToPositionWithOffset(getTopPosition, 0);
                        }
                        // Drops any scroll message still queued, e.g. one posted by a second
                        // response shortly after the first.
                        mHandler.removeMessages(HANDLE_SCROLL_TO_FIRST);
                        break;
                    }
                }
            }
        };


        // Sets both cursors before any search, so a pull-to-refresh made first still steps back
        // from the current month.
        initMonth();
        // Opens the keyboard 800 ms after creation rather than at once.
        mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_KEYBOARD, 800);//发送延时消息,800ms

    }

    @Override
    public void onRefresh() {
        // The cursor is stepped back before the request, so the first refresh after a March search
        // asks for February.
        String time = getQueryMonthPre();
        Log.d(TAG, time);
        // Marks this as a paging request: its success does not schedule a scroll, and its failure
        // shows a message instead of the error view.
        isFirstSearch = false;
        loadList(mEtName.getText().toString(), time, true);
    }

    /**
     * Requests lessons matching content for one month, given as "yyyy-MM"; addtop chooses prepend
     * for an earlier month or append for the current or a later month.
     */
    private void loadList(String content, final String time, final boolean addtop) {
        LessonApi.searchLesson(this, App.getInstance().getUserToken(), content, time,
                new AbsHttpResponse<SearchLessonModel>() {

                    @Override
                    public void onSuccess(@NonNull SearchLessonModel o, Object tag) {

                        // mLessonList is reused for every response and cleared first, so only this
                        // response's rows reach the adapter.
                        mLessonList.clear();

                        for (SearchLessonModel.Data d : o.data.list) {
                            String time1 = d.time;
                            for (SearchLessonModel.LessonDetails ld : d.data) {
                                // Copies the group's day onto each lesson so the adapter can draw
                                // day headers and the click handler can pass the date on.
                                ld.lessonDate = time1;
                                mLessonList.add(ld);
                                // getTop flips on the first lesson dated today. Every lesson
                                // before it, including earlier months' lessons, increments
                                // getTopPosition, which becomes that row's adapter index. After
                                // getTop is set, the counter stops growing.
                                if (time1.equals(LocalDate.now().toString()) && !getTop) {
                                    getTop = true;
                                } else if (!getTop) {
                                    getTopPosition += 1;
                                }
                            }
                        }

                        if (!addtop) { //正常加载
                            mAdapter.addAll(mLessonList.toArray());
                        } else {//下拉刷新时
                            // Rows from an earlier month go to the front so the list stays in date
                            // order.
                            mAdapter.addToFront(mLessonList.toArray());
                        }

                        if (isFirstSearch) {//第一次搜索时
                            // The scroll runs one second later on the main thread, after the rows
                            // above were handed to the adapter.
                            mHandler.sendEmptyMessageDelayed(HANDLE_SCROLL_TO_FIRST, 1000);
                        }


                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object tag) {
                        if (isFirstSearch) {
                            // A failed first search replaces the list with the error view instead
                            // of showing a message.
                            mLvLesson.showErrorView();
                        } else {
                            // Only a failed load-more rolls the forward cursor back, e.g. 2025-01
                            // back to 2024-12, so the next upward drag asks for the same month
                            // again.
                            if (!addtop) {
                                if (queryMonthNext[1] == 1) {
                                    queryMonthNext[0] = queryMonthNext[0] - 1;
                                    queryMonthNext[1] = 12;
                                } else {
                                    queryMonthNext[1] = queryMonthNext[1] - 1;
                                }
                            }
                            // Tells the list widget that no data arrived for this request.
                            mAdapter.noDataChanged();
                            ApiErrorUtils.showSimpleApiErrorMsg(SearchLessonActivity.this, error);
                        }
                    }
                }
        );
    }

    /**
     * Resets both cursors to today's month and returns it zero-padded, e.g. year 2024, month 3
     * gives "2024-03" and month 11 gives "2024-11".
     */
    private String initMonth() {
        queryMonthPre[0] = LocalDate.now().getYear();
        queryMonthPre[1] = LocalDate.now().getMonthOfYear();

        queryMonthNext[0] = LocalDate.now().getYear();
        queryMonthNext[1] = LocalDate.now().getMonthOfYear();
        return queryMonthNext[1] > 9 ? queryMonthNext[0] + "-" + queryMonthNext[1] : queryMonthNext[0] + "-0" + queryMonthNext[1];
    }

    private String getQueryMonthNext() {
        // Steps the forward cursor one month ahead and rolls over the year. For example, 2024-12
        // becomes 2025-01. A failed next-month request steps the cursor back in onFailed.
        if (queryMonthNext[1] == 12) { //+1
            queryMonthNext[0] = queryMonthNext[0] + 1;
            queryMonthNext[1] = 1;
        } else {
            queryMonthNext[1] = queryMonthNext[1] + 1;
        }
        return queryMonthNext[1] > 9 ? queryMonthNext[0] + "-" + queryMonthNext[1] : queryMonthNext[0] + "-0" + queryMonthNext[1];
    }

    /**
     * Steps the backward cursor one month back and rolls over the year, e.g. 2024-01 becomes
     * 2023-12; formats it like initMonth.
     */
    private String getQueryMonthPre() {
        if (queryMonthPre[1] == 1) { //-1
            queryMonthPre[0] = queryMonthPre[0] - 1;
            queryMonthPre[1] = 12;
        } else {
            queryMonthPre[1] = queryMonthPre[1] - 1;
        }
        return queryMonthPre[1] > 9 ? queryMonthPre[0] + "-" + queryMonthPre[1] : queryMonthPre[0] + "-0" + queryMonthPre[1];
    }


    /**
     * Binds lesson rows, showing a day header only on the first row of each day and colouring rows
     * by course type and status.
     */
    private class MyAdapter extends AbsListDataAdapter {

        /**
         * Shared by every row, so it reads the row's data from the view tags that setData stores.
         */
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag(R.id.item_lesson_course_type);//获得对象在adapter中的position位置
                String time = (String) view.getTag(R.id.item_lesson_date);
                SearchLessonModel.LessonDetails d = (SearchLessonModel.LessonDetails) MyAdapter.this.getData(position);//获得对象
                // Course type 2 opens the class details with the row's date; any other type opens
                // the order page for the purchase id in a web view.
                if (d.courseType == 2) {//如果是班课
                    ClassDetailsActivity.launchFromSearch(SearchLessonActivity.this, d, time);
                } else {
                    String purchaseId = String.valueOf(view.getTag());
                    if (!TextUtils.isEmpty(purchaseId)) {
                        long teacherId = (long) view.getTag(R.id.item_lesson_teacher_name);
                        String customUrl = Constants.gotoOrderDetail(purchaseId, teacherId);
                        Log.v(TAG, "order url:" + customUrl);
                        WebViewWithJockeyActivity.launch(SearchLessonActivity.this, customUrl, teacherId, null);
                    }
                }
            }
        };

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_list_withtime, viewGroup, false);
            return new LessonViewHolder(view);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int i, Object data) {
            Log.d(TAG, "set data" + i);
            LessonViewHolder vh = (LessonViewHolder) viewHolder;
            SearchLessonModel.LessonDetails d1 = (SearchLessonModel.LessonDetails) data;
            // Tags carry the purchase id, adapter position, teacher id and date, because one
            // listener serves all rows.
            vh.itemView.setOnClickListener(mListener);
            vh.itemView.setTag(d1.purchaseId);
            vh.itemView.setTag(R.id.item_lesson_course_type, i);
            vh.itemView.setTag(R.id.item_lesson_teacher_name, d1.tid);
            vh.itemView.setTag(R.id.item_lesson_date, d1.lessonDate);
            // The header shows on row 0 and wherever the day differs from the row above; e.g. days
            // 03-05, 03-05, 03-06 show headers on rows 0 and 2.
            if (i == 0) {
                vh.tvLessonDate.setVisibility(View.VISIBLE);
            } else {
                SearchLessonModel.LessonDetails temp = (SearchLessonModel.LessonDetails) MyAdapter.this.getData(i - 1);//相同，隐藏
                if (d1.lessonDate.equals(temp.lessonDate)) {
                    vh.tvLessonDate.setVisibility(View.GONE);
                } else {
                    vh.tvLessonDate.setVisibility(View.VISIBLE);
                }
            }

            // The header reads the date followed by its weekday from getWeek.
            vh.tvLessonDate.setText(d1.lessonDate + " " + getWeek(d1.lessonDate));
            //设置red
            if (d1.lessonDate.equals(TimeUtils.formatTime3(new Date()))) {//是本天的课程字体变red
                vh.tvLessonDate.setTextColor(getResources().getColor(R.color.text_red));
            } else {
                vh.tvLessonDate.setTextColor(getResources().getColor(R.color.text_black_low));
            }

            // The time is expected as "start-end", e.g. "09:00-10:30" gives start "09:00" and end
            // "10:30".
            String[] lessonTime = d1.time.split("-");

            switch (d1.courseType) {
                case 1:
                    vh.vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_orange_bg);
                    break;
                case 2:
                    vh.vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_blue_bg);
                    break;
            }

            vh.tvLessonStart.setText(lessonTime[0]);
            vh.tvLessonEnd.setText(lessonTime[1]);
            vh.tvTeacherName.setText(getString(R.string.class_teacher) + d1.teacher_name);
            vh.tvCourseName.setText(d1.subject);
            vh.tvLessonType.setText(Constants.CourseType.getTypeNameShort(d1.courseType));
            vh.tvCourseStatus.setText(Constants.LessonStatus.getLessonStatusName(d1.lesson_status));

            // Runs after the course-type switch, so status 10 overrides the type's colour with
            // gray; the other statuses colour only the status text.
            switch (d1.lesson_status) {
                case 10:
                    vh.vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_gray_bg);
                    break;
                case 20:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.blue));
                    break;
                case 30:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 40:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 50:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.graycc));
                    break;
                default:
                    vh.tvCourseStatus.setTextColor(getResources().getColor(R.color.text_black_middle));
                    break;
            }

            // Binding the last row means the newest rows have been drawn, so another load-more may
            // start.
            if (i == mAdapter.getItemCount() - 1) {
                isLoading = false;
            }


        }

        /**
         * Caches the row's views once per inflated layout so binding does not search the view tree
         * again.
         */
        private class LessonViewHolder extends ViewHolder {

            TextView tvLessonDate;
            TextView tvCourseName;
            TextView tvLessonStart;
            TextView tvLessonEnd;
            TextView tvLessonType;
            TextView tvTeacherName;
            TextView tvCourseStatus;
            ViewGroup vgLessonTime;

            public LessonViewHolder(View itemView) {
                super(itemView);
                tvLessonDate = itemView.findViewById(R.id.item_lesson_date);
                tvCourseName = itemView.findViewById(R.id.item_lesson_course_name);
                tvLessonStart = itemView.findViewById(R.id.item_lesson_start);
                tvLessonEnd = itemView.findViewById(R.id.item_lesson_end);
                tvLessonType = itemView.findViewById(R.id.item_lesson_course_type);
                tvTeacherName = itemView.findViewById(R.id.item_lesson_teacher_name);
                tvCourseStatus = itemView.findViewById(R.id.item_lesson_course_status);
                vgLessonTime = itemView.findViewById(R.id.item_lesson_time);

            }
        }
    }


    /**
     * Keeps the delete icon and the search/cancel label in step with the text, and re-places the
     * cursor after a change of length.
     */
    class NameWatcher implements TextWatcher {
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;

        int location = 0;// 记录光标的位置

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            // Non-empty text shows the delete icon and a second view with the same visibility, and
            // turns the button into search; empty text turns it into cancel.
            mIvNameNo.setVisibility(onTextLength > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.lesson_search_tv_del).setVisibility(mIvNameNo.getVisibility());
            mTvSearch.setText(onTextLength > 0 ? getString(R.string.search_confirm) : getString(R.string.cancel));

            // isChanged is set only when the length changed, and afterTextChanged then puts the
            // cursor at the selection end.
            if (onTextLength == beforeTextLength || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = mEtName.getSelectionEnd();
                Editable editable = mEtName.getText();
                Selection.setSelection(editable, location);
                isChanged = false;
            }
        }
    }

    /**
     * Load-more needs the list at the bottom, an upward drag of at least 200 pixels, and no load
     * in progress.
     */
    private boolean canLoad() {
        return isBottom() && isPullUp() && !isLoading;
    }

    /**
     * Returns false while the RecyclerView or its adapter is missing.
     */
    private boolean isBottom() {
        return (mRecycler != null && mRecycler.getAdapter() != null
                && llm.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount());
    }


    /**
     * Raw Y shrinks as the finger moves up, so a drag from 1500 to 1250 gives 250 and passes the
     * 200-pixel threshold.
     */
    private boolean isPullUp() {
        return (mYDown - mLastY) >= 200;
    }

    /**
     * Marks a load in progress and steps the forward cursor before requesting that month.
     */
    private void loadData() {
        isLoading = true;
        String time = getQueryMonthNext();
        Log.d(TAG, time);
        isFirstSearch = false; //false 为正常加载
        loadList(mEtName.getText().toString(), time, false);
    }

    /**
     * Records touch positions for the whole screen and checks for load-more on finger release;
     * every event is still passed to super so the list scrolls as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoad()) {
                    Log.d(TAG, "加载更多");
                    loadData();
                }

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reassigned on each getWeek call.
     */
    SimpleDateFormat format;

    /**
     * 通过date 返回星期
     */
    private String getWeek(String time) {
        // Parses a "yyyy-MM-dd" day and maps Calendar.DAY_OF_WEEK (1 is Sunday) through
        // TimeUtils.getWeekChineseName; an unparsable day returns "" so the header shows only the
        // date.
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(time));
        } catch (ParseException e) {
            Log.e(TAG, "format time error");
            return "";
        }
        return TimeUtils.getWeekChineseName(c.get(Calendar.DAY_OF_WEEK));
    }

}
