/*
 * Shows the detail screen of one group, whose int id comes in through the intent. It fetches a
 * GroupDetailModel from BJIMManager, keeps it in mGroupDetailModel, and redraws the announcement,
 * members, avatar, name, course source, teachers, message setting and quit button from it.
 * onCreate must bind the views before the first load, because the load callback writes into those
 * views and adapters. Taps are ignored until a model has arrived; after that they open
 * sub-screens, change the receive policy through a bottom dialog, toggle the teacher list, or
 * leave or dissolve the group. Sub-screens started for result cause a full reload when they return
 * RESULT_OK.
 */
package com.baijiahulian.hermes.kit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.common.imagebrowser.NetworkImageView;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.engine.models.GroupDetailModel;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.manger.DialogManager;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.hermes.kit.widget.BottomDlg;
import com.baijiahulian.hermes.kit.widget.CommonGroupDeleteDialog;
import com.baijiahulian.hermes.kit.widget.InvalidPositionGridView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 专属群详情
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * Returned by getTAG for the base class.
     */
    private static final String TAG = GroupDetailActivity.class.getSimpleName();

    /**
     * Extra key that createIntent writes the group id under and onCreate reads it back from.
     */
    private static final String INTENT_IN_GROUP_ID = "group_id";
    private static final String INTENT_OUT_GROUP_ID = "group_id";

    /**
     * Request codes for startActivityForResult; onActivityResult reloads the whole detail for each
     * of them when the result is RESULT_OK.
     */
    private static final int CODE_ANNOUNCEMENT_CHANGED = 1;
    private static final int CODE_GROUPNAME_CHANGED = 2;
    private static final int CODE_GROUPMEMBER_CHANGED = 3;


    /**
     * Id of the group shown, taken from the intent; it stays 0 when the extra is absent, and every
     * server call on this screen passes it.
     */
    private int mGroupId = 0;
    /**
     * Last successfully loaded detail. It is null until the first load succeeds, and onClick
     * checks it before handling any tap; a failed reload leaves the previous model in place.
     */
    private GroupDetailModel mGroupDetailModel = null;
    /**
     * Set only in the load callback: true when both the owner's user id and role value equal the
     * model's user_number and user_role. It chooses dissolve over leave and sets the quit button
     * text.
     */
    private boolean mIsMajor = false;//是否是专属群管理者
    /**
     * True only when the model's is_admin is 1; together with mIsMajor it decides whether the name
     * screen opens in editable mode.
     */
    private boolean mIsAdmin=false;
    /**
     * Bottom dialog for the receive policy; its dismiss listener clears it, so the next tap
     * rebuilds it with the current selection.
     */
    private BottomDlg mMessageSettingDlg;//群消息设置对话框

    private ProgressBar mTitleProgress;

    private TextView mAnnouncementInfoHintTv;//暂时无群公告提示
    private LinearLayout mAnnouncementInfoLayout;
    private TextView mAnnouncementInfoContentTv;
    private TextView mAnnouncementInfoTimeTv;

    private TextView mMemberCountTv;
    private InvalidPositionGridView mMemberList;
    private MemberAdapter mMemberAdapter;
    private NetworkImageView mNameIv;
    private TextView mNameTv;

    private LinearLayout mFromLayout;
    private TextView mClassNameTv;
    private TextView mClassTimeTv;
    private TextView mClassTeacherTv;
    private RecyclerView mTeacherList;
    private TeacherAdapter mTeacherAdapter;
    private ImageView mTeachersImage;

    private TextView mSettingTv;
    private Button mQuitBtn;

    /**
     * Whether the teacher list is expanded; it starts collapsed and each tap on the teacher row
     * flips it.
     */
    private boolean mIsOpen = false;//是否展开


    /**
     * Starts the screen directly from any context, using the intent built by createIntent.
     */
    public static void launch(Context context, int groupId) {
        Intent i = createIntent(context, groupId);
        context.startActivity(i);
    }

    /**
     * Builds the intent on its own so callers can also start it for result or add flags.
     */
    public static Intent createIntent(Context context, int groupId){
        Intent i = new Intent(context, GroupDetailActivity.class);
        i.putExtra(INTENT_IN_GROUP_ID, groupId);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default title; freshView replaces it with the group name once a load returns a non-null
        // name.
        setTitle(getString(R.string.activity_group_detail_title));

        mGroupId = getIntent().getIntExtra(INTENT_IN_GROUP_ID, 0);
        // Views and adapters must be bound first, because the load started by initData shows
        // mTitleProgress at once and its callback writes into the adapters and text views.
        initView();
        registerListener();
        initData();
    }

    private void initView() {
        mTitleProgress = (ProgressBar)findViewById(R.id.pb_loading);

        mAnnouncementInfoLayout = (LinearLayout)findViewById(R.id.activity_group_detail_announcement_info_ll);
        mAnnouncementInfoHintTv = (TextView)findViewById(R.id.activity_group_detail_announcement_hint_tv);
        mAnnouncementInfoContentTv = (TextView)findViewById(R.id.activity_group_detail_announcement_content_tv);
        mAnnouncementInfoTimeTv = (TextView)findViewById(R.id.activity_group_detail_announcement_time_tv);

        mMemberCountTv = (TextView)findViewById(R.id.activity_group_detail_member_count_tv);
        mMemberList = (InvalidPositionGridView)findViewById(R.id.activity_group_detail_member_list);
        mNameIv = (NetworkImageView)findViewById(R.id.activity_group_detail_name_iv);
        mNameTv = (TextView)findViewById(R.id.activity_group_detail_name_tv);

        mFromLayout = (LinearLayout)findViewById(R.id.activity_group_detail_from_ll);
        mClassNameTv = (TextView)findViewById(R.id.activity_group_detail_class_title_tv);
        mClassTimeTv = (TextView)findViewById(R.id.activity_group_detail_class_assgin_tv);
        mClassTeacherTv = (TextView)findViewById(R.id.activity_group_detail_class_teacher_tv);
        mTeacherList = (RecyclerView) findViewById(R.id.activity_group_detail_class_teacher_list);
        mTeachersImage = (ImageView)findViewById(R.id.activity_group_detail_class_teacher_iv);


        mSettingTv = (TextView)findViewById(R.id.activity_group_detail_setting_tv);
        mQuitBtn = (Button)findViewById(R.id.activity_im_group_detail_quit_group_bt);

        // MemberAdapter shows at most six avatars; the full list is on the member screen.
        mMemberAdapter = new MemberAdapter();
        mMemberList.setAdapter(mMemberAdapter);
        mMemberList.setOnTouchInvalidPositionListener(new InvalidPositionGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int position) {
                return false;
            }
        });

        // Teachers scroll in a single horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTeacherList.setLayoutManager(linearLayoutManager);
        mTeacherAdapter = new TeacherAdapter();
        mTeacherList.setAdapter(mTeacherAdapter);
    }

    private void registerListener() {
        // Each of these rows sends its taps to this activity's onClick, which branches on the view
        // id.
        findViewById(R.id.activity_group_detail_setting_ll).setOnClickListener(this);
        findViewById(R.id.activity_group_detail_announcement_ll).setOnClickListener(this);
        findViewById(R.id.activity_group_detail_file_ll).setOnClickListener(this);
        findViewById(R.id.activity_group_detail_member_rv).setOnClickListener(this);

        findViewById(R.id.activity_group_detail_name_ll).setOnClickListener(this);

        findViewById(R.id.activity_group_detail_class_title_ll).setOnClickListener(this);
        findViewById(R.id.activity_group_detail_class_assgin_ll).setOnClickListener(this);
        findViewById(R.id.activity_group_detail_class_teacher_ll).setOnClickListener(this);


        findViewById(R.id.activity_im_group_detail_quit_group_bt).setOnClickListener(this);

    }

    private void initData() {
        // The first fill uses the same path as every later refresh.
        loadFromNet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or other results leave the screen as it is. The file list is launched without a
        // request code, so returning from it never reloads.
        if (resultCode == Activity.RESULT_OK) {
            // All three codes do the same full reload, since announcement, name and member changes
            // all show up in the detail model.
            switch (requestCode) {
                case CODE_ANNOUNCEMENT_CHANGED:
                    loadFromNet();
                    break;
                case CODE_GROUPNAME_CHANGED:
                    loadFromNet();
                    break;
                case CODE_GROUPMEMBER_CHANGED:
                    loadFromNet();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps made before any successful load do nothing, because every branch below reads the
        // model.
        if (mGroupDetailModel != null) {
            if (view.getId() == R.id.activity_group_detail_setting_ll) {
                // Students get four receive options, including teacher-only; btnIds_student pairs
                // each item with the dialog button id that the click listener matches.
                BottomDlg.Item[] btnNames_student = {
                        new BottomDlg.Item(getString(R.string.message_setting_recv_and_remind), R.color.text_dark_n, false),
                        new BottomDlg.Item(getString(R.string.message_setting_recv_no_remind), R.color.text_dark_n, false),
                        new BottomDlg.Item(getString(R.string.message_setting_recv_only_teacher), R.color.text_dark_n, false),
                        new BottomDlg.Item(getString(R.string.message_setting_recv_no), R.color.text_dark_n, false)
                };
                int[] btnIds_student={R.id.dlg_btn1,R.id.dlg_btn2,R.id.dlg_btn3,R.id.dlg_btn4};

                // Other roles get three options without teacher-only. Their ids skip dlg_btn3, so
                // the third item carries dlg_btn4 and maps to RECV_NONE: a non-student tapping the
                // third row sends RECV_NONE, not RECV_TEACHER.
                BottomDlg.Item[] btnNames_other = {
                        new BottomDlg.Item(getString(R.string.message_setting_recv_and_remind), R.color.text_dark_n, false),
                        new BottomDlg.Item(getString(R.string.message_setting_recv_no_remind), R.color.text_dark_n, false),
                        new BottomDlg.Item(getString(R.string.message_setting_recv_no), R.color.text_dark_n, false)
                };
                int[] btnButton_other={R.id.dlg_btn1,R.id.dlg_btn2,R.id.dlg_btn4};

                //设置默认选择
                if (IMConstants.IMReceiveGroupMessagePolicy.RECV_ALL.value() == mGroupDetailModel.data.msg_status) {
                    btnNames_student[0].isSelect = true;
                    btnNames_student[0].colorRes = R.color.hermes_orange;
                    btnNames_other[0].isSelect=true;
                    btnNames_other[0].colorRes=R.color.hermes_orange;
                } else if (IMConstants.IMReceiveGroupMessagePolicy.RECV_NO_MIND.value() == mGroupDetailModel.data.msg_status) {
                    btnNames_student[1].isSelect = true;
                    btnNames_student[1].colorRes = R.color.hermes_orange;
                    btnNames_other[1].isSelect=true;
                    btnNames_other[1].colorRes=R.color.hermes_orange;
                } else if (IMConstants.IMReceiveGroupMessagePolicy.RECV_TEACHER.value() == mGroupDetailModel.data.msg_status) {
                    // Only the student list has a teacher-only item, so for other roles this
                    // status opens the dialog with no row highlighted.
                    btnNames_student[2].isSelect = true;
                    btnNames_student[2].colorRes = R.color.hermes_orange;
                } else if (IMConstants.IMReceiveGroupMessagePolicy.RECV_NONE.value() == mGroupDetailModel.data.msg_status) {
                    btnNames_student[3].isSelect = true;
                    btnNames_student[3].colorRes = R.color.hermes_orange;
                    btnNames_other[2].isSelect=true;
                    btnNames_other[2].colorRes=R.color.hermes_orange;
                }

                // A new dialog is built only when none is held. The dismiss listener nulls the
                // field, so each opening normally rebuilds it with the selection computed above.
                if (mMessageSettingDlg == null) {
                    BottomDlg.ClickItemListener clickListener = new BottomDlg.ClickItemListener() {
                        @Override
                        public void itemClickListener(View view) {
                            // Each branch sends one policy for mGroupId. On code 0 it updates the
                            // cached msg_status and the setting label without reloading, so the
                            // next opening of the dialog highlights the new choice; any non-zero
                            // code only shows the failure toast and keeps the old state.
                            if (view.getId() == R.id.dlg_btn1) {
                                BJIMManager.getInstance().setGroupMessageStatus(mGroupId, IMConstants.IMReceiveGroupMessagePolicy.RECV_ALL, new BJIMManager.SetReceiveGroupMessagePolicyListener() {
                                    @Override
                                    public void onSetReceiveGroupMessagePolicyFinish(Group group, int code, String msg) {
                                        if (code == 0){
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_success));
                                            mGroupDetailModel.data.msg_status=IMConstants.IMReceiveGroupMessagePolicy.RECV_ALL.value();
                                            mSettingTv.setText(getString(R.string.message_setting_recv_and_remind));
                                        }
                                        else {
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_fail));
                                        }
                                    }
                                });
                            } else if (view.getId() == R.id.dlg_btn2) {
                                BJIMManager.getInstance().setGroupMessageStatus(mGroupId, IMConstants.IMReceiveGroupMessagePolicy.RECV_NO_MIND,new BJIMManager.SetReceiveGroupMessagePolicyListener(){
                                    @Override
                                    public void onSetReceiveGroupMessagePolicyFinish(Group group, int code, String msg) {
                                        if (code == 0){
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_success));
                                            mGroupDetailModel.data.msg_status=IMConstants.IMReceiveGroupMessagePolicy.RECV_NO_MIND.value();
                                            mSettingTv.setText(getString(R.string.message_setting_recv_no_remind));
                                        }
                                        else {
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_fail));
                                        }
                                    }
                                });
                            } else if (view.getId() == R.id.dlg_btn3) {
                                BJIMManager.getInstance().setGroupMessageStatus(mGroupId, IMConstants.IMReceiveGroupMessagePolicy.RECV_TEACHER,new BJIMManager.SetReceiveGroupMessagePolicyListener(){
                                    @Override
                                    public void onSetReceiveGroupMessagePolicyFinish(Group group, int code, String msg) {
                                        if (code == 0){
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_success));
                                            mGroupDetailModel.data.msg_status=IMConstants.IMReceiveGroupMessagePolicy.RECV_TEACHER.value();
                                            mSettingTv.setText(getString(R.string.message_setting_recv_only_teacher));
                                        }
                                        else {
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_fail));
                                        }
                                    }
                                });
                            } else if (view.getId() == R.id.dlg_btn4) {
                                BJIMManager.getInstance().setGroupMessageStatus(mGroupId, IMConstants.IMReceiveGroupMessagePolicy.RECV_NONE,new BJIMManager.SetReceiveGroupMessagePolicyListener(){
                                    @Override
                                    public void onSetReceiveGroupMessagePolicyFinish(Group group, int code, String msg) {
                                        if (code == 0){
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_success));
                                            mGroupDetailModel.data.msg_status=IMConstants.IMReceiveGroupMessagePolicy.RECV_NONE.value();
                                            mSettingTv.setText(getString(R.string.message_setting_recv_no));
                                        }
                                        else {
                                            BJToast.makeToastAndShow(GroupDetailActivity.this, getString(R.string.message_setting_set_fail));
                                        }
                                    }
                                });
                            }
                            // Closes the dialog after the request is issued, whatever the
                            // request's outcome; the toast reports the result.
                            mMessageSettingDlg.close();
                        }
                    };
                    // The owner's role, compared with STUDENT, picks the matching item and id
                    // arrays; each pair must keep the same length and order so that items line up
                    // with button ids.
                    mMessageSettingDlg = DialogManager.groupMessageSettingDialog(this, clickListener
                            , IMEnvironment.getInstance().getOwner().getRole()== IMConstants.IMMessageUserRole.STUDENT?btnNames_student:btnNames_other
                            ,IMEnvironment.getInstance().getOwner().getRole()== IMConstants.IMMessageUserRole.STUDENT?btnIds_student:btnButton_other, getString(R.string.message_setting_title));
                }
                mMessageSettingDlg.show();
                // Set after show on every tap; on dismiss it closes the dialog and drops the
                // reference.
                mMessageSettingDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mMessageSettingDlg.close();
                        mMessageSettingDlg = null;
                    }
                });
            } else if (view.getId() == R.id.activity_group_detail_announcement_ll) {
                // Started for result so that a changed announcement leads to a reload in
                // onActivityResult.
                startActivityForResult(GroupAnnouncementListActivity.createIntent(this, mGroupId), CODE_ANNOUNCEMENT_CHANGED);
            } else if (view.getId() == R.id.activity_group_detail_file_ll) {
                // Launched without a request code, so the detail is not reloaded on return.
                GroupFilesListActivity.launch(this, mGroupId);
            } else if (view.getId() == R.id.activity_group_detail_member_rv) {
                startActivityForResult(GroupMemberActivity.createIntent(this, mGroupId), CODE_GROUPMEMBER_CHANGED);
            } else if (view.getId() == R.id.activity_group_detail_name_ll) {
                // Passes the current name and avatar, plus an edit flag that is true for the
                // group's major or an admin; a RESULT_OK return reloads the detail.
                startActivityForResult(GroupNameActivity.createIntent(this, mGroupId, mGroupDetailModel.data.group_name, mGroupDetailModel.data.avatar, mIsMajor ||mIsAdmin?true:false), CODE_GROUPNAME_CHANGED);
            } else if (view.getId() == R.id.activity_group_detail_class_title_ll||view.getId()==R.id.activity_group_detail_class_assgin_ll) {
                // Both the course title row and the arrangement row open the source's order URL
                // through the manager's H5 notification, with this activity as the context.
                BJIMEvent.IMUrl imUrl = new BJIMEvent.IMUrl();
                imUrl.url = mGroupDetailModel.data.group_source.order_url;
                imUrl.context = this;
                BJIMManager.getInstance().notifyOpenUrlH5(imUrl);
            } else if (view.getId() == R.id.activity_group_detail_class_teacher_ll ) {
                // Expanding shows the horizontal teacher list, hides the joined-names text and
                // switches to the down arrow; collapsing reverses all three. The flag changes
                // together with the views, so the next tap flips them back.
                if (!mIsOpen) {
                    findViewById(R.id.activity_group_detail_class_teacher_list_ll).setVisibility(View.VISIBLE);
                    mClassTeacherTv.setVisibility(View.GONE);
                    mTeachersImage.setImageResource(R.mipmap.hermes_ic_bottom_arrow);
                    mIsOpen = true;
                } else {
                    findViewById(R.id.activity_group_detail_class_teacher_list_ll).setVisibility(View.GONE);
                    mClassTeacherTv.setVisibility(View.VISIBLE);
                    mTeachersImage.setImageResource(R.mipmap.hermes_ic_right_arrow);
                    mIsOpen = false;
                }
            } else if (view.getId() == R.id.activity_im_group_detail_quit_group_bt) {
                // The major dissolves the group through deleteGroup; everyone else, admins
                // included, only leaves through leaveGroup. Both paths ask for confirmation first
                // and act only when the user confirms.
                if (mIsMajor) {
                    CommonGroupDeleteDialog dialog = CommonGroupDeleteDialog.newInstance("确定要解散群组吗？");
                    dialog.setOnSelectListener(new CommonGroupDeleteDialog.onOKListener() {
                        @Override
                        public void onSelect() {
                            BJIMManager.getInstance().deleteGroup(mGroupId, new BJIMManager.DeleteGroupListener() {
                                @Override
                                public void onDelGroupFinish(int code, String error) {
                                    // On success it toasts and finishes this screen; on failure it
                                    // toasts the returned error text and the screen stays open.
                                    if (code == 0) {
                                        BJToast.makeToastAndShow(GroupDetailActivity.this, "解散群组成功");
                                        finish();
                                    } else {
                                        BJToast.makeToastAndShow(GroupDetailActivity.this, error);
                                    }
                                }
                            });
                        }
                    });
                    dialog.show(getFragmentManager(), "commonDeleteDialog");
                } else {

                    CommonGroupDeleteDialog dialog = CommonGroupDeleteDialog.newInstance("确定要退出群组吗？");
                    dialog.setOnSelectListener(new CommonGroupDeleteDialog.onOKListener() {
                        @Override
                        public void onSelect() {
                            BJIMManager.getInstance().leaveGroup(mGroupId, new BJIMManager.LeaveGroupListener() {
                                @Override
                                public void onLeaveGroupFinish(int code, String error) {
                                    if (code == 0) {
                                        BJToast.makeToastAndShow(GroupDetailActivity.this, "退出群组成功");
                                        finish();
                                    } else {
                                        BJToast.makeToastAndShow(GroupDetailActivity.this, error);
                                    }
                                }
                            });
                        }
                    });
                    dialog.show(getFragmentManager(), "commonDeleteDialog");
                }
            }
        }
    }

    /**
     * Fetches the detail for mGroupId. On success it replaces the model, recomputes the role flags
     * and redraws; this is the only place that assigns mGroupDetailModel.
     */
    private void loadFromNet() {
        // The spinner is hidden again on both the success path and the failure path.
        mTitleProgress.setVisibility(View.VISIBLE);
        BJIMManager.getInstance().getGroupDetail(mGroupId, false, new BJIMManager.GetGroupDetailListener() {
            @Override
            public void OnGetGroupDetailSuccess(GroupDetailModel model) {
                mTitleProgress.setVisibility(View.GONE);
                // Replaces the whole model, so any msg_status cached from the dialog is
                // overwritten by the server's value.
                mGroupDetailModel = model;
                //是否是专属群管理者
                if (IMEnvironment.getInstance().getOwner().getUser_id() == mGroupDetailModel.data.user_number && IMEnvironment.getInstance().getOwner().getRole().value()==mGroupDetailModel.data.user_role ) {
                    mIsMajor = true;
                } else {
                    mIsMajor = false;
                }
                // is_admin must be exactly 1; any other value, including 0, means not admin.
                mIsAdmin=mGroupDetailModel.data.is_admin==1?true:false;
                // The flags are set before freshView because it reads mIsMajor for the quit button
                // text.
                freshView();
            }

            @Override
            public void OnGetGroupDetailFailed(int code, String msg) {
                // On failure the previous model, flags and views are kept; only the message is
                // shown.
                mTitleProgress.setVisibility(View.GONE);
                BJToast.makeToastAndShow(GroupDetailActivity.this, msg);
            }
        });
    }


    /**
     * Redraws every section from mGroupDetailModel; it reads data without a null check, so it must
     * only run after a model is set.
     */
    private void freshView() {
        // A null notice swaps the announcement block for the no-announcement hint.
        if (mGroupDetailModel.data.notice != null) {
            mAnnouncementInfoLayout.setVisibility(View.VISIBLE);
            mAnnouncementInfoContentTv.setText(mGroupDetailModel.data.notice.content);
            // Joins creator and creation date with a single space: creator A and date B give "A
            // B".
            mAnnouncementInfoTimeTv.setText(mGroupDetailModel.data.notice.creator+" "+mGroupDetailModel.data.notice.create_date);
            mAnnouncementInfoHintTv.setVisibility(View.GONE);
        } else {
            mAnnouncementInfoLayout.setVisibility(View.GONE);
            mAnnouncementInfoHintTv.setVisibility(View.VISIBLE);
        }
        // The count is inserted through %s, so a membercount of 12 shows as 12 followed by the
        // suffix.
        mMemberCountTv.setText(String.format("%s人", mGroupDetailModel.data.membercount));
        // The adapter keeps the array reference; notifyDataSetChanged makes the grid redraw its
        // capped set of cells.
        mMemberAdapter.setData(mGroupDetailModel.data.member_list);
        mMemberAdapter.notifyDataSetChanged();

        // A null avatar skips the request and leaves whatever image was already shown.
        if (mGroupDetailModel.data.avatar != null) {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            // Decodes the avatar at about 90 by 90 pixels. The old controller is handed over so
            // the view can reuse it instead of starting from scratch.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mGroupDetailModel.data.avatar))
                    .setResizeOptions(new ResizeOptions(90, 90))
                    .build();
            controller.setImageRequest(request);
            controller.setOldController(mNameIv.getController());
            mNameIv.setController(controller.build());
        }

        // The label takes the name even when it is null, but the title changes only for a non-null
        // name, so a null name keeps the previous title.
        mNameTv.setText(mGroupDetailModel.data.group_name);
        if(mGroupDetailModel.data.group_name !=null){
            setTitle(mGroupDetailModel.data.group_name);
        }

        // Without a course source the whole origin block is hidden.
        if (mGroupDetailModel.data.group_source != null) {
            mFromLayout.setVisibility(View.VISIBLE);
            mClassNameTv.setText(mGroupDetailModel.data.group_source.course);
            mClassTimeTv.setText(mGroupDetailModel.data.group_source.course_arrange);
            if (mGroupDetailModel.data.group_source.major_teacher_list != null) {
                String strTeacherName = "";
                // Joins teacher names with commas and no spaces: names A, B and C give "A,B,C",
                // and an empty array gives an empty string.
                for (int i = 0; i < mGroupDetailModel.data.group_source.major_teacher_list.length; ++i) {
                    if (i == 0) {
                        strTeacherName = strTeacherName + mGroupDetailModel.data.group_source.major_teacher_list[i].user_name;
                    } else {
                        strTeacherName = strTeacherName + "," + mGroupDetailModel.data.group_source.major_teacher_list[i].user_name;
                    }
                }
                mClassTeacherTv.setText(strTeacherName);
                // The same array feeds the expandable horizontal list.
                mTeacherAdapter.setData(mGroupDetailModel.data.group_source.major_teacher_list);
                mTeacherAdapter.notifyDataSetChanged();
            }else
            {
                // A null teacher array hides only the teacher row; course name and arrangement
                // stay visible.
                findViewById(R.id.activity_group_detail_class_teacher_ll).setVisibility(View.GONE);
            }
        } else {
            mFromLayout.setVisibility(View.GONE);
        }
        // Any msg_status outside the four known policies leaves the label as it was.
        if (IMConstants.IMReceiveGroupMessagePolicy.RECV_ALL.value() == mGroupDetailModel.data.msg_status) {
            mSettingTv.setText(getString(R.string.message_setting_recv_and_remind));
        } else if (IMConstants.IMReceiveGroupMessagePolicy.RECV_NO_MIND.value() == mGroupDetailModel.data.msg_status) {
            mSettingTv.setText(getString(R.string.message_setting_recv_no_remind));
        } else if (IMConstants.IMReceiveGroupMessagePolicy.RECV_TEACHER.value() == mGroupDetailModel.data.msg_status) {
            mSettingTv.setText(getString(R.string.message_setting_recv_only_teacher));
        } else if(IMConstants.IMReceiveGroupMessagePolicy.RECV_NONE.value() == mGroupDetailModel.data.msg_status){
            mSettingTv.setText(getString(R.string.message_setting_recv_no));
        }

        // Only the major sees the dissolve wording; onClick uses the same flag to choose between
        // dissolving and leaving.
        if (mIsMajor) {
            mQuitBtn.setText("退出并解散群组");
        } else {
            mQuitBtn.setText("退出群组");
        }

    }

    /**
     * Grid adapter for the member preview, filled by setData from freshView.
     */
    private class MemberAdapter extends BaseAdapter {

        public GroupDetailModel.Member[] datas = null;

        public void setData(GroupDetailModel.Member[] datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // Caps the grid at six cells: 10 members show 6, 4 members show 4, and a null array
            // shows none.
            return datas == null ? 0 : datas.length > 6 ? 6 : datas.length;
        }

        @Override
        public GroupDetailModel.Member getItem(int position) {
            return datas == null ? null : datas[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: a row is inflated only when none is passed in, and its holder is
            // stored as the tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hermes_item_group_detail_member, null);
                holder.mPic = (NetworkImageView) convertView.findViewById(R.id.item_group_detail_member_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mPic.setImageUrl(datas[position].avatar);
            // Every cell opens the member screen with launch, not for result, so returning from it
            // does not reload this screen, unlike the member row handled in onClick.
            holder.mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupMemberActivity.launch(GroupDetailActivity.this, mGroupId);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public NetworkImageView mPic;
        }
    }


    /**
     * Adapter for the horizontal teacher list; each item shows an avatar and a name from the
     * source's teacher array.
     */
    class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.ViewHolder> {
        public GroupDetailModel.Member[] teachers = null;

        public TeacherAdapter() {
        }

        public void setData(GroupDetailModel.Member[] teachers) {
            this.teachers = teachers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // Inflated against the parent without attaching, so the item gets layout params from
            // the RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hermes_item_group_detail_teachers, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.mPic.setImageUrl(teachers[i].avatar);
            viewHolder.mName.setText(teachers[i].user_name);
        }

        @Override
        public int getItemCount() {
            // A null array means no items, which is the state until a source with teachers has
            // been loaded.
            return teachers == null ? 0 : teachers.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public NetworkImageView mPic;
            public TextView mName;
            public TextView mRank;

            /**
             * Looks up the item's views once, when the holder is created, so binding only sets
             * their content.
             */
            public ViewHolder(View view) {
                super(view);
                mPic = (NetworkImageView) view.findViewById(R.id.item_group_detail_teacher_iv);
                mName = (TextView) view.findViewById(R.id.item_group_detail_teacher_name_tv);
                mRank = (TextView) view.findViewById(R.id.item_group_detail_teacher_rank_tv);
            }
        }
    }


}
