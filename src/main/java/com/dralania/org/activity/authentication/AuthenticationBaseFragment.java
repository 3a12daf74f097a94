/*
 * Shared form logic for authentication fragments: it shows the stored organization info either
 * read-only or editable, lets the user pick or shoot a certificate photo, uploads it to get a
 * storage id, validates the fields and commits the data. The form toggles between two states. In
 * view state, the host's title bar shows an edit button wired to mRightClickListener; in edit
 * state, mActionLayout with its commit and clean buttons is visible. The host must be an
 * AuthenticationBaseActivity and must call setAuthenticationInfo before the view is created, since
 * onViewCreated and initView read mInfo.data. Subclasses supply the commit model, the org type
 * that is compared against mInfo.data.orgType, and a clean hook that runs when editing starts.
 */
package com.dralania.org.activity.authentication;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.orgmanager.BitmapToPhotoAlbumUtils;
import com.dralania.org.activity.photo.ImageDirActivity;
import com.dralania.org.activity.photo.ImageItem;
import com.dralania.org.activity.photo.RectangleImageActivity;
import com.dralania.org.api.AuthenticationApi;
import com.dralania.org.api.CommonApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.AuthenticationCommitModel;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.api.model.UploadResultModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.BJDialog;
import com.dralania.org.views.recommend.ResourceImageView;

import java.io.File;
import java.util.List;

