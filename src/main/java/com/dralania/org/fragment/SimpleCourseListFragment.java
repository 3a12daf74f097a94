/*
 * Shows an organisation's courses in a RecyclerView so the user can tick several and pass the
 * picks on as a SelectedCoursesEvent. The list type comes from the fragment arguments.
 * loadFirstPage first renders any JSON cached on disk for the current user and type, then always
 * asks EnrollApi for fresh data; each success is shown through refreshModel and written back under
 * the same cache key. MyAdapter holds the fragment's own selection list, so taps in the adapter
 * add or remove courses in the same list that getSelectCourseModelList and confirmAction hand out.
 * For TYPE_ALL, a placeholder object at position 0 is drawn as a search row, and the adapter also
 * serves as an A–Z section indexer.
 */
package com.dralania.org.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.SearchActivity;
import com.dralania.org.activity.SelectCourseSimpleActivity;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollTableModel;
import com.dralania.org.event.SelectedCoursesEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleCourseListFragment extends BaseListDataFragment implements View.OnClickListener, SearchActivity.ISearchListener {

    /**
     * Argument key for the list type, read in onCreate; when the key is absent the type falls back
     * to TYPE_RECENT.
     */
    public static final String INTENT_IN_TYPE_INT = "course_type";
    private LinearLayoutManager mLinearLayoutManager;
    public static final int TYPE_RECENT = -1;
    public static final int TYPE_ALL = -2;

    /**
     * Also part of the disk cache key, so the recent and all lists are cached separately for each
     * user.
     */
    private int mType = TYPE_RECENT;
    /**
     * The same list object is handed to MyAdapter as mList, so it always holds the courses
     * currently ticked, in the order they were tapped.
     */
    private List<OrgEnrollTableModel.EnrollCourseModel> mSelectedCourseModelList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be created with arguments; getArguments() returning null would
        // throw here.
        mType = getArguments().getInt(INTENT_IN_TYPE_INT, TYPE_RECENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_course_list, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        mRecyclerListView.setEmptyText(getString(R.string.select_course_simple_empty_hint));

    }

    /**
     * Built once and returned on every later call until onDestroy, so the manager passed to
     * MyAdapter in getAdapter is the same instance that setSelection later scrolls.
     */
    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        if (mLinearLayoutManager != null) {
            return mLinearLayoutManager;
        } else {
            mLinearLayoutManager = new LinearLayoutManager(getActivity());
            return mLinearLayoutManager;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released with the fragment so it stops referring to the Activity; any later call builds
        // a new one.
        mLinearLayoutManager = null;
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        // containSearch is true only for TYPE_ALL, which makes adapter position 0 the search row.
        MyAdapter adapter = new MyAdapter(context, mSelectedCourseModelList, mType == TYPE_ALL, getLayoutManager());
        return adapter;
    }

    public List<OrgEnrollTableModel.EnrollCourseModel> getSelectCourseModelList() {
        return mSelectedCourseModelList;
    }

    @Override
    protected MySectionIndexer getIndexer() {
        // The recent list has no letter index; for other types the cast holds because MyAdapter
        // implements MySectionIndexer.
        return (mType == TYPE_RECENT ? null : ((MySectionIndexer) mAdapter));
    }



    @Override
    protected void loadFirstPage() {
        // Cache key example: user key "u1" with mType -2 gives "u1-2org_course_model".
        String temp = DiskCache.getString(
                App.getInstance().getUserKey() + mType + "org_course_model");
        if (!TextUtils.isEmpty(temp)) {
            try {
                OrgEnrollTableModel model = JsonUtils.parseString(temp, OrgEnrollTableModel.class);
                refreshModel(model);
            } catch (Exception e) {
                e.printStackTrace();
                DiskCache.delete(App.getInstance().getUserKey() + mType + "org_course_model");
            }
        }
        // Runs even after a cache hit, so cached courses appear first and are then replaced by the
        // server's answer.
        getOrgEnrollCourses(mType == TYPE_ALL, null);
    }

    @Override
    public void onListRefresh() {
        // A pull-to-refresh does not refetch; it only reports to the adapter that no new data
        // arrived.
        mAdapter.noDataChanged();
    }

    @Override
    public void inputAction(Object... args1) {
    }

    @Override
    public void searchAction(Object... params) {
        // String.valueOf turns a null first argument into the text "null"; an empty params array
        // throws. Searches always request the full set (type 1) filtered by the key.
        String temp = String.valueOf(params[0]);
        getOrgEnrollCourses(true, temp);
    }

    @Override
    public boolean confirmAction(Object... params) {
        SelectedCoursesEvent event = new SelectedCoursesEvent();
        // The live selection list is posted, not a copy, so later taps also change the list the
        // event carries.
        event.list = (Serializable) mSelectedCourseModelList;
        EventUtils.postEvent(event);
        return false;
    }

    /**
     * Renders an optional search row plus course rows, toggles selection on tap, and maps letters
     * A–Z to list positions for the section index.
     */
    public static class MyAdapter extends AbsListDataAdapter implements MySectionIndexer, View.OnClickListener {

        /**
         * View-type codes for getItemViewType; they are unrelated to the fragment's list types
         * even though the values match.
         */
        private static final int TYPE_SEARCH = -1;
        private static final int TYPE_ITEM = -2;

        private List<OrgEnrollTableModel.EnrollCourseModel> mList;
        private Context mContext;
        private boolean mIsContainerSearch = false;
        private RecyclerView.LayoutManager mLayoutManager;

        /**
         * Leaves mList, mContext and mLayoutManager unset; getAdapter uses the four-argument
         * constructor.
         */
        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<OrgEnrollTableModel.EnrollCourseModel> list, boolean containSearch, RecyclerView.LayoutManager layoutManager) {
            super(context);
            mContext = context;
            mList = list;
            mIsContainerSearch = containSearch;
            mLayoutManager = layoutManager;
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            // vh.itemView is the holder's own field, the view carrying the id that onClick
            // switches on, so the listener must be attached to that view.
            if (viewHolder instanceof SearchViewHolder) {
                SearchViewHolder vh = (SearchViewHolder) viewHolder;
                vh.itemView.setOnClickListener(this);
            } else {
                OrgEnrollTableModel.EnrollCourseModel model = (OrgEnrollTableModel.EnrollCourseModel) data;
                ItemViewHolder vh = (ItemViewHolder) viewHolder;
                vh.itemName.setText(model.courseName);
                if (!model.isChecked) {
                    vh.itemSign.setVisibility(View.GONE);
                } else {
                    vh.itemSign.setVisibility(View.VISIBLE);
                }
                vh.itemView.setOnClickListener(this);
                // The course is stored as a tag under the row's id so onClick can get it back from
                // the tapped view.
                vh.itemView.setTag(R.id.item_simple_course_rl, data);
            }
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int viewType) {
            // Any type other than TYPE_ITEM gets the search layout.
            if (viewType == TYPE_ITEM) {
                ItemViewHolder vh = new ItemViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.item_simple_course, viewGroup, false));
                return vh;
            } else {
                SearchViewHolder vh = new SearchViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.item_simple_search, viewGroup, false));
                return vh;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mIsContainerSearch && position == 0) {
                return TYPE_SEARCH;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public String[] getSections() {
            // Index i of this array is the letter passed as sectionIndex to getPositionForSection.
            return "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");
        }

        @Override
        public int getPositionForSection(int sectionIndex) {

            Log.d("TAG", "getPositionForSection: " + sectionIndex);

            Log.d("TAG", "getPositionForSectionChar: "
                    + getSections()[sectionIndex]);
            // The match uses equals, so a course is found only when courseNamePinYin is exactly
            // that single lowercase letter, e.g. section 2 gives "C", then "c". A course with a
            // null courseNamePinYin throws.
            String targetChar = getSections()[sectionIndex].toLowerCase();

            // getAllData also holds the search placeholder, which the instanceof check skips, so j
            // is the adapter position of the course.
            List<Object> allList = getAllData();
            for (int j = 0; j < allList.size(); j++) {
                Object o = allList.get(j);
                if (o instanceof OrgEnrollTableModel.EnrollCourseModel) {
                    OrgEnrollTableModel.EnrollCourseModel model = (OrgEnrollTableModel.EnrollCourseModel) o;
                    if (model.courseNamePinYin.equals(targetChar)) {
                        return j;
                    }
                }
            }
            // -1 means no course starts with the letter; setSelection ignores it.
            return -1;
        }

        @Override
        public void setSelection(final int position) {
            Log.d("TAG", "setSelection: " + position);
            if (position != -1) {
                // Scrolls so the target row sits 20 pixels below the top edge.
                if (mLayoutManager instanceof LinearLayoutManager) {
                    Log.d("TAG", "scrollTo: " + position);
                    ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position ,20);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the two view ids that setData attaches this listener to are handled.
            int id = v.getId();
            switch (id) {
                case R.id.item_simple_course_rl: {
                    // The flag and the list entry change together, so mList keeps holding exactly
                    // the ticked courses: a first tap sets isChecked and adds, a second clears it
                    // and removes.
                    OrgEnrollTableModel.EnrollCourseModel model = (OrgEnrollTableModel.EnrollCourseModel) v.getTag(R.id.item_simple_course_rl);
                    if (!model.isChecked) {
                        model.isChecked = true;
                        try {
                            mList.add(model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        model.isChecked = false;
                        try {
                            mList.remove(model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Redraws every row so each checkmark follows its model's isChecked.
                    notifyDataSetChanged();
                    // The loop stops at the first ticked course, so checkedCount ends as 0 or 1
                    // and only tells whether anything is ticked.
                    int checkedCount = 0;
                    for (Object i : getAllData()) {
                        if (i instanceof OrgEnrollTableModel.EnrollCourseModel) {
                            if (!((OrgEnrollTableModel.EnrollCourseModel) i).isChecked) {
                                continue;
                            } else {
                                checkedCount++;
                                break;
                            }
                        }
                    }
                    // The confirm button is shown or hidden only when the adapter runs inside
                    // SearchActivity.
                    if (mContext instanceof SearchActivity) {
                        SearchActivity activity = (SearchActivity) mContext;
                        if (checkedCount > 0) {
                            activity.showConfirm();
                        } else {
                            activity.hideConfirm();
                        }
                    }
                }
                break;
                case R.id.item_simple_search_ll:
                    // Closes the course-picking activity before opening search, so the search
                    // screen takes its place.
                    if (mContext instanceof SelectCourseSimpleActivity) {
                        ((SelectCourseSimpleActivity) mContext).finish();
                    }
                    SearchActivity.launch(mContext, -3);
                    break;
            }
        }
    }

    protected void getOrgEnrollCourses(boolean isLoadAll, String key) {
        // Type 1 asks for all courses and 0 for the rest; key is null when loading the first page.
        int type = isLoadAll ? 1 : 0;
        IHttpResponse<OrgEnrollTableModel> listener = new AsyncHttpInterface<OrgEnrollTableModel>() {

            @Override
            public void onSuccess(OrgEnrollTableModel orgCourseModel, Object param) {
                // The result is shown first, then cached under the key loadFirstPage reads.
                refreshModel(orgCourseModel);
                DiskCache.put(App.getInstance().getUserKey() + mType + "org_course_model",
                        JsonUtils.toString(orgCourseModel));
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // On failure the items already shown, for example from the cache, are kept and the
                // API error is displayed.
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        EnrollApi.getOrgEnrollCourses(getActivity(), App.getInstance().getUserToken(), type, key, listener);
    }

    private void refreshModel(OrgEnrollTableModel model) {
        // A response with null data changes nothing on screen.
        if (model.data != null) {
            // An empty course array reports no data without calling clearData, so items already
            // shown stay.
            if (model.data.courseInfos == null || model.data.courseInfos.length == 0) {
                mAdapter.noDataChanged();
            } else {
                if (mType == TYPE_RECENT) {
                    mAdapter.clearData();
                    mAdapter.addAll(model.data.courseInfos);
                } else {
                    mAdapter.clearData();
                    mAdapter.addAll(model.data.courseInfos);
                    // A bare Object is inserted at the front as the search row; setData never
                    // reads its content.
                    Object[] objects = new Object[1];
                    objects[0] = new Object();
                    mAdapter.addToFront(objects);
                }
            }
        }

    }

    /**
     * Holder for the search row; its private itemView field is the inner view with the id that
     * onClick handles.
     */
    public static class SearchViewHolder extends AbsListDataAdapter.ViewHolder {

        private View itemView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        private void init(View view) {
            itemView = view.findViewById(R.id.item_simple_search_ll);
        }
    }

    public static class ItemViewHolder extends AbsListDataAdapter.ViewHolder {

        public TextView itemName;
        public ImageView itemSign;

        private View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            init(itemView);
        }

        private void init(View view) {
            // This inner RelativeLayout is the tap target that carries the course tag.
            itemView = (RelativeLayout) view.findViewById(R.id.item_simple_course_rl);
            itemName = (TextView) view.findViewById(R.id.item_simple_course_name);
            itemSign = (ImageView) view.findViewById(R.id.item_simple_course_sign);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }


}
