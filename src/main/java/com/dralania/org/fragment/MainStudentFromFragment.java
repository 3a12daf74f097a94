package com.dralania.org.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.StudentFromDetailActivity;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.api.GetNewStudentApi;
import com.dralania.org.api.model.StudentFromListModel;
import com.dralania.org.api.model.StudentFromModel;
import com.dralania.org.event.ClearStudentRedEvent;
import com.dralania.org.event.GetStudentRedEvent;
import com.dralania.org.event.RefreshStudentListEvent;
import com.dralania.org.listener.IProcessBackBtn;
import com.dralania.org.views.recommend.DipPixUtil;
import com.dralania.org.views.recommend.EmptyLayout;
import com.dralania.org.views.recommend.PagingListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainStudentFromFragment extends BaseFragment implements IProcessBackBtn {
    private View                      parentView;
    private ListView                  mListView;
    private PagingListView            mPagingListView;
    private StudentFromAdapter        mAdapter;
    private static final String       TAG = MainStudentFromFragment.class.getSimpleName();
    private EmptyLayout               mEmptyLayout;
    private int                       mPage = 1;
    private SharedPreferences         mSharePre;
    private boolean                   hasRed = false; // 列表中是否有未读记录

    private ArrayList<StudentFromModel> mList = new ArrayList<>();

    StudentFromListModel studentData;
    private String          mCacheKey;
    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
                             ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_student_from, container, false);
        mPagingListView = (PagingListView)parentView.findViewById(R.id.student_from_listView);
        mListView = mPagingListView.getListView();
        return parentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventUtils.registerEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(RefreshStudentListEvent new_student_list_event) {
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventUtils.unRegisterEvent(this);
        } catch (Exception e) {
            Log.e(TAG, "unRegister event error, e:" + e.getLocalizedMessage());
        }
    }

    public void init() {
        initEmptyLayout();
        initListView();

        mSharePre = getActivity().getSharedPreferences(TAG,0);

        if (mAdapter.isEmpty()) {
            refreshData();
        } else {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPagingListView.setRefreshing(true);
                    refreshData();
                }
            }, 500);
        }
    }
    public void initEmptyLayout() {
        mEmptyLayout = mPagingListView.getEmptyView();
        mEmptyLayout.setEmptyLayoutIcon(R.drawable.ic_orders_blankpage);
        mEmptyLayout.setEmptyLayoutInstructionText(R.string.get_student_from_detail_blank);
        mEmptyLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
    }

    private void initListView() {
        View footView = new View(getContext());
        AbsListView.LayoutParams isp = new AbsListView.LayoutParams(-1,
                DipPixUtil.dip2px(getContext(), 20));
        footView.setLayoutParams(isp);
        mListView.addFooterView(footView);

        mAdapter = new StudentFromAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mCacheKey = App.getInstance().getUserKey() +"student_from_list";
        String cache = DiskCache.getString(mCacheKey);
        if(!TextUtils.isEmpty(cache)) {
            try {
                studentData = JsonUtils.parseString(cache, StudentFromListModel.class);
            } catch (Exception e) {
                DiskCache.delete(mCacheKey);
            }
        }

        mPagingListView.setDataListener(new PagingListView.DataListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoading() {
                loadData();
            }
        });
        mPagingListView.hiddenFooterView();
    }

    private void refreshData() {
        GetNewStudentApi.getStudentFromList(getActivity(), App.getInstance().getUserToken()
                , 1, 10, new AbsHttpResponse<StudentFromListModel>() {
                    @Override
                    public void onSuccess(@NonNull StudentFromListModel o, Object param) {

                        mList.clear();
                        for (int i = 0; i < o.getResult().getList().size(); i++) {
                            mList.add(o.getResult().getList().get(i));
                        }
                        match();
                        mAdapter.setData(o.getResult().getList());
                        mAdapter.notifyDataSetChanged();
                        mPage = o.getResult().getNext_page();
                        mPagingListView.setRefreshing(false);
                        if (o.getResult().getHas_more() == 1) {
                            mPagingListView.showFooterView();
                            mPagingListView.setLoadingEnable(true);
                        } else {
                            mPagingListView.hiddenFooterView();
                            mPagingListView.setLoadingEnable(false);
                        }
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        BJToast.makeToastAndShow(getActivity(), error.getReason());

                    }
                });
    }

    private void loadData() {

        GetNewStudentApi.getStudentFromList(getActivity(), App.getInstance().getUserToken()
                , mPage, 10, new AbsHttpResponse<StudentFromListModel>() {
                    @Override
                    public void onSuccess(@NonNull StudentFromListModel o, Object param) {

                        for (int i = 0; i < o.getResult().getList().size(); i++) {
                            mList.add(o.getResult().getList().get(i));
                        }
                        match();
                        mAdapter.addData(o.getResult().getList());
                        mAdapter.notifyDataSetChanged();
                        mPage = o.getResult().getNext_page();
                        mPagingListView.setRefreshing(false);
                        if (o.getResult().getHas_more() == 1) {
                            mPagingListView.showFooterView();
                            mPagingListView.setLoadingEnable(true);
                        } else {
                            mPagingListView.hiddenFooterView();
                            mPagingListView.setLoadingEnable(false);
                        }
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {

                    }
                });
    }

    public class StudentFromAdapter extends AbstractAdapter<StudentFromModel>{

        @Override
        public int getLayoutId() {
            return R.layout.item_student_from_list;
        }

        @Override
        public void initView(int position, View convertView, final StudentFromModel item) {
            TextView  mTvTime = (TextView)(convertView.findViewById(R.id.item_student_from_list_time));
            TextView  mTvSta  = (TextView)(convertView.findViewById(R.id.item_student_from_status));
            final ImageView mImgRed = (ImageView)(convertView.findViewById(R.id.item_student_from_red_point));
            TextView  mTvName = (TextView)(convertView.findViewById(R.id.item_student_from_name));
            TextView  mTvNum  = (TextView)(convertView.findViewById(R.id.item_student_from_number));
            TextView  mTvRes  = (TextView)(convertView.findViewById(R.id.item_student_from_resource));

            mTvTime.setText(timeTrans(item.getTime()));
            if(!TextUtils.isEmpty(item.getName())) {
                mTvName.setText(item.getName());
            } else {
                mTvName.setText("未知姓名");
            }
            mTvNum.setText(item.getMobile());
            mTvRes.setText(item.getTypeName());

            if (item.getIsHistory()) {
                mImgRed.setVisibility(View.GONE);
                saveRed(item.getKey(),false);
            } else {
                if (hasRed(item.getKey())) {
                    mImgRed.setVisibility(View.VISIBLE);
                } else {
                    mImgRed.setVisibility(View.GONE);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveRed(item.getKey(),false);
                    item.setPointVisibility(false);
                    mAdapter.notifyDataSetChanged();
                    match();
                    DiskCache.put(mCacheKey, JsonUtils.toString(studentData));
                    mImgRed.setVisibility(View.GONE);
                    Intent i = new Intent();
                    i.setClass(getActivity(), StudentFromDetailActivity.class);
                    i.putExtra(StudentFromDetailActivity.TAG, item.getKey());
                    startActivity(i);
                }
            });
        }
        public StudentFromAdapter(Context content) {
            super(content);
        }
    }
    public boolean hasRed(String key) {
        return mSharePre.getBoolean(key,true);
    }
    public void saveRed(String key, boolean clicked) {
        mSharePre.edit().putBoolean(key, clicked).commit();
    }
    public void match() {
        hasRed = false;
        for (int i = 0; i < mList.size(); i ++ ) {
            boolean unClicked = hasRed(mList.get(i).getKey());
            if (unClicked && mList.get(i).getStatus().equals("0")) {
                hasRed = true;
            }
        }
        if (hasRed) {
            EventUtils.postEvent(new GetStudentRedEvent());
        } else {
            EventUtils.postEvent(new ClearStudentRedEvent());
        }
    }
    public String timeTrans(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String date = sdf.format(new Date(time));
        return date;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
