/*
 * Crops a chosen image and then uploads it, returning the stored image's id and URL to the caller.
 * The creating intent supplies the image path, a slave-DB flag and a crop flag (both true when
 * absent), and an optional param string. On first creation the crop screen is started for a
 * result. Only a RESULT_OK reply from it starts the upload, behind a loading dialog. Every outcome
 * finishes the screen, and only a fully successful upload sets RESULT_OK with the output extras.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.CommonApi;
import com.dralania.org.api.model.UploadResultModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;

public class UploadImageActivity extends BaseActivity {

    /**
     * Keys read in onCreate from the launching intent.
     */
    public static final String INTENT_IN_STR_PATH = "img_path";
    public static final String INTENT_IN_STR_PARAM = "param";
    public static final String INTENT_IN_BOOL_IS_SLAVE_DB = "is_slave_db";
    public static final String INTENT_IN_BOOL_IS_NEED_CROP = "is_need_crop";

    private String mImagePath;
    private String mParam;
    public boolean mIsSlaveDB;
    public boolean mIsNeedCrop;

    /**
     * Output extras, which are set only when the upload succeeds with status 200 and a non-null
     * data part.
     */
    public static final String INTENT_OUT_LONG_ID = "id";
    public static final String INTENT_OUT_STR_URL = "url";
    public static final String INTENT_OUT_STR_PARAM = "param";

    private static final int CODE_CROP_IMAGE = 1;

    private static final String TAG = UploadImageActivity.class.getSimpleName();

    /**
     * Uses startActivity rather than startActivityForResult, so the caller never receives the
     * output extras. The slave-DB flag is forced to true.
     */
    public static void launch(Context context, String imagePath) {
        Intent intent = createIntent(context, imagePath, true);
        context.startActivity(intent);
    }

    public static void launch(Context context, String imagePath, boolean isSlaveDB) {
        Intent intent = createIntent(context, imagePath, isSlaveDB);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, String imagePath) {
        return createIntent(context, imagePath, true);
    }

    /**
     * Base builder that the other overloads extend; it leaves the crop extra unset, so onCreate
     * reads it as true.
     */
    public static Intent createIntent(Context context, String imagePath, boolean isSlaveDB) {
        Intent intent = new Intent(context, UploadImageActivity.class);
        intent.putExtra(INTENT_IN_BOOL_IS_SLAVE_DB, isSlaveDB);
        intent.putExtra(INTENT_IN_STR_PATH, imagePath);
        return intent;
    }

    public static Intent createIntent(Context context, String imagePath, boolean isSlaveDB, boolean isNeedCrop) {
        Intent intent = createIntent(context, imagePath, isSlaveDB);
        intent.putExtra(INTENT_IN_BOOL_IS_NEED_CROP, isNeedCrop);
        return intent;
    }

    /**
     * The param string is handed back unchanged in INTENT_OUT_STR_PARAM, and only if it is
     * non-empty, so a caller can tag which upload a result belongs to.
     */
    public static Intent createIntent(Context context, String imagePath, String param) {
        return createIntent(context, imagePath, true, param);
    }

    public static Intent createIntent(Context context, String imagePath, boolean isSlaveDB, String param) {
        Intent intent = createIntent(context, imagePath, isSlaveDB);
        intent.putExtra(INTENT_IN_STR_PARAM, param);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_upload_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.upload_image_title));

        // The extras are re-read on every onCreate, so after recreation the fields hold the same
        // values when onActivityResult later runs the upload.
        mImagePath = getIntent().getStringExtra(INTENT_IN_STR_PATH);
        mParam = getIntent().getStringExtra(INTENT_IN_STR_PARAM);
        mIsSlaveDB = getIntent().getBooleanExtra(INTENT_IN_BOOL_IS_SLAVE_DB, true);
        mIsNeedCrop = getIntent().getBooleanExtra(INTENT_IN_BOOL_IS_NEED_CROP, true);

        // Cropping starts straight away in onCreate on first creation only. The upload begins
        // only when the crop screen reports RESULT_OK.
        if (savedInstanceState == null) {
            Intent intent = CropImageActivity.createIntent(this, mImagePath, true, mIsNeedCrop);
            startActivityForResult(intent, CODE_CROP_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, for any request code, ends the screen without calling setResult, so
        // the caller gets RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            switch (requestCode) {
            case CODE_CROP_IMAGE:
                // The callbacks capture this dialog instance so they can dismiss it whether the
                // upload succeeds or fails.
                final LoadingDialog dialog = LoadingDialog.getInstance();
                dialog.show(getSupportFragmentManager(), TAG, getString(R.string.upload_image_uploading));
                // The upload sends mImagePath; nothing in the returned crop intent is read.
                CommonApi.uploadImg(this, App.getInstance().getUserToken(), mImagePath, mIsSlaveDB,
                        new AsyncHttpInterface<UploadResultModel>() {

                            @Override
                            public void onSuccess(UploadResultModel uploadModel, Object param) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                // Each of the three failure branches shows a toast and leaves the
                                // result unset, so the caller sees RESULT_CANCELED. For example,
                                // status 500 with an empty message shows the generic failure
                                // string.
                                if (uploadModel == null) {
                                    ToastUtils.showMessage(UploadImageActivity.this,
                                            getString(R.string.upload_image_failed));
                                } else if (uploadModel.status != 200) {
                                    String msg = uploadModel.message;
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = getString(R.string.upload_image_failed);
                                    }
                                    ToastUtils.showMessage(UploadImageActivity.this, msg);
                                } else if (uploadModel.data == null) {
                                    ToastUtils.showMessage(UploadImageActivity.this,
                                            getString(R.string.upload_image_failed));
                                } else {
                                    intent.putExtra(INTENT_OUT_LONG_ID, uploadModel.data.storageId);
                                    intent.putExtra(INTENT_OUT_STR_URL, uploadModel.data.url);
                                    if (!TextUtils.isEmpty(mParam)) {
                                        intent.putExtra(INTENT_OUT_STR_PARAM, mParam);
                                    }
                                    setResult(RESULT_OK, intent);
                                }
                                // Reached on every branch, so a bad response still closes the
                                // screen.
                                finish();
                            }

                            @Override
                            public void onFailed(HttpResponseError error, Object param) {
                                // A network or HTTP failure also ends the screen with no result
                                // set.
                                dialog.dismiss();
                                ApiErrorUtils.showSimpleApiErrorMsg(UploadImageActivity.this, error);
                                finish();
                            }
                        });

                break;
            default:
                break;
            }
        }
    }
}
