/*
 * Picks one picture for the callback it gets from BJCommonImageCropHelper. onCreate starts either
 * a camera capture into a fresh cache file or a gallery pick. onActivityResult turns the answer
 * into a file, reads only its size, and reports one PhotoInfo or a failure message before
 * finishing. The callback survives a configuration change through
 * onRetainNonConfigurationInstance, and the camera target path survives through the saved-state
 * bundle, so a re-created instance can still answer a request started by the one before it.
 */
package com.baijiahulian.common.cropperv2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.baijiahulian.common.cropperv2.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen without a view of its own behind BJCommonImageCropHelper: starts the camera or the album,
 * copies the picture into the app's cache folder, reads its size and tells the callback.
 */
public class PhotoSelectActivity extends Activity {

    private static final String TAG = PhotoSelectActivity.class.getSimpleName();

    /**
     * Read with MODE_ALBUM as its default, so a missing extra or any value other than MODE_CAMERA
     * opens the album.
     */
    static final String EXTRA_MODE = "mode";
    static final int MODE_CAMERA = 1;
    static final int MODE_ALBUM = 2;

    /**
     * onActivityResult finishes without calling the callback for any other request code.
     */
    private static final int REQUEST_CODE = 1;
    private static final String KEY_CAMERA_FILE = "camera_file";

    private BJCommonImageCropHelper.OnHandlerResultCallback mCallback;
    /**
     * Set only in camera mode, before the capture starts. onActivityResult treats a non-null value
     * as the camera path and skips the Uri copy.
     */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = BJCommonImageCropHelper.takeCallback();
        if (mCallback == null) {
            // A screen re-created for a new configuration gets the callback its first instance took.
            mCallback = (BJCommonImageCropHelper.OnHandlerResultCallback) getLastNonConfigurationInstance();
        }
        // A saved bundle means the request is already out from an earlier instance, so only the
        // camera path is restored and no second request is started.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_CAMERA_FILE);
            mCameraFile = path == null ? null : new File(path);
            return;
        }
        try {
            Intent intent;
            if (getIntent().getIntExtra(EXTRA_MODE, MODE_ALBUM) == MODE_CAMERA) {
                mCameraFile = newPhotoFile();
                // The camera writes the full picture to this file Uri, so the result Intent
                // carries nothing the camera path needs.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            fail("打开失败");
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Handed back by getLastNonConfigurationInstance in the re-created instance's onCreate.
        return mCallback;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only camera mode writes the key, so album mode restores a null file.
        if (mCameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result for another request, finishes without calling either callback
        // method.
        if (requestCode != REQUEST_CODE || resultCode != RESULT_OK) {
            finish();
            return;
        }
        // In camera mode the target file is used as it is. Otherwise the picked content Uri is
        // copied, and a missing Intent or Uri leaves the file null.
        File file = mCameraFile;
        if (file == null) {
            Uri uri = data == null ? null : data.getData();
            file = uri == null ? null : copyToFile(uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded: no bitmap is allocated, and just outWidth and outHeight are
        // filled.
        options.inJustDecodeBounds = true;
        if (file != null) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        // A decodable 30x20 PNG gives outWidth 30 and outHeight 20 and passes. A file that is not
        // a decodable image leaves non-positive sizes and is reported as not found.
        if (file == null || options.outWidth <= 0 || options.outHeight <= 0) {
            fail("没有找到图片");
            return;
        }
        List<PhotoInfo> list = new ArrayList<PhotoInfo>();
        list.add(new PhotoInfo(file.getAbsolutePath(), options.outWidth, options.outHeight));
        // Without a callback the screen still finishes, and nothing is reported.
        if (mCallback != null) {
            mCallback.onHandlerSuccess(list);
        }
        finish();
    }

    /**
     * Shared by start errors and unusable results: the failure is reported first, then the screen
     * finishes.
     */
    private void fail(String msg) {
        if (mCallback != null) {
            mCallback.onHandlerFailure(msg);
        }
        finish();
    }

    private File newPhotoFile() {
        // getExternalCacheDir returns null when external storage is unavailable, so the app's
        // internal cache is used instead.
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        dir = new File(dir, "photo");
        // mkdirs returning false for an existing folder is harmless here.
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private File copyToFile(Uri uri) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = getContentResolver().openInputStream(uri);
            // openInputStream may return null instead of throwing for some providers; that case is
            // treated like a failed copy.
            if (is == null) {
                return null;
            }
            // The target file is created only after a stream has opened, so a Uri that cannot be
            // opened leaves no empty file behind.
            File file = newPhotoFile();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // The copy runs in 8 KB chunks until read returns -1 at end of stream.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            android.util.Log.e(TAG, "read " + uri + " failed", e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
