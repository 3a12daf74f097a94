/*
 * Lets the user pick a gallery image or take a photo, decodes it within a size limit, and shows it
 * in a CropImageView for rotating and cropping. createIntent supplies a target file path, which
 * onCreate turns into picUri, where a camera capture is written. A fresh start opens the picker,
 * and onActivityResult decodes the chosen picture and records its sourceUri. On recreation the
 * saved state carries that URI, so decodeSource can rebuild the bitmap. The OK button hands the
 * work to a CropTask, guarded by processing so that repeated taps start it only once.
 */
package com.dralania.common.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dralania.common.app.R;
import com.dralania.common.app.manager.CropSettings;
import com.dralania.common.app.manager.PermissionManager;
import com.dralania.common.app.util.ToastUtil;
import com.dralania.common.app.views.cropperview.CropImageView;
import com.dralania.common.utils.ImageDecoder;
import com.dralania.common.utils.ImageFileUtils;

import java.io.File;

public class CropImageActivity extends FragmentActivity implements View.OnClickListener {

    final static String TAG = CropImageActivity.class.getSimpleName();

    PermissionManager permissionManager = PermissionManager.getInstance();
    String picPath;
    CropImageView cropImageView;
    CropSettings cropSettings = new CropSettings();
    boolean isBig;

    private Uri picUri;
    private Uri sourceUri;
    private Bitmap bitmap;

    boolean processing = false;

    public static Intent createIntent(Context context, String path, boolean isBig) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("is_big", isBig);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_view);

        picPath = getIntent().getStringExtra("path");
        isBig = getIntent().getBooleanExtra("is_big", true);
        // The path extra is required: if it is missing, null reaches new File and onCreate fails.
        picUri = Uri.fromFile(new File(picPath));

        cropImageView = (CropImageView) this.findViewById(R.id.crop_image_crop_image);
        // Placeholder ratio, kept until showBitmap sets the one chosen by isBig.
        cropImageView.setAspectRatio(10, 10);

        this.findViewById(R.id.crop_image_btn_rotate).setOnClickListener(this);
        this.findViewById(R.id.crop_image_btn_ok).setOnClickListener(this);
        this.findViewById(R.id.crop_image_btn_cancel).setOnClickListener(this);

        // A restored instance rebuilds from the bundle instead of launching the picker again.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        } else {
            openPicker();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onRestoreInstanceState");
        picUri = savedInstanceState.getParcelable("mPicUri");
        isBig = savedInstanceState.getBoolean("isBig");
        picPath = savedInstanceState.getString("mPicPath");
        // The source of the decoded bitmap travels in the saved state so a recreated activity can
        // decode it again.
        sourceUri = savedInstanceState.getParcelable("mSourceUri");
        // A null sourceUri means nothing was decoded before saving, so the view stays empty;
        // decode errors are only logged here, whereas onActivityResult closes the activity on
        // them.
        if (null != sourceUri) {
            try {
                bitmap = decodeSource(sourceUri);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "out of memory error when decode image from file");
            } catch (Exception e) {
                Log.e(TAG, "exception e:" + e.getLocalizedMessage());
            }
        }
        if (null != bitmap) {
            Log.d(TAG, "has bitmap result, will set to image view");
            showBitmap(bitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        outState.putParcelable("mPicUri", picUri);
        outState.putBoolean("isBig", isBig);
        outState.putString("mPicPath", picPath);
        if (null != bitmap) {
            // Saved only once a bitmap exists, so restoring after a cancelled or failed pick finds
            // no source.
            outState.putParcelable("mSourceUri", sourceUri);
        }

        super.onSaveInstanceState(outState);
    }

    private Bitmap decodeSource(Uri uri) throws Exception {
        // The camera file at picUri is decoded by its path directly. Any other URI is first
        // resolved to a file path, and only when that path comes back empty is the image read from
        // the URI itself.
        if (uri.equals(picUri)) {
            return ImageDecoder.decodeFile(picUri.getPath(), ImageFileUtils.getMaxImageSize(this), 0);
        }
        String path = ImageDecoder.getPath(this, uri);
        if (!TextUtils.isEmpty(path)) {
            return ImageDecoder.decodeFile(path, ImageFileUtils.getMaxImageSize(this), 0);
        }
        return ImageDecoder.decodeUri(this, uri);
    }

    private void showBitmap(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
        // Small crops are locked to a square (100:100); big crops may take any shape, starting
        // from 1:1.
        if (!isBig) {
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(100, 100);
        } else {
            cropImageView.setFixedAspectRatio(false);
            cropImageView.setAspectRatio(1, 1);
        }
    }

    private void exit() {
        this.finish();
    }

    public void openPicker() {
        Intent pickPic = new Intent(Intent.ACTION_PICK);
        pickPic.setType("image/*");
        // When no app handles picking images, the camera is launched directly instead of a
        // chooser.
        boolean picPick = getPackageManager().queryIntentActivities(pickPic, 0).size() > 0;

        Intent takePic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pickPic.putExtra("return-data", false);
        // The camera writes its photo to picUri, which onActivityResult decodes when no data URI
        // comes back.
        takePic.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

        // Must equal the code checked in onActivityResult.
        int REQ_PICK_PIC = 10003;
        if (picPick) {
            Intent chooser = Intent.createChooser(pickPic, getString(R.string.crop_take_pick_pic));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePic});
            startActivityForResult(chooser, REQ_PICK_PIC);
        } else {
            startActivityForResult(takePic, REQ_PICK_PIC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult");
        final int REQ_PICK_PIC = 10003;
        // Any non-OK result, such as a cancelled pick, shows an error and closes the activity; an
        // OK result with another request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_PICK_PIC:
                    try {
                        Log.v(TAG, "pick pic return result");
                        // A returned URI means a gallery pick; otherwise the result is treated as
                        // a camera capture written to picUri.
                        if (null != data && null != data.getData()) {
                            Uri uri = data.getData();
                            sourceUri = uri;
                            String path = ImageDecoder.getPath(this, uri);
                            if (!TextUtils.isEmpty(path)) {
                                bitmap = ImageDecoder.decodeFile(path, ImageFileUtils.getMaxImageSize(this), 0);
                            } else {
                                bitmap = ImageDecoder.decodeUri(this, uri);
                            }
                        } else {
                            sourceUri = picUri;
                            bitmap = ImageDecoder.decodeFile(picUri.getPath(), ImageFileUtils.getMaxImageSize(this), 0);
                        }
                        showBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG, "out of memory error when decode image from file");
                        ToastUtil.show(this, getString(R.string.crop_out_of_memory));
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "exception e:" + e.getLocalizedMessage());
                        ToastUtil.show(this, getString(R.string.crop_take_pick_pic_error));
                        finish();
                    }
                    break;
            }
        } else {
            ToastUtil.show(this, getString(R.string.crop_take_pick_pic_error));
            Log.e(TAG, "pick or take picture error, req:" + requestCode + " result:" + resultCode);
            exit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_image_btn_ok) {
            // processing stays set after the task starts, so further taps on OK do not start a
            // second CropTask.
            if (!processing) {
                processing = true;
                new CropTask(this).execute();
            }
        } else if (v.getId() == R.id.crop_image_btn_rotate) {
            // Each tap turns the image by another 90 degrees.
            cropImageView.rotateImage(90);
        } else if (v.getId() == R.id.crop_image_btn_cancel) {
            exit();
        }
    }
}
