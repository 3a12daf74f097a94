/*
 * Lists the user's teachers, minus those passed in as recommended, and lets the user check up to a
 * maximum before saving the checked ones as the result. onCreate reads the title, maximum and
 * recommended ids. If a list is cached on disk under a per-user key, it is shown at once and
 * refreshed from the network quietly; otherwise the list loads from the network behind a loading
 * dialog. Each successful load writes the cache and rebuilds the adapter. Checked teachers are
 * kept in selectedData, which the row click handlers, onRefresh and the adapter's clear methods
 * all change, and a label shows how many picks remain.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.ContactApi;
import com.dralania.org.api.model.TeacherListModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SelectTeacherActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = SelectTeacherActivity.class.getSimpleName();

    /**
     * 传入的最大值
     */
    private static final String INTENT_IN_INT_MAX = "max_num";

    /**
     * 传入的请求标题
     */
    private static final String INTENT_IN_STR_TITLE = "title";

    /**
     * 传入的最大值
     */
    private int mMax;

    /**
     * 推荐教师id
     */
    private long[] recommendIds;

    /**
     * 可选择教师数目
     */
    private int surplusCount;

    /**
     * 传入的推荐教师id
     */
    public static final String INTENT_IN_LONG_IDS = "recommended_ids";

    public static final String INTENT_OUT_SERIAL_ARRAY_TEACHER = "teacher_list";

    /**
     * 教师列表
     */
    protected AbsListView mRecyclerListView;
    protected MyAdapter mAdapter;


    /**
     * Shown only for a load without a cached list, but dismissed after every request, on success
     * and on failure.
     */
    private LoadingDialog mDialog = LoadingDialog.getInstance();

    /**
     * The user key followed by "teacher_list", so each user has a separate cached list.
     */
    private String mTeacherCacheKey;

    TextView tvMax;

    /**
     * Shared by the adapter and the row click handlers; its size compared with mMax decides
     * whether another teacher may be checked.
     */
    private ArrayList<TeacherListModel.Data> selectedData = new ArrayList<>();

    public static Intent createIntent(Context context, String title, int max, long[] recommendIds) {
        Intent intent = new Intent(context, SelectTeacherActivity.class);
        intent.putExtra(INTENT_IN_STR_TITLE, title);
        intent.putExtra(INTENT_IN_INT_MAX, max);
        intent.putExtra(INTENT_IN_LONG_IDS, recommendIds);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_select_teacher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();

        String title = getIntent().getStringExtra(INTENT_IN_STR_TITLE);
        mMax = getIntent().getIntExtra(INTENT_IN_INT_MAX, 1);
        recommendIds = getIntent().getLongArrayExtra(INTENT_IN_LONG_IDS);
        surplusCount = mMax;
        setTitle(title);
        setRight(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              returnData();
            }
        });
        tvMax = (TextView) findViewById(R.id.select_teacher_tv_max);
        tvMax.setText(String.format(getString(R.string.select_teacher_max),mMax));
        mRecyclerListView = (AbsListView) findViewById(R.id.select_teacher_list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerListView.setRefreshListener(this);
        mAdapter = new MyAdapter(this);
        mRecyclerListView.setAdapter(mAdapter);

        mTeacherCacheKey = App.getInstance().getUserKey() + "teacher_list";
        TeacherListModel model = null;
        String cache = DiskCache.getString(mTeacherCacheKey);
        // A cached string that fails to parse is deleted, so the next launch goes straight to the
        // network.
        if (!TextUtils.isEmpty(cache)) {
            try {
                model = JsonUtils.parseString(cache, TeacherListModel.class);
            } catch (Exception e) {
                Log.e(TAG, "parse contact list error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mTeacherCacheKey);
            }
        }
        // A cached list is shown at once and refreshed without the dialog; the user sees the
        // loading dialog only when there is no usable cache.
        if (model != null) {
            initTeacherListView(model);
            loadTeacherListFormNet(false);
        } else {
            loadTeacherListFormNet(true);
        }
    }

    private void returnData()
    {
        // A non-empty selection is put into the result as a Serializable ArrayList with RESULT_OK.
        // A null or empty one gives RESULT_CANCELED with no data. Either way the save button
        // closes the activity.
        ArrayList<TeacherListModel.Data> data = mAdapter.getSelectedData();
        if(data != null && data.size() != 0) {
            Intent result = new Intent();
            result.putExtra(INTENT_OUT_SERIAL_ARRAY_TEACHER, data);
            SelectTeacherActivity.this.setResult(Activity.RESULT_OK, result);
            finish();
        }else{
            SelectTeacherActivity.this.setResult(Activity.RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onRefresh() {
        loadTeacherListFormNet(false);
        // A refresh drops the current selection and resets the counter to the full maximum. The
        // old items are unchecked too, as they stay listed if the request fails.
        for (TeacherListModel.Data teacher : selectedData) {
            teacher.isChecked = false;
        }
        selectedData.clear();
        tvMax.setText(String.format(getString(R.string.select_teacher_max),mMax));
    }

    private void loadTeacherListFormNet(boolean showDialog) {
        if (showDialog) {
            mDialog.show(getSupportFragmentManager(), TAG);
        }
        IHttpResponse<TeacherListModel> apiListener = new AsyncHttpInterface<TeacherListModel>() {
            @Override
            public void onSuccess(TeacherListModel teacherListModel, Object object) {
                mDialog.dismiss();
                // The response is cached as JSON before the list is rebuilt, so the next onCreate
                // starts from it.
                DiskCache.put(mTeacherCacheKey, JsonUtils.toString(teacherListModel));
                initTeacherListView(teacherListModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object object) {
                mDialog.dismiss();
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(SelectTeacherActivity.this, error);
            }
        };
        ContactApi.getTeacherList(this, App.getInstance().getUserToken(), apiListener);

    }

    private void initTeacherListView(TeacherListModel teacherListModel) {
        // clear() is overridden to empty selectedData as well, so every reload drops the current
        // selection.
        mAdapter.clear();
        mAdapter.addAll(removeRecommendTeacher(teacherListModel.data.list,recommendIds));
    }

    /**
     * Returns a copy of teacherlist, in order, without the teachers whose teacherId is in ids.
     * Only the first matching index is recorded for each id, and index counts the matches, which
     * sets the result length. Example: teachers 10, 20, 30 with ids {20, 40} record index 1 only,
     * so the result holds 10 and 30.
     */
    private TeacherListModel.Data[] removeRecommendTeacher(TeacherListModel.Data[] teacherlist, long[] ids) {
        // Slots for ids with no match stay null. contains on the list compares by Integer.equals
        // and tolerates those nulls.
        Integer[] willBeDeletedIdIndex = new Integer[ids.length];
        int index = 0;
        //将推荐的教师列表删除
        for (long id:ids) {
            for (int i=0;i < teacherlist.length;i++) {
                if (id == teacherlist[i].teacherId) {
                    willBeDeletedIdIndex[index++] = i;
                    break;
                }
            }
        }
        List<Integer> list = Arrays.asList(willBeDeletedIdIndex);
        TeacherListModel.Data[] arrayTemp = new TeacherListModel.Data[teacherlist.length - index];
        int count = 0;
        for (int i = 0;i < teacherlist.length;i++) {
            if (!list.contains(new Integer(i))) {
                // Stops once arrayTemp is full, so copying never writes past the length computed
                // from index.
                if(count >= arrayTemp.length){
                    return arrayTemp;
                }
                arrayTemp[count++] = teacherlist[i];
            }
        }

        return arrayTemp;
    }

    /**
     * Four-digit year, then two-digit month and two-digit day, separated by dots, in the default
     * time zone; a new formatter is built on each call.
     */
    public static String formatDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(date);
    }

    /**
     * Binds TeacherListModel.Data rows and keeps each teacher's check state on the teacher object,
     * so the state survives row recycling.
     */
    public class MyAdapter extends AbsListDataAdapter {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup parent, int type) {
            View content = LayoutInflater.from(mContext).inflate(R.layout.item_select_teacher, parent,
                    false);
            return new TeacherViewHolder(content);
        }

        @Override
        protected void setData(ViewHolder vh, int position, Object data) {

            final TeacherListModel.Data teacher = (TeacherListModel.Data) data;
            final TeacherViewHolder viewHolder = (TeacherViewHolder) vh;

            ImageLoader.displayImage(teacher.avatar, viewHolder.ivHead, ImageOptionsFactory.getUserHeadOptions());
            viewHolder.tvName.setText(teacher.teacherName);
            viewHolder.itemTeacherLesson.setText(String.format(mContext.getString(R.string.lesson_format),teacher.deliverCoursesCount));
            viewHolder.itemTeacherEvaluate.setText(String.format(mContext.getString(R.string.evaluate_format),teacher.commentCount));
            // createTime must hold epoch milliseconds as digits, because Long.parseLong throws on
            // anything else.
            viewHolder.itemTeacherAddDate.setText(String.format(mContext.getString(R.string.add_date_format),formatDate(new Date(Long.parseLong(teacher.createTime)))));
            // isRecommend is recomputed on every bind by a linear scan of recommendIds.
            teacher.isRecommend = false;
            for (int i = 0;i < recommendIds.length;i++) {
                if (recommendIds[i] == teacher.teacherId) {
                    teacher.isRecommend = true;
                    break;
                }
            }

            //跟checkbox 绑定teacher数据
            viewHolder.cbIsSelected.setTag(teacher);

            if (!teacher.isRecommend) {

                // Both branches set the checkbox, so a recycled holder never shows the previous
                // row's state.
                if (teacher.isChecked) {
                    viewHolder.cbIsSelected.setChecked(true);
                }else{
                    viewHolder.cbIsSelected.setChecked(false);
                }

                // A new listener is attached on every bind; it captures this row's teacher and
                // holder.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!teacher.isChecked) {
                            // Example: with mMax 3 and 3 teachers already selected, a toast is
                            // shown, the label shows 0 and the teacher stays unchecked. With 2
                            // selected, the teacher is added and the label shows 1.
                            if (selectedData.size() >= mMax) {
                                teacher.isChecked = false;
                                viewHolder.cbIsSelected.setChecked(false);
                                ToastUtils.showMessage(mContext, mContext.getString(R.string.select_teacher_too_many));
                                tvMax.setText(String.format(getString(R.string.select_teacher_max),mMax - selectedData.size()));
                            }else {
                                teacher.isChecked = true;
                                viewHolder.cbIsSelected.setChecked(true);
                                selectedData.add(teacher);
                                tvMax.setText(String.format(getString(R.string.select_teacher_max),mMax - selectedData.size()));
                            }
                        } else {
                            viewHolder.cbIsSelected.setChecked(false);
                            // The teacher is removed from selectedData by equals, which frees one
                            // slot in the label.
                            selectedData.remove(teacher);
                            teacher.isChecked = false;
                            tvMax.setText(String.format(getString(R.string.select_teacher_max),mMax - selectedData.size()));
                        }
                    }
                });
            } else {
                // A recommended teacher appears checked and cannot be toggled, since its click
                // listener is cleared; it is never added to selectedData.
                viewHolder.cbIsSelected.setChecked(true);
                viewHolder.itemView.setTag(viewHolder.cbIsSelected);
                viewHolder.itemView.setOnClickListener(null);
            }
        }

        /**
         * Returns the live list, not a copy; returnData puts this list into the result intent.
         */
        public ArrayList<TeacherListModel.Data> getSelectedData() {
            return selectedData;
        }

        /**
         * Both clear methods also empty selectedData, so the selection never refers to rows the
         * adapter has dropped.
         */
        @Override
        public void clear() {
            super.clear();
            selectedData.clear();
        }

        @Override
        public void clearData() {
            super.clearData();
            selectedData.clear();

        }
    }

    public class TeacherViewHolder extends AbsListDataAdapter.ViewHolder {

        public CheckBox cbIsSelected;

        public CommonImageView ivHead;

        public TextView tvName;

        public TextView itemTeacherLesson;

        public TextView itemTeacherEvaluate;

        public TextView itemTeacherAddDate;


        public TextView tvPhone;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            cbIsSelected = (CheckBox) itemView.findViewById(R.id.item_select_teacher_cb);
            ivHead = (CommonImageView) itemView.findViewById(R.id.item_select_teacher_iv);
            tvName = (TextView) itemView.findViewById(R.id.item_select_teacher_tv_name);
            itemTeacherLesson = (TextView) itemView.findViewById(R.id.item_select_teacher_lesson_tx);
            itemTeacherEvaluate = (TextView) itemView.findViewById(R.id.item_select_teacher_evaluate_tx);
            itemTeacherAddDate = (TextView) itemView.findViewById(R.id.item_select_teacher_add_date_tx);
        }
    }
}
