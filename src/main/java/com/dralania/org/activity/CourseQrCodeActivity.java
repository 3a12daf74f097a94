/*
 * Shows a QR code for a URL passed in the launching intent, together with an icon and a name, and
 * lets the user save the result to the device gallery. onCreate reads the extras, loads the icon
 * and waits for the QR image view's first layout before it creates the QR bitmap. The save button
 * checks the storage permission and then calls saveBitmapToGallery. That method merges the QR
 * bitmap with the icon, adds the name as a title above it, inserts the picture into the media
 * store and closes the screen. The saving step reads the bitmap and name fields that onCreate and
 * its layout callback set.
 */
package com.dralania.org.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.ImageUtils;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.orgmanager.BitmapToPhotoAlbumUtils;
import com.dralania.org.utils.QrUtils;
import com.dralania.org.utils.ToastUtils;

import java.io.File;

public class CourseQrCodeActivity extends BaseOutUpToBottomActivity implements View.OnClickListener {

    public static final String TAG = CourseQrCodeActivity.class.getSimpleName();

    /**
     * Extra keys shared by launch and onCreate, so a key changed in one place must be changed in
     * the other.
     */
    private static final String INTENT_STR_DOMAIN = "domain_url";
    private static final String INTENT_STR_NAME = "name";
    private static final String INTENT_STR_AVATAR = "avatar";

    private String name;
    /**
     * Assigned only inside the global-layout callback, so it stays null until the QR image view
     * has been laid out once.
     */
    private Bitmap mQRCodeBitmap;
    private CommonImageView mIvIcon;

