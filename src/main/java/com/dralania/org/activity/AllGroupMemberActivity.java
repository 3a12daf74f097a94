/*
 * Lists the student members of an IM group in a grid. onCreate reads the group id and name from
 * the intent, then loadGroupMember asks BJIMManager for one page of 20 students at a time. Each
 * non-empty page is turned into User objects and appended to the adapter, and mPage is advanced.
 * The method then calls itself again while the server reports has_more equal to 1, so pages arrive
 * one after another until the list is complete. The first response hides the loading label.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.models.GroupMembersModel;
import com.dralania.org.R;
import com.dralania.org.utils.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllGroupMemberActivity extends BaseActivity {
    private static final String TAG = AllGroupMemberActivity.class.getSimpleName();
    private static final String INTENT_LONG_GROUP_EID = "group_eid";
    private static final String INTENT_STR_GROUP_NAME = "group_name";
    private long mGroupEid;
    private String mGroupName;
    private GridView mGvStudentList;
    private TextView mTvLoading;
    /**
     * Next page to request. It starts at 1 in onCreate and rises by one after each non-empty page.
     */
    private int mPage;

    /**
     * Starts the screen for the given group id, using the name as its title when the name is not
     * empty.
     */
    public static void launch(Context context, long eid, String name) {
        Intent intent = new Intent(context, AllGroupMemberActivity.class);
        intent.putExtra(INTENT_LONG_GROUP_EID, eid);
        intent.putExtra(INTENT_STR_GROUP_NAME, name);
        context.startActivity(intent);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_group_member;
    }

    private MyAdapter mStudentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(getString(R.string.all_group_member_title));
        // A missing id reads as 0.
        mGroupEid = getIntent().getLongExtra(INTENT_LONG_GROUP_EID, 0);
        mGroupName = getIntent().getStringExtra(INTENT_STR_GROUP_NAME);
        // Replaces the generic title set above with the group name when one was passed.
        if (!TextUtils.isEmpty(mGroupName)) {
            setTitle(mGroupName);
        }
        mTvLoading = (TextView) findViewById(R.id.group_detail_tv_loading);
        mGvStudentList = (GridView) findViewById(R.id.all_group_member_gv_student);
        mStudentAdapter = new MyAdapter();
        mGvStudentList.setAdapter(mStudentAdapter);
        mTvLoading.setVisibility(View.VISIBLE);
        // Paging restarts from the first page each time the activity is created.
        mPage = 1;
        loadGroupMember();
    }

    private void loadGroupMember() {
        BJIMManager.getInstance().getGroupMembers(
                mGroupEid, IMConstants.IMMessageUserRole.STUDENT, mPage, 20, new BJIMManager.GetGroupMembersListener() {
            @Override
            public void onGetGroupMembersListener(GroupMembersModel groupMembersModel) {
                mTvLoading.setVisibility(View.GONE);
                // A null or empty page ends the paging without changing mPage. The loading label
                // is already hidden at this point.
                if (groupMembersModel.data.list == null || groupMembersModel.data.list.length == 0) {
                    return;
                }
                if (groupMembersModel.data.has_more == 1) {

                }
                if (groupMembersModel.data.list != null) {
                    List<User> userList = new ArrayList<>();
                    for (int i = 0; i < groupMembersModel.data.list.length; i++) {
                        User user = new User();
                        user.setUser_id(groupMembersModel.data.list[i].user_number);
                        // Maps the numeric role from the server to the IM role enum.
                        user.setRole(IMConstants.IMMessageUserRole.valueOf(groupMembersModel.data.list[i].user_role));
                        user.setAvatar(groupMembersModel.data.list[i].avatar);
                        user.setName(groupMembersModel.data.list[i].user_name);
                        userList.add(user);
                    }
                    mStudentAdapter.addAll(userList);
                    // For example, after page 1 arrives with has_more 1, mPage becomes 2 and page
                    // 2 is requested. Paging stops at the first page whose has_more is not 1.
                    mPage++;
                    // keep paging until the server reports no more members
                    if (groupMembersModel.data.has_more == 1) {
                        loadGroupMember();
                    }
                }
            }
        });
    }

    /**
     * Holds members in arrival order. Entries are only appended, so each page lands after the
     * previous one.
     */
    private class MyAdapter extends BaseAdapter {
        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();
        private List<User> mList = new ArrayList<>();

        /**
         * Both addAll overloads append and then refresh the grid.
         */
        public void addAll(User[] arr) {
            Collections.addAll(mList, arr);
            notifyDataSetChanged();
        }

        public void addAll(List<User> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when no recycled view is offered; recycled cells reuse the
            // ViewHolder stored in their tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(AllGroupMemberActivity.this).inflate(R.layout.item_group_member_list, parent, false);
                holder = new ViewHolder();
                holder.mIvHead = (CommonImageView) convertView.findViewById(R.id.item_group_member_list_iv);
                holder.mTvName = (TextView) convertView.findViewById(R.id.item_group_member_list_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User contact = (User) getItem(position);
            ImageLoader.displayImage(contact.getAvatar(), holder.mIvHead, options);
            // A member's remark name takes precedence over the plain name when it is not empty.
            String contactName = contact.getRemark_name();
            if (TextUtils.isEmpty(contactName)) {
                contactName = contact.getName();
            }
            holder.mTvName.setText(contactName);

            return convertView;
        }

    }

    /**
     * Caches a cell's avatar and name views so getView skips findViewById on recycled cells.
     */
    private class ViewHolder {
        public CommonImageView mIvHead;
        public TextView mTvName;
    }
}
