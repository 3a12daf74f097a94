/*
 * Shows one of two teacher lists, chosen by an int argument: when it equals
 * INTENT_IN_INT_GLOD_TEACHER_VALUE the fragment loads the recommend list from MainConfigApi,
 * otherwise the full list from ContactApi. Each first load renders any JSON cached on disk under a
 * per-user key, then fetches from the network, writes the response back to that cache and hands
 * its array to the adapter, or shows a help layout when the list is empty. TeachListAdapter binds
 * rows and sends add, delete, reorder and recommend-toggle requests. Their success paths post
 * UpdateTeacherListEvent (reorder redraws instead), and the fragment answers that event by
 * reloading the current mode.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.CourseQrCodeActivity;
import com.dralania.org.activity.SelectTeacherActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.ContactApi;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.RecommendTeacherListModel;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.api.model.TeacherListModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.UpdateTeacherListEvent;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.views.CircleImageView;
import com.dralania.org.views.recommend.DipPixUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter keeps a reference to this fragment and reads or writes mRecommendMaxCount,
 * mRecommendTeacherIds and checkRecommendTeacherNum directly, so those members are shared state
 * between the two classes.
 */
public class TeacherListFragment extends BaseListDataFragment implements View.OnClickListener{
    public static final String TAG = TeacherListFragment.class.getSimpleName();

    /**
     * Request codes for activities started through the parent fragment; onActivityResult switches
     * on them and ignores any other code.
     */
    public static final int CODE_SELECT_TEACHER = 1001;
    public static final int CODE_ADD_TEACHER = 1002;

    /**
     * Argument key for the list mode. Only the value -2 selects recommend mode; any other value,
     * including an absent key that Bundle.getInt reads as 0, selects the full list.
     */
    public static final String INTENT_IN_TEACHER_VALUE_KEY = "INTENT_IN_TEACHER_VALUE_KEY";
    /**
     * Both mode values are reused by the adapter's getItemViewType as row view types, so they also
     * pick the row layout.
     */
    public static final int INTENT_IN_INT_GLOD_TEACHER_VALUE = -2;
    public static final int INTENT_IN_INT_ALL_TEACHER_VALUE = -1;
    /**
     * Read with Bundle.getBoolean, so a missing key means false. It decides which help views show
     * and which URL a row click opens.
     */
    public static final String INTENT_IN_BOOLEAN_HASAUTH = "INTENT_IN_BOOLEAN_HASAUTH";
    /**
     * Page opened when adding a teacher in full-list mode; when this is empty or absent the add
     * click does nothing.
     */
    public static final String INTENT_IN_STR_URL = "INTENT_IN_STR_URL";

    /**
     * Data and help layouts are shown one at a time: showORHideHelpView makes one VISIBLE and the
     * other GONE.
     */
    private RelativeLayout mTeacherDataLayout;
    private RelativeLayout mTeacherHelpLayout;
    private RelativeLayout mTeacherNoCompetenceTipLayout;
    private LinearLayout mTeacherAddHelpLayout;
    private TextView mTeacherAddTx;
    private TextView mTeacherAddTx2;
    /**
     * Shown and hidden together with the second add button whenever the data layout is visible.
     */
    private View mAvoidCoverView;
    private TextView mTeacherAddHint;

    /**
     * Used by both loaders, which dismiss it on every result even when the load started without
     * showing it.
     */
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /**
     * Set once in onViewCreated; it picks the API, the cache key, the adapter row type, the button
     * text and the help views.
     */
    private boolean mIsGlodTeach = false;

    /**
     * Both cache keys are prefixed with the user key so one user's cached list is never rendered
     * for another user on the same device.
     */
    private String mRecommendTeacherCacheKey;
    private String mAllTeacherCacheKey;

    /**
     * Remaining recommend slots. It starts at getOnlineMainMaxTeacher and becomes max minus list
     * size on each non-empty refresh, e.g. max 5 with 3 rows gives 2. The adapter adds one after a
     * delete. Its sign decides whether the second add button shows.
     */
    private int mRecommendMaxCount;

    private boolean mHasAuth = false;

    private String mAddTeacherUrl;

