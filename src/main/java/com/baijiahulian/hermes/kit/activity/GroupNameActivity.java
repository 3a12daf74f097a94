/*
 * Shows a group's name and avatar and lets the user edit them only when the launch extra is_major
 * is true. A tap on the avatar opens a bottom dialog offering the album or the camera.
 * onActivityResult turns the chosen image into a file path, and uploadByPath uploads it and keeps
 * the returned url and id. The save button sends the edited name with the current image id and url
 * through BJIMManager. On success it sets mIsDataChanged and goes back, so onBackPressed returns
 * RESULT_OK to the caller. The camera file path is kept in the saved instance state so a photo can
 * still be found if the activity is recreated while the camera app runs.
 */
package com.baijiahulian.hermes.kit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.baijiahulian.common.imagebrowser.NetworkImageView;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.common.utils.ImageUtils;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.PostAchiveModel;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.manger.DialogManager;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.hermes.kit.widget.BottomDlg;
import com.baijiahulian.hermes.kit.widget.formedittext.widget.FormEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Function:  修改群组名称和群组头像
 *
 */
public class GroupNameActivity extends BaseActivity {

    private static final String TAG = GroupNameActivity.class.getSimpleName();

    private static final String INTENT_IN_INT_GROUP_ID = "group_id";
    private static final String INTENT_IN_INT_GROUP_NAME = "group_name";
    private static final String INTENT_IN_INT_GROUP_ACTATOR = "group_avtator";
    /**
     * Public so callers can read or build this extra by the same key.
     */
    public static final String INTENT_IN_INT_GROUP_IS_MAJOR = "is_major";

    /**
     * Request codes that let onActivityResult tell an album pick from a camera capture.
     */
    private static final int CODE_SELECT_ALBUM = 2;
    private static final int CODE_SELECT_CAMERA = 3;
    /**
     * Bundle key for mCameraPath, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_CAMERA_PATH = "camera_path";

    public static final String IMAGE_CACHE_FILE = "/.dralania/Images/";

    private int mGroupId = 0;
    private String mGroupName;
    private String mImageUrl;
    /**
     * Stays null until an upload succeeds. Saving without a new picture therefore sends a null id
     * with the original avatar URL.
     */
    private String mImageId = null;
    private boolean mIsMajor = false;

    private NetworkImageView mIvPic;
    private FormEditText mEtName;
    /**
     * The File object does not survive recreation; mCameraPath does, through the saved state, and
     * onActivityResult falls back to it.
     */
    private File mCameraFile = null;
    private BottomDlg mSelectUploadTypeDlg;
    /**
     * Set only after a successful save. It decides whether onBackPressed reports RESULT_OK.
     */
    private boolean mIsDataChanged = false;
    private String mCameraPath = "";

