/*
 * Shows one group's members in a paged, vertically scrolling list fetched through BJIMManager, and
 * lets the viewer remove members, grant or revoke admin rank, or hand the group over, depending on
 * rank flags in the server response. onCreate reads the group id from the Intent and builds the
 * list and sidebar; refreshList resets paging to page 1 and loadFromNet fetches, and reaching the
 * end of the list fetches the next page while has_more is set. Each page marks owners and admins
 * with the header "@" and others with an uppercase letter or "#", then appends to mContactList,
 * which the adapter, its section lookups and the sidebar jump all read. A successful removal or
 * transfer sets mIsDataChanged, so leaving with back reports RESULT_OK to the caller.
 */
package com.baijiahulian.hermes.kit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baijiahulian.common.imagebrowser.NetworkImageView;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.GroupMembersModel;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.hermes.kit.utils.CharacterParser;
import com.baijiahulian.hermes.kit.widget.CommonGroupDeleteDialog;
import com.baijiahulian.hermes.kit.widget.GroupCancelAdminDialog;
import com.baijiahulian.hermes.kit.widget.GroupSelectDialog;
import com.baijiahulian.hermes.kit.widget.SideBar;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupMemberActivity extends BaseActivity {

    /**
     * Returned by getTAG and used as the log tag for swipe open and close messages.
     */
    private static final String TAG = GroupMemberActivity.class.getSimpleName();

    /**
     * Intent extra key: createIntent writes the group id under it and onCreate reads it back,
     * getting 0 when the extra is absent.
     */
    private static final String INTENT_IN_GROUP_ID = "group_id";

    /**
     * Page number that marks a fresh load: loadFromNet clears mContactList for it, and only a
     * response to this page can set isBigGroup.
     */
    public static final int API_LIST_FIRST_PAGE = 1;
    private int mGroupId = 0;
    /**
     * True once a response reports the viewer as group owner; initFirstPage resets it, and it
     * decides whether rows show the more button and which rows may swipe.
     */
    private boolean mIsMajor = false;
    /**
     * Next page to request: initFirstPage sets it to 1, and it grows by one only when a response
     * has has_more equal to 1.
     */
    private int mPage = 0;
    /**
     * Members per request; with 100, a group of 250 members takes pages 1, 2 and 3, and only the
     * first two report has_more.
     */
    private int mPageSize = 100;
    /**
     * Set when a response reports the viewer as an admin; it lets the viewer swipe rows of plain
     * members.
     */
    private boolean mIsAdmin = false;
    /**
     * Whether the server said more pages remain; the scroll listener only starts a fetch while
     * this is true.
     */
    private boolean mHasMore = false;
    /**
     * Set before a request and cleared in its callback, so a second scroll to the end cannot start
     * another fetch while one is in flight.
     */
    private boolean mIsLoading = false;
    /**
     * Adapter position of the last visible row, refreshed on every scroll so the idle-state check
     * can tell when the end is reached.
     */
    private int lastVisibleItem = 0;
    /**
     * Set when the first page reports has_more; afterwards pages are appended unsorted, the
     * sidebar is hidden and no catalog headers are shown.
     */
    private boolean isBigGroup = false;

    private RecyclerView mListView;
    private GroupMemberAdapter mAdapter;
    /**
     * Footer shown while a next page loads and hidden when any response arrives or no more pages
     * remain.
     */
    protected RelativeLayout mLoadMoreView;
    private SideBar mSideBar;
    private TextView mToaster;
    /**
     * Also read by the adapter to find visible positions and child views after a removal.
     */
    public LinearLayoutManager mLinearLayoutManager;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * Backing list shared by loading, binding, section lookup and removal; loadFromNet appends to
     * it and a successful delete removes from it.
     */
    private List<GroupMembersModel.GroupMemberInfo> mContactList = new ArrayList<GroupMembersModel.GroupMemberInfo>();

    /**
     * Set by a successful removal or transfer; onBackPressed turns it into RESULT_OK.
     */
    private boolean mIsDataChanged = false;

    /**
     * Starts this screen for the group with the Intent from createIntent, without asking for a
     * result.
     */
    public static void launch(Context context, int groupId) {
        Intent i = GroupMemberActivity.createIntent(context, groupId);
        context.startActivity(i);
    }

    /**
     * Builds the launch Intent carrying the group id; started with startActivityForResult, the
     * caller receives RESULT_OK after member changes.
     */
    public static Intent createIntent(Context context, int groupId) {
        Intent i = new Intent(context, GroupMemberActivity.class);
        i.putExtra(INTENT_IN_GROUP_ID, groupId);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_group_menmber_title));
        // The id must be read before initData, because the first request sends it; initView must
        // also run first so the adapter and sidebar exist when the callback arrives.
        mGroupId = getIntent().getIntExtra(INTENT_IN_GROUP_ID, 0);
        initView();
        registerListener();
        initData();
    }

    /**
     * Wires the list, paging scroll listener and sidebar; every view here must exist before the
     * first response updates them.
     */
    private void initView() {
        mLoadMoreView = (RelativeLayout) findViewById(R.id.activity_group_member_load_more);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new GroupMemberActivity.PinyinComparator();
        mListView = (RecyclerView) findViewById(R.id.activity_group_member_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLinearLayoutManager);
        // Row height does not depend on the contents.
        mListView.setHasFixedSize(true);
        mAdapter = new GroupMemberAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int visibleItemCount = mLinearLayoutManager.getChildCount();
                int totalItemCount = mLinearLayoutManager.getItemCount();
                // Fires only when scrolling stops with the last visible row at or past the final
                // item: with 100 items, lastVisibleItem 99 fires and 98 does not. The child count
                // check skips an empty list.
                if ((visibleItemCount > 0) && (newState == RecyclerView.SCROLL_STATE_IDLE) && (lastVisibleItem >= totalItemCount - 1)) {
                    //往下滑，滑到底部
                    if (!mHasMore) {
                        showLoadMore(false);
                    } else if (!mIsLoading) {
                        showLoadMore(true);
                        loadFromNet();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition gives -1 when no row is visible, which never passes
                // the check above on a non-empty list.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
        mSideBar = (SideBar) findViewById(R.id.activity_group_member_sidebar);
        mToaster = (TextView) findViewById(R.id.activity_group_member_toaster);
        mSideBar.setTextView(mToaster);
        // Touching a sidebar letter scrolls to the first member whose header starts with that
        // character.
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection compares the touched letter's char with each header's
                // first char; -1 means no member has that header, so the list stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.scrollToPosition(position);
                }

            }
        });
    }

    private void registerListener() {

    }

    /**
     * First load of the page list when the screen is created.
     */
    private void initData() {
        refreshList();
    }


    @Override
    public void onBackPressed() {
        // Report RESULT_OK only when a removal or transfer succeeded here, so the caller can
        // reload its own copy of the group.
        if (mIsDataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Orders rows by name_header: "@" rows first with the owner ahead of the other "@" rows, "#"
     * rows last, letters in between alphabetically. For headers @(admin), @(owner), C, #, A the
     * result is owner, admin, A, C, #.
     */
    public class PinyinComparator implements Comparator<GroupMembersModel.GroupMemberInfo> {
        @Override
        public int compare(GroupMembersModel.GroupMemberInfo o1, GroupMembersModel.GroupMemberInfo o2) {
            if (o1.name_header.equals("@")
                    || o2.name_header.equals("@")) {
                if (o1.name_header.equals("@") && o2.name_header.equals("@")) {
                    // Two "@" rows: the owner wins, and two admins compare equal, so the stable
                    // Collections.sort keeps their server order.
                    if (o1.is_major == 1 && o2.is_major != 1) {
                        return -1;
                    } else if (o2.is_major == 1 && o1.is_major != 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (o1.name_header.equals("@")) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (o1.name_header.equals("#")
                    || (o2.name_header.equals("#"))) {
                if (o1.name_header.equals("#") && !(o2.name_header.equals("#"))) {
                    return 1;
                } else if (!(o1.name_header.equals("#")) && o2.name_header.equals("#")) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                // Both headers are single letters from A to Z, so String.compareTo sorts them
                // alphabetically.
                return o1.name_header.compareTo(o2.name_header);
            }
        }
    }


    /**
     * Restarts from page 1. It runs on create and after admin changes or transfers, so the list
     * and the owner flag are rebuilt from fresh responses.
     */
    public void refreshList() {
        initFirstPage();
        loadFromNet();
    }

    /**
     * Leaves mIsLoading and isBigGroup as they are; only the page, paging flag and owner flag are
     * reset.
     */
    private void initFirstPage() {
        mPage = API_LIST_FIRST_PAGE;
        mHasMore = false;
        mIsMajor = false;
    }

    /**
     * Fetches mPage and appends its members in the callback. Ranks, paging state and the big-group
     * mode are all decided by the response, not by the request.
     */
    private void loadFromNet() {
        mIsLoading = true;
        // A first-page load starts from an empty list so a refresh replaces the members instead of
        // appending duplicates.
        if (mPage == API_LIST_FIRST_PAGE) {
            mContactList.clear();
        }
        BJIMManager.getInstance().getGroupMembers(mGroupId, mPage, mPageSize, new BJIMManager.GetGroupMembersListener() {
            @Override
            public void onGetGroupMembersListener(GroupMembersModel groupMembersModel) {
                // Loading state and footer are cleared for every outcome, including a null
                // response, so a later scroll to the end can try again.
                mIsLoading = false;
                showLoadMore(false);
                if (groupMembersModel != null) {
                    // has_more 1 advances the page for the next scroll: after page 1 of a
                    // 250-member group mPage becomes 2.
                    if (groupMembersModel.data.has_more == 1) {
                        mHasMore = true;
                        // Only the first page can mark the group as big; later pages cannot change
                        // this.
                        if (mPage == API_LIST_FIRST_PAGE) {
                            isBigGroup = true;
                        }
                        mPage++;
                    } else {
                        mHasMore = false;
                    }
                    // These flags are raised here; the owner flag is cleared when paging restarts.
                    // They decide which swipe actions and "more" buttons each row offers.
                    if (groupMembersModel.data.is_major == 1) {
                        mIsMajor = true;
                    }
                    if (groupMembersModel.data.is_admin == 1) {
                        mIsAdmin = true;
                    }
                    if (groupMembersModel.data.list != null) {
                        //进行排序后放到mContactLst里
                        List<GroupMembersModel.GroupMemberInfo> contactList = new ArrayList<GroupMembersModel.GroupMemberInfo>();
                        for (int i = 0; i < groupMembersModel.data.list.length; i++) {
                            GroupMembersModel.GroupMemberInfo memberInfo = groupMembersModel.data.list[i];

                            // Owners and admins get "@" whatever their name, so the comparator
                            // puts them at the top.
                            if (memberInfo.is_major == 1 || memberInfo.is_admin == 1) {
                                memberInfo.name_header = "@";
                            } else {
                                memberInfo.name_header = getSortLetter(memberInfo.user_name);
                            }

                            contactList.add(memberInfo);
                        }

                        // A group whose first page reported no more pages is fetched as that
                        // single page, so each sort covers the whole member list; big groups keep
                        // server order, which is why letter navigation is hidden.
                        if (!isBigGroup) { //非大班
                            Collections.sort(contactList, pinyinComparator);
                        } else {  //大班
                            mSideBar.setVisibility(View.GONE);
                        }

                        // The sorted page goes to the end of the shared list and the whole list is
                        // redrawn.
                        mContactList.addAll(contactList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A response without a member array ends paging.
                        mHasMore = false;
                    }
                } else {
                    // A null response ends paging too and keeps whatever rows were already loaded;
                    // for a first page the list stays empty.
                    mHasMore = false;
                }
            }
        });
    }

    private void showLoadMore(boolean show) {
        if (show) {
            mLoadMoreView.setVisibility(View.VISIBLE);
        } else {
            mLoadMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the first character of characterParser.getSelling's result, uppercased: "Z" stays "Z"
     * and a digit such as "3" becomes "#". substring(0, 1) needs that result to be non-empty.
     */
    private String getSortLetter(String name) {
        String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Binds member rows, handles the delete and more buttons through one onClick, and implements
     * SectionIndexer by treating a header's first char as its section number.
     */
    public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> implements View.OnClickListener, SectionIndexer {

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView tvCatalog;
            protected SwipeLayout swipeView;
            protected NetworkImageView ivPic;
            protected TextView tvContactName;
            protected TextView tvRank;
            protected TextView tvDelete;
            protected TextView tvMore;

            public ViewHolder(View itemView) {
                super(itemView);
                tvCatalog = (TextView) itemView.findViewById(R.id.item_group_member_catalog);
                swipeView = (SwipeLayout) itemView
                        .findViewById(R.id.item_group_member_swipelayout);
                ivPic = (NetworkImageView) itemView.findViewById(R.id.item_group_member_avatar_iv);
                tvContactName = (TextView) itemView.findViewById(R.id.item_group_member_name_tv);
                tvRank = (TextView) itemView.findViewById(R.id.item_group_member_rank_tv);
                tvDelete = (TextView) itemView.findViewById(R.id.item_group_member_delete_tv);
                tvMore = (TextView) itemView.findViewById(R.id.item_group_member_more_tv);
                // Holder stored as the view's plain tag so the removal callback can reach the
                // holder of a visible child through getTag.
                itemView.setTag(this);
            }
        }


        @Override
        public GroupMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hermes_item_group_member, parent, false);
            return new GroupMemberAdapter.ViewHolder(itemView);
        }

        /**
         * Shared by every swipeable row; it remembers the one open row so that opening another
         * closes the previous one, and hides the sidebar while a row is open.
         */
        SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {
            private SwipeLayout lastOpenSwipe;

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Close the earlier row animated before recording the new one, so at most one row
                // stays open.
                if (lastOpenSwipe != null && lastOpenSwipe != layout)
                    lastOpenSwipe.close(true);
                lastOpenSwipe = layout;
                mSideBar.setVisibility(View.GONE);
                Log.v(TAG, "swipe open:" + lastOpenSwipe.hashCode());
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Only closing the remembered row shows the sidebar again; a row closed because
                // another opened leaves it hidden, since lastOpenSwipe already points to the new
                // row.
                if (lastOpenSwipe != null && lastOpenSwipe == layout) {
                    Log.v(TAG, "last:" + lastOpenSwipe.hashCode());
                    lastOpenSwipe = null;
                    mSideBar.setVisibility(View.VISIBLE);

                }
                Log.v(TAG, "swipe close:" + layout.hashCode());
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        };

        @Override
        public void onBindViewHolder(GroupMemberAdapter.ViewHolder vh, int position) {
            final GroupMembersModel.GroupMemberInfo memberInfo = mContactList.get(position);
            // Both buttons carry the member as their tag so the shared onClick knows which member
            // was tapped.
            vh.tvDelete.setTag(memberInfo);
            vh.tvDelete.setOnClickListener(this);
            // Only the owner sees the more button, since its dialogs change ranks and ownership.
            if (mIsMajor) {
                vh.tvMore.setVisibility(View.VISIBLE);
            } else {
                vh.tvMore.setVisibility(View.GONE);
            }
            vh.tvMore.setTag(memberInfo);
            vh.tvMore.setOnClickListener(this);

            if (isBigGroup) { //大群
                vh.tvCatalog.setVisibility(View.GONE);
            } else {

                // A header shows only on the first row of its section: for headers [@, @, A, A,
                // B], rows 2 and 4 show "A" and "B" and row 3 hides its header.
                int section = getSectionForPosition(position);
                if (position == getPositionForSection(section)) {
                    vh.tvCatalog.setVisibility(View.VISIBLE);
                    vh.tvCatalog.setText(memberInfo.name_header);
                } else {
                    vh.tvCatalog.setText(memberInfo.name_header);
                    vh.tvCatalog.setVisibility(View.GONE);
                }
                // "@" rows never show a catalog header, even the first one.
                if (memberInfo.name_header.equals("@")) {
                    vh.tvCatalog.setVisibility(View.GONE);
                }
            }

            vh.ivPic.setImageUrl(memberInfo.avatar);
            vh.tvContactName.setText(memberInfo.user_name);

            // Rank label: owner first, then admin, and none for plain members.
            if (memberInfo.is_major == 1) { //群主
                vh.tvRank.setVisibility(View.VISIBLE);
                vh.tvRank.setText("群主");
            } else if (memberInfo.is_admin == 1) { //管理员
                vh.tvRank.setVisibility(View.VISIBLE);
                vh.tvRank.setText("管理员");
            } else { //普通成员
                vh.tvRank.setVisibility(View.GONE);
            }

            // Holders are reused, so each bind starts with no listener and adds it at most once.
            vh.swipeView.removeSwipeListener(mSwipeListener);
            // Re-enable first, because a reused holder may have been disabled for its previous
            // member.
            vh.swipeView.setSwipeEnabled(true);
            // Swipe rules: owner rows never swipe; an owner viewer may swipe any other row; an
            // admin viewer may swipe plain members only; anyone else swipes nothing.
            if (memberInfo.is_major == 0) { //非群主
                if (mIsMajor) { //我是群主贼注册滑动
                    vh.swipeView.addSwipeListener(mSwipeListener);
                } else if (mIsAdmin) { //我是管理员
                    if (memberInfo.is_admin == 0) { //非管理员
                        vh.swipeView.addSwipeListener(mSwipeListener);
                    } else {
                        vh.swipeView.setSwipeEnabled(false);
                    }
                } else {
                    vh.swipeView.setSwipeEnabled(false);
                }
            } else {
                vh.swipeView.setSwipeEnabled(false);
            }

            // The viewer's own row never swipes; it is matched on both user id and role value.
            if (memberInfo.user_number == IMEnvironment.getInstance().getOwner().getUser_id() &&
                    memberInfo.user_role == IMEnvironment.getInstance().getOwner().getRole().value()) {
                vh.swipeView.setSwipeEnabled(false);
            }

            // Stored under an id key because the plain tag already holds the ViewHolder.
            vh.itemView.setTag(R.id.item_group_member_swipelayout, memberInfo);

            // Tapping a row opens the member's detail_url through notifyOpenUrlH5, with this
            // activity as the context.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupMembersModel.GroupMemberInfo model = (GroupMembersModel.GroupMemberInfo) v.getTag(R.id.item_group_member_swipelayout);

                    BJIMEvent.IMUrl imUrl = new BJIMEvent.IMUrl();
                    imUrl.url = model.detail_url;
                    imUrl.context = GroupMemberActivity.this;

                    BJIMManager.getInstance().notifyOpenUrlH5(imUrl);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return mContactList == null ? 0 : mContactList.size();
        }

        @Override
        public void onClick(View view) {
            // Delete button: confirm, then ask the server; the row goes away only after a
            // successful response.
            if (view.getId() == R.id.item_group_member_delete_tv) { //删除成员
                final GroupMembersModel.GroupMemberInfo model =
                        (GroupMembersModel.GroupMemberInfo) view.getTag();

                CommonGroupDeleteDialog dialog = CommonGroupDeleteDialog.newInstance("确定要删除此成员吗？");
                dialog.setOnSelectListener(new CommonGroupDeleteDialog.onOKListener() {
                    @Override
                    public void onSelect() {
                        // The stored user_role number is turned back into the enum the request
                        // takes.
                        BJIMManager.getInstance()
                                .removeGroupMember(mGroupId, model.user_number, IMConstants.IMMessageUserRole.valueOf(model.user_role),
                                        new BJIMManager.RemoveGroupMemberListener() {
                                            @Override
                                            public void OnRemoveGroupMemberFinished(boolean result, String msg) {
                                                if (result) {
                                                    mIsDataChanged = true;

                                                    // getPositionForData searches only the visible rows,
                                                    // so a result of -1 leaves the list unchanged.
                                                    int position = getPositionForData(model);
                                                    if (position >= 0) {
                                                        mContactList.remove(position);
                                                        notifyItemRemoved(position);
                                                    }

                                                    position = position + 1;
                                                    // Only an index that still exists in the shorter
                                                    // list is checked, and only a visible child whose
                                                    // tag is a ViewHolder is touched; its header is
                                                    // shown when the row now starts its section.
                                                    if (position <= (mContactList.size() - 1)) {
                                                        int section = getSectionForPosition(position);
                                                        int firstVisiblePosition =
                                                                mLinearLayoutManager.findFirstVisibleItemPosition();
                                                        int lastVisiblePosition =
                                                                mLinearLayoutManager.findLastVisibleItemPosition();
                                                        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                                                            // getChildAt takes an offset among visible children,
                                                            // hence the subtraction of the first visible
                                                            // position.
                                                            View view =
                                                                    mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                                                            if (view.getTag() instanceof GroupMemberAdapter.ViewHolder) {
                                                                GroupMemberAdapter.ViewHolder vh = (GroupMemberAdapter.ViewHolder) view.getTag();
                                                                if (position == getPositionForSection(section)) {
                                                                    vh.tvCatalog.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Failure keeps the row and shows the server's
                                                    // message.
                                                    BJToast.makeToastAndShow(GroupMemberActivity.this, msg);
                                                }
                                            }
                                        });
                    }
                });
                dialog.show(getFragmentManager(), "commonDeleteDialog");
            } else if (view.getId() == R.id.item_group_member_more_tv) { //滑动设置
                final GroupMembersModel.GroupMemberInfo model =
                        ((GroupMembersModel.GroupMemberInfo) view.getTag());

                // Admin member: the dialog offers 0 to revoke admin rank and 1 to hand the group
                // over; any other choice does nothing.
                if (model.is_admin == 1) { //管理员
                    GroupCancelAdminDialog dialog = new GroupCancelAdminDialog();
                    dialog.setOnSelectListener(new GroupCancelAdminDialog.onSelectListener() {
                        @Override
                        public void onSelect(int radio) {
                            if (radio == 0) { //取消管理员
                                // Passing 0 clears admin rank; success reloads from page 1 so
                                // ranks, headers and order are recomputed.
                                BJIMManager.getInstance()
                                        .setGroupAdmin(mGroupId, model.user_number, IMConstants.IMMessageUserRole.valueOf(model.user_role),
                                                0, new BJIMManager.SetGroupAdminListener() {
                                                    @Override
                                                    public void OnSetGroupAdminFinished(boolean result, String msg) {
                                                        if (result) {
                                                            refreshList();
                                                        } else {
                                                            BJToast.makeToastAndShow(GroupMemberActivity.this, msg);
                                                        }
                                                    }
                                                });
                            } else if (1 == radio) { //移交次群
                                // Handing over needs a second confirmation; success flags the
                                // change, toasts and reloads, since the viewer is no longer owner.
                                CommonGroupDeleteDialog dialog = CommonGroupDeleteDialog.newInstance("确定要移交次群吗？");
                                dialog.setOnSelectListener(new CommonGroupDeleteDialog.onOKListener() {
                                    @Override
                                    public void onSelect() {
                                        BJIMManager.getInstance()
                                                .transferGroup(mGroupId, model.user_number, IMConstants.IMMessageUserRole.valueOf(model.user_role),
                                                        new BJIMManager.TransferGroupListener() {
                                                            @Override
                                                            public void OnTransferGroupSucc(BaseResultModel model) {
                                                                mIsDataChanged = true;
                                                                BJToast.makeToastAndShow(GroupMemberActivity.this, "移交成功");
                                                                refreshList();
                                                            }

                                                            @Override
                                                            public void OnTransferGroupFail(int code, String error_msg) {
                                                                BJToast.makeToastAndShow(GroupMemberActivity.this, error_msg);

                                                            }
                                                        });
                                    }
                                });
                                dialog.show(getFragmentManager(), "commonDeleteDialog");
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), "selectCancelDialog");
                } else if (model.is_admin == 0) {
                    GroupSelectDialog dialog = new GroupSelectDialog();
                    dialog.setOnSelectListener(new GroupSelectDialog.onSelectListener() {
                        @Override
                        public void onSelect(int radio) {
                            if (radio == 0) { //设成管理员
                                CommonGroupDeleteDialog dialog = CommonGroupDeleteDialog.newInstance("确定要设置此人为管理员吗？");
                                dialog.setOnSelectListener(new CommonGroupDeleteDialog.onOKListener() {
                                    @Override
                                    public void onSelect() {
                                        BJIMManager.getInstance()
                                                .setGroupAdmin(mGroupId, model.user_number, IMConstants.IMMessageUserRole.valueOf(model.user_role),
                                                        1, new BJIMManager.SetGroupAdminListener() {
                                                            @Override
                                                            public void OnSetGroupAdminFinished(boolean result, String msg) {
                                                                if (result) {
                                                                    refreshList();
                                                                } else {
                                                                    BJToast.makeToastAndShow(GroupMemberActivity.this, msg);
                                                                }
                                                            }
                                                        });
                                    }
                                });
                                dialog.show(getFragmentManager(), "commonDeleteDialog");
                            } else if (1 == radio) { //移交次群
                                CommonGroupDeleteDialog dialog = CommonGroupDeleteDialog.newInstance("确定要移交次群吗？");
                                dialog.setOnSelectListener(new CommonGroupDeleteDialog.onOKListener() {
                                    @Override
                                    public void onSelect() {
                                        BJIMManager.getInstance()
                                                .transferGroup(mGroupId, model.user_number, IMConstants.IMMessageUserRole.valueOf(model.user_role),
                                                        new BJIMManager.TransferGroupListener() {
                                                            @Override
                                                            public void OnTransferGroupSucc(BaseResultModel model) {
                                                                mIsDataChanged = true;
                                                                BJToast.makeToastAndShow(GroupMemberActivity.this, "移交成功");
                                                                refreshList();
                                                            }

                                                            @Override
                                                            public void OnTransferGroupFail(int code, String error_msg) {
                                                                BJToast.makeToastAndShow(GroupMemberActivity.this, error_msg);
                                                            }
                                                        });
                                    }
                                });
                                dialog.show(getFragmentManager(), "commonDeleteDialog");
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), "selectDialog");
                }
            }
        }

        /**
         * Scans only the visible range, clamped to 0 and the last index, matching on user_number
         * alone: with rows 5 to 12 visible, a member at 8 gives 8 and one at 20 gives -1. With no
         * visible rows, first becomes 0 and last -1, so the loop is skipped.
         */
        private int getPositionForData(GroupMembersModel.GroupMemberInfo d) {
            long userId = d.user_number;
            int f = mLinearLayoutManager.findFirstVisibleItemPosition();
            int l = mLinearLayoutManager.findLastVisibleItemPosition();
            if (f < 0) {
                f = 0;
            }
            if (l >= getItemCount()) {
                l = getItemCount() - 1;
            }

            for (int i = f; i <= l; i++) {
                GroupMembersModel.GroupMemberInfo data = mContactList.get(i);
                if (data.user_number == userId) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {

            // Section is the header's first char as an int: "A" gives 65 and "@" gives 64.
            GroupMembersModel.GroupMemberInfo model = mContactList.get(position);

            return model.name_header.charAt(0);
        }

        /**
         * Linear scan for the first row whose uppercased header starts with the given char; -1
         * when no row matches.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getItemCount(); i++) {
                String sortStr = mContactList.get(i).name_header;
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns null; binding and the sidebar use only the two position lookups above.
         */
        @Override
        public Object[] getSections() {
            return null;
        }
    }
}
