/*
 * Shows the user's photo album as a grid and lets them add photos by camera or picker, upload and
 * register them, delete them, and drag them into a new order, sending each change to the server
 * through PhotoApi or CommonApi. The disk-cache entry under MyPhotoModel.getCacheKey() is the
 * shared store. getPhotos writes it, updateView and the count helpers read it back, and the save,
 * sort and delete callbacks rewrite it once the server answers. The inner MyPhotoAdapter holds the
 * on-screen list and keeps a blank item last, which it draws as the add-photo tile. mCurrentMode
 * switches among common, delete and sort modes, which changes the nav bar, the tip text, which
 * items are drawn and what taps do. The code tracks photos by numeric status: 1 and 2 while
 * uploading, 3 after a failed upload, 4 after saving, 5 after a failed save, and 6 once settled.
 */
package com.dralania.org.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.app.views.draggridview.DragGridView;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.orgmanager.BitmapToPhotoAlbumUtils;
import com.dralania.org.api.CommonApi;
import com.dralania.org.api.PhotoApi;
import com.dralania.org.api.model.MyPhotoModel;
import com.dralania.org.api.model.SavePhotoModel;
import com.dralania.org.api.model.UploadResultModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.BJDialog;
import com.dralania.org.views.recommend.DipPixUtil;
import com.dralania.org.views.recommend.EmptyLayout;
import com.dralania.org.views.recommend.ResourceImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的相册
 */
