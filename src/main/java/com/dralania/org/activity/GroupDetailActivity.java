/*
 * Shows details of one chat group identified by an eid: teacher and student counts, a short member
 * preview, a do-not-disturb switch and a quit button. onCreate starts two independent lookups. One
 * asks the IM manager for the group profile, which enables quitting only when leaving is allowed.
 * The other draws group info from a disk cache first, then replaces it with a fresh server
 * response that is written back to the cache. refreshView renders either source into two grid
 * adapters and the switch. Switch toggles and quitting go through the IM manager, whose callbacks
 * toast the result, roll the switch back on failure, or post a quit event and close.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.models.GroupProfile;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.GroupApi;
import com.dralania.org.api.model.GroupInfoModel;
import com.dralania.org.event.QuitGroupEvent;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.FakeSwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener, BJIMManager
        .SetReceiveGroupMessagePolicyListener {

    private static final String TAG = GroupDetailActivity.class.getSimpleName();
    /**
     * Cap on how many entries of im_group_members refreshView copies into the student grid. The
     * teacher grid has no cap.
     */
    public static final int DEFAULT_NUMBER = 4;
    private static final String INTENT_LONG_GROUP_EID = "group_eid";
    private static final String INTENT_STR_GROUP_NAME = "group_name";

    @Override
    public String getTAG() {
        return TAG;
    }

    private TextView mTvTeacherNum;
    private TextView mTvStudentNum;
    private View mViewAllStudent;
    private View mViewQuitGroup;
    private GridView mGvTeacherList;
    private GridView mGvStudentList;
    private FakeSwitchButton mSbDND;
    private MyAdapter mTeacherAdapter;
    private MyAdapter mStudentAdapter;
    private TextView mTvLoading;

    /**
     * Group info currently rendered. It holds the cached copy first and is overwritten by the
     * server result when that arrives.
     */
    private GroupInfoModel mInfoModel;
    private long mGroupEid;
    private String mGroupName;

    public static void launch(final Context context, final long eid, final String name) {
        Intent i = new Intent(context, GroupDetailActivity.class);
        i.putExtra(INTENT_LONG_GROUP_EID, eid);
        i.putExtra(INTENT_STR_GROUP_NAME, name);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_detail_app;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.title_group_detail));

        mGroupEid = getIntent().getLongExtra(INTENT_LONG_GROUP_EID, 0);
        // The name extra may be absent. In that case the generic title set just above stays.
        mGroupName = getIntent().getStringExtra(INTENT_STR_GROUP_NAME);
        if (!TextUtils.isEmpty(mGroupName)) {
            setTitle(mGroupName);
        }

        mTvLoading = (TextView) findViewById(R.id.group_detail_tv_loading);
        mTvTeacherNum = (TextView) findViewById(R.id.group_detail_tv_teacher_num);
        mTvStudentNum = (TextView) findViewById(R.id.group_detail_tv_student_num);
        mViewAllStudent = findViewById(R.id.group_detail_tv_to_all_student);
        mViewAllStudent.setOnClickListener(this);
        mGvTeacherList = (GridView) findViewById(R.id.group_detail_gv_teacher);
        mGvStudentList = (GridView) findViewById(R.id.group_detail_gv_student);
        mSbDND = (FakeSwitchButton) findViewById(R.id.group_detail_sb_dnd);
        findViewById(R.id.group_detail_rl_set_note).setOnClickListener(this);
        findViewById(R.id.group_detail_rl_view_history).setOnClickListener(this);
        mViewQuitGroup = findViewById(R.id.group_detail_tv_quit_group);
        mViewQuitGroup.setOnClickListener(this);
        // Turning the switch on shields the group's messages and turning it off receives them
        // again. Both requests report back to onSetReceiveGroupMessagePolicyFinish on this
        // activity.
        mSbDND.setOnChangeListener(new FakeSwitchButton.OnChangeListener() {
            @Override
            public void onChange(final FakeSwitchButton sb, final boolean state) {
                if (state) {
                    MobclickAgent.onEvent(GroupDetailActivity.this, "group_dnd");
                    BJIMManager.getInstance().setShieldGroupMessage(mGroupEid, GroupDetailActivity.this);
                } else {
                    BJIMManager.getInstance().setReceiveGroupMessage(mGroupEid, GroupDetailActivity.this);
                }
            }
        });
        // Initial state before any group info arrives. refreshView later sets it from msg_status.
        mSbDND.setOpen(false);
        mStudentAdapter = new MyAdapter();
        mTeacherAdapter = new MyAdapter();
        mGvStudentList.setAdapter(mStudentAdapter);
        mGvTeacherList.setAdapter(mTeacherAdapter);

        // Quit stays disabled until the profile callback confirms canLeave. A null profile keeps
        // it disabled.
        mViewQuitGroup.setEnabled(false);
        BJIMManager.getInstance().getGroupProfile(mGroupEid, true, new BJIMManager.GetGroupProfileListener() {
            @Override
            public void onGetGroupProfile(final GroupProfile groupProfile) {
                if (groupProfile != null && groupProfile.canLeave) {
                    mViewQuitGroup.setEnabled(true);
                    Log.v(TAG, "group can leave");
                } else {
                    mViewQuitGroup.setEnabled(false);
                    Log.v(TAG, "group profile return null or can not exit");
                }
            }
        });

        mTvLoading.setVisibility(View.VISIBLE);
        // Cache key is the user key, the group eid and a fixed suffix joined by plain string
        // concatenation.
        final String infoCacheKey = App.getInstance().getUserKey() + mGroupEid + "group_info";
        // Posting to a Handler defers the cache read and the request until after onCreate has
        // finished. The Runnable still runs on this thread's looper, so touching views inside it
        // is allowed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final String infoCache = DiskCache.getString(infoCacheKey);
                // A cached copy, if present, is rendered immediately. A copy that fails to parse
                // is deleted so later opens skip it. The loading label stays visible either way
                // until the server answers.
                if (!TextUtils.isEmpty(infoCache)) {
                    try {
                        mInfoModel = JsonUtils.parseString(infoCache, GroupInfoModel.class);
                        refreshView(mInfoModel);
                    } catch (Exception e) {
                        Log.e(TAG, "parse cache for groupInfo error, e:" + e.getMessage());
                        DiskCache.delete(infoCacheKey);
                    }
                }
                // The request runs whether or not the cache was hit, so the screen always ends up
                // showing server data or closing.
                GroupApi.getGroupInfo(GroupDetailActivity.this, App.getInstance().getUserToken(), mGroupEid,
                        new AsyncHttpInterface<GroupInfoModel>() {
                            @Override
                            public void onSuccess(final GroupInfoModel groupInfoModel, final Object param) {
                                mTvLoading.setVisibility(View.GONE);
                                mInfoModel = groupInfoModel;
                                // A successful response replaces the cache entry, so the next open
                                // renders this version first.
                                DiskCache.put(infoCacheKey, JsonUtils.toString(mInfoModel));
                                refreshView(mInfoModel);
                            }

                            @Override
                            public void onFailed(final HttpResponseError error, final Object param) {
                                Log.e(TAG, "get group detail failed");
                                ApiErrorUtils.showSimpleApiErrorMsg(GroupDetailActivity.this, error);
                                // On failure the screen closes, even if a cached copy is already
                                // on display.
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSetReceiveGroupMessagePolicyFinish(final Group group, final int code, final String msg) {
        // Code 0 means the policy change succeeded. Any other code toasts a failure and flips the
        // switch back, undoing the user's toggle on screen.
        if (code == 0) {
            ToastUtils.showMessage(this, getString(R.string.group_detail_set_dnd_success));
        } else {
            ToastUtils.showMessage(this, getString(R.string.group_detail_set_dnd_fail));
            mSbDND.setOpen(!mSbDND.isOpen());
        }
    }

    /**
     * Renders a group info model and ignores null input. Null member arrays are replaced in place
     * with empty ones, so the length reads and addAll calls below cannot hit null. The student
     * count is derived rather than read: for example, member_count 30 with 1 org member and 3
     * teachers gives 30 - 1 - 3 = 27 students.
     */
    private void refreshView(final GroupInfoModel model) {
        if (model != null && model.data != null) {
            final int totalCount;
            if (model.data.im_group_detail == null) {
                totalCount = 0;
            } else {
                totalCount = model.data.im_group_detail.member_count;
            }
            if (model.data.im_group_teacher == null) {
                model.data.im_group_teacher = new GroupInfoModel.UserInfo[0];
            }
            if (model.data.im_group_members == null) {
                model.data.im_group_members = new GroupInfoModel.UserInfo[0];
            }
            if (model.data.im_group_org == null) {
                model.data.im_group_org = new GroupInfoModel.UserInfo[0];
            }

            final int orgMember = model.data.im_group_org.length;

            final int teacherNumber = model.data.im_group_teacher.length;
            final int studentNumber = totalCount - orgMember - teacherNumber;

            mTvTeacherNum.setText(String.format(getString(R.string.group_detail_teacher_num), teacherNumber));
            mTvStudentNum.setText(String.format(getString(R.string.group_detail_student_num), studentNumber));

            // The "all students" link appears only when the derived count exceeds the members
            // actually returned. For example, 27 students with 10 returned shows it, and 3 with 3
            // returned hides it.
            if (studentNumber > model.data.im_group_members.length) {
                mViewAllStudent.setVisibility(View.VISIBLE);
            } else {
                mViewAllStudent.setVisibility(View.GONE);
            }

            // Copies at most DEFAULT_NUMBER members into the preview. Ten returned members give
            // the first 4, and three give all 3.
            final GroupInfoModel.UserInfo[] studentShowArray;
            if (model.data.im_group_members.length <= DEFAULT_NUMBER) {
                studentShowArray = new GroupInfoModel.UserInfo[model.data.im_group_members.length];
                System.arraycopy(model.data.im_group_members, 0, studentShowArray, 0,
                        model.data.im_group_members.length);
            } else {
                studentShowArray = new GroupInfoModel.UserInfo[DEFAULT_NUMBER];
                System.arraycopy(model.data.im_group_members, 0, studentShowArray, 0, DEFAULT_NUMBER);
            }

            // addAll clears each adapter first, so rendering the cache and then the server result
            // does not duplicate entries.
            mTeacherAdapter.addAll(model.data.im_group_teacher);
            mStudentAdapter.addAll(studentShowArray);

            // A missing group detail or any non-zero msg_status shows the switch as on. Only
            // msg_status 0 shows it off.
            if (model.data.im_group_detail == null || model.data.im_group_detail.msg_status != 0) {
                mSbDND.setOpen(true);
            } else {
                mSbDND.setOpen(false);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.group_detail_tv_to_all_student:
                AllGroupMemberActivity.launch(this, mGroupEid, mGroupName);
                break;
            case R.id.group_detail_tv_quit_group:
                // On code 0 this toasts success, posts a QuitGroupEvent carrying the eid through
                // EventUtils, and finishes. Otherwise it toasts the returned error text, or a
                // default message when that text is empty.
                BJIMManager.getInstance().leaveGroup(mGroupEid, new BJIMManager.LeaveGroupListener() {

                    @Override
                    public void onLeaveGroupFinish(final int code, final String error) {
                        if (code == 0) {
                            ToastUtils.showMessage(GroupDetailActivity.this,
                                    getString(R.string.group_detail_exit_group_success));
                            QuitGroupEvent event = new QuitGroupEvent();
                            event.eid = mGroupEid;
                            EventUtils.postEvent(event);
                            finish();
                        } else {
                            final String s;
                            if (TextUtils.isEmpty(error)) {
                                s = getString(R.string.group_detail_exit_group_failed);
                            } else {
                                s = error;
                            }
                            ToastUtils.showMessage(GroupDetailActivity.this, s);
                        }
                    }
                });
                break;
        }
    }

    /**
     * List adapter used for both grids. Its contents are replaced wholesale by addAll, and each
     * item shows an avatar and a display name.
     */
    private class MyAdapter extends BaseAdapter {

        private List<GroupInfoModel.UserInfo> mList = new ArrayList<GroupInfoModel.UserInfo>();
        ImageOptions options = ImageOptionsFactory.getUserHeadOptions();

        public void addAll(final GroupInfoModel.UserInfo[] data) {
            mList.clear();
            Collections.addAll(mList, data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(final int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(final int i) {
            return i;
        }

        /**
         * Recycles rows through a ViewHolder stored in the view tag, inflating only when no view
         * is passed in. The name shown prefers remark_name and falls back to user_name when that
         * is empty.
         */
        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            final ViewHolder vh;
            if (view == null) {
                view = LayoutInflater.from(GroupDetailActivity.this)
                        .inflate(R.layout.item_group_member_list, viewGroup, false);
                vh = new ViewHolder();

                vh.mIvHead = (CommonImageView) view.findViewById(R.id.item_group_member_list_iv);
                vh.mTvName = (TextView) view.findViewById(R.id.item_group_member_list_tv);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            final GroupInfoModel.UserInfo contact = (GroupInfoModel.UserInfo) getItem(i);
            ImageLoader.displayImage(contact.avatar_url, vh.mIvHead, options);
            String name = contact.remark_name;
            if (TextUtils.isEmpty(name)) {
                name = contact.user_name;
            }
            vh.mTvName.setText(name);

            return view;
        }
    }

    /**
     * Per-row view references cached in the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    private class ViewHolder {
        public CommonImageView mIvHead;
        public TextView mTvName;
    }
}
