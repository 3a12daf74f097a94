/*
 * Lists the students enrolled in one course, one page at a time, below a header that describes the
 * course. The course comes from the "course_model" intent extra, fills the header at once and
 * supplies the course number for every request. Pull-to-refresh sets the page back to 1 and
 * load-more moves to the next page, and both call fetchList. One response listener handles every
 * reply: page 1 replaces the rows, later pages append, and the server's pager decides whether
 * load-more stays available. mPageNumber is the state shared between the triggers and that
 * listener. Each row's message and call buttons carry their student model in the view tag and open
 * the chat or call-back screen.
 */
package com.dralania.org.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.api.CourseApi;
import com.dralania.org.api.model.CourseModel;
import com.dralania.org.api.model.CourseStudentModel;
import com.dralania.org.api.model.CourseStudentResult;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.CourseUtil;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.CustomBottomLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CourseStudentActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomBottomLoadMoreListView mListView;
    private View mHeaderView;

    private LoadingDialog mLoadingDialog;
    private StudentAdapter mAdapter;
    private HeaderHolder mHeaderHolder;

    /**
     * 1-based page of the most recent request; the response listener reads it to decide between
     * replacing and appending.
     */
    private int mPageNumber;
    private CourseModel mModel;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Resetting to page 1 makes onSuccess clear the old rows before adding the fresh ones.
            mPageNumber = 1;
            fetchList();
        }
    };

    private CustomBottomLoadMoreListView.OnLoadMore mOnLoadMoreListener = new CustomBottomLoadMoreListView.OnLoadMore() {
        @Override
        public void loadMore() {
            // The page number is advanced before the request; a failed request rolls it back, so
            // the next load-more asks for the same page again.
            mPageNumber++;
            fetchList();
        }
    };

    /**
     * A single listener serves the first load, refreshes and load-more alike, and the current
     * mPageNumber tells them apart.
     */
    private IHttpResponse<CourseStudentResult> mIHttpListener = new IHttpResponse<CourseStudentResult>() {
        @Override
        public void onSuccess(@NonNull CourseStudentResult courseStudentResult, Object param) {
            // The dialog is shown only for the first load in onCreate, so later replies find it
            // already hidden.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            if (mPageNumber == 1) {
                mAdapter.clear();
            }
            mSwipeRefreshLayout.setRefreshing(false);
            // The header is filled again from the server's course info, replacing the values taken
            // from the intent model.
            mHeaderHolder.fillData(courseStudentResult.data.courseInfo);
            mAdapter.addAll(courseStudentResult.data.studentList);
            // The server's pager decides whether another page can be loaded.
            if (courseStudentResult.data.pager != null && courseStudentResult.data.pager.hasMore != 0) {
                mListView.onLoadComplete();
            } else {
                mListView.onNoMoreData();
            }
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mSwipeRefreshLayout.setRefreshing(false);
            // Rolls back a failed load-more: a failed page 3 returns the counter to 2, so the next
            // load-more asks for 3 again. Page 1 is never lowered.
            if (mPageNumber > 1) {
                mPageNumber--;
            }
            ToastUtils.showMessage(CourseStudentActivity.this, error.getReason());
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_course_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("查看报名");
        mPageNumber = 1;
        // This extra must be present, because initView and fetchList both read fields of mModel.
        mModel = (CourseModel) getIntent().getSerializableExtra("course_model");
        initView();
        fetchList();
        // The dialog is dismissed by whichever callback handles the reply.
        mLoadingDialog.show(getSupportFragmentManager(), "loading");
    }

    private void initView() {
        mLoadingDialog = LoadingDialog.getInstance();
        mListView = (CustomBottomLoadMoreListView) findViewById(R.id.activity_course_student_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_course_student_refresh);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_course_enroll_student_header, null);
        mHeaderHolder = new HeaderHolder(mHeaderView);
        // Shows the intent's course data right away, before the server's course info replaces it.
        mHeaderHolder.fillData(mModel);
        mAdapter = new StudentAdapter();
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        // Load-more starts in the no-more-data state here, until a page says there is more.
        mListView.onNoMoreData();
        mListView.setLoadMoreListen(mOnLoadMoreListener);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * Requests page mPageNumber of this course's students, and every reply goes to mIHttpListener.
     */
    private void fetchList() {
        CourseApi.fetchCourseStudentList(this, mModel.courseNumber,
                mPageNumber, mIHttpListener);
    }

    /**
     * Reuses the course item layout as the list header, hiding the price and more views and
     * showing the second price view.
     */
    class HeaderHolder {
        CommonImageView cover;
        TextView name;
        TextView typeName;
        TextView category;
        TextView way;
        TextView studentCount;
        TextView status;
        TextView price;

        CourseUtil courseUtil;

        public HeaderHolder(View itemView) {
            itemView.findViewById(R.id.item_course_price).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_course_more).setVisibility(View.GONE);

            name = (TextView) itemView.findViewById(R.id.item_course_name);
            typeName = (TextView) itemView.findViewById(R.id.item_course_type_name);
            category = (TextView) itemView.findViewById(R.id.item_course_category);
            way = (TextView) itemView.findViewById(R.id.item_course_way);
            studentCount = (TextView) itemView.findViewById(R.id.item_course_count);
            status = (TextView) itemView.findViewById(R.id.item_course_status);
            price = (TextView) itemView.findViewById(R.id.item_course_price2);
            cover = (CommonImageView) itemView.findViewById(R.id.item_course_cover);
            price.setVisibility(View.VISIBLE);
            courseUtil = new CourseUtil(CourseStudentActivity.this);
        }

        void fillData(CourseModel model) {
            // An empty or null photo URL shows the loading drawable; otherwise the image is
            // requested at 100x67.
            if (TextUtils.isEmpty(model.pothoUrl)) {
                cover.setImageResource(R.drawable.ic_img_loading);
            } else {
                cover.setImageURI(Uri.parse(ImageUtils.
                        handleImageUrl(model.pothoUrl, 100, 67)), 100, 67);
            }
            name.setText(model.className);
            typeName.setText(model.courseName);
            category.setText(courseUtil.getCategory(model.classType));
            way.setText(courseUtil.getWay(model.lessonWay));
            // Shows enrolled and planned student counts together in a single string.
            studentCount.setText(getString(R.string.course_manager_student_count, model.studentCount, model.planStudent));
            price.setText(getString(R.string.course_manager_price, model.price));
            // Text and colour both come from the pair of status and audit status, so the two stay
            // consistent.
            status.setText(courseUtil.getStatus(model.status, model.auditStatus));
            status.setTextColor(courseUtil.getStatusColor(model.status, model.auditStatus));
        }
    }

    /**
     * Stores itself as the row view's tag, so recycled rows reuse their looked-up views.
     */
    class StudentHolder {
        TextView name;
        TextView studentId;
        TextView mobile;
        TextView classCount;
        TextView price;
        TextView signTime;
        TextView sendMsg;
        TextView callTel;

        public StudentHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.item_course_member_name);
            studentId = (TextView) itemView.findViewById(R.id.item_course_member_id);
            mobile = (TextView) itemView.findViewById(R.id.item_course_member_telephone);
            classCount = (TextView) itemView.findViewById(R.id.item_course_member_class_count);
            price = (TextView) itemView.findViewById(R.id.item_course_member_price);
            signTime = (TextView) itemView.findViewById(R.id.item_course_member_sign_time);

            signTime = (TextView) itemView.findViewById(R.id.item_course_member_sign_time);
            sendMsg = (TextView) itemView.findViewById(R.id.item_course_member_send_message);
            callTel = (TextView) itemView.findViewById(R.id.item_course_member_call_telephone);
            itemView.setTag(this);
        }
    }

    class StudentAdapter extends BaseAdapter {

        /**
         * Rows in load order, changed only by addAll and clear.
         */
        List<CourseStudentModel> data = new ArrayList<>();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CourseStudentModel getItem(int position) {
            // Positions outside the loaded rows give null instead of throwing.
            if (position >= 0 && position < data.size()) {
                return data.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and BaseAdapter's default declares the ids not stable.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudentHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // comes from the recycled view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CourseStudentActivity.this)
                        .inflate(R.layout.item_course_member, null);
                holder = new StudentHolder(convertView);
            } else {
                holder = (StudentHolder) convertView.getTag();
            }
            CourseStudentModel model = getItem(position);

            holder.name.setText(model.studentName);
            holder.studentId.setText(getString(R.string.course_enroll_student_number,
                    model.studentNumber));
            holder.mobile.setText(getString(R.string.course_enroll_student_mobile,
                    model.mobile));
            holder.classCount.setText(getString(R.string.course_enroll_class_count,
                    model.totalClassCount));
            holder.price.setText(getString(R.string.course_enroll_total_price,
                    model.totalPrice));
            holder.signTime.setText(getString(R.string.course_enroll_sign_time,
                    model.signTime));
            // Each bind sets the tag to the current student, so the two shared listeners act on
            // the row's present student, including on recycled views.
            holder.sendMsg.setOnClickListener(sendMsgListener);
            holder.sendMsg.setTag(model);
            holder.callTel.setOnClickListener(callTelListener);
            holder.callTel.setTag(model);
            return convertView;
        }

        void addAll(List<CourseStudentModel> list) {
            // Null or empty pages are ignored and trigger no redraw.
            if (list != null && list.size() > 0) {
                data.addAll(list);
                notifyDataSetChanged();
            }
        }

        void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        /**
         * Opens the call-back screen for the tapped row's student, passing that student's key.
         */
        View.OnClickListener callTelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseStudentModel model = (CourseStudentModel) v.getTag();
                ActivityJumper.intoCallbackStudent(CourseStudentActivity.this,
                        model.key);
            }
        };

        /**
         * Opens a chat with the tapped student, using the student number as the chat id and the
         * STUDENT role.
         */
        View.OnClickListener sendMsgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseStudentModel model = (CourseStudentModel) v.getTag();
                IMChatActivity.launch(CourseStudentActivity.this,
                        model.studentNumber, IMConstants.IMMessageUserRole.STUDENT, model.studentName);
            }
        };
    }

}