    /**
     * user_id values of the current recommend list with duplicates dropped. It is rebuilt on each
     * refresh, passed to SelectTeacherActivity as a long array, and trimmed by the adapter after a
     * delete.
     */
    private List<Long> mRecommendTeacherIds = new ArrayList<Long>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the fragment receives reload events for its
        // whole lifetime between the two calls.
        EventUtils.registerEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.unRegisterEvent(this);
    }

    /**
     * Called with UpdateTeacherListEvent, which this file posts after add, delete and recommend
     * changes. It reloads the current mode without a dialog and skips the disk cache.
     */
    public void onEventMainThread(UpdateTeacherListEvent event){
        if(mIsGlodTeach){
            loadRecommendTeacherList(false);
        } else{
            loadAllTeacherList(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_teacher_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle or this line throws NullPointerException.
        mHasAuth = getArguments().getBoolean(INTENT_IN_BOOLEAN_HASAUTH);
        mAddTeacherUrl = getArguments().getString(INTENT_IN_STR_URL);
        // Mode is fixed here; every later branch on mIsGlodTeach depends on this comparison.
        mIsGlodTeach = getArguments().getInt(INTENT_IN_TEACHER_VALUE_KEY) == INTENT_IN_INT_GLOD_TEACHER_VALUE;
        mAllTeacherCacheKey = App.getInstance().getUserKey() + "teacher_list";
        mRecommendTeacherCacheKey = App.getInstance().getUserKey() + "recommend_teacher_list";
        // Initial slot count, used until the first non-empty recommend list recomputes it.
        mRecommendMaxCount = App.getInstance().getOnlineMainMaxTeacher();

        mTeacherDataLayout = (RelativeLayout) view.findViewById(R.id.teacher_data_layout);
        mTeacherHelpLayout = (RelativeLayout) view.findViewById(R.id.teacher_help_layout);
        mTeacherNoCompetenceTipLayout = (RelativeLayout) view.findViewById(R.id.teacher_no_competence_tip_rl);
        mTeacherAddHelpLayout = (LinearLayout) view.findViewById(R.id.teacher_add_help_ll);
        mTeacherAddTx = (TextView) view.findViewById(R.id.teacher_add_tv);
        mTeacherAddTx2 = (TextView) view.findViewById(R.id.teacher_add_tv2);
        mTeacherAddHint = (TextView) view.findViewById(R.id.main_config_teacher_tv_add_hint);
        mAvoidCoverView = view.findViewById(R.id.teacher_avoid_cover_view);

        // Recommend mode shows the same text on both add buttons. Full-list mode hides the second
        // button permanently here, and showORHideHelpView keeps it GONE in that mode.
        if(mIsGlodTeach){
            mTeacherAddTx.setText(getString(R.string.main_config_teacher_rec_teacher));
            mTeacherAddTx2.setText(getString(R.string.main_config_teacher_rec_teacher));
            mTeacherAddHint.setText(getString(R.string.main_config_teacher_add_hint));
        }
        else{
            mTeacherAddTx.setText(getString(R.string.main_config_teacher_add_teacher));
            mTeacherAddTx2.setVisibility(View.GONE);
            mTeacherAddHint.setText(getString(R.string.main_config_teacher_add_hint_all_teacher));
        }

        // Both buttons reach the same onClick branch, so they behave identically.
        mTeacherAddTx.setOnClickListener(this);
        mTeacherAddTx2.setOnClickListener(this);
    }

    /**
     * The adapter copies mHasAuth and mIsGlodTeach at construction, so it sees the values these
     * fields hold when the base class calls this.
     */
    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        return new TeachListAdapter(this, mHasAuth, mIsGlodTeach);
    }



    /**
     * Cache-then-network. A parseable cached list is drawn at once and a silent network load
     * follows. On a parse failure the cache entry is deleted and a load with the dialog starts,
     * followed by the silent load on the next line. An empty or missing cache gives one load with
     * the dialog.
     */
    @Override
    protected void loadFirstPage() {
        if(mIsGlodTeach){
            String hotListCache = DiskCache.getString(mRecommendTeacherCacheKey);
            if(!TextUtils.isEmpty(hotListCache)){
                try {
                    RecommendTeacherListModel hotListModel = JsonUtils.parseString(hotListCache, RecommendTeacherListModel.class);
                    refreshRecommendTeacherListView(hotListModel);
                } catch (Exception e){
                    DiskCache.delete(mRecommendTeacherCacheKey);
                    loadRecommendTeacherList(true);
                }
                loadRecommendTeacherList(false);
            }
            else {
                loadRecommendTeacherList(true);
            }

        }
        else{
            String listCache = DiskCache.getString(mAllTeacherCacheKey);
            if(!TextUtils.isEmpty(listCache)){
                try {
                    TeacherListModel listModel = JsonUtils.parseString(listCache, TeacherListModel.class);
                    refreshAllTeacherListView(listModel);
                } catch (Exception e){
                    DiskCache.delete(mAllTeacherCacheKey);
                    loadAllTeacherList(true);
                }
                loadAllTeacherList(false);
            }
            else {
                loadAllTeacherList(true);
            }
        }
    }

    /**
     * Refresh always goes to the network without a dialog and never reads the disk cache.
     */
    @Override
    public void onListRefresh() {
        if (mIsGlodTeach) {
            loadRecommendTeacherList(false);
        } else {
            loadAllTeacherList(false);
        }
    }

    /**
     * showDialog is true only when nothing was drawn yet, so a refresh over visible data does not
     * block the screen. Success caches the raw response as JSON before drawing it, so the next
     * loadFirstPage renders it offline. Failure resets the adapter through noDataChanged and shows
     * the API error.
     */
    private void loadAllTeacherList(boolean showDialog){
        if(showDialog){
            mLoadingDialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
        IHttpResponse<TeacherListModel> apiListener =
                new AsyncHttpInterface<TeacherListModel>() {
                    @Override
                    public void onSuccess(@NonNull TeacherListModel data, Object param) {
                        mLoadingDialog.dismiss();
                        DiskCache.put(mAllTeacherCacheKey, JsonUtils.toString(data));
                        refreshAllTeacherListView(data);
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        mLoadingDialog.dismiss();
                        mAdapter.noDataChanged();
                        ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
                    }
                };
        // The request is authorised with the current user token taken from App at call time.
        ContactApi.getTeacherList(getActivity(), App.getInstance().getUserToken(), apiListener);
    }

    /**
     * A null data object or a null or empty list shows the help view and leaves the adapter
     * untouched. Otherwise the adapter contents are replaced, not appended, so repeated loads
     * never duplicate rows.
     */
    private void refreshAllTeacherListView(TeacherListModel listModel){
        if (listModel.data == null) {
            showORHideHelpView(true);
        } else {
            TeacherListModel.Data[] data = listModel.data.list;
            if(data == null || data.length == 0){
                showORHideHelpView(true);
            }
            else{
                showORHideHelpView(false);
                mAdapter.clearData();
                mAdapter.addAll(data);
            }
        }
    }

    /**
     * Same flow as loadAllTeacherList, but with the recommend endpoint and cache key, and
     * refreshRecommendTeacherListView as the renderer.
     */
    private void loadRecommendTeacherList(boolean showDialog){
        if(showDialog){
            mLoadingDialog.show(getActivity().getSupportFragmentManager(), TAG);
        }
        IHttpResponse<RecommendTeacherListModel> apiListener = new AsyncHttpInterface<RecommendTeacherListModel>() {
            @Override
            public void onSuccess(@NonNull RecommendTeacherListModel data, Object param) {
                mLoadingDialog.dismiss();
                DiskCache.put(mRecommendTeacherCacheKey, JsonUtils.toString(data));
                refreshRecommendTeacherListView(data);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                mLoadingDialog.dismiss();
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
            }
        };
        MainConfigApi.getAllRecommendTeacher(getActivity(), App.getInstance().getUserToken(), apiListener);
    }

    /**
     * The id list is rebuilt before the views change, so the add button always passes only ids
     * from the latest list. The contains check drops duplicates: user_ids 7, 9, 7 become 7, 9.
     */
    private void refreshRecommendTeacherListView(RecommendTeacherListModel listModel){
        mRecommendTeacherIds.clear();

        if(listModel.data != null && listModel.data.list != null){
            for(int i = 0; i < listModel.data.list.length; i++){
                if(!mRecommendTeacherIds.contains(listModel.data.list[i].user_id)){
                    mRecommendTeacherIds.add(listModel.data.list[i].user_id);
                }
            }
        }
        // When data exists, checkRecommendTeacherNum picks help or data view and recomputes the
        // slot count; the adapter is then replaced even when the list is empty.
        if (listModel.data == null) {
            showORHideHelpView(true);
        } else {
            checkRecommendTeacherNum(listModel.data.list);
            mAdapter.clearData();
            mAdapter.addAll(listModel.data.list);
        }
    }

    /**
     * List overload, called by the adapter after a delete with its current rows. An empty list
     * shows help and leaves mRecommendMaxCount as it was; otherwise slots become max minus size.
     */
    private void checkRecommendTeacherNum(List<Object> data){
        if(data == null || data.size() == 0){
            showORHideHelpView(true);
        }
        else{
            mRecommendMaxCount = App.getInstance().getOnlineMainMaxTeacher() - data.size();
            showORHideHelpView(false);
        }
    }

    /**
     * Array overload used after a network or cache load, e.g. max 6 with 4 rows gives 2 slots, so
     * the second add button appears.
     */
    private void checkRecommendTeacherNum(Object[] data){
        if(data == null || data.length == 0){
            showORHideHelpView(true);
        }
        else{
            mRecommendMaxCount = App.getInstance().getOnlineMainMaxTeacher() - data.length;
            showORHideHelpView(false);
        }
    }

    /**
     * With true, the help layout replaces the data layout. In recommend mode, or in full-list mode
     * with auth, it shows the add help and button; without auth it shows only the no-competence
     * tip. With false, the data layout shows, and the second add button and cover view appear only
     * in recommend mode with slots left.
     */
    public void showORHideHelpView(boolean isShowHelp){
        if(isShowHelp){
            mTeacherHelpLayout.setVisibility(View.VISIBLE);
            mTeacherDataLayout.setVisibility(View.GONE);
            if(mIsGlodTeach){
                mTeacherNoCompetenceTipLayout.setVisibility(View.GONE);
                mTeacherAddHelpLayout.setVisibility(View.VISIBLE);
                mTeacherAddTx.setVisibility(View.VISIBLE);
            }else{
                if(mHasAuth){
                    mTeacherNoCompetenceTipLayout.setVisibility(View.GONE);
                    mTeacherAddHelpLayout.setVisibility(View.VISIBLE);
                    mTeacherAddTx.setVisibility(View.VISIBLE);
                }
                else{
                    mTeacherNoCompetenceTipLayout.setVisibility(View.VISIBLE);
                    mTeacherAddHelpLayout.setVisibility(View.GONE);
                    mTeacherAddTx.setVisibility(View.GONE);
                }
            }
        }
        else{
            mTeacherHelpLayout.setVisibility(View.GONE);
            mTeacherDataLayout.setVisibility(View.VISIBLE);
            if(mIsGlodTeach){
                // Zero or negative slots hide the second add button, e.g. max 5 with 5 rows gives
                // 0. A max lower than the row count gives a negative value, which is hidden the
                // same way.
                if(mRecommendMaxCount <= 0){
                    mTeacherAddTx2.setVisibility(View.GONE);
                    mAvoidCoverView.setVisibility(View.GONE);
                }
                else {
                    mTeacherAddTx2.setVisibility(View.VISIBLE);
                    mAvoidCoverView.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(mHasAuth){
                    mTeacherAddTx2.setVisibility(View.GONE);
                    mAvoidCoverView.setVisibility(View.GONE);
                }
                else{
                    mTeacherAddTx2.setVisibility(View.GONE);
                    mAvoidCoverView.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.teacher_add_tv2:
            case R.id.teacher_add_tv:{
                if(mIsGlodTeach){
                    // Unboxes the id list into the long array that
                    // SelectTeacherActivity.createIntent takes.
                    long[] ids = new long[mRecommendTeacherIds.size()];
                    for(int i = 0; i < mRecommendTeacherIds.size(); i++){
                        ids[i] = mRecommendTeacherIds.get(i);
                    }
                    // Passes the remaining slot count and the ids already in the list along with
                    // the title.
                    Intent i = SelectTeacherActivity.createIntent(getActivity(), getString(R.string.main_config_teacher_select_teacher_title), mRecommendMaxCount, ids);
                    // Started on the parent fragment, so the result is first delivered there;
                    // onActivityResult below handles it when it reaches this fragment.
                    getParentFragment().startActivityForResult(i, CODE_SELECT_TEACHER);
                }
                else {
                    if(!TextUtils.isEmpty(mAddTeacherUrl)){
                        Intent i = WebViewWithJockeyActivity.createIntent(getActivity(), mAddTeacherUrl, "", "");
                        getParentFragment().startActivityForResult(i, CODE_ADD_TEACHER);
                    }
                }

            }break;
            default:break;
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick or add page changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case CODE_SELECT_TEACHER:{
                    // The picker returns its choice as a Serializable ArrayList under
                    // "teacher_list". The teacherId of each element becomes one entry of the add
                    // request.
                    ArrayList<TeacherListModel.Data> sTeachers
                            = (ArrayList<TeacherListModel.Data>)data.getSerializableExtra("teacher_list");
                    Log.v(TAG, "select teacher, num:" + sTeachers.size());

                    long[] ids = new long[sTeachers.size()];
                    for(int i = 0; i < sTeachers.size(); i++){
                        ids[i] = sTeachers.get(i).teacherId;
                    }
                    // This dialog is shown on the child fragment manager with its own tag, unlike
                    // the loaders, which use the activity's manager.
                    mLoadingDialog.show(getChildFragmentManager(), TAG + "_add", getString(R.string.main_config_teacher_adding));
                    MainConfigApi.addRecommendTeacher(getActivity(), App.getInstance().getUserToken(), ids, new AbsHttpResponse<BooleanResultModel>() {
                        @Override
                        public void onSuccess(@NonNull BooleanResultModel data, Object param) {
                            mLoadingDialog.dismiss();
                            // Success does not redraw directly. The posted event makes
                            // onEventMainThread reload the recommend list, which also rebuilds
                            // mRecommendTeacherIds and the slot count.
                            EventUtils.postEvent(new UpdateTeacherListEvent());
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError error, Object param) {
                            mLoadingDialog.dismiss();
                            ApiErrorUtils.showSimpleApiErrorMsg(getContext(), error);
                        }
                    });
                }break;
                case CODE_ADD_TEACHER:{
                    // After the add page returns OK, the full list is reloaded with the dialog so
                    // new teachers appear.
                    loadAllTeacherList(true);
                }break;
                default:break;
            }
        }
    }

    /**
     * Binds rows for whichever mode it was built with. Every row gets the same view type, so the
     * list holds only one model class: RecommendTeacherListModel.Data in recommend mode,
     * TeacherListModel.Data otherwise. Row data reaches clicks through view tags, and the adapter
     * itself handles each click by view id.
     */
    public static class TeachListAdapter extends AbsListDataAdapter implements View.OnClickListener {
        private DisplayImageOptions options;
        private Context mContext;
        private ImageLoader imageLoader;
        private boolean mHasAuth = false;
        private boolean mIsGlodTeach = false;
        /**
         * Set true before each reorder request; requestReSortTeacher sends only when it is true.
         */
        private boolean hasChanged = false;
        private TeacherListFragment mFragment;
        /**
         * Used only for the delete request; recommend toggles and reorders take their own
         * LoadingDialog.getInstance() reference.
         */
        private LoadingDialog mDialog = LoadingDialog.getInstance();


        public TeachListAdapter(TeacherListFragment fragment, boolean hasAuth, boolean isGlodTeach) {
            super(fragment.getActivity());
            mFragment = fragment;
            mContext = fragment.getActivity();
            mHasAuth = hasAuth;
            mIsGlodTeach = isGlodTeach;
            imageLoader = ImageLoader.getInstance();
            // Avatars are cached in memory and on disk, with the default head drawable shown while
            // loading and on failure.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.ic_default_user_head)
                    .showImageOnFail(R.drawable.ic_default_user_head)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {

            if (viewHolder instanceof GoldTeacherViewHolder) {
                GoldTeacherViewHolder teachViewHolder = (GoldTeacherViewHolder) viewHolder;
                RecommendTeacherListModel.Data d = (RecommendTeacherListModel.Data) data;
                // Every row in recommend mode carries the rec tag, since the whole list is the
                // recommend list.
                teachViewHolder.itemTeacherRecTag.setVisibility(View.VISIBLE);
                // The photo URL is requested at 70dp square converted to pixels for this screen
                // density.
                String handledUrl = ImageUtils.handleImageUrl(d.photo, DipPixUtil.dip2px(mContext, 70), DipPixUtil.dip2px(mContext, 70));
                imageLoader.displayImage(handledUrl, teachViewHolder.itemTeacherAvatar, options);

                // Empty values leave the view's existing text unchanged rather than clearing it.
                if(!TextUtils.isEmpty(d.name)){
                    teachViewHolder.itemTeacherName.setText(d.name);
                }
                if(!TextUtils.isEmpty(d.deliverCoursesCount)){
                    teachViewHolder.itemTeacherLesson.setText(
                            String.format(mContext.getString(R.string.lesson_format), d.deliverCoursesCount));
                }
                if(!TextUtils.isEmpty(d.commentCount)){
                    teachViewHolder.itemTeacherEvaluate.setText(
                            String.format(mContext.getString(R.string.evaluate_format), d.commentCount));
                }
                // createTime is read as epoch milliseconds through Long.parseLong, and a
                // non-numeric value throws NumberFormatException.
                if(!TextUtils.isEmpty(d.createTime)){
                    teachViewHolder.itemTeacherAddDate.setText(
                            String.format(mContext.getString(R.string.add_date_format), SelectTeacherActivity.formatDate(new Date(Long.parseLong(d.createTime)))));
                }

                // The delete layout carries the row model as its default tag and the position
                // under the key item_teacher_del_ll.
                teachViewHolder.itemTeacherDelLayout.setTag(d);
                teachViewHolder.itemTeacherDelLayout.setTag(R.id.item_teacher_del_ll, position);
                teachViewHolder.itemTeacherDelLayout.setOnClickListener(this);
                teachViewHolder.itemTeacherMsgLayout.setTag(d);
                teachViewHolder.itemTeacherMsgLayout.setOnClickListener(this);

                // The first row cannot move up: the layout and each child are disabled and no
                // listener or tag is set. With three rows, row 0 disables up, row 2 disables down,
                // and row 1 enables both; a single row disables both.
                if(position == 0){
                    teachViewHolder.itemTeacherUpLayout.setEnabled(false);
                    for(int i = 0; i < teachViewHolder.itemTeacherUpLayout.getChildCount(); i++){
                        teachViewHolder.itemTeacherUpLayout.getChildAt(i).setEnabled(false);
                    }
                }
                else{
                    teachViewHolder.itemTeacherUpLayout.setEnabled(true);
                    // The position tag is what onClick reads to call moveUp or moveDown.
                    teachViewHolder.itemTeacherUpLayout.setTag(position);
                    teachViewHolder.itemTeacherUpLayout.setOnClickListener(this);
                    for(int i = 0; i < teachViewHolder.itemTeacherUpLayout.getChildCount(); i++){
                        teachViewHolder.itemTeacherUpLayout.getChildAt(i).setEnabled(true);
                    }
                }
                if(position == getItemCount() -1){
                    teachViewHolder.itemTeacherDownLayout.setEnabled(false);
                    for(int i = 0; i < teachViewHolder.itemTeacherDownLayout.getChildCount(); i++){
                        teachViewHolder.itemTeacherDownLayout.getChildAt(i).setEnabled(false);
                    }
                }
                else{
                    teachViewHolder.itemTeacherDownLayout.setEnabled(true);
                    teachViewHolder.itemTeacherDownLayout.setTag(position);
                    teachViewHolder.itemTeacherDownLayout.setOnClickListener(this);
                    for(int i = 0; i < teachViewHolder.itemTeacherDownLayout.getChildCount(); i++){
                        teachViewHolder.itemTeacherDownLayout.getChildAt(i).setEnabled(true);
                    }
                }
            }
            else{
                TeacherListModel.Data d = (TeacherListModel.Data) data;
                AllTeacherViewHolder teachViewHolder = (AllTeacherViewHolder) viewHolder;
                // isRecommend controls both the tag icon and the selected state of the toggle
                // icon, so the two always agree after a bind.
                if(d.isRecommend){
                    teachViewHolder.itemTeacherRecTag.setVisibility(View.VISIBLE);
                    teachViewHolder.itemTeacherRecImageView.setSelected(true);
                }
                else{
                    teachViewHolder.itemTeacherRecTag.setVisibility(View.GONE);
                    teachViewHolder.itemTeacherRecImageView.setSelected(false);
                }

                String handledUrl = ImageUtils.handleImageUrl(d.avatar, DipPixUtil.dip2px(mContext, 70), DipPixUtil.dip2px(mContext, 70));
                imageLoader.displayImage(handledUrl, teachViewHolder.itemTeacherAvatar, options);
                if(!TextUtils.isEmpty(d.teacherName)){
                    teachViewHolder.itemTeacherName.setText(d.teacherName);
                }
                if(!TextUtils.isEmpty(d.deliverCoursesCount)){
                    teachViewHolder.itemTeacherLesson.setText(
                            String.format(mContext.getString(R.string.lesson_format), d.deliverCoursesCount));
                }
                if(!TextUtils.isEmpty(d.commentCount)){
                    teachViewHolder.itemTeacherEvaluate.setText(
                            String.format(mContext.getString(R.string.evaluate_format), d.commentCount));
                }
                if(!TextUtils.isEmpty(d.createTime)){
                    teachViewHolder.itemTeacherAddDate.setText(
                            String.format(mContext.getString(R.string.add_date_format), SelectTeacherActivity.formatDate(new Date(Long.parseLong(d.createTime)))));
                }

                // All four actions share the adapter as listener, and each tag holds this row's
                // model for onClick to cast back.
                teachViewHolder.itemTeacherRecLayout.setOnClickListener(this);
                teachViewHolder.itemTeacherMsgLayout.setOnClickListener(this);
                teachViewHolder.itemTeacherQRLayout.setOnClickListener(this);
                teachViewHolder.itemTeacherShareLayout.setOnClickListener(this);

                teachViewHolder.itemTeacherRecLayout.setTag(d);
                teachViewHolder.itemTeacherMsgLayout.setTag(d);
                teachViewHolder.itemTeacherQRLayout.setTag(d);
                teachViewHolder.itemTeacherShareLayout.setTag(d);
            }


        }


        @Override
        public int getItemViewType(int position) {
            // Constant for the adapter's lifetime, so the base class never mixes row layouts.
            return mIsGlodTeach ? INTENT_IN_INT_GLOD_TEACHER_VALUE : INTENT_IN_INT_ALL_TEACHER_VALUE;
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            TeachViewHolder holder;

            // Only -1 selects the full-list layout; any other type inflates the recommend-row
            // layout.
            if (type == INTENT_IN_INT_ALL_TEACHER_VALUE) {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_teacher_list, viewGroup, false);
                holder = new AllTeacherViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gold_teacher_list, viewGroup, false);
                holder = new GoldTeacherViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Flips isRecommend on the in-memory row before the request, then sends a
                // one-element id list to add or remove. A successful request posts the reload
                // event.
                case R.id.item_teacher_rec_ll:{
                    TeacherListModel.Data d = (TeacherListModel.Data) v.getTag();
                    if(d.isRecommend){
                        d.isRecommend = false;
                        long[] ids = new long[1];
                        ids[0] = d.teacherId;
                        requestRecommendTeacher(ids, false);

                    }
                    else{
                        d.isRecommend = true;
                        long[] ids = new long[1];
                        ids[0] = d.teacherId;
                        requestRecommendTeacher(ids, true);
                    }
                }break;
                case R.id.item_teacher_qrcode_ll:{
                    TeacherListModel.Data d = (TeacherListModel.Data) v.getTag();
                    // Opens the QR screen for the teacher's homepage URL, with name and avatar for
                    // display.
                    CourseQrCodeActivity.launch(mContext, d.teacherHomepageUrl, d.teacherName, d.avatar);

                }break;
                case R.id.item_teacher_share_ll:{
                    TeacherListModel.Data d = (TeacherListModel.Data) v.getTag();
                    ShareContentModel model = new ShareContentModel();
                    ShareContentModel.Result result = new ShareContentModel.Result();
                    // The share title is the app_domain_name string followed by the teacher name,
                    // and the link is the homepage URL.
                    result.title = mContext.getString(R.string.app_domain_name) + d.teacherName;
                    result.pic = d.avatar;
                    result.content = d.summary;
                    result.url = d.teacherHomepageUrl;
                    model.data = result;
                    ShareActivity.launch(mContext, model);

                }break;
                case R.id.item_teacher_del_ll:{
                    // The request sends d.id, the entry id, while the local bookkeeping below uses
                    // d.user_id.
                    final RecommendTeacherListModel.Data d = (RecommendTeacherListModel.Data) v.getTag();
                    long[] ids = new long[1];
                    ids[0] = d.id;
                    mDialog.show(mFragment.getChildFragmentManager(), TAG + "_del");
                    MainConfigApi.delRecommendTeacher(mContext, App.getInstance().getUserToken(), ids, new AbsHttpResponse<BooleanResultModel>() {
                        @Override
                        public void onSuccess(@NonNull BooleanResultModel data, Object param) {
                            mDialog.dismiss();
                            // Frees one slot at once, e.g. 0 after a full list of 5 becomes 1.
                            mFragment.mRecommendMaxCount = mFragment.mRecommendMaxCount +1;
                            EventUtils.postEvent(new UpdateTeacherListEvent());
                            // re-check the remaining slots once the list has had time to update
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the List overload on the adapter's rows at that moment,
                                    // so the slot count becomes max minus the rows present then.
                                    mFragment.checkRecommendTeacherNum(getAllData());
                                }
                            }, 500);
                            if(mFragment.mRecommendTeacherIds.contains(d.user_id)){
                                // Long.valueOf makes the call resolve to List.remove(Object),
                                // removing the id by value instead of by index.
                                mFragment.mRecommendTeacherIds.remove(Long.valueOf(d.user_id));
                            }
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError error, Object param) {
                            mDialog.dismiss();
                        }
                    });
                }break;
                case R.id.item_teacher_up_ll:{
                    // Unboxes the Integer position stored in setData; only enabled layouts have
                    // this tag and listener.
                    int i = (int) v.getTag();
                    moveUp(i);
                }break;
                case R.id.item_teacher_down_ll:{
                  int i = (int) v.getTag();
                    moveDown(i);
                }break;
                case R.id.item_teacher_msg_rl:{
                    // With auth the row opens teacherUrl, otherwise teacherHomepageUrl. The cast
                    // follows the mode because each mode binds a different model class.
                    if(mIsGlodTeach){
                        if(mHasAuth){
                            RecommendTeacherListModel.Data d = (RecommendTeacherListModel.Data) v.getTag();
                            WebViewWithJockeyActivity.launch(mContext, d.teacherUrl, "", "");
                        }
                        else{
                            RecommendTeacherListModel.Data d = (RecommendTeacherListModel.Data) v.getTag();
                            WebViewWithJockeyActivity.launch(mContext, d.teacherHomepageUrl, "", "");
                        }

                    }else{
                        if(mHasAuth){
                            TeacherListModel.Data d = (TeacherListModel.Data) v.getTag();
                            WebViewWithJockeyActivity.launch(mContext, d.teacherUrl, "", "");
                        }
                        else{
                            TeacherListModel.Data d = (TeacherListModel.Data) v.getTag();
                            WebViewWithJockeyActivity.launch(mContext, d.teacherHomepageUrl, "", "");
                        }

                    }
                }break;
                default:break;
            }

        }

        /**
         * Moves a row by removing it and reinserting one place earlier: A, B, C with moveUp(2)
         * becomes A, C, B. mData changes at once, while the redraw waits for the sort request to
         * succeed.
         */
        private void moveUp(int position) {
            if(position != 0){
                hasChanged = true;
                Object obj = mData.remove(position);
                mData.add(position - 1, obj);
                requestReSortTeacher();
            }
        }

        /**
         * Mirror of moveUp: A, B, C with moveDown(0) removes A and inserts it at 1, giving B, A,
         * C. The last row is ignored.
         */
        private void moveDown(int position) {
            if(position != getItemCount()-1){
                hasChanged = true;
                Object obj = mData.remove(position);
                mData.add(position + 1, obj);
                requestReSortTeacher();
            }
        }

        /**
         * isRec picks add or delete on the same id array. Both paths dismiss the dialog, then post
         * the reload event on success or show the API error on failure.
         */
        private void requestRecommendTeacher(long[] ids, boolean isRec){
            // Kept in a final local so the callbacks dismiss the same instance that was shown
            // here.
            final LoadingDialog dialog = LoadingDialog.getInstance();
            dialog.show(mFragment.getChildFragmentManager(), TAG);
            if(isRec){
                MainConfigApi.addRecommendTeacher(mContext, App.getInstance().getUserToken(), ids, new AbsHttpResponse<BooleanResultModel>() {
                    @Override
                    public void onSuccess(@NonNull BooleanResultModel data, Object param) {
                        dialog.dismiss();
                        EventUtils.postEvent(new UpdateTeacherListEvent());
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(mContext, error);
                    }
                });
            }
            else {
                MainConfigApi.delRecommendTeacher(mContext, App.getInstance().getUserToken(), ids, new AbsHttpResponse<BooleanResultModel>() {
                    @Override
                    public void onSuccess(@NonNull BooleanResultModel data, Object param) {
                        dialog.dismiss();
                        EventUtils.postEvent(new UpdateTeacherListEvent());
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(mContext, error);
                    }
                });
            }


        }
        /**
         * Sends the id of every row in its current order, so the server receives the full order,
         * not just the moved pair. The cast means it runs only on recommend rows. On success
         * notifyDataSetChanged rebinds rows, which refreshes the position tags and the enabled
         * state of the up and down layouts.
         */
        private void requestReSortTeacher(){
            if(hasChanged){
                List<Object> data = getAllData();
                long[] ids = new long[data.size()];
                for(int i = 0; i < ids.length; i++){
                    ids[i] = ((RecommendTeacherListModel.Data) data.get(i)).id;
                }
                final LoadingDialog dialog = LoadingDialog.getInstance();
                dialog.show(mFragment.getChildFragmentManager(), TAG);
                MainConfigApi.sortRecommendTeacher(mContext, App.getInstance().getUserToken(), ids, new AbsHttpResponse<BooleanResultModel>() {
                    @Override
                    public void onSuccess(@NonNull BooleanResultModel data, Object param) {
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(mContext, error);
                    }
                });
            }

        }
    }


    /**
     * Holds the views common to both row layouts; each subclass looks up only the extra controls
     * of its own layout.
     */
    public static class TeachViewHolder extends AbsListDataAdapter.ViewHolder {
        RelativeLayout itemTeacherMsgLayout;
        CircleImageView itemTeacherAvatar;
        ImageView itemTeacherRecTag;
        TextView itemTeacherName;
        TextView itemTeacherLesson;
        TextView itemTeacherEvaluate;
        TextView itemTeacherAddDate;

        public TeachViewHolder(View itemView) {
            super(itemView);
            initItemView(itemView);
        }

        private void initItemView(View itemView) {
            itemTeacherMsgLayout = (RelativeLayout) itemView.findViewById(R.id.item_teacher_msg_rl);
            itemTeacherAvatar = (CircleImageView) itemView.findViewById(R.id.item_teacher_avatar_iv);
            itemTeacherRecTag = (ImageView) itemView.findViewById(R.id.item_teacher_rec_tag_iv);
            itemTeacherName = (TextView) itemView.findViewById(R.id.item_teacher_name_tx);
            itemTeacherLesson = (TextView) itemView.findViewById(R.id.item_teacher_lesson_tx);
            itemTeacherEvaluate = (TextView) itemView.findViewById(R.id.item_teacher_evaluate_tx);
            itemTeacherAddDate = (TextView) itemView.findViewById(R.id.item_teacher_add_date_tx);
        }
    }

    /**
     * Adds the recommend toggle, QR and share controls found only in the full-list row layout.
     */
    public static class AllTeacherViewHolder extends TeachViewHolder{
        LinearLayout itemTeacherRecLayout;
        ImageView itemTeacherRecImageView;
        LinearLayout itemTeacherQRLayout;
        LinearLayout itemTeacherShareLayout;

        public AllTeacherViewHolder(View itemView) {
            super(itemView);
            itemTeacherRecLayout = (LinearLayout) itemView.findViewById(R.id.item_teacher_rec_ll);
            itemTeacherRecImageView = (ImageView) itemView.findViewById(R.id.item_teacher_rec_iv);
            itemTeacherQRLayout = (LinearLayout) itemView.findViewById(R.id.item_teacher_qrcode_ll);
            itemTeacherShareLayout = (LinearLayout) itemView.findViewById(R.id.item_teacher_share_ll);
        }
    }

    /**
     * Adds the delete, move-up and move-down controls found only in the recommend row layout.
     */
    public static class GoldTeacherViewHolder extends TeachViewHolder{
        LinearLayout itemTeacherDelLayout;
        LinearLayout itemTeacherUpLayout;
        LinearLayout itemTeacherDownLayout;

        public GoldTeacherViewHolder(View itemView) {
            super(itemView);
            itemTeacherDelLayout = (LinearLayout) itemView.findViewById(R.id.item_teacher_del_ll);
            itemTeacherUpLayout = (LinearLayout) itemView.findViewById(R.id.item_teacher_up_ll);
            itemTeacherDownLayout = (LinearLayout) itemView.findViewById(R.id.item_teacher_down_ll);
        }
    }
}