public abstract class AuthenticationBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; showChoosePhotoDialog picks the hold or
     * certificate pair by image type, and onActivityResult here acts only on the two certificate
     * codes.
     */
    protected static final int REQUEST_TYPE_HOLD_IMAGE = 1;
    protected static final int REQUEST_TYPE_CERTIFICATE_IMAGE = 2;
    protected static final int REQUEST_TYPE_HOLD_CAMERA = 3;
    protected static final int REQUEST_TYPE_CERTIFICATE_CAMERA = 4;

    /**
     * Image types passed to showChoosePhotoDialog; any value other than IMAGE_TYPE_HOLD maps to
     * the certificate request codes.
     */
    protected static final int IMAGE_TYPE_HOLD = 1;
    protected static final int IMAGE_TYPE_CERTIFICATE = 2;

    /**
     * Storage id of the last successfully uploaded certificate image; 0 means none, which validate
     * rejects when the stored org type differs from getOrgType().
     */
    protected int mStorageId;
    /**
     * Set by the host through setAuthenticationInfo, saved under "obj" and read back after
     * recreation; it and its data must be non-null before the view is created.
     */
    protected AuthenticationInfo mInfo;

    protected ResourceImageView mCertificateImage;
    protected View mCertificateImageLayout;
    protected View mCertificateUploadLayout, mCertificateUploadPanel;
    protected ImageView mExampleCertificateImage;
    protected View mActionLayout;
    protected TextView mOrgName, mFailedReason, mTipView;
    protected EditText mCompanyName, mRealName, mCertificatesNumber;

    private AuthenticationBaseActivity mActivity;
    /**
     * Starts true and is only read or written through isInit and setInit here.
     */
    private boolean isInit = true;
    /**
     * Set once state has been saved, and sent as "is_save" in the commit success event.
     */
    private boolean isSaveInstanceState;
    private LoadingDialog mLoadingDialog;
    private BJDialog mDialog;

    /**
     * Title-bar edit handler: it asks for confirmation first, because entering edit mode can clear
     * the fields (showActionButton calls edit() when auditStatus is 1).
     */
    private View.OnClickListener mRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonDialog dialog = new CommonDialog.Builder(getActivity())
                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                    .setMessage("进入编辑状态将会清空所有内容,是否继续编辑?")
                    .setTitleColor(getResources().getColor(R.color.text_black_middle))
                    .setButtons(new String[]{getString(R.string.ok), getString(R.string.cancel)})
                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            // Index 0 is the OK button; any other index does nothing here.
                            switch (buttonIndex) {
                                case 0:
                                    mActivity.setCustomMenu(null, null);
                                    showActionButton();
                                    break;
                            }
                            return false;
                        }
                    }).build();
            dialog.show(getFragmentManager(), AuthenticationFragment.class.getSimpleName() + "_attention");
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AuthenticationBaseActivity; the host is
        // needed for the title menu and as the request context.
        mActivity = (AuthenticationBaseActivity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the info across recreation under the same "obj" key that the host uses for its
        // intent extra.
        outState.putSerializable("obj", mInfo);
        isSaveInstanceState = true;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores mInfo only when a saved copy exists; this runs after onViewCreated, so the
        // initial setup relies on setAuthenticationInfo.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("obj")) {
                mInfo = (AuthenticationInfo) savedInstanceState.getSerializable("obj");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionLayout = view.findViewById(R.id.fragment_authentication_action_layout);
        mCertificateImageLayout = view.findViewById(R.id.fragment_authentication_certificate_image_layout);
        mCertificateUploadLayout = view.findViewById(R.id.fragment_authentication_certificate_image_upload_layout);
        mCertificateUploadPanel = view.findViewById(R.id.fragment_authentication_certificate_image_upload_panel);
        mOrgName = (TextView) view.findViewById(R.id.fragment_authentication_org_name);
        mTipView = (TextView) view.findViewById(R.id.fragment_authentication_certificate_image_tip);
        mFailedReason = (TextView) view.findViewById(R.id.fragment_authentication_image_failed);
        mCompanyName = (EditText) view.findViewById(R.id.fragment_authentication_company_name);
        mRealName = (EditText) view.findViewById(R.id.fragment_authentication_real_name);
        mCertificatesNumber = (EditText) view.findViewById(R.id.fragment_authentication_certificates_number);
        mCertificateImage = (ResourceImageView) view.findViewById(R.id.fragment_authentication_certificate_image);
        mExampleCertificateImage = (ImageView) view.findViewById(R.id.fragment_authentication_certificate_example_image);
        mActionLayout.findViewById(R.id.fragment_authentication_action_commit).setOnClickListener(this);
        mActionLayout.findViewById(R.id.fragment_authentication_action_clean).setOnClickListener(this);
        mCertificateUploadLayout.setOnClickListener(this);
        // Removes itself on the first pre-draw and returns false, which cancels that one drawing
        // pass; later frames draw normally.
        mCertificateImageLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mCertificateImageLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Matching org types mean the stored record belongs to this form, so its fields open
        // read-only; otherwise the user fills them in.
        if (getOrgType() == mInfo.data.orgType) {
            mCompanyName.setEnabled(false);
            mRealName.setEnabled(false);
            mCertificatesNumber.setEnabled(false);
        } else {
            mCompanyName.setEnabled(true);
            mRealName.setEnabled(true);
            mCertificatesNumber.setEnabled(true);
        }

        initView();
        // Storage read access is needed to pick gallery images; only a denial is reported, with a
        // toast.
        if (!AppPermissions.newPermissions(getActivity()).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            BitmapToPhotoAlbumUtils.getPermission(getActivity(), new BitmapToPhotoAlbumUtils.OnGetReadExternalPermissionListener() {
                @Override
                public void onSucces() {
                }

                @Override
                public void onFailed() {
                    ToastUtils.showMessage(App.applicationContext, "无法访问sd卡");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public void setAuthenticationInfo(AuthenticationInfo info) {
        mInfo = info;
    }

    /**
     * Edit state is defined only by the action layout being visible, so this is valid only after
     * onViewCreated.
     */
    public boolean isEditState() {
        return mActionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches to edit state. It removes the title edit button. If the form is not already
     * editing, it either clears the form via edit() when auditStatus is 1 or just unlocks the
     * fields, then shows commit and clean.
     */
    public void showActionButton() {
        mActivity.setCustomMenu(null, null);
        if (mActionLayout != null && mActionLayout.getVisibility() != View.VISIBLE) {
            if (mInfo.data.auditStatus == 1) {
                edit();
            } else {
                mCompanyName.setEnabled(true);
                mRealName.setEnabled(true);
                mCertificatesNumber.setEnabled(true);
            }
            mActionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches back to view state by installing the title edit button; the layout is hidden only
     * if it is not already GONE.
     */
    public void hideActionButton() {
        mActivity.initTitleRight(mRightClickListener);
        if (mActionLayout != null && mActionLayout.getVisibility() != View.GONE) {
            mActionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Photo picking responds only while editing.
            case R.id.fragment_authentication_certificate_image_upload_layout:
                if (isEditState()) {
                    showChoosePhotoDialog(IMAGE_TYPE_CERTIFICATE);
                }
                break;
            case R.id.fragment_authentication_action_commit:
                // validate shows its own toast on failure, so nothing more happens here when it
                // returns false.
                if (validate()) {
                    // The loading dialog is created once and reused for later commits.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = LoadingDialog.getInstance();
                    }
                    mLoadingDialog.show(getFragmentManager(), "AuthenticationBaseFragment");
                    AuthenticationApi.commitInfo(mActivity, getData(), new IHttpResponse<AuthenticationInfo>() {
                        @Override
                        public void onSuccess(@NonNull AuthenticationInfo authenticationInfo, Object o) {
                            // 65536: action code announcing the submitted authentication
                            ActionEvent event = new ActionEvent(Constants.ActionType.AUTHENTICATION_COMMIT, true);
                            // Tells listeners whether this fragment had saved its state, as
                            // recorded in onSaveInstanceState.
                            event.bundle.putBoolean("is_save", isSaveInstanceState);
                            EventUtils.postEvent(event);
                            mLoadingDialog.dismiss();
                            Activity activity = getActivity();
                            // A result-screen host stays open after commit; any other host is
                            // finished.
                            if (activity != null && !(mActivity instanceof AuthenticationResultActivity)) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailed(@NonNull HttpResponseError responseError, Object o) {
                            // The form stays in edit state, so the user can commit again.
                            mLoadingDialog.dismiss();
                            ToastUtils.showMessage(mActivity, "认证资料提交失败");
                        }

                        @Override
                        public void onProgress(int donebytes, int totalbytes) {

                        }
                    });
                }
                break;
            case R.id.fragment_authentication_action_clean:
                // Clean closes the screen when the record is not of this form's org type or
                // auditStatus is not 1. Example: same org type with auditStatus 1 instead hides
                // the action buttons and refills the form from mInfo.
                if (mInfo.data.orgType != getOrgType() || mInfo.data.auditStatus != 1) {
                    getActivity().finish();
                } else {
                    hideActionButton();
                    initView();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, which also avoids reading a null data Intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TYPE_CERTIFICATE_IMAGE:
                    // The gallery returns a list of ImageItem under "dataList"; only the first
                    // entry is used, matching the max of 1 set when it was opened.
                    List<ImageItem> imageItemList = (List<ImageItem>) data.getSerializableExtra("dataList");
                    if (imageItemList != null && imageItemList.size() > 0) {
                        // The upload starts before the local preview is shown; the tip reads
                        // uploading until the callback hides it or reports a failure.
                        uploadFile(imageItemList.get(0).imagePath);
                        mCertificateImage.setImageUri(Uri.fromFile(new File(imageItemList.get(0).imagePath)));
                        mTipView.setVisibility(View.VISIBLE);
                        mTipView.setText("正在上传...");
                    }
                    break;
                case REQUEST_TYPE_CERTIFICATE_CAMERA:
                    // The camera screen returns the cropped file's path under "img_croped".
                    String filepath = data.getStringExtra("img_croped");
                    uploadFile(filepath);
                    mCertificateImage.setImageUri(Uri.fromFile(new File(filepath)));
                    mTipView.setVisibility(View.VISIBLE);
                    mTipView.setText("正在上传...");
                    break;
            }
        }
    }

    protected void initView() {
        // The org name always comes from the logged-in user name in App, not from mInfo.
        mOrgName.setText(App.getInstance().getUserName());
        // For a record of this form's org type, the company and real name are filled and any
        // reject reason is shown; otherwise the upload panel is shown for a new entry. The
        // certificate number is never pre-filled.
        if (mInfo.data.orgType == getOrgType()) {
            mCompanyName.setText(getCompanyName());
            mRealName.setText(getRealName());
            if (!TextUtils.isEmpty(mInfo.data.rejectReason)) {
                mFailedReason.setText(mInfo.data.rejectReason);
                mFailedReason.setVisibility(View.VISIBLE);
            }
        } else {
            mCertificateUploadPanel.setVisibility(View.VISIBLE);
        }
    }

    protected String getCompanyName() {
        return mInfo.data.name;
    }

    protected String getRealName() {
        return mInfo.data.contacts;
    }

    /**
     * Returns the number unchanged; subclasses can override it.
     */
    protected String getCertificatesNumber(String number) {
        return number;
    }

    /**
     * Button 0 opens the camera and button 1 the gallery. Each takes the hold or certificate
     * request code from imageType, so onActivityResult can tell the results apart.
     */
    protected void showChoosePhotoDialog(final int imageType) {
        mDialog = new BJDialog.Builder(getActivity())
                .setDialogMode(BJDialog.BJDialogMode.MODE_ITEMS)
                .setButtons(new String[]{"拍照", "选择手机中的照片"})
                .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 0) {
                            int requestCode;
                            if (imageType == IMAGE_TYPE_HOLD) {
                                requestCode = REQUEST_TYPE_HOLD_CAMERA;
                            } else {
                                requestCode = REQUEST_TYPE_CERTIFICATE_CAMERA;
                            }
                            Intent intent = RectangleImageActivity.getCamearIntnet(getActivity(), -4);
                            startActivityForResult(intent, requestCode);
                        } else if (buttonIndex == 1) {
                            int requestCode;
                            if (imageType == IMAGE_TYPE_HOLD) {
                                requestCode = REQUEST_TYPE_HOLD_IMAGE;
                            } else {
                                requestCode = REQUEST_TYPE_CERTIFICATE_IMAGE;
                            }
                            Intent intent = new Intent(getActivity(), ImageDirActivity.class);
                            Bundle bundle = new Bundle();
                            // Limits the gallery to one image; onActivityResult reads only the
                            // first.
                            bundle.putInt("max", 1);
                            bundle.putInt("size", 0);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, requestCode);
                        }
                        return false;
                    }
                }).build();
        mDialog.show();
    }

    /**
     * Checks the fields in order and stops at the first failure with one toast: company name, real
     * name (wording chosen by getOrgType() being 1 or not), certificate number, then an uploaded
     * photo.
     */
    protected boolean validate() {
        boolean result;
        if (TextUtils.isEmpty(mCompanyName.getText().toString())) {
            ToastUtils.showMessage(getActivity(), "请填写公司名称");
            result = false;
        } else if (TextUtils.isEmpty(mRealName.getText().toString())) {
            if (getOrgType() == 1) {
                ToastUtils.showMessage(getActivity(), "请填写真实名称");
            } else {
                ToastUtils.showMessage(getActivity(), "请填写法人名称");
            }
            result = false;
        } else if (TextUtils.isEmpty(mCertificatesNumber.getText().toString())) {
            ToastUtils.showMessage(getActivity(), "请填写证件号码");
            result = false;
        } else if (mStorageId == 0 && mInfo.data.orgType != getOrgType()) {
            ToastUtils.showMessage(getActivity(), "请上传证件照片");
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Runs the subclass cleanClick hook first, then empties and unlocks the three fields and shows
     * the upload panel.
     */
    protected void edit() {
        cleanClick();
        mCompanyName.setText("");
        mCompanyName.setEnabled(true);
        mRealName.setText("");
        mRealName.setEnabled(true);
        mCertificatesNumber.setText("");
        mCertificatesNumber.setEnabled(true);
        mCertificateUploadPanel.setVisibility(View.VISIBLE);
        // The preview image is cleared only for a record of this form's org type.
        if (mInfo.data.orgType == getOrgType()) {
            mCertificateImage.setImageDrawable(null);
        }
    }

    private void uploadFile(String path) {
        // Resets the id first, so validate blocks a commit while this upload is pending or if it
        // fails.
        mStorageId = 0;
        CommonApi.uploadImg(getActivity(), App.getInstance().getUserToken(), path, false, new IHttpResponse<UploadResultModel>() {
            @Override
            public void onSuccess(@NonNull UploadResultModel uploadResultModel, Object o) {
                // Skips UI updates if the fragment is detached or the host is finishing by the
                // time the response arrives.
                if (isAdded() && !getActivity().isFinishing()) {
                    mTipView.setVisibility(View.GONE);
                    if (uploadResultModel.data != null) {
                        // A response without data leaves mStorageId at 0, so the photo still
                        // counts as missing.
                        mStorageId = (int) uploadResultModel.data.storageId;
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError httpResponseError, Object o) {
                if (isAdded() && !getActivity().isFinishing()) {
                    // The tip stays visible with the failure text, and mStorageId stays 0.
                    mTipView.setText("上传失败");
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
            }
        });
    }

    /**
     * Builds the commit request body from the form; it is called only after validate passes.
     */
    public abstract AuthenticationCommitModel getData();

    /**
     * Org type this form handles. It is compared with mInfo.data.orgType to tell an existing
     * record from a new one, and the value 1 also selects the real-name toast wording.
     */
    public abstract int getOrgType();

    /**
     * Called at the start of edit(), before the shared fields are cleared.
     */
    protected abstract void cleanClick();

}
