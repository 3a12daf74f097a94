/*
 * Shows a group's announcements page by page and lets group admins add or delete them. Paging is
 * keyed by the last loaded notice id. refreshList resets mLastId to 0 and clears the adapter. Each
 * successful page moves mLastId to the id of its last notice and records has_more, which the
 * load-more listener checks before asking for another page. The server response also grants admin
 * rights, which reveal the edit button and the delete buttons on each row. Adding a notice or
 * deleting one marks the data as changed, so pressing back reports RESULT_OK to the caller.
 */
package com.baijiahulian.hermes.kit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.listview.AbsListDataAdapter;
import com.baijiahulian.common.listview.AbsListView;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.engine.models.GetGroupNoticeModel;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.BJToast;

public class GroupAnnouncementListActivity extends BaseActivity {

    /**
     * The mLastId value meaning no page has been loaded yet; loadFromNet clears the list when it
     * sees it.
     */
    public static final int API_LIST_FIRST_PAGE = 0;
    private final static String TAG = GroupAnnouncementListActivity.class.getSimpleName();
    private final static String INTENT_IN_GROUP_ID = "group_id";
    private final static String INTENT_OUT_GROUP_ID = "group_id";

    private AbsListView mListView;
    private AnnouncementListAdapter mAdapter;
    public LinearLayoutManager mLinearLayoutManager;

    /**
     * Id of the last notice received, passed to the server as an int cursor for the next page.
     */
    private long mLastId = 0;
    private int mPageSize = 10;
    private int mGroupId = 0;

    /**
     * Only ever set to true, by any page that reports admin rights, and never cleared while the
     * screen lives.
     */
    private boolean mIsAdmin = false; // 是否是群管理员
    private boolean mHasMore = false;
    /**
     * Read only in onBackPressed.
     */
    private boolean mIsDataChanged = false; // 数据是否发生变化

    private static final int CODE_ADD_SUCCESS = 1;