    /**
     * 启动当前Activity
     */
    public static void launch(Context context, int groupId, String groupName, String groupAvtator, boolean isMajor) {
        Intent i = createIntent(context, groupId, groupName, groupAvtator, isMajor);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context, int groupId, String groupName, String groupAvtator, boolean isMajor) {
        Intent i = new Intent(context, GroupNameActivity.class);
        i.putExtra(INTENT_IN_INT_GROUP_ID, groupId);
        i.putExtra(INTENT_IN_INT_GROUP_NAME, groupName);
        i.putExtra(INTENT_IN_INT_GROUP_ACTATOR, groupAvtator);
        i.putExtra(INTENT_IN_INT_GROUP_IS_MAJOR, isMajor);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path so a capture that finishes after the activity was recreated can
        // still be located.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
            if (cameraPath != null) {
                mCameraPath = cameraPath;
            }
        }
        setTitle(getString(R.string.activity_group_name_title));
        // mRightBtn, inherited from BaseActivity, becomes the save button; onClick routes its
        // clicks to saveGroupNameAndAvatator.
        mRightBtn.setText(R.string.activity_group_name_save);
        mRightBtn.setTextColor(getResources().getColor(R.color.hermes_orange));
        mGroupId = getIntent().getIntExtra(INTENT_IN_INT_GROUP_ID, 0);
        mGroupName = getIntent().getStringExtra(INTENT_IN_INT_GROUP_NAME);
        mImageUrl = getIntent().getStringExtra(INTENT_IN_INT_GROUP_ACTATOR);
        mIsMajor = getIntent().getBooleanExtra(INTENT_IN_INT_GROUP_IS_MAJOR, false);
        initView();
        registerListener();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, mCameraPath);
    }

    @Override
    public void onBackPressed() {
        // setResult must run before super.onBackPressed finishes the activity, or the caller would
        // not receive RESULT_OK.
        if (mIsDataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    private void initView() {
        mIvPic = (NetworkImageView) findViewById(R.id.activity_group_name_pic_iv);
        mEtName = (FormEditText) findViewById(R.id.activity_group_name_name_et);
    }

    private void registerListener() {
        mIvPic.setOnClickListener(this);
        findViewById(R.id.activity_group_name_pic_tv).setOnClickListener(this);
    }

    private void initData() {
        if (!StringUtils.isEmpty(mGroupName)) {
            mEtName.setText(mGroupName);
        }

        if (!StringUtils.isEmpty(mImageUrl)) {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mImageUrl))
                    .setResizeOptions(new ResizeOptions(140, 140))
                    .build();
            controller.setImageRequest(request);
            controller.setOldController(mIvPic.getController());
            mIvPic.setController(controller.build());
        }

        // Without is_major the screen is read-only: the change-picture text and the save button
        // are hidden and the name field is disabled. onClick also checks mIsMajor, so a tap on the
        // avatar does nothing.
        if (!mIsMajor) {
            findViewById(R.id.activity_group_name_pic_tv).setVisibility(View.GONE);
            mEtName.setEnabled(false);

            mRightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mRightBtn.getId()) {
            saveGroupNameAndAvatator();
        } else if ((view.getId() == mIvPic.getId()
                    || view.getId() == R.id.activity_group_name_pic_tv)
                   && mIsMajor) {

            BottomDlg.Item[] btnNames = new BottomDlg.Item[]{
                    new BottomDlg.Item(getString(R.string.activity_group_name_select_dialog_album), R.color.text_dark_n, false),
                    new BottomDlg.Item(getString(R.string.activity_group_name_select_dialog_photo), R.color.text_dark_n, false)
            };
            int[] btnButton = new int[]{
                    R.id.dlg_btn1
                    , R.id.dlg_btn2
            };
            // The dialog is built lazily. onDismiss below sets the field to null, so the next tap
            // after a dismissal builds a fresh dialog.
            if (mSelectUploadTypeDlg == null) {
                mSelectUploadTypeDlg = DialogManager.groupMessageSettingDialog(this, new BottomDlg.ClickItemListener() {

                    @Override
                    public void itemClickListener(View v) {
                        if (v.getId() == R.id.dlg_btn1) {  //相册
                            Intent intent;
                            if (Build.VERSION.SDK_INT < 19) {
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                            } else {
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            }
                            startActivityForResult(intent, CODE_SELECT_ALBUM);
                        } else if (v.getId() == R.id.dlg_btn2) { //相机
                            // Without mounted external storage it shows a toast and returns before
                            // close below, so the dialog stays open.
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // The file name is IM_PIC_ followed by the current milliseconds.
                                // Its path is stored before the camera starts so it survives
                                // recreation. Any exception is swallowed, and the dialog is still
                                // closed.
                                mCameraFile = BJFileManager.getInstance(IMEnvironment.getInstance().getContext()).createNewFile(File.separator + "IM_PIC_" + System.currentTimeMillis() + ".jpg");
                                mCameraPath = mCameraFile.getAbsolutePath();
                                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile)), CODE_SELECT_CAMERA);
                            } catch (Exception e) {

                            }
                        }
                        mSelectUploadTypeDlg.close();
                    }
                }, btnNames, btnButton, getString(R.string.activity_group_name_select_dialog_title));
            }

            mSelectUploadTypeDlg.show();
            // The dismiss listener is set again on every tap, after show.
            mSelectUploadTypeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    mSelectUploadTypeDlg.close();
                    mSelectUploadTypeDlg = null;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; only RESULT_OK results are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_ALBUM://相册
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            uploadByUri(selectedImage);
                        }
                    }
                    break;
                case CODE_SELECT_CAMERA://相机
                    if (mCameraFile != null && mCameraFile.exists()) {
                        uploadByPath(mCameraFile.getAbsolutePath());
                    } else {
                        // This branch covers an activity recreated during capture, where
                        // mCameraFile is null and only the saved path remains. If the file is
                        // missing too, nothing is uploaded.
                        mCameraFile = new File(mCameraPath);
                        if (mCameraFile.exists()) {
                            ImageUtils.PicSize size = ImageUtils.getPicSize(mCameraFile.getAbsolutePath());
                            if (size == null) {
                                size = new ImageUtils.PicSize();
                                size.height = 100;
                                size.width = 100;
                            }
                            uploadByPath(mCameraFile.getAbsolutePath());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void saveGroupNameAndAvatator() {
        // The current text is sent as-is, even if empty, together with the latest uploaded or
        // original image id and url.
        mGroupName = mEtName.getText().toString();
        BJIMManager.getInstance().setGroupNameAvatar(mGroupId, mGroupName, mImageId, mImageUrl, new BJIMManager.SetGroupNameListener() {
            @Override
            public void OnSetGroupNameSucc(BaseResultModel model) {
                BJToast.makeToastAndShow(GroupNameActivity.this, getString(R.string.activity_group_name_save_suc));
                mIsDataChanged = true;
                // Going back after mIsDataChanged is set makes onBackPressed return RESULT_OK and
                // close the screen.
                onBackPressed();
            }

            @Override
            public void OnSetGroupNameFail(int code, String error_msg) {
                BJToast.makeToastAndShow(GroupNameActivity.this, error_msg);
            }
        });
    }

    /**
     * 通过图片路径设置图片
     */
    private void uploadByPath(final String filePath) {
        // Only a successful upload replaces mImageUrl and mImageId. The avatar is then redrawn
        // from the local file at 140 by 140, not from the returned URL. A failed upload changes
        // nothing.
        BJIMManager.getInstance().uploadImage(filePath, new BJIMManager.UploadImageListener() {
            @Override
            public void OnUploadImageSuccess(PostAchiveModel model) {
                mImageUrl = model.data.url;
                mImageId = model.data.id;

                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(filePath)))
                        .setResizeOptions(new ResizeOptions(140, 140))
                        .build();
                controller.setImageRequest(request);
                controller.setOldController(mIvPic.getController());
                mIvPic.setController(controller.build());
            }

            @Override
            public void OnUploadImageFailed(int code, String msg) {

            }
        });
    }

    /**
     * 通过图片Uri设置图片
     */
    private void uploadByUri(Uri selectedImage) {
        // A content URI is resolved through its "_data" column. A null cursor is treated as a
        // plain file URI whose path is used directly.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_data");
            String picturePath = null;
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();

            // The literal text "null" is treated like a missing path, and both cases show the
            // not-found toast.
            if (picturePath != null && !picturePath.equals("null")) {
                uploadByPath(picturePath);
            } else {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                uploadByPath(file.getAbsolutePath());
            }
        }
    }

}
