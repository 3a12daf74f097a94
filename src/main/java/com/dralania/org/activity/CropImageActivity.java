/*
 * Lets the user take a photo or pick one from the gallery, shows it in a crop view and writes the
 * result back to the file path given in the launch intent. onCreate reads the extras and, on a
 * fresh start, calls showChoice, which launches the picker or camera. onActivityResult decodes the
 * returned image and either shows it for cropping or saves it at once through SaveBitmapTask. The
 * OK button runs CropTask, which crops, optionally shrinks to 100x100 and saves. Both tasks share
 * the loading dialog, its cancel flag and isCropping, and on success return mPicPath in
 * INTENT_OUT_STR_RESULT.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.common.utils.ImageUtils;
import com.dralania.common.app.views.cropperview.CropImageView;
import com.dralania.org.R;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;

import java.io.File;
import java.util.List;

public class CropImageActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = CropImageActivity.class.getSimpleName();

    /**
     * The chooser and the direct camera launch both use this one request code, so onActivityResult
     * tells gallery from camera by whether a data Uri came back, not by the code.
     */
    private static final int CODE_PICK_PIC = 10003;

    private static final String INTENT_IN_STR_PATH = "path";
    private static final String INTENT_IN_BOOL_IS_BIG = "is_big";
    private static final String INTENT_IN_BOOL_NEED_CROP = "need_crop";


    /**
     * Holds mPicPath, the same path the caller passed in, whose file the tasks have just
     * overwritten with the saved bitmap.
     */
    public static final String INTENT_OUT_STR_RESULT = "result";

    /**
     * Only a placeholder ratio for the empty view; setBitmap replaces it once an image is loaded.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    private String mPicPath;
    private Uri mPicUri;
    private CropImageView mImageView;
    private Bitmap mBitmap;
    private boolean isBig;
    private View mViewBtns;
    private LoadingDialog dialog = LoadingDialog.getInstance();
    /**
     * One flag object shared by CropTask and SaveBitmapTask; each resets it before showing the
     * dialog, so a cancel from an earlier run does not carry over.
     */
    private LoadingDialog.CheckIsCancel isCancel = new LoadingDialog.CheckIsCancel();

    /**
     * Set when CropTask starts and cleared in onPostExecute, so repeated taps on OK start only one
     * crop at a time.
     */
    private boolean isCropping = false;
    private boolean needCrop = true;

    public static Intent createIntent(Context context, String picPath, boolean isBigPic) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(INTENT_IN_STR_PATH, picPath);
        intent.putExtra(INTENT_IN_BOOL_IS_BIG, isBigPic);
        return intent;
    }

    public static Intent createIntent(Context context, String picPath, boolean isBigPic, boolean needCrop) {
        Intent intent = createIntent(context, picPath, isBigPic);
        intent.putExtra(INTENT_IN_BOOL_NEED_CROP, needCrop);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_view);

        mPicPath = getIntent().getStringExtra(INTENT_IN_STR_PATH);
        // Both flags default to true when the caller used the overload that omits them: free-ratio
        // crop and crop UI shown.
        isBig = getIntent().getBooleanExtra(INTENT_IN_BOOL_IS_BIG, true);
        needCrop = getIntent().getBooleanExtra(INTENT_IN_BOOL_NEED_CROP, true);
        File picFile = new File(mPicPath);
        // A file Uri for mPicPath, passed to the camera as EXTRA_OUTPUT, so a captured photo is
        // written straight to the path the result will report.
        mPicUri = Uri.fromFile(picFile);

        mViewBtns = findViewById(R.id.crop_image_ll_btns);

        mImageView = (CropImageView) findViewById(R.id.crop_image_crop_image);
        mImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

        View rotateBtn = findViewById(R.id.crop_image_btn_rotate);
        rotateBtn.setOnClickListener(this);

        View submitBtn = findViewById(R.id.crop_image_btn_ok);
        submitBtn.setOnClickListener(this);

        View cancelBtn = findViewById(R.id.crop_image_btn_cancel);
        cancelBtn.setOnClickListener(this);


        // Only a fresh launch opens the picker; after recreation the saved state and retained
        // bitmap are restored instead, so the user is not asked to pick again.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        } else {
            showChoice();
        }
    }

    public void showChoice() {
        Intent pickIntent2 = new Intent(Intent.ACTION_PICK);
        pickIntent2.setType("image/*");

        boolean hasPicApp = false;
        PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> pickApp = packageManager.queryIntentActivities(pickIntent2, 0);

        // With no app able to handle ACTION_PICK for images, the else branch below launches the
        // camera alone.
        if (pickApp.size() > 0) {
            hasPicApp = true;
        }

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pickIntent2.putExtra("return-data", false);

        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
        if (hasPicApp) {
            String pickTitle = this.getString(R.string.crop_take_pick_pic);
            Intent chooserIntent = Intent.createChooser(pickIntent2, pickTitle);
            // The camera intent is added as an extra entry in the gallery chooser, so one dialog
            // offers both sources.
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{takePhotoIntent});
            startActivityForResult(chooserIntent, CODE_PICK_PIC);
        } else {
            startActivityForResult(takePhotoIntent, CODE_PICK_PIC);
        }
    }

    /**
     * The decoded bitmap is kept across a rotation as a non-configuration instance, not in the bundle.
     * needCrop is not saved here; it is re-read from the intent in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        // Save the state of the picker
        outState.putParcelable("mPicUri", mPicUri);
        outState.putBoolean("isBig", isBig);
        outState.putString("mPicPath", mPicPath);

        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mBitmap;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onRestoreInstanceState");
        mPicUri = savedInstanceState.getParcelable("mPicUri");
        isBig = savedInstanceState.getBoolean("isBig");
        mPicPath = savedInstanceState.getString("mPicPath");

        // Returns the bitmap handed back by onRetainCustomNonConfigurationInstance before
        // recreation, or null if none was decoded yet.
        mBitmap = (Bitmap) getLastCustomNonConfigurationInstance();
        if (mBitmap != null) {
            Log.d(TAG, "has bitmap result, will set to image view");
            setBitmap(mBitmap);
        }
    }

    private void setBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);

        // For a small picture the crop box is locked square, matching the 100x100 scale-down in
        // CropTask; for a big one the ratio is free and 1:1 is only the starting shape.
        if (!isBig) {
            mImageView.setFixedAspectRatio(true);
            mImageView.setAspectRatio(100, 100);
        } else {
            mImageView.setFixedAspectRatio(false);
            mImageView.setAspectRatio(1, 1);
        }
    }

    private void setBitmapWithoutCrop(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // The crop overlay and buttons are hidden because SaveBitmapTask starts at once and the
        // user has nothing to choose.
        mImageView.hideCropView();
        mViewBtns.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        // Any result other than RESULT_OK, including the user backing out of the chooser or
        // camera, shows the error toast and closes the activity.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CODE_PICK_PIC:
                        try {
                            //从相册选取
                            Log.v(TAG, "pick pic return result");
                            // A returned data Uri is handled as a gallery pick; null data or a
                            // null Uri is treated as a camera capture already written to mPicUri.
                            if (data != null && data.getData() != null) {
                                Uri uri = data.getData();
                                // Path resolution falls back in order: a real file path from the
                                // resolver, then the path of a file scheme Uri, then decoding
                                // straight from the content Uri when no path is found.
                                String path = ImageUtils.getRealPathFromURI(this, uri);
                                if (TextUtils.isEmpty(path)) {
                                    if (uri != null && "file".equals(uri.getScheme())) {
                                        path = uri.getPath();
                                    }
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    // Decodes from the file path, passing the screen width in
                                    // pixels as the size argument.
                                    mBitmap = ImageUtils.getThumbnail(path, DisplayUtils.getScreenWidthPixels(this), 0);
                                } else {
                                    mBitmap = ImageUtils.getBitmapFromContent(CropImageActivity.this, uri);
                                }
                            } else {
                                //拍照
                                String path = mPicUri.getPath();
                                mBitmap = ImageUtils.getThumbnail(path, DisplayUtils.getScreenWidthPixels(this), 0);
                            }
                            // needCrop chooses between showing the crop UI and saving the decoded
                            // bitmap immediately without cropping.
                            if (needCrop) {
                                setBitmap(mBitmap);
                            } else {
                                setBitmapWithoutCrop(mBitmap);
                                new SaveBitmapTask().execute(mBitmap);
                            }
                        } catch (OutOfMemoryError e) {
                            Log.e(TAG, "out of memory error when decode image from file");
                            ToastUtils.showMessage(this, getString(R.string.crop_out_of_memory));
                            finish();
                        } catch (Exception e) {
                            Log.e(TAG, "exception e:" + e.getLocalizedMessage());
                            ToastUtils.showMessage(this, getString(R.string.crop_take_pick_pic_error));
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                ToastUtils.showMessage(this, getString(R.string.crop_take_pick_pic_error));
                Log.e(TAG, "pick or take picture error, req:" + requestCode + " result:" + resultCode);

                cancel();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_image_btn_ok) {
            if (!isCropping) {
                isCropping = true;
                CropTask task = new CropTask();
                task.execute();
            }


        } else if (v.getId() == R.id.crop_image_btn_rotate) {
            // Each tap turns the image a further 90 degrees; the rotation is applied in the view
            // before getCroppedImage reads it.
            mImageView.rotateImage(90);

        } else if (v.getId() == R.id.crop_image_btn_cancel) {
            cancel();
        }
    }

    private void cancel() {
        finish();
    }


    private class CropTask extends AsyncTask<Object, Integer, Bitmap> {
        Bitmap result;

        @Override
        protected void onPreExecute() {
            isCancel.reset();
            dialog.show(getSupportFragmentManager(), TAG, getString(R.string.crop_dialog_cropping), isCancel);

            try {
                result = mImageView.getCroppedImage();
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "crop image error, out of memory ", e);
            } catch (Exception e) {
                Log.e(TAG, "crop image error ", e);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... objs) {
            if (result != null) {
                // Small pictures are scaled to 100x100 before saving; big ones are saved at the
                // cropped size.
                if (!isBig) {
                    result = ImageUtils.getThumbnail(result, 100, 100);
                }
                // Overwrites the file at mPicPath, the path the caller supplied and the one
                // returned in the result.
                ImageUtils.BitmapToFile(result, mPicPath);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            dialog.dismiss();
            isCropping = false;
            // If the user cancelled the dialog the activity stays open on the crop screen,
            // although the file has already been written; a later OK tap can run the crop again.
            if (isCancel.isCanceled()) {
                return;
            }

            if (result != null) {
                Intent data = new Intent();
                data.putExtra(INTENT_OUT_STR_RESULT, mPicPath);
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }


        }
    }

    private class SaveBitmapTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            isCancel.reset();
            dialog.show(getSupportFragmentManager(), TAG, getString(R.string.crop_dialog_saving), isCancel);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Saves the whole decoded bitmap, since no crop step runs on this path.
            ImageUtils.BitmapToFile(params[0], mPicPath);
            return params[0];
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            dialog.dismiss();
            isCropping = false;
            if (isCancel.isCanceled()) {
                return;
            }

            if (result != null) {
                Intent data = new Intent();
                data.putExtra(INTENT_OUT_STR_RESULT, mPicPath);
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }


        }
    }
}
