/*
 * Shows the shared files of one group in a paged list and lets the user upload a file, picked from
 * a file browser, the gallery or the camera, and download, view or delete listed files. Pages come
 * from BJIMManager.getGroupFiles, using the id of the last loaded file as the cursor.
 * DownloadFileManger and UploadFileManger report progress as Messages to the one shared mHandler,
 * which calls the adapter's updateItem. updateItem changes the matching FileModel and redraws the
 * row directly when it is visible. Finished transfers are stored in SharePreferenceUtil under the
 * file id, so later binds show those rows as ready to view.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.filebrowser.FileBrowserActivity;
import com.baijiahulian.common.listview.AbsListDataAdapter;
import com.baijiahulian.common.listview.AbsListView;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.engine.models.AddGroupFileModel;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.GroupFilesModel;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.manger.DialogManager;
import com.baijiahulian.hermes.kit.manger.DownloadFileManger;
import com.baijiahulian.hermes.kit.manger.UploadFileManger;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.hermes.kit.widget.BottomDlg;
import com.baijiahulian.hermes.utils.FileTypeUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interfaces.RecyclerOnClickListener;

import java.io.File;

public class GroupFilesListActivity extends BaseActivity {

    /**
     * Download states 0–4 and upload states 5–9 share the single FileModel.status field. setData
     * and updateItem check loacl_type first and then compare status only against the constants of
     * that direction.
     */
    public static final int Status_DOWNLOAD_NO = 0;
    public static final int Status_DOWNLOAD_WAITING = 1;
    public static final int Status_DOWNLOAD_ING = 2;
    public static final int Status_DOWNLOAD_SUCCESS = 3;
    public static final int Status_DOWNLOAD_FAILED = 4;

    public static final int Status_UPLOAD_NO = 5;
    public static final int Status_UPLOAD_WAITING = 6;
    public static final int Status_UPLOAD_ING = 7;
    public static final int Status_UPLOAD_SUCCESS = 8;
    public static final int Status_UPLOAD_FAILED = 9;

    /**
     * Codes that getFileType returns from a file extension. setData and updateItemUploadSuc use
     * them only to choose the row icon.
     */
    public static final int FILE_TYPE_UNKNOW = 0;
    public static final int FILE_TYPE_TXT = 1;
    public static final int FILE_TYPE_WORD = 2;
    public static final int FILE_TYPE_PPT = 3;
    public static final int FILE_TYPE_EXCEL = 4;
    public static final int FILE_TYPE_PDF = 5;
    public static final int FILE_TYPE_IMAGE = 6;

    /**
     * These reuse the values 1 and 2, but they are only ever compared with FileModel.loacl_type
     * and with updateItem's type argument. They are never compared with the getFileType codes, so
     * matching FILE_TYPE_TXT and FILE_TYPE_WORD has no effect.
     */
    public static final int FILE_TYPE_DOWNLOAD = FILE_TYPE_TXT;
    public static final int FILE_TYPE_UPLOAD = FILE_TYPE_WORD;

    /**
     * Action codes stored on a row's button under the key R.id.item_group_files_bt. The adapter's
     * onClick reads this key and acts on DOWNLOAD, RETRY_DOWNLOAD, WATCH and RETRY_UPLOAD.
     */
    public static final int BUTTON_DOWNLOAD = 0;
    public static final int BUTTON_WATCH = 1;
    public static final int BUTTON_RETRY_DOWNLOAD = 2;
    public static final int BUTTON_RETRY_UPLOAD = 3;
    public static final int BUTTON_WAITING_DOWNLOAD = 4;
    public static final int BUTTON_UPLOAD = 6;
    public static final int BUTTON_WAITING_UPLOAD = 6;

    /**
     * Values of Message.what handled in mHandler. The SUCCESS and FAILED messages carry the
     * transfer bean in obj. The PROGRESS and WAITING messages carry the task id in arg1 and the
     * percentage in arg2.
     */
    public static final int MESSAGE_DOWNLOAD_SUCCESS = 1;
    public static final int MESSAGE_DOWNLOAD_FAILED = 2;
    public static final int MESSAGE_DOWNLOAD_PROGRESS = 3;
    public static final int MESSAGE_DOWNLOAD_WAITING = 4;

    public static final int MESSAGE_UPLOAD_SUCCESS = 5;
    public static final int MESSAGE_UPLOAD_FAILED = 6;
    public static final int MESSAGE_UPLOAD_PROGRESS = 7;
    public static final int MESSAGE_UPLOAD_WAITING = 8;

    private static final String TAG = GroupFilesListActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell apart the file browser, gallery and camera
     * results.
     */
    private static final int CODE_SELECT_LOCAL = 1;
    private static final int CODE_SELECT_ALBUM = 2;
    private static final int CODE_SELECT_CAMERA = 3;
    private static final String INTENT_IN_GROUP_ID = "group_id";
    /**
     * 20 × 1024 × 1024 bytes. A file is rejected only when its length is strictly greater than
     * this, so a file of exactly 20971520 bytes is still uploaded.
     */
    private static final long MAX_SIZE = 20971520;
    public static final int INIT_LAST_FILE_ID = 0;
    /**
     * Set from each page response in loadFromNet. The load-more listener reads it to decide
     * whether to fetch another page or just stop the footer.
     */
    private boolean mHasMore = false;
    /**
     * Holds the camera output file only while this instance lives. mCameraPath is its string copy,
     * and onSaveInstanceState keeps that copy across recreation.
     */
    private File mCameraFile = null;
    private String mCameraPath = "";
    private int mGroupId = 0;

    private AbsListView mListView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Paging cursor holding the id of the last file received. A value of 0 means the next load is
     * the first page, and loadFromNet clears the adapter before it.
     */
    private long mLastFileId = 0;
    private FilesListAdapter mAdapter;
    private BottomDlg mSelectUploadTypeDlg;
    private Handler mHandler;
    /**
     * Follows window focus. While it is false, upload progress messages update the model but leave
     * the row's views alone.
     */
    private boolean mActivityLoaded = false;
    /**
     * Counter for the temporary ids of local upload rows: the first upload gets 1, the next 2, and
     * so on. It is held only in memory, so a recreated activity starts again from 0.
     * updateItemUploadSuc replaces the temporary id with the server's file id.
     */
    private int mUploadTaskId;

    private Button mbtn_Upload;

    /**
     * Maps a file id, written as a string, to the local path of a copy that was downloaded or
     * uploaded.
     */
    SharePreferenceUtil mSharePreferenceUtil;

    /**
     * Starts the screen for the given group, using the Intent built by createIntent.
     */
    public static void launch(Context context, int groupId) {
        Intent i = createIntent(context, groupId);
        context.startActivity(i);
    }

    /**
     * Puts the group id under INTENT_IN_GROUP_ID; onCreate reads it back with 0 as the default.
     */
    public static Intent createIntent(Context context, int groupId) {
        Intent i = new Intent(context, GroupFilesListActivity.class);
        i.putExtra(INTENT_IN_GROUP_ID, groupId);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_files;
    }

    /**
     * Only the path is saved, because mCameraFile is not put in the Bundle. onActivityResult
     * rebuilds the file from this path when the field comes back null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("cameraPath", mCameraPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance gets back the camera path before any camera result is delivered to
        // onActivityResult.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getString("cameraPath");
        }

        setTitle(getString(R.string.group_files_title));
        // onClick below treats a click whose view id equals this button's id the same as the
        // empty-view upload button, and opens the upload source dialog.
        mRightBtn.setTextColor(getResources().getColor(com.baijiahulian.hermes.kit.R.color.hermes_orange));
        mRightBtn.setText(com.baijiahulian.hermes.kit.R.string.group_files_right_button_title);

        // A missing extra gives group id 0, which is then sent as is in every group request.
        mGroupId = getIntent().getIntExtra(INTENT_IN_GROUP_ID, 0);
        mSharePreferenceUtil = new SharePreferenceUtil(this, "group_share_file");

        // The order is needed: initView creates mAdapter and the layout manager, and initData's
        // handler and first refreshList both use them.
        initView();
        registerListener();
        initData();
    }

    /**
     * Keeps mActivityLoaded equal to the focus state, so dialogs or pickers in front of this
     * window pause the redraw of upload progress.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus == true) {
            mActivityLoaded = true;
        } else {
            mActivityLoaded = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Wires the RecyclerView-style AbsListView to a linear layout and the files adapter, and adds
     * the paging hook.
     */
    private void initView() {
        this.mListView = (AbsListView) findViewById(R.id.activity_group_files_list);
        this.mLinearLayoutManager = new LinearLayoutManager(this);
        this.mListView.setLayoutManager(mLinearLayoutManager);

        this.mAdapter = new FilesListAdapter();
        // Stable ids come from the adapter's getItemId, which is based on FileModel.id.
        this.mAdapter.setHasStableIds(true);
        this.mListView.setAdapter(mAdapter);

        // When the end of the list is reached, another page is fetched only if the last response
        // said more exist. Otherwise the footer is just stopped.
        this.mListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
            @Override
            public void onLoadMore() {
                if (!mHasMore) {
                    mListView.stopLoadMore();
                } else {
                    loadFromNet();
                }
            }
        });

        // The upload button sits inside the list's empty view, so it is what the user sees when
        // the group has no files.
        this.mbtn_Upload = (Button) mListView.getEmptyView().findViewById(R.id.activity_group_files_upload_tb);
    }

    private void registerListener() {
        mbtn_Upload.setOnClickListener(this);
    }

    private void initData() {
        // Created on the main thread with no Looper argument, so every manager callback is handled
        // on the UI thread, where the adapter and views can be changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MESSAGE_DOWNLOAD_SUCCESS: {
                        DownloadFileManger.DownloadBean bean = (DownloadFileManger.DownloadBean) msg.obj;
                        // A finished download is matched by the bean's taskid, which onClick set
                        // to the file's id when it queued the download.
                        mAdapter.updateItem(bean.taskid, FILE_TYPE_DOWNLOAD, Status_DOWNLOAD_SUCCESS, msg.arg2);
                        // Records the downloaded path under the file id. setData then marks this
                        // row as downloaded on every later bind, even after a restart.
                        mSharePreferenceUtil.putString(String.valueOf(bean.taskid), bean.localPath);
                        // Only a successful download moves the download queue on to its next task.
                        DownloadFileManger.getInstance().startNextTask();
                        break;
                    }
                    case MESSAGE_DOWNLOAD_FAILED: {
                        DownloadFileManger.DownloadBean bean = (DownloadFileManger.DownloadBean) msg.obj;
                        mAdapter.updateItem(bean.taskid, FILE_TYPE_DOWNLOAD, Status_DOWNLOAD_FAILED, msg.arg2);
                        break;
                    }
                    // Progress and waiting messages identify the row only by arg1, not by a bean.
                    case MESSAGE_DOWNLOAD_PROGRESS:
                        mAdapter.updateItem(msg.arg1, FILE_TYPE_DOWNLOAD, Status_DOWNLOAD_ING, msg.arg2);
                        break;
                    case MESSAGE_DOWNLOAD_WAITING:
                        mAdapter.updateItem(msg.arg1, FILE_TYPE_DOWNLOAD, Status_DOWNLOAD_WAITING, msg.arg2);
                        break;
                    case MESSAGE_UPLOAD_SUCCESS: {
                        // the uploaded file still has to be registered with the group
                        final UploadFileManger.UploadBean uploadbean = (UploadFileManger.UploadBean) msg.obj;
                        // The upload manager only stores the bytes. The returned storage_id and
                        // filename are then added to the group, and the row becomes a real group
                        // file only when that call succeeds.
                        BJIMManager.getInstance().addGroupFile(mGroupId, uploadbean.storage_id, uploadbean.filename, new BJIMManager.AddGroupFileListener() {
                            @Override
                            public void OnAddGroupFileSucc(AddGroupFileModel model) {
                                BJToast.makeToastAndShow(GroupFilesListActivity.this, "上传成功");
                                // Swaps the row's temporary task id for the server's file id and
                                // redraws it as viewable.
                                mAdapter.updateItemUploadSuc(model, uploadbean.taskid);
                                // Keyed by the new server id, not the task id, so the uploaded
                                // file shows as available locally the next time it is bound.
                                mSharePreferenceUtil.putString(String.valueOf(model.data.file.id), uploadbean.filePath);
                                UploadFileManger.getInstance().startNextTask();
                            }

                            @Override
                            public void OnAddGroupFileFail(int error_Code, String error_msg) {
                                BJToast.makeToastAndShow(GroupFilesListActivity.this, error_msg);
                                // If registering with the group fails, the row is shown as a
                                // failed upload with progress reset to 0.
                                mAdapter.updateItem(uploadbean.taskid, FILE_TYPE_UPLOAD, Status_UPLOAD_FAILED, 0);
                            }
                        });
                        break;
                    }
                    case MESSAGE_UPLOAD_FAILED: {
                        UploadFileManger.UploadBean uploadbean = (UploadFileManger.UploadBean) msg.obj;
                        mAdapter.updateItem(uploadbean.taskid, FILE_TYPE_UPLOAD, Status_UPLOAD_FAILED, msg.arg2);
                        break;
                    }
                    case MESSAGE_UPLOAD_PROGRESS:
                        mAdapter.updateItem(msg.arg1, FILE_TYPE_UPLOAD, Status_UPLOAD_ING, msg.arg2);
                        break;
                    case MESSAGE_UPLOAD_WAITING:
                        mAdapter.updateItem(msg.arg1, FILE_TYPE_UPLOAD, Status_UPLOAD_WAITING, msg.arg2);
                        break;
                }
            }
        };
        // Both singletons keep this handler until onDestroy calls unInit.
        DownloadFileManger.getInstance().init(mHandler);
        UploadFileManger.getInstance().init(mHandler);

        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches both managers and drops queued messages, so no callback reaches this activity's
        // adapter after it is destroyed.
        DownloadFileManger.getInstance().unInit();
        UploadFileManger.getInstance().unInit();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mRightBtn.getId() || v.getId() == mbtn_Upload.getId()) {
            // The three entries line up by index with the three button ids below: local file,
            // album, camera.
            BottomDlg.Item[] btnNames = new BottomDlg.Item[]{
                    new BottomDlg.Item(getString(R.string.group_files_upload_dialog_loacl), com.baijiahulian.hermes.kit.R.color.text_dark_n, false),
                    new BottomDlg.Item(getString(R.string.group_files_upload_dialog_album), com.baijiahulian.hermes.kit.R.color.text_dark_n, false),
                    new BottomDlg.Item(getString(R.string.group_files_upload_dialog_photo), com.baijiahulian.hermes.kit.R.color.text_dark_n, false),
            };
            int[] btnButton = new int[]{
                    R.id.dlg_btn1,
                    R.id.dlg_btn2,
                    R.id.dlg_btn3,
            };

            // The dialog is built lazily. The dismiss listener sets the field to null, so each
            // open builds a new dialog with fresh click handling.
            if (mSelectUploadTypeDlg == null) {
                mSelectUploadTypeDlg = DialogManager.groupMessageSettingDialog(GroupFilesListActivity.this, new BottomDlg.ClickItemListener() {
                    @Override
                    public void itemClickListener(View view) {
                        if (view.getId() == R.id.dlg_btn1) {
                            Intent i = new Intent(GroupFilesListActivity.this, FileBrowserActivity.class);
                            startActivityForResult(i, CODE_SELECT_LOCAL);
                        } else if (view.getId() == R.id.dlg_btn2) {
                            Intent intent;
                            // Below API 19 a generic image chooser is used. From API 19 the
                            // MediaStore images collection is picked from directly. Both results
                            // are handled by uploadByUri.
                            if (Build.VERSION.SDK_INT < 19) {
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                            } else {
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            }
                            startActivityForResult(intent, CODE_SELECT_ALBUM);
                        } else if (view.getId() == R.id.dlg_btn3) {
                            // Taking a photo needs mounted external storage, because the photo is
                            // written to a file there.
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                // The name includes the current time in milliseconds, so each
                                // photo gets a new file. Any failure while creating it or starting
                                // the camera is swallowed, and the dialog is still closed.
                                mCameraFile = BJFileManager.getInstance(IMEnvironment.getInstance().getContext()).createNewFile(File.separator + "IM_PIC_" + System.currentTimeMillis() + ".jpg");
                                // The path is stored before the camera starts, so it survives if
                                // this activity is destroyed while the camera is in front.
                                mCameraPath = mCameraFile.getAbsolutePath();
                                // EXTRA_OUTPUT makes the camera write the image into mCameraFile.
                                // That is why the camera result branch reads the file and not the
                                // returned Intent.
                                startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile)), CODE_SELECT_CAMERA);
                            } catch (Exception e) {
                            }
                        }
                        // Runs after any entry, including the camera branch when an exception was
                        // swallowed. Only the storage check returns early and leaves the dialog
                        // open.
                        mSelectUploadTypeDlg.close();
                    }
                }, btnNames, btnButton, getString(R.string.group_files_upload_dialog_title));
            }

            mSelectUploadTypeDlg.show();
            // Set on each show, so closing the dialog by any route also releases it for
            // rebuilding.
            mSelectUploadTypeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSelectUploadTypeDlg.close();
                    mSelectUploadTypeDlg = null;
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_LOCAL:
                    // The file browser returns the chosen absolute path in the "filePath" extra.
                    // An empty or missing path ends the handling quietly.
                    String filePath = data.getStringExtra("filePath");
                    if (StringUtils.isEmpty(filePath)) {
                        return;
                    }
                    File file = new File(filePath);
                    // Larger files get a size-limit toast and are not queued.
                    if (file.length() > MAX_SIZE) {
                        BJToast.makeToastAndShow(this, "文件上传限制20M以内");
                        return;
                    }
                    uploadByPath(filePath, file.getName(), getExtensionName(file.getName()));
                    break;
                case CODE_SELECT_ALBUM:
                    // Gallery results carry a content or file Uri. uploadByUri resolves it to a
                    // path and applies the same size limit.
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            uploadByUri(selectedImage);
                        }
                    }
                    break;
                case CODE_SELECT_CAMERA:
                    // the camera file reference is lost when the activity was recreated, so fall back to the saved path
                    if (mCameraFile != null && mCameraFile.exists()) {
                        uploadByPath(mCameraFile.getAbsolutePath(), mCameraFile.getName(), getExtensionName(mCameraFile.getName()));
                    } else {
                        // Rebuilds the file from the saved path. If that file also does not exist,
                        // nothing is uploaded and the user gets no message.
                        mCameraFile = new File(mCameraPath);
                        if (mCameraFile.exists()) {
                            uploadByPath(mCameraFile.getAbsolutePath(), mCameraFile.getName(), getExtensionName(mCameraFile.getName()));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Resets paging and loads the first page. loadFromNet clears the list because the cursor is 0.
     */
    public void refreshList() {
        initFirstPage();
        loadFromNet();
    }

    /**
     * Resets the cursor to 0 and the has-more flag to false, which makes the next loadFromNet act
     * as a first-page load.
     */
    private void initFirstPage() {
        mLastFileId = 0;
        mHasMore = false;
    }

    /**
     * A first-page call clears the rows and shows the loading state before the request is sent.
     * Later pages only append.
     */
    private void loadFromNet() {
        if (mLastFileId == 0) {
            mAdapter.clearData();
            mAdapter.setIsLoading();
        }
        BJIMManager.getInstance().getGroupFiles(mGroupId, mLastFileId, new BJIMManager.GetGroupFilesListener() {
            @Override
            public void OnGetGroupFilesSucc(GroupFilesModel model) {
                mListView.stopRefresh();
                // New rows are appended after the existing ones, in the order the server returns
                // them.
                mAdapter.addAll(model.data.list);
                // The flag depends only on total and page_size, not on how many rows are loaded.
                // For example, total 25 with page_size 20 sets it true.
                if (model.data.total > model.data.page_size) {
                    mHasMore = true;
                } else {
                    mHasMore = false;
                }
                // The cursor moves to the id of the last row received. An empty or null list
                // leaves it unchanged.
                if (model.data.list != null && model.data.list.length > 0) {
                    mLastFileId = model.data.list[model.data.list.length - 1].id;
                }
            }

            @Override
            public void OnGetGroupFilesFail(int error_Code, String error_msg) {
                // On failure the loaded rows and cursor stay as they were, so a later load-more
                // retries the same page.
                mListView.stopRefresh();
                BJToast.makeToastAndShow(GroupFilesListActivity.this, getString(R.string.activity_group_file_get_failed));
            }
        });
    }

    /**
     * Adds a placeholder row at the top for the file, then queues the transfer. The row and the
     * queued bean share the same new task id, so progress messages can find the row.
     */
    private void uploadByPath(String filePath, String fileName, String fileType) {
        mUploadTaskId += 1;
        GroupFilesModel.FileModel model = new GroupFilesModel.FileModel();
        model.id = mUploadTaskId;
        model.filename = fileName;
        model.file_type = fileType;
        model.status = Status_UPLOAD_NO;
        model.progress = 0;
        // Marks the row as an upload, so setData and updateItem read its status against the upload
        // states.
        model.loacl_type = FILE_TYPE_UPLOAD;
        model.filePath = filePath;
        File tempfile = new File(filePath);
        // The second line shows the human-readable size of the local file, followed by the current
        // user's name from IMEnvironment.
        model.info = FileTypeUtils.convertFileSize(tempfile.length()) + " 来自" + IMEnvironment.getInstance().getOwner().getName();
        // Local rows can always be swiped to delete. Deleting one while it is pending removes its
        // task from the upload queue.
        model.show_delete = true;
        // Inserted at position 0, so the newest upload appears above the server pages.
        mAdapter.insert(model, 0);

        // Queued with progress 0 and the not-started status. The filename is attached because the
        // success handler sends it to addGroupFile.
        UploadFileManger.UploadBean bean = new UploadFileManger.UploadBean(mUploadTaskId, filePath, 0, Status_UPLOAD_NO);
        bean.filename = fileName;
        UploadFileManger.getInstance().addTask(bean);
    }

    /**
     * Resolves a gallery Uri to a file path through the content resolver's "_data" column. When
     * the query returns no cursor, the Uri's own path is used as a file path.
     */
    private void uploadByUri(Uri selectedImage) {
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            // A result without a "_data" column came from a provider that gives no file path. The
            // user is asked to pick from the gallery or file manager instead.
            int columnIndex = cursor.getColumnIndex("_data");
            if (columnIndex < 0) {
                BJToast.makeToastAndShow(GroupFilesListActivity.this, "请从图库或者文件管理，进行选择");
                return;
            }
            // An empty result set gives a null path, which is handled like a missing image below.
            String picturePath = hasRow ? cursor.getString(columnIndex) : null;
            cursor.close();
            // Catches both a real null and the literal text "null" that some providers put in the
            // column.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            File file = new File(picturePath);
            if (file.length() > MAX_SIZE) {
                BJToast.makeToastAndShow(GroupFilesListActivity.this, "文件上传限制20M以内");
                return;
            }
            uploadByPath(picturePath, file.getName(), getExtensionName(file.getName()));
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            if (file.length() > MAX_SIZE) {
                BJToast.makeToastAndShow(this, "文件上传限制20M以内");
                return;
            }
            uploadByPath(file.getAbsolutePath(), file.getName(), getExtensionName(file.getName()));
        }
    }

    /**
     * Returns the text after the last dot, for example "report.pdf" gives "pdf". A name with no
     * dot, or one ending in a dot, is returned whole: "README" stays "README" and "a." stays "a.".
     * Null and empty input are returned unchanged.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Exact, case-sensitive match on the extension, so "PDF" or "JPG" map to FILE_TYPE_UNKNOW. A
     * null argument throws NullPointerException on the first equals call.
     */
    public int getFileType(String filetype) {
        int type = FILE_TYPE_UNKNOW;
        if (filetype.equals("txt")) {
            type = FILE_TYPE_TXT;
        } else if (filetype.equals("doc") || filetype.equals("docx")) {
            type = FILE_TYPE_WORD;
        } else if (filetype.equals("ppt") || filetype.equals("pptx")) {
            type = FILE_TYPE_PPT;
        } else if (filetype.equals("xls") || filetype.equals("xlsx")) {
            type = FILE_TYPE_EXCEL;
        } else if (filetype.equals("pdf")) {
            type = FILE_TYPE_PDF;
        } else if (filetype.equals("jpg") || filetype.equals("png") || filetype.equals("jpeg")) {
            type = FILE_TYPE_IMAGE;
        }
        return type;
    }

    /**
     * Its root view must be a SwipeLayout, since it is cast to one. The holder puts itself in the
     * root view's tag, so updateItem can get it back from a child view of the layout manager
     * without rebinding.
     */
    public static class GroupFilesViewHolder extends AbsListDataAdapter.ViewHolder {
        protected ImageView ivPic;
        protected TextView tvFileName;
        protected TextView tvFileFrom;
        protected TextView tvFileTime;
        protected Button btnAll;
        protected LinearLayout llLoading;
        protected TextView tvStatus;
        protected ProgressBar pb;
        protected TextView tvDelete;
        protected SwipeLayout swipeView;

        /**
         * Looks up each row view once when the holder is created, so binding and the direct
         * updates in updateItem never search the view tree again.
         */
        public GroupFilesViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.item_group_files_pic_iv);
            tvFileName = (TextView) itemView.findViewById(R.id.item_group_files_name_tv);
            tvFileFrom = (TextView) itemView.findViewById(R.id.item_group_files_from_tv);
            tvFileTime = (TextView) itemView.findViewById(R.id.item_group_files_time_tv);
            btnAll = (Button) itemView.findViewById(R.id.item_group_files_bt);
            llLoading = (LinearLayout) itemView.findViewById(R.id.item_group_files_loading_ll);
            tvStatus = (TextView) itemView.findViewById(R.id.item_group_files_status_tv);
            pb = (ProgressBar) itemView.findViewById(R.id.item_group_files_pb);
            tvDelete = (TextView) itemView.findViewById(R.id.item_group_files_delete_tv);
            swipeView = (SwipeLayout) itemView;
            itemView.setTag(this);
        }
    }

    /**
     * Binds FileModel rows and handles their delete and action button clicks. It also changes
     * models and visible rows directly when transfer messages arrive.
     */
    public class FilesListAdapter extends AbsListDataAdapter implements View.OnClickListener {
        @Override
        public long getItemId(int position) {
            // A row's id is its FileModel id plus 10000, for example file 7 gives 10007. Slots
            // with no data fall back to the base id.
            return getData(position) == null ? super.getItemId(position) : ((GroupFilesModel.FileModel) getData(position)).id + 10000;
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            final GroupFilesViewHolder vh = (GroupFilesViewHolder) viewHolder;
            GroupFilesModel.FileModel model = (GroupFilesModel.FileModel) data;

            // A new touch tracker is set on every bind. It records the press point and the largest
            // movement so far, to tell a swipe from a tap.
            vh.swipeView.setRecyclerListener(new RecyclerOnClickListener() {
                float x;
                float y;
                float xMoved;
                float yMoved;

                @Override
                public void onPress(float x, float y) {
                    Log.v(TAG, "onPress x:" + x + " y:" + y);
                    this.x = x;
                    this.y = y;
                    this.xMoved = 0;
                    this.yMoved = 0;
                }

                @Override
                public void onMove(float x, float y) {
                    Log.v(TAG, "onMove x:" + x + " y:" + y);
                    if (xMoved < Math.abs(x - this.x)) {
                        xMoved = Math.abs(x - this.x);
                    }
                    if (yMoved < Math.abs(y - this.y)) {
                        yMoved = Math.abs(y - this.y);
                    }
                }

                @Override
                public void onRelease(float x, float y) {
                    Log.v(TAG, "onRelease x:" + x + " y:" + y);
                    final int swipeMaxMoved = vh.swipeView.getMeasuredWidth() / 2;
                    Log.v(TAG, "swipe max moved x:" + swipeMaxMoved);
                    if (this.x - x > swipeMaxMoved) {
                        vh.swipeView.open(true);
                    } else {
                        //click event detected
                        if (xMoved < Math.abs(x - this.x)) {
                            xMoved = Math.abs(x - this.x);
                        }
                        if (yMoved < Math.abs(y - this.y)) {
                            yMoved = Math.abs(y - this.y);
                        }
                        if (xMoved < 10 && yMoved < 10) {
                            vh.itemView.performClick();
                        }
                    }
                }
            });

            // The icon follows the extension code from getFileType, and unknown or mixed-case
            // extensions get the generic icon.
            int file_type = getFileType(model.file_type);
            if (FILE_TYPE_TXT == file_type) {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_txt);
            } else if (FILE_TYPE_WORD == file_type) {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_word);
            } else if (FILE_TYPE_PPT == file_type) {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_ppt);
            } else if (FILE_TYPE_EXCEL == file_type) {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_excel);
            } else if (FILE_TYPE_PDF == file_type) {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_pdf);
            } else if (FILE_TYPE_IMAGE == file_type) {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_img);
            } else {
                vh.ivPic.setImageResource(R.drawable.hermes_ic_file_unknow);
            }

            vh.tvFileName.setText(model.filename);
            vh.tvFileFrom.setText(model.info);
            vh.tvFileTime.setText(model.create_time);

            // Only rows the user may delete can be swiped. All of them share the one
            // mSwipeListener, so opening one closes the others.
            if (model.show_delete) {
                vh.swipeView.setSwipeEnabled(true);
                vh.swipeView.addSwipeListener(mSwipeListener);
            } else {
                vh.swipeView.setSwipeEnabled(false);
            }

            // Both clickable views carry the model as their tag. The adapter's onClick reads the
            // model from there, not from a position.
            vh.tvDelete.setTag(model);
            vh.tvDelete.setOnClickListener(this);

            vh.btnAll.setTag(model);

            // a stored local path means the file is already available on this device
            String loaclpath = mSharePreferenceUtil.getStringValue(String.valueOf(model.id), "");
            if (!StringUtils.isEmpty(loaclpath)) {
                model.loacl_type = FILE_TYPE_DOWNLOAD;
                model.filePath = loaclpath;
                model.status = Status_DOWNLOAD_SUCCESS;
            }

            // The button action is stored under R.id.item_group_files_bt only for states where the
            // button is visible. The waiting and in-progress states hide it.
            if (model.loacl_type == FILE_TYPE_DOWNLOAD) {
                if (model.status == Status_DOWNLOAD_NO) {
                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("下载");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_DOWNLOAD);
                } else if (model.status == Status_DOWNLOAD_WAITING) {
                    vh.llLoading.setVisibility(View.VISIBLE);
                    vh.btnAll.setVisibility(View.GONE);
                    vh.tvStatus.setText("等待下载");
                    vh.pb.setProgress(0);
                } else if (model.status == Status_DOWNLOAD_ING) {
                    vh.llLoading.setVisibility(View.VISIBLE);
                    vh.tvStatus.setText("下载中");
                    vh.pb.setProgress(model.progress);
                    vh.btnAll.setVisibility(View.GONE);
                } else if (model.status == Status_DOWNLOAD_SUCCESS) {
                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("查看");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_WATCH);
                } else if (model.status == Status_DOWNLOAD_FAILED) {
                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("下载");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_RETRY_DOWNLOAD);
                }
            } else if (model.loacl_type == FILE_TYPE_UPLOAD) {
                if (model.status == Status_UPLOAD_NO) {
                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("上传");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_UPLOAD);
                } else if (model.status == Status_UPLOAD_WAITING) {
                    vh.llLoading.setVisibility(View.VISIBLE);
                    vh.btnAll.setVisibility(View.GONE);
                    vh.tvStatus.setText("等待上传");
                    vh.pb.setProgress(0);
                } else if (model.status == Status_UPLOAD_ING) {
                    // While the window lacks focus, an uploading row's views are left as they were
                    // from the last bind.
                    if (mActivityLoaded) {
                        vh.llLoading.setVisibility(View.VISIBLE);
                        vh.tvStatus.setText("上传中");
                        vh.pb.setProgress(model.progress);
                        vh.btnAll.setVisibility(View.GONE);
                    }
                } else if (model.status == Status_UPLOAD_SUCCESS) {
                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("查看");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_WATCH);
                } else if (model.status == Status_UPLOAD_FAILED) {
                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("重试");
                    // A failed upload replaces the size and owner line with a failure text. The
                    // model's info field itself is not changed.
                    vh.tvFileFrom.setText("上传失败");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_RETRY_UPLOAD);
                }
            }
            // The button listener is set after its tag, for every row whatever the branch above.
            vh.btnAll.setOnClickListener(this);
        }

        /**
         * One listener shared by every swipeable row. It remembers the row last opened, so
         * starting to open another row closes the earlier one.
         */
        SwipeLayout.SwipeListener mSwipeListener = new SwipeLayout.SwipeListener() {
            private SwipeLayout lastOpenSwipe;

            @Override
            public void onClose(SwipeLayout layout) {
                if (lastOpenSwipe != null && lastOpenSwipe == layout) {
                    Log.v(TAG, "last:" + lastOpenSwipe.hashCode());
                    lastOpenSwipe = null;
                }
                Log.v(TAG, "swipe close:" + layout.hashCode());
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                if (lastOpenSwipe != null && lastOpenSwipe != layout) {
                    lastOpenSwipe.close(true);
                }
                lastOpenSwipe = layout;
                Log.v(TAG, "swipe open:" + lastOpenSwipe.hashCode());
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }
        };

        @Override
        protected GroupFilesViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(GroupFilesListActivity.this).inflate(R.layout.hermes_item_group_files, viewGroup, false);
            return new GroupFilesViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            GroupFilesModel.FileModel model = (GroupFilesModel.FileModel) v.getTag();
            if (v.getId() == R.id.item_group_files_delete_tv) {
                // Deletion needs the model's show_delete flag. It is true for local uploads and
                // comes from the server for listed files.
                if (model.show_delete) {

                    // The position is found only among visible rows. If the row is not found,
                    // nothing is removed and no task or server call happens.
                    int position = getPositionForData(model.id);
                    if (position >= 0) {
                        // The row is removed first, then the transfer is stopped and the server is
                        // told, so the list changes at once even if the server call fails.
                        remove(position);
                        // In-progress and queued transfers are removed from their manager.
                        if (model.loacl_type == FILE_TYPE_DOWNLOAD) {
                            if (model.status == Status_DOWNLOAD_ING || model.status == Status_DOWNLOAD_WAITING) {
                                DownloadFileManger.getInstance().removeTask(model.id);
                            }
                        } else if (model.loacl_type == FILE_TYPE_UPLOAD) {
                            if (model.status == Status_UPLOAD_ING || model.status == Status_UPLOAD_WAITING || model.status == Status_UPLOAD_NO) {
                                UploadFileManger.getInstance().removeTask(model.id);
                            }
                        }

                        // Only rows with a file_url exist on the server. Placeholder rows from
                        // uploadByPath never set one, and updateItemUploadSuc sets it when an
                        // upload is registered.
                        if (!StringUtils.isEmpty(model.file_url)) {
                            BJIMManager.getInstance().deleteGroupFiles(mGroupId, model.id, new BJIMManager.DeleteGroupFileListener() {
                                @Override
                                public void OnDeleteGroupFileSucc(BaseResultModel model) {
                                    BJToast.makeToastAndShow(GroupFilesListActivity.this, getString(R.string.group_files_delete_file_suc));
                                }

                                @Override
                                public void OnDeleteGroupFileFail(int error_Code, String error_msg) {
                                    BJToast.makeToastAndShow(GroupFilesListActivity.this, error_msg);
                                }
                            });
                        }
                    }
                } else {
                    BJToast.makeToastAndShow(GroupFilesListActivity.this, "没有权限删除");
                }
            } else if (v.getId() == R.id.item_group_files_bt) {
                // Read back with unboxing, so the button must have had an action code set during
                // setData.
                int tag = (int) v.getTag(R.id.item_group_files_bt);
                if (tag == BUTTON_DOWNLOAD || tag == BUTTON_RETRY_DOWNLOAD) {
                    if (!FileUtils.isExitsSdcard()) {
                        BJToast.makeToastAndShow(GroupFilesListActivity.this, "SD卡不存在");
                    } else {
                        try {
                            // Creates the target file in the file manager's storage, named by
                            // getDownloadFileName. The path is kept on the model so the success
                            // message and the view action can find it.
                            File downFile = BJFileManager.getInstance(IMEnvironment.getInstance().getContext()).createNewFile(File.separator + getDownloadFileName(model));
                            model.filePath = downFile.getAbsolutePath();
                            // Queued under the file's own id, which the handler later uses as the
                            // preferences key for the local path.
                            DownloadFileManger.getInstance().addTask(new DownloadFileManger.DownloadBean(model.id, model.file_url, model.filePath, 0, 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (tag == BUTTON_WATCH) {
                    // Opens the preview or viewer with the server id, the local path if any, and
                    // the extension. support_preview comes from the server.
                    GroupFileBrowserActivity.launch(GroupFilesListActivity.this, model.support_preview, mGroupId, model.id, model.filePath, model.file_type);
                } else if (tag == BUTTON_RETRY_UPLOAD) {
                    // A retry queues the same row id and stored local path again, with progress
                    // reset and the not-started status.
                    UploadFileManger.UploadBean bean = new UploadFileManger.UploadBean(model.id, model.filePath, 0, Status_UPLOAD_NO);
                    bean.filename = model.filename;
                    UploadFileManger.getInstance().addTask(bean);
                }
            }
        }

        /**
         * Keeps only the last path segment of the server filename, so "a/b/c.pdf" becomes "c.pdf".
         * An empty name, ".", ".." or a null filename fall back to the file id, for example "42".
         */
        private String getDownloadFileName(GroupFilesModel.FileModel model) {
            String name = model.filename == null ? "" : new File(model.filename).getName();
            if (name.length() == 0 || name.equals(".") || name.equals("..")) {
                name = String.valueOf(model.id);
            }
            return name;
        }

        // only searches the currently visible rows
        private int getPositionForData(long fileId) {
            int f = mLinearLayoutManager.findFirstVisibleItemPosition();
            int l = mLinearLayoutManager.findLastVisibleItemPosition();
            if (f < 0) {
                f = 0;
            }
            if (l >= getItemCount()) {
                l = getItemCount() - 1;
            }
            for (int i = f; i <= l; i++) {
                // Every row is cast to FileModel, so a row with no data (the loading state) in the
                // visible range would throw during the cast.
                GroupFilesModel.FileModel data = (GroupFilesModel.FileModel) getData(i);
                if (data.id == fileId) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Finds the local upload row by its temporary task id, marks it done and copies in the
         * server's file record, the id included. The row is then redrawn in place if it is
         * visible.
         */
        public void updateItemUploadSuc(AddGroupFileModel model, long task_id) {
            GroupFilesModel.FileModel fileModel = null;
            for (int i = 0; i < getAllData().size(); i++) {
                if (((GroupFilesModel.FileModel) getAllData().get(i)).id == task_id && ((GroupFilesModel.FileModel) getAllData().get(i)).loacl_type == FILE_TYPE_UPLOAD) {
                    fileModel = (GroupFilesModel.FileModel) getAllData().get(i);
                    fileModel.status = Status_UPLOAD_SUCCESS;
                    fileModel.progress = 100;
                    // From here on the row is known by the server id, so later lookups, deletes
                    // and preferences entries use that id.
                    fileModel.id = model.data.file.id;
                    fileModel.user_id = model.data.file.user_id;
                    fileModel.user_role = model.data.file.user_role;
                    fileModel.filename = model.data.file.filename;
                    fileModel.file_type = model.data.file.file_type;
                    fileModel.file_url = model.data.file.file_url;
                    fileModel.create_time = model.data.file.create_time;
                    fileModel.storage_id = model.data.file.storage_id;
                    fileModel.info = model.data.file.info;
                    fileModel.support_preview = model.data.file.support_preview;
                    fileModel.show_delete = model.data.file.show_delete;
                    break;
                }
            }
            // The visible range is taken before the lookup, so the child index below counts from
            // the first visible row.
            int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

            // Looked up by the new server id, because the model's id was just replaced. If no row
            // matched the task id, no visible row has this id unless it was already listed.
            int position = getPositionForData(model.data.file.id);
            if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                // The child at index position minus first is the row's view. The holder comes from
                // the root view's tag set in the ViewHolder constructor.
                View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                if (view.getTag() instanceof GroupFilesViewHolder) {
                    final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();

                    int file_type = getFileType(model.data.file.file_type);
                    if (FILE_TYPE_TXT == file_type) {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_txt);
                    } else if (FILE_TYPE_WORD == file_type) {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_word);
                    } else if (FILE_TYPE_PPT == file_type) {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_ppt);
                    } else if (FILE_TYPE_EXCEL == file_type) {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_excel);
                    } else if (FILE_TYPE_PDF == file_type) {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_pdf);
                    } else if (FILE_TYPE_IMAGE == file_type) {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_img);
                    } else {
                        vh.ivPic.setImageResource(R.drawable.hermes_ic_file_unknow);
                    }

                    vh.tvFileName.setText(model.data.file.filename);
                    vh.tvFileFrom.setText(model.data.file.info);
                    vh.tvFileTime.setText(model.data.file.create_time);
                    // The delete tag is pointed at the updated model, so a later delete uses the
                    // server id and file_url.
                    vh.tvDelete.setTag(fileModel);

                    vh.llLoading.setVisibility(View.GONE);
                    vh.btnAll.setVisibility(View.VISIBLE);
                    vh.btnAll.setText("查看");
                    vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_WATCH);
                }
            }
        }

        /**
         * Every branch has the same two steps. It first finds the first model whose id equals
         * fileId and sets its status and progress. Then, if that row is visible, it redraws its
         * views without a full rebind. Models off screen show the new state the next time setData
         * binds them.
         */
        public void updateItem(long fileId, int type, int status, int progress) {
            if (type == FILE_TYPE_DOWNLOAD) {
                if (status == Status_DOWNLOAD_ING) {
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_DOWNLOAD_ING;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    // For example, with rows 3 to 8 visible and the file at position 5, the view
                    // redrawn is child 2.
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    int position = getPositionForData(fileId);
                    if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.llLoading.setVisibility(View.VISIBLE);
                            vh.btnAll.setVisibility(View.GONE);
                            vh.tvStatus.setText("下载中");
                            vh.pb.setProgress(progress);
                        }
                    }
                } else if (status == Status_DOWNLOAD_SUCCESS) {
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_DOWNLOAD_SUCCESS;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    // A finished download switches the visible button to the view action and tells
                    // the user where the file was saved.
                    int position = getPositionForData(fileId);
                    if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.llLoading.setVisibility(View.GONE);
                            vh.btnAll.setVisibility(View.VISIBLE);
                            vh.btnAll.setText("查看");
                            vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_WATCH);

                            // Reads the path that onClick stored on the model when the download
                            // was queued. It stays empty if no model matches.
                            String loacldownpath = "";
                            for (int i = 0; i < getAllData().size(); i++) {
                                if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                                    loacldownpath = ((GroupFilesModel.FileModel) getAllData().get(i)).filePath;
                                    break;
                                }
                            }
                            // Shown only when the row is visible. The fixed storage prefix is
                            // removed from the path before it is displayed.
                            BJToast.makeToastAndShowLong(GroupFilesListActivity.this, "文件保存在SD卡 " + loacldownpath.replace("/storage/sdcard0", ""));
                        }
                    }
                } else if (status == Status_DOWNLOAD_WAITING) {
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_DOWNLOAD_WAITING;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    // A queued download shows the waiting text with an empty progress bar,
                    // whatever progress the message gave.
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    int position = getPositionForData(fileId);
                    if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.llLoading.setVisibility(View.VISIBLE);
                            vh.btnAll.setVisibility(View.GONE);
                            vh.tvStatus.setText("等待下载");
                            vh.pb.setProgress(0);
                        }
                    }
                } else if (status == Status_DOWNLOAD_FAILED) {
                    // A failed download offers the retry action, which onClick handles exactly
                    // like a first download.
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_DOWNLOAD_FAILED;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    int position = getPositionForData(fileId);
                    if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.llLoading.setVisibility(View.GONE);
                            vh.btnAll.setVisibility(View.VISIBLE);
                            vh.btnAll.setText("下载");
                            vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_RETRY_DOWNLOAD);
                        }
                    }
                }
            } else if (type == FILE_TYPE_UPLOAD) {
                // A queued upload shows the waiting text and resets the bar to 0.
                if (status == Status_UPLOAD_WAITING) {
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_UPLOAD_WAITING;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    int position = getPositionForData(fileId);
                    if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.llLoading.setVisibility(View.VISIBLE);
                            vh.btnAll.setVisibility(View.GONE);
                            vh.tvStatus.setText("等待上传");
                            vh.pb.setProgress(0);
                        }
                    }
                } else if (status == Status_UPLOAD_ING) {
                    // The model gets the new progress even when the redraw is skipped, so the next
                    // bind after focus returns shows the latest value.
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_UPLOAD_ING;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    int position = getPositionForData(fileId);
                    // Besides being visible, the row is redrawn only while the window has focus,
                    // the same rule setData follows for this state.
                    if (position >= 0 && mActivityLoaded && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.btnAll.setVisibility(View.GONE);
                            vh.llLoading.setVisibility(View.VISIBLE);
                            vh.tvStatus.setText("上传中");
                            vh.pb.setProgress(progress);
                        }
                    }
                } else if (status == Status_UPLOAD_FAILED) {
                    // The failure progress is stored, but the redraw shows the retry button and
                    // not the bar.
                    for (int i = 0; i < getAllData().size(); i++) {
                        if (((GroupFilesModel.FileModel) getAllData().get(i)).id == fileId) {
                            ((GroupFilesModel.FileModel) getAllData().get(i)).status = Status_UPLOAD_FAILED;
                            ((GroupFilesModel.FileModel) getAllData().get(i)).progress = progress;
                            break;
                        }
                    }
                    int firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                    int position = getPositionForData(fileId);
                    if (position >= 0 && position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View view = mLinearLayoutManager.getChildAt(position - firstVisiblePosition);
                        if (view.getTag() instanceof GroupFilesViewHolder) {
                            final GroupFilesViewHolder vh = (GroupFilesViewHolder) view.getTag();
                            vh.llLoading.setVisibility(View.GONE);
                            vh.btnAll.setVisibility(View.VISIBLE);
                            // As in setData, a failed upload shows the retry action and replaces
                            // the second line with a failure text.
                            vh.btnAll.setText("重试");
                            vh.tvFileFrom.setText("上传失败");
                            vh.btnAll.setTag(R.id.item_group_files_bt, BUTTON_RETRY_UPLOAD);
                        }
                    }
                }
            }
        }
    }
}