public class MyPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also used as the fragment tag when the loading dialog is shown.
     */
    private static final String TAG = MyPhotoActivity.class.getName();
    /**
     * Request code for the gallery picker; onActivityResult matches on it to read the returned
     * image list.
     */
    private static final int REQUEST_TYPE_CHOOSE_PHOTO = 4096;
    private LoadingDialog mLoadingDialog;
    private DragGridView mPhotoGridView;
    private PopupWindow popupWindow;
    private TextView mTipTextView;
    private MyPhotoAdapter mAdapter;
    private FrameLayout mErrorAndEmptyLayout;
    private LinearLayout mEmptyAddPhotoLayout;
    private EmptyLayout mErrorLayout;
    private Button mAddPhotoBtn;

    //普通模式,管理模式,排序模式
    private int mCurrentMode = 0;
    private static final int NAV_BAR_MODE_COMMON = 0;
    private static final int NAV_BAR_MODE_DELETE = 1;
    private static final int NAV_BAR_MODE_SORT = 2;
    /**
     * Snapshot of the photo order taken on entering sort mode, without the trailing add tile.
     * restoreListOrder puts it back on cancel. It is null in the other modes.
     */
    private List<MyPhotoModel.Data.PhotoItem> mBeforeOrderList;
    /**
     * Only one BJDialog is tracked at a time; each show method calls dismissDialog before
     * replacing this reference.
     */
    private BJDialog mDialog;

    /**
     * Right nav button: in common mode it opens the menu. In delete mode it confirms deleting the
     * selected photos. In sort mode it saves the current order at once, with no confirmation.
     */
    private View.OnClickListener mRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentMode == NAV_BAR_MODE_COMMON) {
                showPopMenu();
            } else if (mCurrentMode == NAV_BAR_MODE_DELETE) {
                // With nothing selected, a toast is shown instead of the confirmation dialog.
                if (mAdapter.isDeleteListEmpty()) {
                    BJToast.makeToastAndShow(MyPhotoActivity.this, "请选择要删除的照片");
                } else {
                    showDeletePhotoDialog(mAdapter.getDeleteList());
                }
            } else if (mCurrentMode == NAV_BAR_MODE_SORT) {
                sortPhoto(mAdapter.getData());
            }
        }
    };

    /**
     * Left nav button, set only in delete and sort modes; it leaves the mode, first asking about
     * saving when the sort order changed.
     */
    private View.OnClickListener mHomeCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentMode == NAV_BAR_MODE_SORT && isListOrderChanged()) {
                //顺序已经修改，是否保存
                showCancelOrderPhotoDialog(mAdapter.getData());
            } else {
                setMode(NAV_BAR_MODE_COMMON);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initView must run before initData, because initData wires the
        // adapter into the grid and the error layout. initData must run before setMode, because
        // setMode calls into mAdapter.
        super.onCreate(savedInstanceState);
        initPopupWindow();
        initView();
        initData();
        // Shows the overlay with the loading text and no button until getPhotos answers.
        updateErrorLayout(false);//显示空页面
        setMode(NAV_BAR_MODE_COMMON);
        showLoadingDialog();
        // Cached photos from initData are already in the grid; this request refreshes them from
        // the server, and its callbacks call updateView.
        getPhotos();
        // The help screen opens on top when App reports it has not been shown yet; nothing in this
        // class sets that flag.
        if (!App.getInstance().isHadShowPhotoHelp()) {
            gotoPhotoHelp();
        }
    }

    private void gotoPhotoHelp() {
        Intent intent = new Intent(this, MyPhotoHelpActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_fade, R.anim.out_fade);
    }

    /**
     * Rebuilds both nav buttons for the current mode, then refreshes the title. In delete mode the
     * right label includes the number selected: with 3 photos ticked, the count format gets 3.
     */
    private void updateNavBar() {
        if (NAV_BAR_MODE_DELETE == mCurrentMode) {
            setLeft(getString(R.string.common_cancel), mHomeCancelClickListener);
            if (mAdapter.isDeleteListEmpty()) {
                setRight(getString(R.string.common_delete), mRightClickListener);
            } else {
                setRight(String.format(getString(R.string.common_delete_width_count), mAdapter.getDeleteList().size()), mRightClickListener);
            }
        } else if (NAV_BAR_MODE_SORT == mCurrentMode) {
            setLeft(getString(R.string.common_cancel), mHomeCancelClickListener);
            setRight(getString(R.string.common_save), mRightClickListener);
        } else {
            setBack();
            setRight(getString(R.string.common_edit), mRightClickListener);
        }
        updateTitle();
    }

    /**
     * Uses the plain title when no photos are counted. Otherwise it formats the current and
     * maximum counts, e.g. 5 and 20 when five photos are shown and the cached cap is 20.
     */
    private void updateTitle() {
        int currentCount = getCurrentPhotoCount();
        int maxCount = getMaxPhotoCount();
        if (currentCount <= 0) {
            setTitle(getString(R.string.common_photo));
        } else {
            setTitle(String.format(getString(R.string.common_photo_width_count), currentCount, maxCount));
        }
    }

    /**
     * Central mode switch. It sets drag on or off on the grid, shows the matching tip, takes or
     * drops the sort snapshot, refreshes the nav bar, clears any delete selection and redraws the
     * adapter.
     */
    private void setMode(int mode) {
        mCurrentMode = mode;
        if (mCurrentMode == NAV_BAR_MODE_SORT) {
            mPhotoGridView.setMode(DragGridView.DRAG_MODE);
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(R.string.my_photo_sort_tip);
            // Copied rather than referenced, because dragging reorders the adapter's list in place
            // and the snapshot must keep the order from before.
            mBeforeOrderList = new ArrayList<>(mAdapter.getData());
            // The snapshot drops the trailing blank item so it holds only real photos.
            mBeforeOrderList.remove(mBeforeOrderList.size() - 1);//减掉添加照片按钮
        } else {
            mPhotoGridView.setMode(DragGridView.NON_DRAG_MODE);
            if (mCurrentMode == NAV_BAR_MODE_DELETE) {
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.my_photo_delete_tip);
            } else {
                mTipTextView.setVisibility(View.GONE);
            }
            mBeforeOrderList = null;
        }
        updateNavBar();
        // Leaving or entering any mode clears the delete selection, so ticks never carry over
        // between modes.
        mAdapter.clearDeleteList();
        mAdapter.notifyDataSetChanged();
        mAdapter.setCurrentSortPosition(-1);
    }

    /**
     * Fills the adapter from the cache before any network reply, so previously fetched photos
     * appear at once, then hooks up drag reordering.
     */
    private void initData() {
        mErrorLayout.setEmptyLayoutBackground(getResources().getColor(R.color.ns_grey_100));
        mAddPhotoBtn.setOnClickListener(this);
        mAdapter = new MyPhotoAdapter(this);
        MyPhotoModel model = getPhotoModel();
        if (!isDataModelEmpty(model)) {
            mAdapter.setData(model.getData().getList());
        }
        mPhotoGridView.setAdapter(mAdapter);
        // DragGridView reports a move from one position to another; the listener moves that item
        // in the adapter's list and redraws.
        mPhotoGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Both positions must fall inside the adapter's visible count, or the move is
                // ignored.
                if (from >= 0 && to >= 0 && from < mAdapter.getCount() && to < mAdapter.getCount()) {
                    List<MyPhotoModel.Data.PhotoItem> list = mAdapter.getData();
                    MyPhotoModel.Data.PhotoItem temp = list.get(from);
                    // Bubbles the moved item by adjacent swaps. For [A,B,C,D] moving 0 to 2:
                    // swap(0,1) gives [B,A,C,D], swap(1,2) gives [B,C,A,D], so A ends at index 2
                    // and B and C each shift left by one.
                    if (from < to) {
                        for (int i = from; i < to; i++) {
                            Collections.swap(list, i, i + 1);
                        }
                    } else if (from > to) {
                        for (int i = from; i > to; i--) {
                            Collections.swap(list, i, i - 1);
                        }
                    }
                    // The swaps have already put temp at index to; this set writes the same item
                    // there again.
                    list.set(to, temp);
                    // Remembered so getView leaves the visibility of the view at this position as
                    // it is while in sort mode.
                    mAdapter.setCurrentSortPosition(to);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {
        mPhotoGridView = (DragGridView) findViewById(R.id.my_photo_gridview);
        mTipTextView = (TextView) findViewById(R.id.my_photo_hint_textView);
        mErrorAndEmptyLayout = (FrameLayout) findViewById(R.id.my_photo_error_and_empty_layout);
        mErrorLayout = (EmptyLayout) findViewById(R.id.my_photo_empty_layout);
        mEmptyAddPhotoLayout = (LinearLayout) findViewById(R.id.my_photo_empty_add_photo_layout);
        mAddPhotoBtn = (Button) findViewById(R.id.my_photo_add_photo_button);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_me_photo;
    }

    @Override
    public void onClick(View v) {
        if (mAddPhotoBtn == v) {
            // The add button needs read access to external storage before the chooser opens.
            if (AppPermissions.newPermissions(this).isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                showChoosePhotoDialog();
            } else {//获取文件读取权限
                // Requests the permission through BitmapToPhotoAlbumUtils. On grant, the same
                // chooser opens; on refusal, a toast is shown.
                BitmapToPhotoAlbumUtils.getPermission(this, new BitmapToPhotoAlbumUtils.OnGetReadExternalPermissionListener() {
                    @Override
                    public void onSucces() {
                        showChoosePhotoDialog();
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showMessage(App.applicationContext, "无法访问sd卡");
                    }
                });
            }
        }
    }

    /**
     * Reads and parses the cached album on every call; callers such as getCount call it
     * repeatedly. It returns null when nothing is cached or when parsing fails.
     */
    private MyPhotoModel getPhotoModel() {
        MyPhotoModel model = null;
        String myPhotoJson = DiskCache.getString(MyPhotoModel.getCacheKey());
        if (!TextUtils.isEmpty(myPhotoJson)) {
            try {
                model = JsonUtils.parseString(myPhotoJson, MyPhotoModel.class);
            } catch (Exception e) {
                Log.e(TAG, "catch exception when parse org detail,e:" + e.getMessage());
                // A cache entry that fails to parse is removed, so later reads return null instead
                // of failing again.
                DiskCache.delete(MyPhotoModel.getCacheKey());
            }
        }
        return model;
    }

    /**
     * Returns 0 when there is no cached model or any link down to the max count throws; getCount
     * then treats the album as having no room.
     */
    private int getMaxPhotoCount() {
        MyPhotoModel model = getPhotoModel();
        int count = 0;
        if (model != null) {
            try {
                count = model.getData().getAdditional().getMaxCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Prefers the adapter's list minus its trailing add tile. It falls back to the cached list
     * size when the adapter is null or BaseAdapter.isEmpty reports that getCount is 0.
     */
    private int getCurrentPhotoCount() {
        int count = 0;
        if (mAdapter != null && !mAdapter.isEmpty()) {
            count = mAdapter.getData().size() - 1;
        } else {
            MyPhotoModel model = getPhotoModel();
            if (model != null) {
                try {
                    count = model.getData().getList().size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Refreshes the screen from the cache that getPhotos just wrote, or from the older cache when
     * the request failed. With no cached photos it shows either the error view or the empty
     * add-photo view.
     */
    private void updateView(boolean isError) {
        MyPhotoModel model = getPhotoModel();
        if (isDataModelEmpty(model)) {
            // The no-network error view with its retry button appears only when the request failed
            // and there are no cached photos; otherwise cached photos stay visible.
            if (isError) {
                updateErrorLayout(true);
            } else {
                setAddPhotoLayoutVisible(true);
            }
        } else {//显示列表
            setErrorAndEmptyLayoutVisiable(false);
        }

        if (isDataModelEmpty(model)) {
            // Null makes setData leave only the blank add tile.
            mAdapter.setData(null);
        } else {
            mAdapter.setData(model.getData().getList());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Item 0 opens the camera through RectangleImageActivity. Item 1 opens ImageDirActivity for a
     * result under REQUEST_TYPE_CHOOSE_PHOTO, which onActivityResult handles.
     */
    private void showChoosePhotoDialog() {
        mDialog = new BJDialog.Builder(this)
                .setDialogMode(BJDialog.BJDialogMode.MODE_ITEMS)
                .setButtons(new String[]{"拍照", "选择手机中的照片"})
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 0) {
                            RectangleImageActivity.launchCamera(MyPhotoActivity.this, -4);
                        } else if (buttonIndex == 1) {
                            Intent intent = new Intent(MyPhotoActivity.this, ImageDirActivity.class);
                            Bundle bundle = new Bundle();
                            // The picker receives the cap and the number already present, for
                            // example max 20 and size 5.
                            bundle.putInt("max", getMaxPhotoCount());
                            bundle.putInt("size", getCurrentPhotoCount());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_TYPE_CHOOSE_PHOTO);
                        }
                        return false;
                    }
                })
                .build();
        mDialog.show();
    }

    /**
     * Shows the overlay with the error child and hides the add-photo child. True gives the
     * no-internet icon, text and a retry button; false gives the blank-page icon with loading text
     * and a hidden button.
     */
    public void updateErrorLayout(boolean isNoNet) {
        setErrorAndEmptyLayoutVisiable(true);
        setAddPhotoLayoutVisible(false);
        if (isNoNet) {
            mErrorLayout.setEmptyLayoutIcon(R.drawable.ic_find_wifi_n);
            mErrorLayout.setEmptyLayoutInstructionText(R.string.empty_list_no_internet);
            mErrorLayout.setEmptyLayoutButtonVisibility(View.VISIBLE);
            mErrorLayout.setEmptyLayoutButtonText(getResources().getString(R.string.empty_list_no_internet_retry));
            mErrorLayout.setOnEmptyLayoutButtonClickListener(new EmptyLayout.onEmptyLayoutButtonClickListener() {
                @Override
                public void onEmptyLayoutButtonClick(View v) {
                    // Retry shows the loading dialog again and repeats the fetch, whose callbacks
                    // rebuild the view.
                    showLoadingDialog();
                    getPhotos();
                }
            });
        } else {
            mErrorLayout.setEmptyLayoutIcon(R.drawable.ic_orders_blankpage);
            mErrorLayout.setEmptyLayoutInstructionText(R.string.common_loading);
            mErrorLayout.setEmptyLayoutButtonVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always makes the outer overlay visible, then shows exactly one of its two children: the
     * add-photo prompt or the error view.
     */
    private void setAddPhotoLayoutVisible(boolean isVisible) {
        setErrorAndEmptyLayoutVisiable(true);
        if (isVisible) {
            mErrorLayout.setVisibility(View.GONE);
            mEmptyAddPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorLayout.setVisibility(View.VISIBLE);
            mEmptyAddPhotoLayout.setVisibility(View.GONE);
        }
    }

    private void setErrorAndEmptyLayoutVisiable(boolean isVisible) {
        if (isVisible) {
            mErrorAndEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mErrorAndEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the album, caches the whole response and then refreshes the UI, so the cache always
     * reflects the latest successful reply.
     */
    private void getPhotos() {
        PhotoApi.getPhotoList(App.getInstance(), App.getInstance().getUserToken(), new IHttpResponse<MyPhotoModel>() {
            @Override
            public void onSuccess(@NonNull MyPhotoModel myPhotoModel, Object param) {
                if (!isDataModelEmpty(myPhotoModel)) {
                    List<MyPhotoModel.Data.PhotoItem> list = myPhotoModel.getData().getList();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // Every photo from the server is marked 6, so settled photos show no
                        // status label in getView.
                        list.get(i).setStatus(6);
                    }
                }
                // Written even when the list is empty, so updateView shows the empty add-photo
                // layout instead of older cached photos.
                DiskCache.put(MyPhotoModel.getCacheKey(), JsonUtils.toString(myPhotoModel));
                // The cache update above runs even if the activity is finishing; only UI work is
                // skipped.
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    updateView(false);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    ApiErrorUtils.showSimpleApiErrorMsg(MyPhotoActivity.this, error);
                    // The error is shown as a message, and updateView(true) still lists cached
                    // photos when there are any.
                    updateView(true);
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });

    }

    /**
     * Registers already uploaded photos with the album. Only items with a positive id are sent,
     * and idList and savedList are filled in the same order so replies can be matched by index.
     */
    public void savePhoto(final List<MyPhotoModel.Data.PhotoItem> photoList) {
        if (photoList == null || photoList.size() == 0) {
            dismissLoadingDialog();
            return;
        }
        List<Long> idList = new ArrayList<>();
        final List<MyPhotoModel.Data.PhotoItem> savedList = new ArrayList<>();
        for (MyPhotoModel.Data.PhotoItem item : photoList) {
            if (item.getId() > 0) {
                idList.add(item.getId());
                savedList.add(item);
            }
        }
        PhotoApi.savePhotoList(App.getInstance(), idList, App.getInstance().getUserToken(), new IHttpResponse<SavePhotoModel>() {
            @Override
            public void onSuccess(@NonNull SavePhotoModel resultModel, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();

                    try {
                        List<Long> idList = resultModel.getData().getIds();
                        int size = idList.size();
                        for (int i = 0; i < size; i++) {
                            // Pairs the returned ids with the items that were sent by index, so it
                            // relies on the server answering in request order. A shorter list
                            // throws, and that throw is swallowed by the catch below.
                            MyPhotoModel.Data.PhotoItem item = savedList.get(i);
                            Long id = idList.get(i);
                            if (id != null) {//更新id
                                item.setId(id);
                            }
                            // 4 makes getView show the completed label for these items.
                            item.setStatus(4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                    // After 2000 ms the completed label is cleared by setting status 6, and the
                    // cache is rebuilt from the adapter so the new photos survive a restart.
                    mPhotoGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The cache is rewritten only when it already holds a non-empty album;
                            // with no cached photos it is left as it is.
                            MyPhotoModel model = getPhotoModel();
                            if (!isDataModelEmpty(model)) {
                                List<MyPhotoModel.Data.PhotoItem> list = model.getData().getList();
                                list.clear();
                                List<MyPhotoModel.Data.PhotoItem> dataList = mAdapter.getData();
                                // Stops one short of the end to skip the trailing add tile.
                                int size = dataList.size() - 1;
                                for (int i = 0; i < size; i++) {
                                    MyPhotoModel.Data.PhotoItem item = dataList.get(i);
                                    // Keeps items that have a positive id and status 6, or any
                                    // item with status 4, and marks each kept item 6 before
                                    // caching it.
                                    if (item.getId() > 0 && item.getStatus() == 6 || item.getStatus() == 4) {
                                        item.setStatus(6);
                                        list.add(item);
                                    }
                                }
                                DiskCache.put(MyPhotoModel.getCacheKey(), JsonUtils.toString(model));
                            }

                            if (!isFinishing()) {
                                // savedList holds the same objects as the adapter, so this sets
                                // their displayed status to 6 even if the cache step was skipped.
                                for (MyPhotoModel.Data.PhotoItem item : savedList) {
                                    item.setStatus(6);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 2000);

                }

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    ApiErrorUtils.showSimpleApiErrorMsg(MyPhotoActivity.this, error);
                    // Every item passed in is marked 5, which getView shows as failed with a
                    // tap-to-retry dialog.
                    for (MyPhotoModel.Data.PhotoItem item : photoList) {
                        item.setStatus(5);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });
    }

    /**
     * Sends the ids of settled photos in the current adapter order. Photos still uploading or
     * failed are left out because they have no confirmed id.
     */
    public void sortPhoto(List<MyPhotoModel.Data.PhotoItem> photoList) {
        if (photoList == null || photoList.size() == 0) {
            dismissLoadingDialog();
            return;
        }
        List<Long> idList = new ArrayList<>();
        for (MyPhotoModel.Data.PhotoItem item : photoList) {
            long id = item.getId();
            int status = item.getStatus();
            if (id > 0 && (status == 6 || status == 4)) {//有id的才传，没id的本地不显示
                idList.add(item.getId());
            }
        }
        // Shown here because the sort path can be reached straight from the nav button without an
        // earlier loading dialog.
        showLoadingDialog();
        PhotoApi.sortPhotoList(App.getInstance(), idList, App.getInstance().getUserToken(), new IHttpResponse<BooleanResultModel>() {
            @Override
            public void onSuccess(@NonNull BooleanResultModel booleanResultModel, Object param) {

                // On success the cached list is rebuilt in the adapter's order, skipping the
                // trailing add tile.
                MyPhotoModel model = getPhotoModel();
                if (!isDataModelEmpty(model)) {
                    List<MyPhotoModel.Data.PhotoItem> list = model.getData().getList();
                    list.clear();
                    List<MyPhotoModel.Data.PhotoItem> dataList = mAdapter.getData();
                    int size = dataList.size() - 1;
                    for (int i = 0; i < size; i++) {
                        MyPhotoModel.Data.PhotoItem item = dataList.get(i);
                        // Keeps items with a positive id and status 6, or any item with status 4.
                        if (item.getId() > 0 && (item.getStatus() == 6) || item.getStatus() == 4) {
                            list.add(item);
                        }
                    }
                    DiskCache.put(MyPhotoModel.getCacheKey(), JsonUtils.toString(model));
                }

                if (!isFinishing()) {
                    dismissLoadingDialog();
                    // Sort mode ends only on success; on failure the screen stays in sort mode
                    // with the dragged order in place.
                    setMode(NAV_BAR_MODE_COMMON);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    ApiErrorUtils.showSimpleApiErrorMsg(MyPhotoActivity.this, error);
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });

    }

    /**
     * Uploads a single file and then registers it with savePhoto. Status goes to 1 before the
     * request, to 2 after the file is stored, or to 3 on failure.
     */
    public void uploadPhoto(final MyPhotoModel.Data.PhotoItem photoItem) {
        if (photoItem == null || TextUtils.isEmpty(photoItem.getFilePath())) {
            dismissLoadingDialog();
            return;
        }

        photoItem.setStatus(1);
        mAdapter.notifyDataSetChanged();

        CommonApi.uploadImg(App.getInstance(), App.getInstance().getUserToken(), photoItem.getFilePath(), false, new IHttpResponse<UploadResultModel>() {
            @Override
            public void onSuccess(@NonNull UploadResultModel resultModel, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    photoItem.setStatus(2);
                    mAdapter.notifyDataSetChanged();
                    List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                    list.add(photoItem);

                    // The server's storage id becomes the item's id, which is what lets savePhoto
                    // include it.
                    photoItem.setId(resultModel.data.storageId);
                    photoItem.setUrl(resultModel.data.url);
                    mAdapter.notifyDataSetChanged();
                    savePhoto(list);
                }

            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    ApiErrorUtils.showSimpleApiErrorMsg(MyPhotoActivity.this, error);
                    photoItem.setStatus(3);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });
    }

    /**
     * Splits the selection. Items with a positive id and status 6 or 4 are deleted on the server;
     * any other item was never registered, so it is removed only from the adapter.
     */
    public void deletePhoto(List<MyPhotoModel.Data.PhotoItem> photoList) {
        if (photoList == null || photoList.size() == 0) {
            dismissLoadingDialog();
            return;
        }
        final List<Long> idList = new ArrayList<>();//有id的列表
        List<MyPhotoModel.Data.PhotoItem> localDeleteList = new ArrayList<>();//无id的列表
        for (MyPhotoModel.Data.PhotoItem item : photoList) {
            long id = item.getId();
            int status = item.getStatus();
            if (id > 0 && (status == 6 || status == 4)) {//有id的才传，没id的本地不显示
                idList.add(item.getId());
            } else {
                localDeleteList.add(item);
            }
        }
        // Local-only items disappear at once, without waiting for the request.
        for (MyPhotoModel.Data.PhotoItem item : localDeleteList) {
            mAdapter.deleteData(item);
        }

        if (localDeleteList != null && localDeleteList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            updateNavBar();
            // When every selected item was local-only, there is nothing to send and the screen
            // returns to common mode here.
            if (localDeleteList.size() == photoList.size()) {//没有需要接口删除的
                setMode(NAV_BAR_MODE_COMMON);
                return;
            }
        }

        if (idList.isEmpty()) {
            return;
        }

        // The server request runs only when at least one registered id was selected.
        showLoadingDialog();
        PhotoApi.deletePhotoList(App.getInstance(), idList, App.getInstance().getUserToken(), new IHttpResponse<BooleanResultModel>() {
            @Override
            public void onSuccess(@NonNull BooleanResultModel booleanResultModel, Object param) {

                // Removes the deleted ids from the cached list, then from the adapter, so cache
                // and screen agree.
                MyPhotoModel model = getPhotoModel();
                if (!isDataModelEmpty(model)) {
                    List<MyPhotoModel.Data.PhotoItem> list = model.getData().getList();
                    List<MyPhotoModel.Data.PhotoItem> deleteList = new ArrayList<>();
                    for (Long id : idList) {
                        if (id != null) {
                            for (MyPhotoModel.Data.PhotoItem item : list) {
                                // The Long is unboxed here, so this compares numeric values rather
                                // than object identity.
                                if (item.getId() == id) {
                                    deleteList.add(item);
                                }
                            }
                        }
                    }
                    list.removeAll(deleteList);
                    DiskCache.put(MyPhotoModel.getCacheKey(), JsonUtils.toString(model));
                }

                if (!isFinishing()) {
                    dismissLoadingDialog();
                    for (Long id : idList) {
                        if (id != null) {
                            mAdapter.deleteDataById(id);
                        }
                    }
                    setMode(NAV_BAR_MODE_COMMON);
                    // A count of 1 in common mode means only the add tile remains, so the empty
                    // add-photo prompt is shown instead of the grid.
                    if (mAdapter.getCount() == 1) {//只剩下添加照片，要显示添加照片界面
                        setAddPhotoLayoutVisible(true);
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    ApiErrorUtils.showSimpleApiErrorMsg(MyPhotoActivity.this, error);
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });
    }

    /**
     * Treats a model as empty unless it exists, has a non-null result and has a non-null,
     * non-empty photo list.
     */
    private boolean isDataModelEmpty(MyPhotoModel myPhotoModel) {
        return !(myPhotoModel != null && myPhotoModel.getResult() != null && myPhotoModel.getData().getList() != null && myPhotoModel.getData().getList().size() > 0);
    }

    /**
     * Returns true when there is no snapshot or the sizes differ; otherwise it compares ids
     * position by position and returns true at the first mismatch.
     */
    private boolean isListOrderChanged() {
        if (mBeforeOrderList == null || mBeforeOrderList.size() == 0) {
            return true;
        }
        List<MyPhotoModel.Data.PhotoItem> orderList = mAdapter.getData();
        int size = orderList.size();
        if (size != mBeforeOrderList.size()) {
            return true;
        }
        // The last adapter element is the add tile, so it is left out of the id comparison.
        size--;
        for (int i = 0; i < size; i++) {
            MyPhotoModel.Data.PhotoItem afterOrderItem = orderList.get(i);
            MyPhotoModel.Data.PhotoItem beforeOrderItem = mBeforeOrderList.get(i);
            if (afterOrderItem.getId() != beforeOrderItem.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * setData copies the snapshot and appends a new add tile, so the list regains its trailing
     * blank item.
     */
    private void restoreListOrder() {
        mAdapter.setData(mBeforeOrderList);
        mAdapter.notifyDataSetChanged();
    }

    //======================================dialog===========================================//
    private void showLoadingDialog() {
        // Any earlier loading dialog is closed first, so only one is shown and referenced at a
        // time.
        dismissLoadingDialog();
        mLoadingDialog = LoadingDialog.getInstance();
        mLoadingDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Safe to call when no loading dialog was ever created or it is already hidden.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * The message includes the number of photos selected; button 1 confirms and runs deletePhoto
     * on the list given.
     */
    private void showDeletePhotoDialog(final List<MyPhotoModel.Data.PhotoItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        dismissDialog();

        mDialog = new BJDialog.Builder(this)
                .setMessage("确定删除选中的" + list.size() + "张照片？")
                .setButtons(new String[]{"取消", "确定"})
                .setCancelIndex(0)
                .setPositiveIndex(1)
                .setCancelable(true)
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 1) {
                            deletePhoto(list);
                        }
                        return false;
                    }
                })
                .build();
        mDialog.show();
    }

    /**
     * Asks about saving a changed order. Button 1 saves through sortPhoto; button 0 restores the
     * snapshot and leaves sort mode.
     */
    private void showCancelOrderPhotoDialog(final List<MyPhotoModel.Data.PhotoItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        dismissDialog();
        mDialog = new BJDialog.Builder(this)
                .setMessage("顺序已经修改，是否保存？")
                .setButtons(new String[]{"取消", "保存"})
                .setPositiveIndex(1)
                .setCancelable(true)
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 1) {
                            sortPhoto(list);
                        } else if (buttonIndex == 0) {
                            // restoreListOrder must run before setMode, because setMode sets
                            // mBeforeOrderList to null when leaving sort mode.
                            restoreListOrder();
                            setMode(NAV_BAR_MODE_COMMON);
                        }
                        return false;
                    }
                })
                .build();
        mDialog.show();
    }

    /**
     * Offered for items whose upload or save failed. Button 1 retries and button 0 deletes the
     * item through deletePhoto.
     */
    private void showReuploadDialog(final MyPhotoModel.Data.PhotoItem photoItem) {
        if (photoItem == null) {
            return;
        }
        dismissDialog();
        mDialog = new BJDialog.Builder(this)
                .setMessage("上传失败，是否重新上传？")
                .setButtons(new String[]{"删除", "重新上传"})
                .setPositiveIndex(1)
                .setCancelable(true)
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 1) {
                            // An id of 0 or less means the file never reached the server, so the
                            // whole upload is repeated. A positive id means only the save step
                            // failed, so savePhoto is called again.
                            if (photoItem.getId() <= 0) {
                                final List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                                list.add(photoItem);
                                photoItem.setStatus(1);
                                mAdapter.notifyDataSetChanged();
                                new UploadImage(list).startUpload();
                            } else {
                                final List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                                list.add(photoItem);
                                photoItem.setStatus(2);
                                mAdapter.notifyDataSetChanged();
                                savePhoto(list);
                            }
                        } else if (buttonIndex == 0) {
                            final List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                            list.add(photoItem);
                            deletePhoto(list);
                        }
                        return false;
                    }
                })
                .build();
        mDialog.show();
    }

    /**
     * 审核未通过弹框
     *
     * @param photoItem
     */
    private void showAuthFailedDialog(final MyPhotoModel.Data.PhotoItem photoItem) {
        if (photoItem == null) {
            return;
        }
        dismissDialog();
        mDialog = new BJDialog.Builder(this)
                .setMessage(photoItem.getReasonText())
                .setButtons(new String[]{"删除", "确定"})
                .setPositiveIndex(1)
                .setCancelable(true)
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 1) {
                            dismissDialog();
                        } else if (buttonIndex == 0) {
                            List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                            list.add(photoItem);
                            deletePhoto(list);
                        }
                        return false;
                    }
                })
                .build();
        mDialog.show();
    }

    /**
     * Checks a flag on the BJDialog class rather than on mDialog itself before dismissing.
     */
    private void dismissDialog() {
        if (mDialog != null && BJDialog.isShowing) {
            mDialog.dismiss();
        }
    }

    /**
     * Uploads a batch of files one after another and then saves the successful ones in one
     * savePhoto call. mInitList is the queue of files still to send, and mList is the full batch.
     */
    private class UploadImage {
        List<MyPhotoModel.Data.PhotoItem> mInitList;
        List<MyPhotoModel.Data.PhotoItem> mList;

        /**
         * The queue is a copy so items can be removed from it while mList, the caller's list,
         * keeps every item for the final save.
         */
        public UploadImage(List<MyPhotoModel.Data.PhotoItem> list) {
            mInitList = new ArrayList<>(list);
            mList = list;
        }

        /**
         * Sends the head of the queue; the queue must not be empty. Each reply removes that head
         * and calls startUpload again until the queue is drained, so only one upload is in flight.
         */
        public void startUpload() {
            CommonApi.uploadImg(App.getInstance(), App.getInstance().getUserToken(), mInitList.get(0).getFilePath(), false, new IHttpResponse<UploadResultModel>() {
                @Override
                public void onSuccess(@NonNull UploadResultModel resultModel, Object param) {
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        // A reply counts as a success only when it carries data with a positive
                        // storage id; anything else goes through the failure path below.
                        if (resultModel.data != null && resultModel.data.storageId > 0) {
                            MyPhotoModel.Data.PhotoItem photoItem = mInitList.remove(0);
                            try {
                                for (MyPhotoModel.Data.PhotoItem item : mList) {
                                    // Finds the batch entry by file path, then sets status 2, the
                                    // storage id and the URL on the dequeued item, which is the
                                    // same object the adapter shows.
                                    if (item.getFilePath().equals(photoItem.getFilePath())) {
                                        photoItem.setStatus(2);
                                        photoItem.setId(resultModel.data.storageId);
                                        photoItem.setUrl(resultModel.data.url);
                                        mAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (mInitList.size() > 0) {
                                startUpload();
                            } else {
                                // After the last file, the whole batch goes to savePhoto, which
                                // sends only the items that received an id.
                                savePhoto(mList);
                            }
                        } else {
                            // Builds an error from the reply's error code and message. One
                            // specific code gets its message replaced with a string resource.
                            HttpResponseError error = null;
                            if (resultModel.error != null) {
                                int code = resultModel.error.code;
                                String message = resultModel.error.message;
                                if (code == 102119) {
                                    message = getString(R.string.upload_photo_error_for_5M);
                                }
                                error = new HttpResponseError(code, message);
                            }
                            // Passing this to onFailed removes the queue head and moves on, just
                            // as a network failure would.
                            onFailed(error, param);
                        }
                    }
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        ApiErrorUtils.showSimpleApiErrorMsg(MyPhotoActivity.this, error);
                        // A failed item is marked 3 and skipped, and the queue continues. If the
                        // last item fails, savePhoto is still called for the earlier successes.
                        MyPhotoModel.Data.PhotoItem photoItem = mInitList.remove(0);
                        photoItem.setStatus(3);
                        mAdapter.notifyDataSetChanged();
                        if (mInitList.size() > 0) {
                            startUpload();
                        } else {
                            // savePhoto is called once, and only when at least one item in the
                            // batch got an id; the break stops any repeat.
                            for (MyPhotoModel.Data.PhotoItem item : mList) {
                                if (item.getId() > 0) {
                                    savePhoto(mList);
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onProgress(int donebytes, int totalbytes) {

                }
            });
        }
    }

    //======================================pop menu=====================================//
    private void initPopupWindow() {
        // Builds the edit menu once: delete mode, sort mode and the help screen. Each entry closes
        // the menu after acting.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_my_photo_menu, null);
        // Full width, wrapping height and focusable, so the window takes touches while open.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        //使得点击其它位置时,popupWindow消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        view.findViewById(R.id.my_photo_menu_delete_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(NAV_BAR_MODE_DELETE);
                dismissPopMenu();
            }
        });
        view.findViewById(R.id.my_photo_menu_sort_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(NAV_BAR_MODE_SORT);
                dismissPopMenu();
            }
        });
        view.findViewById(R.id.my_photo_menu_help_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPhotoHelp();
                dismissPopMenu();
            }
        });
    }

    private void showPopMenu() {
        dismissPopMenu();
        popupWindow.showAsDropDown(mToolbar);
    }

    private void dismissPopMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    //======================================adapter=====================================//
    public class MyPhotoAdapter extends BaseAdapter {
        /**
         * Two view types: ordinary photo cells and the add-photo tile. getViewTypeCount reports
         * the length of mItemViewTypeArrays, so a convertView is reused only for a cell of the
         * same type.
         */
        private static final int ITEM_VIEW_TYPE_COMMON = 0;
        private static final int ITEM_VIEW_TYPE_ADD_PHOTO = 1;
        private int[] mItemViewTypeArrays = new int[]{ITEM_VIEW_TYPE_COMMON, ITEM_VIEW_TYPE_ADD_PHOTO};
        private Context mContext;
        /**
         * Photos ticked in delete mode. The photo click listener toggles entries, and deleteData
         * and deleteDataById drop removed items from it.
         */
        private List<MyPhotoModel.Data.PhotoItem> mDeleteList = new ArrayList<>();
        /**
         * Shown items followed by one blank item that getItemViewType treats as the add tile; the
         * constructor and setData both append it.
         */
        private List<MyPhotoModel.Data.PhotoItem> mDataList = new ArrayList<>();
        /**
         * -1 means no drag target; otherwise it is the position last dropped in sort mode.
         */
        private int mCurrentSortPosition = -1;

        public MyPhotoAdapter(Context context) {
            this.mContext = context;
            MyPhotoModel.Data.PhotoItem photoItem = new MyPhotoModel.Data.PhotoItem();
            mDataList.add(photoItem);
        }

        /**
         * Copies the given items into the adapter's own list and appends a new add tile; null
         * leaves only the tile.
         */
        public void setData(List<MyPhotoModel.Data.PhotoItem> dataList) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            this.mDataList.clear();
            this.mDataList.addAll(dataList);
            MyPhotoModel.Data.PhotoItem photoItem = new MyPhotoModel.Data.PhotoItem();
            this.mDataList.add(photoItem);
        }

        public List<MyPhotoModel.Data.PhotoItem> getData() {
            return mDataList;
        }

        /**
         * Inserts before the trailing tile: with two photos plus the tile, size is 3 and the new
         * item goes to index 2.
         */
        public void addData(MyPhotoModel.Data.PhotoItem model) {
            int size = mDataList.size();
            mDataList.add(size - 1, model);
        }

        public void deleteData(MyPhotoModel.Data.PhotoItem model) {
            mDataList.remove(model);
            mDeleteList.remove(model);
        }

        /**
         * Ignores null items and items without a positive id.
         */
        public void deleteDataById(MyPhotoModel.Data.PhotoItem model) {
            if (model != null && model.getId() > 0) {
                deleteDataById(model.getId());
            }
        }

        /**
         * Removes the first item with this id from both the shown list and the delete selection;
         * ids of 0 or less are ignored.
         */
        public void deleteDataById(long id) {
            if (id <= 0) {
                return;
            }
            MyPhotoModel.Data.PhotoItem deleteModel = null;
            int size = mDataList.size();
            for (int i = 0; i < size; i++) {
                MyPhotoModel.Data.PhotoItem tempModel = mDataList.get(i);
                if (tempModel != null && tempModel.getId() == id) {
                    deleteModel = tempModel;
                    break;
                }
            }
            if (deleteModel != null) {
                mDataList.remove(deleteModel);
                mDeleteList.remove(deleteModel);
            }
        }

        /**
         * Returns the adapter's own list, so a caller sees later selection changes and any change
         * it makes alters the selection.
         */
        public List<MyPhotoModel.Data.PhotoItem> getDeleteList() {
            return mDeleteList;
        }

        public void clearDeleteList() {
            if (!isDeleteListEmpty()) {
                mDeleteList.clear();
            }
        }

        public boolean isDeleteListEmpty() {
            return mDeleteList == null || mDeleteList.size() == 0;
        }

        public void setCurrentSortPosition(int position) {
            mCurrentSortPosition = position;
        }

        /**
         * Caps the count at max plus one for the tile, hides the tile in delete and sort modes,
         * and caps at max when the list is full. With max 20 and 20 photos, size is 21, min(21,
         * 21) is 21 and the last step gives 20, so the tile disappears. With no cached max, the
         * count becomes 0.
         */
        @Override
        public int getCount() {
            int size = mDataList.size();
            int maxCount = getMaxPhotoCount() + 1;
            int count = size <= maxCount ? size : maxCount;
            if (count <= 1) {
                // Calling getCount also shows or hides the grid and the overlay, so visibility
                // follows the count each time the adapter is measured.
                mPhotoGridView.setVisibility(View.INVISIBLE);
                setErrorAndEmptyLayoutVisiable(true);
            } else {
                mPhotoGridView.setVisibility(View.VISIBLE);
                setErrorAndEmptyLayoutVisiable(false);
            }
            if (mCurrentMode == NAV_BAR_MODE_DELETE || mCurrentMode == NAV_BAR_MODE_SORT) {//-1是减去添加照片
                count--;
            }
            // Calls getMaxPhotoCount again, which re-reads the cache; with a max of 0 any list
            // yields 0.
            if (size > getMaxPhotoCount()) {
                count = getMaxPhotoCount();
            }
            return count;
        }

        /**
         * Returns null instead of throwing for an out-of-range position.
         */
        @Override
        public Object getItem(int position) {
            Object o;
            try {
                o = mDataList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                o = null;
            }
            return o;
        }

        /**
         * Returns the item's id, or -1 when the position is out of range.
         */
        @Override
        public long getItemId(int position) {
            MyPhotoModel.Data.PhotoItem model = null;
            try {
                model = mDataList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model != null ? model.getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            int type = getItemViewType(position);
            boolean isNew = false;
            // Splits the screen width into four square cells after two outer margins and three
            // gaps: for 1080 px wide, 30 px margins and 10 px gaps, (1080 - 60 - 30) / 4 gives
            // 247.
            int width = (int) ((DipPixUtil.getWindowDiaplay(mContext).getWidth() - 2 * mContext.getResources().getDimension(R.dimen.photo_grid_horizontal_margin)
                    - 3 * mContext.getResources().getDimension(R.dimen.photo_grid_horizontal_spacing)) / 4);
            int height = width;
            if (view == null) {
                if (type == ITEM_VIEW_TYPE_COMMON) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_my_photo, null);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_add_photo, null);
                }
                isNew = true;
            }

            if (type == ITEM_VIEW_TYPE_COMMON) {
                ResourceImageView photoImageView = (ResourceImageView) view.findViewById(R.id.my_photo_imageView);
                TextView photoStatueTextView = (TextView) view.findViewById(R.id.my_photo_status_textView);
                ImageView deleteImageView = (ImageView) view.findViewById(R.id.my_photo_delete_imageView);

                // Sizes are applied only to freshly inflated views; reused views already have
                // them.
                if (isNew) {
                    ViewGroup.LayoutParams params = photoImageView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    photoImageView.setLayoutParams(params);
                    params = photoStatueTextView.getLayoutParams();
                    params.width = width;
                    photoStatueTextView.setLayoutParams(params);
                }

                MyPhotoModel.Data.PhotoItem model = mDataList.get(position);

                // A reused view may carry state from another item, so icons, labels and listeners
                // are reset before this item is applied.
                deleteImageView.setVisibility(View.GONE);
                photoStatueTextView.setVisibility(View.GONE);
                photoImageView.setOnClickListener(null);
                photoStatueTextView.setOnClickListener(null);
                photoImageView.setTag(model);
                // In sort mode the view at the dropped position keeps its current visibility;
                // every other view is made visible again here.
                if (mCurrentMode == NAV_BAR_MODE_SORT && mCurrentSortPosition == position) {

                } else {
                    view.setVisibility(View.VISIBLE);
                }

                // The tag records which URL or path the image view last loaded, so an image is
                // reloaded only when the view now shows a different photo.
                Object imageFlag = photoImageView.getTag(R.id.my_photo_display_id);
                if ((imageFlag == null || !imageFlag.equals(model.getUrl()) && !imageFlag.equals(model.getFilePath()))) {
                    photoImageView.setImageUrl(null);
                    // A server URL is used once the item has an id; otherwise the local file the
                    // user picked is shown.
                    if (model.getId() > 0 && !TextUtils.isEmpty(model.getUrl())) {
                        photoImageView.setImageUrl(ImageUtils.handleImageUrl(model.getUrl(), width, height));
                        photoImageView.setTag(R.id.my_photo_display_id, model.getUrl());
                    } else if (!TextUtils.isEmpty(model.getFilePath())) {
                        photoImageView.setImageUri(Uri.fromFile(new File(model.getFilePath())));
                        photoImageView.setTag(R.id.my_photo_display_id, model.getFilePath());
                    }
                }

                // Audit failure takes priority over the upload status; tapping the label opens the
                // reason dialog.
                if (model.isAuditFailed()) {//审核不通过
                    photoStatueTextView.setTag(model);
                    photoStatueTextView.setOnClickListener(mStatusClickListener);
                    photoStatueTextView.setVisibility(View.VISIBLE);
                    photoStatueTextView.setText(R.string.my_photo_auth_failed);

                } else {
                    photoStatueTextView.setVisibility(View.VISIBLE);
                    int status = model.getStatus();
                    // 1 and 2 share the uploading label and 4 the completed label. 3 and 5 show
                    // the failed label and open the retry dialog on tap, and 6 or any other value
                    // shows no label.
                    if (status == 1 || status == 2) {
                        photoStatueTextView.setText(mContext.getString(R.string.common_uploading));
                    } else if (status == 4) {
                        photoStatueTextView.setText(mContext.getString(R.string.common_upload_completed));
                    } else if (status == 3 || status == 5) {
                        photoStatueTextView.setText(mContext.getString(R.string.common_upload_failed));
                        photoStatueTextView.setTag(model);
                        photoStatueTextView.setOnClickListener(mReUploadPhotoClickListener);
                    } else if (status == 6) {
                        photoStatueTextView.setVisibility(View.GONE);
                    } else {
                        photoStatueTextView.setVisibility(View.GONE);
                    }

                }

                // Sort mode hides items that are uploading or failed, since sortPhoto sends only
                // settled ids.
                if (mCurrentMode == NAV_BAR_MODE_SORT) {
                    int status = model.getStatus();
                    if (status == 3 || status == 5 || status == 1 || status == 2) {
                        view.setVisibility(View.GONE);
                        photoStatueTextView.setOnClickListener(null);
                    }
                } else if (mCurrentMode == NAV_BAR_MODE_DELETE) {
                    int status = model.getStatus();
                    if (status == 5 || status == 1 || status == 2) {
                        view.setVisibility(View.GONE);
                        photoStatueTextView.setOnClickListener(null);
                    }

                    if (mDeleteList.contains(model)) {
                        deleteImageView.setVisibility(View.VISIBLE);
                    } else {
                        deleteImageView.setVisibility(View.GONE);
                    }

                    photoStatueTextView.setOnClickListener(null);
                }

                photoImageView.setTag(model);
                // The photo click listener reads this position to open the image browser at the
                // tapped photo.
                photoImageView.setTag(R.id.position, position);
                photoImageView.setOnClickListener(mOnPhotoClickListener);
            } else {
                View addPhotoView = view.findViewById(R.id.add_photo_layout);
                if (isNew) {
                    ViewGroup.LayoutParams params = addPhotoView.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    addPhotoView.setLayoutParams(params);
                }

                // The whole tile opens the same chooser as the empty-state button.
                view.setOnClickListener(mAddPhotoClickListener);
            }

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the add tile, matching the blank item that setData and the
            // constructor append.
            return position == mDataList.size() - 1 ? ITEM_VIEW_TYPE_ADD_PHOTO : ITEM_VIEW_TYPE_COMMON;
        }

        @Override
        public int getViewTypeCount() {
            return mItemViewTypeArrays.length;
        }

        /**
         * 状态点击
         */
        private View.OnClickListener mStatusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the audit dialog only when the item has a reason to show.
                MyPhotoModel.Data.PhotoItem model = (MyPhotoModel.Data.PhotoItem) v.getTag();
                if (model != null && !TextUtils.isEmpty(model.getReasonText())) {
                    showAuthFailedDialog(model);
                }
            }
        };

        /**
         * 添加照片点击跳转
         */
        private View.OnClickListener mAddPhotoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePhotoDialog();
            }
        };

        /**
         * 点击照片
         */
        private View.OnClickListener mOnPhotoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode a tap toggles the tick and the selection and refreshes the delete
                // count in the nav bar. In common mode it opens the image browser; sort mode
                // ignores taps.
                MyPhotoModel.Data.PhotoItem model = (MyPhotoModel.Data.PhotoItem) v.getTag();
                if (mCurrentMode == NAV_BAR_MODE_DELETE) {
                    // The tick icon is a sibling of the tapped image, so it is found through the
                    // parent view.
                    ImageView deleteImageView = (ImageView) ((View) v.getParent()).findViewById(R.id.my_photo_delete_imageView);
                    if (mDeleteList.contains(model)) {
                        deleteImageView.setVisibility(View.GONE);
                        mDeleteList.remove(model);
                    } else {
                        deleteImageView.setVisibility(View.VISIBLE);
                        mDeleteList.add(model);
                    }

                    updateNavBar();
                } else if (mCurrentMode == NAV_BAR_MODE_COMMON) {
                    Integer position = (Integer) v.getTag(R.id.position);
                    if (position == null) {
                        // Falls back to the first photo when the view carries no position tag.
                        position = 0;
                    }

                    // The browser list skips the trailing add tile and carries both the local path
                    // and the server URL of each photo.
                    ArrayList<ImageItem> list = new ArrayList<>();
                    int size = mDataList.size() - 1;
                    for (int i = 0; i < size; i++) {
                        MyPhotoModel.Data.PhotoItem item = mDataList.get(i);
                        if (item != null) {
                            ImageItem image = new ImageItem();
                            image.imagePath = item.getFilePath();
                            image.imageUrl = item.getUrl();
                            list.add(image);
                        }
                    }
                    ActivityJumper.intoImageBrowser(MyPhotoActivity.this, list, position);
                }

            }
        };

        private View.OnClickListener mReUploadPhotoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the retry dialog for the failed item stored on the label.
                MyPhotoModel.Data.PhotoItem model = (MyPhotoModel.Data.PhotoItem) view.getTag();
                if (model != null) {
                    showReuploadDialog(model);
                }
            }
        };


        @Override
        public void notifyDataSetChanged() {
            // Every redraw also refreshes the title, so the count in it follows each data change.
            super.notifyDataSetChanged();
            MyPhotoActivity.this.updateTitle();
        }
    }

    //======================================common===========================================//
    public void cancelAllRequest() {
        // Cancels requests by the application instance, the context every PhotoApi and CommonApi
        // call in this class passes.
        HttpWorker.cancel(App.getInstance());
    }

    @Override
    public void onBackPressed() {
        // Back leaves delete mode and goes back to common mode.
        if (mCurrentMode == NAV_BAR_MODE_DELETE) {
            setMode(NAV_BAR_MODE_COMMON);
        } else if (mCurrentMode == NAV_BAR_MODE_SORT) {
            // In sort mode back prompts only when the order changed; otherwise it does nothing and
            // the screen stays in sort mode.
            if (isListOrderChanged()) {
                showCancelOrderPhotoDialog(mAdapter.getData());
            }
        } else {
            onLeftButtonClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and dialogs and the menu are closed so no callback or
        // window outlives the screen.
        super.onDestroy();
        cancelAllRequest();
        dismissDialog();
        dismissLoadingDialog();
        dismissPopMenu();
    }


    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, MyPhotoActivity.class);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (android.app.Activity.RESULT_OK == resultCode) {
            // CHOOSE_IMAGE returns a single cropped file path. REQUEST_TYPE_CHOOSE_PHOTO returns a
            // serializable list of picked images.
            if (RectangleImageActivity.CHOOSE_IMAGE == requestCode) {
                String filepath = data.getStringExtra("img_croped");
                MyPhotoModel.Data.PhotoItem model = new MyPhotoModel.Data.PhotoItem();
                model.setFilePath(filepath);
                mAdapter.addData(model);
                mAdapter.notifyDataSetChanged();
                List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                list.add(model);
                new UploadImage(list).startUpload();
            } else if (REQUEST_TYPE_CHOOSE_PHOTO == requestCode) {
                // Each picked image becomes a new item with status 1, inserted before the add
                // tile, and the whole batch is uploaded as one queue.
                List<ImageItem> imageItemList = (List<ImageItem>) data.getSerializableExtra("dataList");
                List<MyPhotoModel.Data.PhotoItem> list = new ArrayList<>();
                if (imageItemList != null && imageItemList.size() > 0) {
                    for (ImageItem item : imageItemList) {
                        MyPhotoModel.Data.PhotoItem model = new MyPhotoModel.Data.PhotoItem();
                        model.setFilePath(item.imagePath);
                        model.setStatus(1);
                        mAdapter.addData(model);
                        list.add(model);
                    }
                    mAdapter.notifyDataSetChanged();
                    new UploadImage(list).startUpload();
                }
            }
        }

    }
}
