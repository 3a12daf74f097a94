/*
 * Shows one class lesson's header (subject, start and end time, course type, teacher, status) and
 * a paged list of its students. The lesson arrives in the intent either as a lesson-list item or
 * as a search result, and fromLessonList converts the search form into a lesson-list item so the
 * rest of onCreate reads a single type. onCreate fills the header, sets up the list, and loads
 * page one through LessonApi by the class course number and time string. Each response either
 * replaces or extends the adapter's rows and records whether another page exists for the load-more
 * callback. Tapping a student row opens the order detail page in a web view.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CircleImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.LessonApi;
import com.dralania.org.api.model.ClassLessonDetailsModel;
import com.dralania.org.api.model.LessonListModel;
import com.dralania.org.api.model.SearchLessonModel;
import com.dralania.org.utils.ImageOptionsFactory;

public class ClassDetailsActivity extends BaseActivity {
    /**
     * Both launch paths store their model under this one key, with different Serializable types;
     * fromLessonList tells them apart with instanceof.
     */
    private static final String CLASS_DETAILS = "class_details";
    private static final String CLASS_TIME = "class_time";
    private static final String TAG=ClassDetailsActivity.class.getSimpleName();

    private TextView mTvStudentNum;
    private AbsListView mLvStudent;

    private TextView tvCourseName;
    private TextView tvTeacherName;
    private TextView tvLessonStart;
    private TextView tvLessonEnd;
    private TextView tvLessonType;
    private TextView tvCourseStatus;
    private ViewGroup vgLessonTime;


    /**
     * Always set by fromLessonList; mLessonSearchData is set only on the search path, as the
     * source the fields are copied from.
     */
    private LessonListModel.Data mLessonListData;
    private SearchLessonModel.LessonDetails mLessonSearchData;


    /**
     * Class course number from the lesson, sent as a string id on every page request.
     */
    private long mClassCourseNum;
    private MyAdapter mAdapter;
    private String mTime;
    /**
     * Cleared by initFirstPage before the first request and set only from each response's has_more
     * flag.
     */
    private boolean mHasMore = true;
    public static final int FIRST_PAGE = 1;
    /**
     * Next page to request; it starts at FIRST_PAGE and grows by one after each response that
     * reports more pages.
     */
    private int mPage;

    public static void launchFromLessonList(Context context, LessonListModel.Data d, String time) {
        Intent i = creatIntentLessonList(context,d,time);
        context.startActivity(i);
    }
    public static Intent creatIntentLessonList(Context context, LessonListModel.Data d, String time) {
        Intent i = new Intent(context, ClassDetailsActivity.class);
        i.putExtra(CLASS_DETAILS, d);
        i.putExtra(CLASS_TIME, time);
        return i;

    }

    public static void launchFromSearch(Context context, SearchLessonModel.LessonDetails d, String time) {
        Intent i = creatIntentSearch(context, d, time);
        context.startActivity(i);
    }

    public static Intent creatIntentSearch(Context context, SearchLessonModel.LessonDetails d, String time) {
        Intent i = new Intent(context, ClassDetailsActivity.class);
        i.putExtra(CLASS_TIME, time);
        i.putExtra(CLASS_DETAILS, d);
        return i;
    }
    @Override
    public String getTAG() {

        return TAG;
    }

    /**
     * Normalizes the extra into mLessonListData: a lesson-list item is used as is, otherwise the
     * extra is cast to the search model and eight fields are copied into a new lesson-list item.
     */
    public void fromLessonList(Intent i){
        if(i.getSerializableExtra(CLASS_DETAILS) instanceof LessonListModel.Data){
            mLessonListData = (LessonListModel.Data)i.getSerializableExtra(CLASS_DETAILS);
        }
        else{
            mLessonListData= new LessonListModel.Data();
            mLessonSearchData = (SearchLessonModel.LessonDetails)i.getSerializableExtra(CLASS_DETAILS);
            mLessonListData.purchaseId = mLessonSearchData.purchaseId;
            mLessonListData.classCourseNumber = mLessonSearchData.classCourseNumber;
            mLessonListData.subject = mLessonSearchData.subject;
            mLessonListData.time=mLessonSearchData.time;
            mLessonListData.courseType=mLessonSearchData.courseType;
            mLessonListData.teacher_name=mLessonSearchData.teacher_name;
            mLessonListData.lesson_status=mLessonSearchData.lesson_status;
            mLessonListData.tid = mLessonSearchData.tid;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(R.string.class_details_title_name);


        Intent intent = getIntent();
        fromLessonList(intent);
        mTime = intent.getStringExtra(CLASS_TIME);
        // Read after fromLessonList, which must run first so mLessonListData exists.
        mClassCourseNum = mLessonListData.classCourseNumber;


        tvCourseName = (TextView)findViewById(R.id.item_lesson_course_name);
        tvCourseName.setText(mLessonListData.subject);
        // The time must contain a dash: e.g. "09:00-10:30" gives start "09:00" and end "10:30";
        // with no dash the array has one element and time[1] throws.
        String [] time = mLessonListData.time.split("-");
        tvLessonStart = (TextView)findViewById(R.id.item_lesson_start);
        tvLessonEnd = (TextView)findViewById(R.id.item_lesson_end);
        tvLessonStart.setText(time[0]);
        tvLessonEnd.setText(time[1]);

        tvLessonType = (TextView)findViewById(R.id.item_lesson_course_type);
        tvLessonType.setText(Constants.CourseType.getTypeNameShort(mLessonListData.courseType));

        tvTeacherName = (TextView)findViewById(R.id.item_lesson_teacher_name);
        tvTeacherName.setText(getString(R.string.class_teacher) + mLessonListData.teacher_name);


        tvCourseStatus = (TextView)findViewById(R.id.item_lesson_course_status);
        tvCourseStatus.setText(Constants.LessonStatus.getLessonStatusName(mLessonListData.lesson_status));
        tvCourseStatus.setTextColor(getResources().getColor(R.color.graycc));

        vgLessonTime = (ViewGroup)findViewById(R.id.item_lesson_time);
        // Only course types 1 and 2 get a colored background here; any other type keeps the
        // layout's own background.
        switch (mLessonListData.courseType){
            case 1 :
                vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_orange_bg);
                break;
            case 2 :
                vgLessonTime.setBackgroundResource(R.drawable.shape_left_corner_blue_bg);
                break;
        }


        mTvStudentNum = (TextView) findViewById(R.id.class_details_student_num);

        mAdapter = new MyAdapter(this);
        mLvStudent = (AbsListView) findViewById(R.id.class_details_abs_list);
        mLvStudent.setLayoutManager(new LinearLayoutManager(this));
        mLvStudent.setAdapter(mAdapter);
        // While a load is pending mHasMore is false, so a load-more trigger then ends the spinner
        // instead of requesting again.
        mLvStudent.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                if(!mHasMore){
                    mLvStudent.loadMoreFinished();
                }else{
                    loadList(String.valueOf(mClassCourseNum));
                }
            }
        });

        // The first load resets paging before the request is sent.
        loadFirsPage(String.valueOf(mClassCourseNum));

    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_class_details;
    }
    public void loadFirsPage(String id){
        initFirstPage();
        loadList(id);
    }
    public void initFirstPage(){
        mPage =FIRST_PAGE;
        mHasMore = false;
    }
    private void loadList(String id) {

        // The request always uses the current mPage and the time string from the intent; the
        // callback reads mPage again to know which page came back.
        LessonApi.getClassDetails(this,App.getInstance().getUserToken(),id,mPage,mTime, new AbsHttpResponse<ClassLessonDetailsModel>() {
            @Override
            public void onSuccess(@NonNull ClassLessonDetailsModel model, Object param) {
                int pageNum = mPage;
                Log.v(TAG,"return result for page:" + pageNum + "  " + (model.data.list == null ? 0 : model.data.list.length));
                // A first-page response replaces the rows; later pages are appended.
                if(pageNum == FIRST_PAGE){
                    mAdapter.clearData();
                }
                mAdapter.addAll(model.data.list);

                // The count shows total_number from the server, not the number of rows loaded so
                // far.
                if(model.data.list != null){
                    mTvStudentNum.setText(String.valueOf(model.data.total_number));
                }
                // Only has_more == 1 advances paging: e.g. page 1 with has_more 1 sets mPage to 2
                // for the next load-more, while any other value stops paging.
                if(model.data.has_more != 1 ){
                    mHasMore = false;
                }else{
                    mHasMore = true;
                    mPage += 1;

                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // On failure the list is told no data changed and the error is shown; mPage and
                // mHasMore stay as they were.
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(ClassDetailsActivity.this, error);
            }
        });

    }



    /**
     * Binds each student row and gives it a shared click listener that reads the ids back from the
     * row's tags.
     */
    private class MyAdapter extends AbsListDataAdapter {
        ImageOptions options;
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untagged tag holds the purchase id, set in setData; the keyed tag holds the
                // teacher id as a Long.
                String purchaseId = String.valueOf(view.getTag());
                if (TextUtils.isEmpty(purchaseId)) {
                    return;
                }
                long teacherId = (Long) view.getTag(R.id.item_class_details_teacher_name);
                // The order detail URL is built from the purchase and teacher ids and opened in
                // the web view with the teacher id.
                String customUrl = Constants.gotoOrderDetail(purchaseId, teacherId);
                Log.v(TAG, "order url:" + customUrl);
                WebViewWithJockeyActivity.launch(ClassDetailsActivity.this, customUrl, teacherId, null);
            }
        };

        {
            // Instance initializer; the avatar options are fetched once per adapter and reused for
            // every row.
            options = ImageOptionsFactory.getUserHeadOptions();
        }

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_student_details, viewGroup, false);
            return new LessonViewHolder(view);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            LessonViewHolder vh = (LessonViewHolder) viewHolder;
            ClassLessonDetailsModel.Data dTemp = (ClassLessonDetailsModel.Data) data;

            ImageLoader.displayImage(dTemp.url, vh.ivAvtar, options);
            // An empty real-student value makes the label INVISIBLE rather than GONE, so the row
            // keeps its layout.
            if (TextUtils.isEmpty(dTemp.real_student)) {
                vh.tvTeacherName.setVisibility(View.INVISIBLE);
            } else {
                vh.tvTeacherName.setVisibility(View.VISIBLE);
                vh.tvTeacherName.setText(getString(R.string.real_class_teacher) + dTemp.real_student);
            }
            vh.tvStudentName.setText(dTemp.student_name);
            // Both ids are tagged onto the row view here for mListener to read back; the teacher
            // id uses the teacher-name view id as its tag key.
            vh.itemView.setTag(Long.valueOf(dTemp.purchaseId));
            vh.itemView.setTag(R.id.item_class_details_teacher_name, Long.valueOf(dTemp.tid));
            vh.itemView.setOnClickListener(mListener);

        }


    }




    /**
     * Holds the row's views, found once per inflated row and reused by setData.
     */
    private class LessonViewHolder extends AbsListDataAdapter.ViewHolder {
        CircleImageView ivAvtar;
        TextView tvTeacherName;
        TextView tvStudentName;
        ImageView ivDetails;

        public LessonViewHolder(View itemView) {
            super(itemView);
            ivAvtar = (CircleImageView) itemView.findViewById(R.id.item_class_details_iv_head);
            tvTeacherName = (TextView) itemView.findViewById(R.id.item_class_details_teacher_name);
            tvStudentName = (TextView) itemView.findViewById(R.id.item_class_details_stu_nam);
            ivDetails = (ImageView) itemView.findViewById(R.id.item_class_details_show_details);
        }


    }
}