    /**
     * Only the domain extra feeds the QR code; name is the caption and title, and avater is the
     * icon URL.
     */
    public static void launch(Context context, String domain, String name, String avater) {
        Intent i = new Intent(context, CourseQrCodeActivity.class);
        i.putExtra(INTENT_STR_DOMAIN, domain);
        i.putExtra(INTENT_STR_NAME, name);
        i.putExtra(INTENT_STR_AVATAR, avater);
        context.startActivity(i);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_course_qr_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String url = getIntent().getStringExtra(INTENT_STR_DOMAIN);
        final String iconUrl = getIntent().getStringExtra(INTENT_STR_AVATAR);

        final ImageView mImageView = (ImageView) findViewById(R.id.course_qr_code_iv_img);
        findViewById(R.id.course_qr_code_tv_cancle).setOnClickListener(this);
        findViewById(R.id.course_qr_code_tv_save).setOnClickListener(this);

        mIvIcon = (CommonImageView) findViewById(R.id.course_qr_code_iv_icon);
        mIvIcon.setVisibility(View.VISIBLE);
        // An empty or null avatar URL falls back to the launcher icon, so mIvIcon normally has a
        // bitmap to merge when saving.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.displayImage(iconUrl,
                    mIvIcon, null);
        } else {
            ImageLoader.displayImage(R.mipmap.ic_launcher,
                    mIvIcon, null);
        }


        // Creating the QR image is deferred to the first layout pass, when the image view has been
        // measured, instead of running directly in onCreate.
        final ViewTreeObserver viewTreeObserver = mImageView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // API 16 renamed the removal method; older releases only offer
                    // removeGlobalOnLayoutListener. Removing the listener makes the QR creation
                    // run once rather than on every layout.
                    if (Build.VERSION.SDK_INT >= 16) {
                        mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    mQRCodeBitmap = QrUtils.createQrImage(url, (ImageView) findViewById(R.id.course_qr_code_iv_img));
                }
            });
        }
        // The same name is shown as the caption and later drawn as the title of the saved image.
        name = getIntent().getStringExtra(INTENT_STR_NAME);
        ((TextView) findViewById(R.id.course_qr_code_tv_name)).setText(name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.course_qr_code_tv_cancle:
                finish();
                break;

            case R.id.course_qr_code_tv_save:
                AppPermissions permissions = AppPermissions.newPermissions(this);
                // Saving goes ahead immediately when write storage access is already granted;
                // otherwise the request is made first and saving happens only on success.
                if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveBitmapToGallery(mQRCodeBitmap);

                } else {
                    BitmapToPhotoAlbumUtils.getPermission(this, new BitmapToPhotoAlbumUtils.OnGetReadExternalPermissionListener() {
                        @Override
                        public void onSucces() {
                            saveBitmapToGallery(mQRCodeBitmap);
                        }

                        @Override
                        public void onFailed() {
                            ToastUtils.showMessage(App.applicationContext, "无法访问sd卡");
                        }
                    });
                }

                break;

            default:
                break;

        }

    }

    /**
     * Merging and titling run only when the icon view holds a bitmap, and a throw during either
     * keeps whatever resultBitmap had reached. A null URI or any exception from the insert counts
     * as failure. On success the URI is resolved to a file path for a media scan. The activity
     * closes after either outcome.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        Bitmap resultBitmap = bitmap;
        try {
            Bitmap icon = mIvIcon.getBitmap();
            if (icon != null) {
                resultBitmap = ImageUtils.mergeBitmp(resultBitmap, icon);
                // Title at 16sp with a 40-pixel margin, so a 400x400 merged image becomes a
                // 480x560 picture.
                resultBitmap = drawTitleForBitmap(resultBitmap, name, 16, 40);
            }
        } catch (Exception e) {
            // 应对极端情况, 合并时出现问题, 则继续保存二维码图片
            Log.e(TAG, "merge bitmap error, e:" + e.getLocalizedMessage());
        }
        boolean result = true;
        String insertUrl = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            insertUrl = ImageUtils.insertImage(contentResolver, resultBitmap, getString
                            (R.string.course_qr_code_title),
                    getString(R.string.course_qr_code_description) + System.nanoTime());
            if (insertUrl == null) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (!result && !TextUtils.isEmpty(insertUrl)) {
                result = false;
            }
        }
        if (result) {
            ToastUtils.showMessage(this, getString(R.string.main_config_teacher_save_success));
            // The media-scan broadcast is skipped when the returned URI cannot be resolved to a
            // file path.
            String path = ImageUtils.getRealPathFromURI(this, Uri.parse(insertUrl));
            if (path != null) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(new File(path))));
            }

        } else {
            ToastUtils.showMessage(this, getString(R.string.main_config_teacher_save_failed));
        }
        finish();
    }

    /**
     * Builds a white canvas that is distance wider on each side and 4 × distance taller than the
     * input. It draws the title centred with its baseline at 2 × distance, then the bitmap at
     * (distance, 3 × distance). Example: 400x400 with distance 40 gives 480x560, with the image
     * spanning y 120 to 520 and leaving 40 below it.
     */
    public Bitmap drawTitleForBitmap(Bitmap bitmap, String title, int titleSizeSp, int distance) {
        int width = bitmap.getWidth() + distance * 2;
        int height = bitmap.getHeight() + distance * 4;

        Bitmap newBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // getRawSize turns the sp size into pixels, because Paint text sizes are in pixels.
        paint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_SP, titleSizeSp));

        // Measured at the same sp size as the drawing paint, so the width used for centring
        // matches the drawn text. For 100-pixel-wide text on a 480 canvas, x = (480 - 100) / 2 =
        // 190.
        Rect textRect = getTextRect(title, titleSizeSp);
        Log.v("TAG", "width : " + width);
        Log.v("TAG", "TextCenterX: " + textRect.centerX());
        Log.v("TAG", "TextWidth : " + textRect.width());
        Log.v("TAG", "textHorizontalPoint : " + (width - textRect.width()) / 2);
        // The y argument is the text baseline, so the title sits just above y 80, inside the
        // 120-pixel band above the image.
        canvas.drawText(title, (width - textRect.width()) / 2, distance * 2, paint);
        canvas.drawBitmap(bitmap, distance, distance * 3, null);

        return newBitmap;
    }

    /**
     * Returns the pixel bounds of the text at the given sp size; only its width is used for
     * centring.
     */
    public Rect getTextRect(String text, int textSizeSp) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp));
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Converts size in the given unit to pixels using the application's display metrics, or the
     * system's when there is no application context. For example, 16sp at a scaled density of 2.0
     * gives 32 pixels.
     */
    public float getRawSize(int unit, float size) {
        Context c = getApplicationContext();
        Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }
}
