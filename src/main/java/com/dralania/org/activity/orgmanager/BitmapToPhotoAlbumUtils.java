/*
 * Turns a view into a picture in the photo album. getPermission asks for the storage permissions
 * that saving needs and reports the answer to a listener. savePhotoToSDCard renders the view,
 * inserts the picture through ImageUtils, shows a toast with the outcome and tells the media
 * scanner of the new file. Both methods are static and share no state beyond the log tag.
 */
package com.dralania.org.activity.orgmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.ImageUtils;
import com.dralania.org.R;
import com.dralania.org.utils.ToastUtils;

import java.io.File;

import rx.functions.Action1;

/**
 * Saves what a view shows into the system photo album, and asks for the storage permission that
 * needs.
 */
public class BitmapToPhotoAlbumUtils {

    private static final String TAG = BitmapToPhotoAlbumUtils.class.getSimpleName();

    public interface OnGetReadExternalPermissionListener {
        void onSucces();

        void onFailed();
    }

    /**
     * Asks for reading and writing the external storage (one permission group, one dialog); the
     * listener hears the answer.
     */
    public static void getPermission(Activity activity, final OnGetReadExternalPermissionListener listener) {
        // The answer arrives through the subscription. The listener must be non-null, since either
        // branch calls it.
        AppPermissions.newPermissions(activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            listener.onSucces();
                        } else {
                            listener.onFailed();
                        }
                    }
                });
    }

    /**
     * Draws the view on a white background and puts the picture into the album; a toast tells
     * whether it was saved.
     */
    public static void savePhotoToSDCard(Activity activity, View view) {
        // Stays null on every failure path: the view is not laid out, the insert threw, or the
        // insert returned null. The single check below turns all of these into the failure toast.
        String insertUrl = null;
        // A view that has not been measured yet has a width or height of 0, which createBitmap
        // cannot take, so drawing is skipped and the failure toast follows.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White is painted first so that transparent parts of the view come out white in the
            // saved picture.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            try {
                // The nanoTime suffix gives each saved picture a description that differs from
                // every earlier one.
                insertUrl = ImageUtils.insertImage(activity.getContentResolver(), bitmap,
                        activity.getString(R.string.course_qr_code_title),
                        activity.getString(R.string.course_qr_code_description) + System.nanoTime());
            } catch (Exception e) {
                Log.e(TAG, "save photo error, e:" + e.getLocalizedMessage());
            }
        }
        if (insertUrl == null) {
            ToastUtils.showMessage(activity, activity.getString(R.string.main_config_teacher_save_failed));
            return;
        }
        ToastUtils.showMessage(activity, activity.getString(R.string.main_config_teacher_save_success));
        // The gallery indexes the new picture once the media scanner is told of its file.
        String path = ImageUtils.getRealPathFromURI(activity, Uri.parse(insertUrl));
        // When the URI maps to no file path, the scan is skipped; the success toast has already
        // been shown by then.
        if (path != null) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