    public static void launch(Context context, int groupId) {
        Intent i = createIntent(context, groupId);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context, int groupId) {
        Intent i = new Intent(context, GroupAnnouncementListActivity.class);
        i.putExtra(INTENT_IN_GROUP_ID, groupId);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_announcement_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.activity_group_announcement_title));

        Drawable drawable = getResources().getDrawable(R.drawable.hermes_ic_nav_edit);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mRightBtn.setCompoundDrawables(null, null, drawable, null);

        mRightBtn.setVisibility(View.GONE); // 非管理员不显示编辑按钮
        // Falls back to 0 when the intent has no group id.
        mGroupId = getIntent().getIntExtra(INTENT_IN_GROUP_ID, 0);
        initView();
        registerListener();
        initData();
    }

    private void initView() {
        mListView = (AbsListView) findViewById(R.id.activity_group_announcement_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new AnnouncementListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                // With no more pages, the load-more state is ended at once instead of sending a
                // request.
                if (!mHasMore) {
                    mListView.stopLoadMore();
                } else {
                    loadFromNet();
                }
            }
        });
    }

    private void registerListener() {
        // The empty view's publish button goes to this activity's onClick, which treats it the
        // same as the right button.
        if (mListView.getEmptyView().findViewById(R.id.activity_group_announcement_list_publish) != null) {
            mListView.getEmptyView().findViewById(R.id.activity_group_announcement_list_publish).setOnClickListener(this);
        }
    }

    private void initData() {
        refreshList();
    }

    @Override
    public void onBackPressed() {
        // Only this back path sets a result: the caller gets RESULT_OK only if a notice was added
        // or removed while the screen was open.
        if (mIsDataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mRightBtn.getId() || view.getId() == R.id.activity_group_announcement_list_publish) {
            Intent i = AddGroupAnnouncementActivity.createIntent(this, mGroupId);
            startActivityForResult(i, CODE_ADD_SUCCESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a publish that returned RESULT_OK for CODE_ADD_SUCCESS triggers the reload; a
        // cancelled add leaves the list as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_ADD_SUCCESS:
                    mIsDataChanged = true;
                    refreshList();
                    break;
            }
        }
    }

    public void refreshList() {
        // The cursor must be reset before loading so that loadFromNet treats the request as the
        // first page and clears old rows.
        initFirstPage();
        loadFromNet();
    }

    private void initFirstPage() {
        mLastId = API_LIST_FIRST_PAGE;
        mHasMore = false;
    }

    private void loadFromNet() {
        // Only the first page clears old rows and shows the loading state; later pages are
        // appended.
        if (mLastId == API_LIST_FIRST_PAGE) {
            mAdapter.clearData();
            mAdapter.setIsLoading();
        }

        BJIMManager.getInstance().getGroupNotice(mGroupId, (int) mLastId, mPageSize, new BJIMManager.GetGroupNoticeListener() {
            @Override
            public void OnGetGroupNoticeSuccess(GetGroupNoticeModel model) {
                mListView.stopRefresh();
                // An admin flag of 1 on any page turns admin mode on, so rows bound from this
                // point on show their delete buttons.
                if (Integer.valueOf(model.data.is_admin) == 1) {
                    mIsAdmin = true;
                    mRightBtn.setVisibility(View.VISIBLE);
                }
                mAdapter.addAll(model.data.notice_list);
                // Non-admins with an empty list see the empty view without its publish button.
                if (!mIsAdmin && model.data.notice_list != null && model.data.notice_list.length == 0) {
                    mListView.getEmptyView().findViewById(R.id.activity_group_announcement_list_publish).setVisibility(View.GONE);
                }
                if (model.data.has_more == 1) {
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }
                // Example: a page whose notices end with id 22 sets mLastId to 22 for the next
                // request. An empty or null page leaves the cursor where it was.
                if (model.data.notice_list != null && model.data.notice_list.length > 0) {
                    mLastId = model.data.notice_list[model.data.notice_list.length - 1].id;
                }

            }

            @Override
            public void OnGetGroupNoticeFailed(int code, String msg) {
                // A failure leaves mLastId and mHasMore unchanged, so a later load asks for the
                // same page again.
                mListView.stopRefresh();
                BJToast.makeToastAndShow(GroupAnnouncementListActivity.this, getString(R.string.activity_group_announcement_get_failed));
            }
        });
    }

    public class AnnouncementListAdapter extends AbsListDataAdapter<GetGroupNoticeModel.NoticeInfo> implements View.OnClickListener {
        @Override
        protected void setData(ViewHolder viewHolder, int position, GetGroupNoticeModel.NoticeInfo data) {
            AnnouncementViewHolder vh = (AnnouncementViewHolder) viewHolder;
            vh.tvContent.setText(data.content);
            vh.tvNameAndTime.setText(data.creator + " " + data.create_date);

            // The row's notice is stored in the delete view's tag so the shared click handler
            // knows which notice to remove.
            vh.tvDelete.setTag(data);
            vh.tvDelete.setOnClickListener(this);
            if (mIsAdmin) { // 如果不是管理员 只可看不可以删除
                vh.tvDelete.setVisibility(View.VISIBLE);
            } else {
                vh.tvDelete.setVisibility(View.GONE);
            }
        }

        @Override
        protected AnnouncementViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(GroupAnnouncementListActivity.this).inflate(R.layout.hermes_item_group_announcement, viewGroup, false);
            return new AnnouncementViewHolder(view);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.item_group_announcement_delete_tv) {
                final GetGroupNoticeModel.NoticeInfo data = (GetGroupNoticeModel.NoticeInfo) view.getTag();
                // The row is removed only after the server confirms. On failure the server's msg
                // is shown and the list is unchanged.
                BJIMManager.getInstance().removeGroupNotice(mGroupId, data.id, new BJIMManager.RemoveGroupNoticeListener() {
                    @Override
                    public void OnRemoveGroupNoticeFinished(boolean result, String msg) {
                        if (result) {
                            mIsDataChanged = true;
                            BJToast.makeToastAndShow(GroupAnnouncementListActivity.this, getString(R.string.activity_group_announcement_remove_suc));
                            // Looks the row up again by id because positions may have shifted
                            // while the request ran. A result of -1 leaves the row in the list
                            // until the next refresh.
                            int position = getPositionForData(data);
                            if (position >= 0) {
                                remove(position);
                            }
                        } else {
                            BJToast.makeToastAndShow(GroupAnnouncementListActivity.this, msg);
                        }
                    }
                });
            }
        }

        // 只在当前可见的条目中查找
        private int getPositionForData(GetGroupNoticeModel.NoticeInfo d) {
            long noticeId = d.id;
            int f = mLinearLayoutManager.findFirstVisibleItemPosition();
            int l = mLinearLayoutManager.findLastVisibleItemPosition();
            // findFirstVisibleItemPosition gives -1 when no rows are laid out, so the start is
            // raised to 0.
            if (f < 0) f = 0;
            // Keeps the end inside the adapter. Visible positions 3 to 7 with 5 items search only
            // 3 to 4. An empty adapter gives an end of -1, so the loop is skipped and -1 is
            // returned.
            if (l >= getItemCount()) l = getItemCount() - 1;
            for (int i = f; i <= l; i++) {
                GetGroupNoticeModel.NoticeInfo data = getData(i);
                // Matches by id rather than by object identity, so a re-fetched copy of the same
                // notice is still found.
                if (data.id == noticeId) return i;
            }
            return -1;
        }
    }

    /**
     * Finds the three row views once per inflated row so that setData does no lookups.
     */
    public static class AnnouncementViewHolder extends AbsListDataAdapter.ViewHolder {

        protected TextView tvContent;
        protected TextView tvNameAndTime;
        protected TextView tvDelete;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.item_group_announcement_content_tv);
            tvNameAndTime = (TextView) itemView.findViewById(R.id.item_group_announcement_nameandtime_tv);
            tvDelete = (TextView) itemView.findViewById(R.id.item_group_announcement_delete_tv);
        }
    }
}
