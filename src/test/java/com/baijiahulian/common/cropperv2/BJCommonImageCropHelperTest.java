/*
 * Drives PhotoSelectActivity under Robolectric as BJCommonImageCropHelper.openImageSingleAblum
 * starts it: the intent the helper starts is used to build the picker, and the picker's own album
 * request is then answered by hand. The first test serves a real 30x20 PNG for a content Uri, so
 * both the copy and the size decode run on real bytes, and it checks that a later cancel adds
 * nothing. The second test re-creates the picker while its request is out and checks that the
 * answer still reaches the callback.
 */
package com.baijiahulian.common.cropperv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.baijiahulian.common.cropperv2.model.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The chat's "send picture": the album's choice comes back as a file with its size; a cancel calls nothing. */
@RunWith(RobolectricTestRunner.class)
public class BJCommonImageCropHelperTest {

    @Test
    public void albumPictureComesBackWithItsPathAndSize() throws Exception {
        // Success entries and failure strings go into one list in call order, so its size counts
        // every call of either method.
        final List<Object> results = new ArrayList<>();
        BJCommonImageCropHelper.OnHandlerResultCallback callback = new BJCommonImageCropHelper.OnHandlerResultCallback() {
            @Override
            public void onHandlerSuccess(List<PhotoInfo> resultList) {
                // Only the first entry is kept, since the picker sends a single PhotoInfo.
                results.add(resultList.get(0));
            }

            @Override
            public void onHandlerFailure(String errorMsg) {
                results.add(errorMsg);
            }
        };
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 30x20 RGB image encoded as PNG; its width and height are exactly what the size
        // checks expect.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // The stream is registered through another activity's resolver. The success checks rely on
        // the picker's openInputStream seeing this same registration.
        shadowOf(Robolectric.setupActivity(Activity.class).getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));

        PhotoSelectActivity picker = openAlbum(callback);
        // Taking the recorded request both checks what the picker asked for and supplies the
        // intent that receiveResult needs.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // receiveResult matches this intent to its request code, so onActivityResult copies the
        // Uri's bytes into the cache and decodes their size.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        assertTrue(picker.isFinishing());
        PhotoInfo info = (PhotoInfo) results.get(0);
        assertEquals(30, info.getWidth());
        assertEquals(20, info.getHeight());
        // A non-empty file shows the bytes were actually copied, not just a path reported.
        assertTrue(new java.io.File(info.getPhotoPath()).length() > 0);

        // A fresh picker with the same callback; the cancel comes with null data.
        picker = openAlbum(callback);
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        // The count is still one, so the cancel called neither callback method.
        assertEquals(1, results.size());
    }

    @Test
    public void aPickerReCreatedWhileTheAlbumIsOpenStillAnswers() throws Exception {
        final List<String> failures = new ArrayList<>();
        Activity chat = Robolectric.setupActivity(Activity.class);
        BJCommonImageCropHelper.openImageSingleAblum(chat, BJCommonImageCropHelper.PhotoCropType.None,
                new ThemeConfig.Builder().setMainElementsColor(Color.BLACK).build(), new BJCommonImageCropHelper.OnHandlerResultCallback() {
                    @Override
                    public void onHandlerSuccess(List<PhotoInfo> resultList) {
                    }

                    @Override
                    public void onHandlerFailure(String errorMsg) {
                        failures.add(errorMsg);
                    }
                });
        // setup runs onCreate, which starts the album request on this first instance.
        ActivityController<PhotoSelectActivity> picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        // The request code is read before recreate, because the new instance restores saved state
        // and never starts a request of its own.
        int request = shadowOf(picker.get()).getNextStartedActivityForResult().requestCode;
        // The new instance gets the saved bundle and the retained callback, and its onCreate
        // returns early.
        picker.recreate();
        // No stream is registered for this Uri, so no decodable picture comes of it.
        shadowOf(picker.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // Exactly one failure message shows that the re-created instance still held the callback
        // the first one was given.
        assertEquals("[没有找到图片]", failures.toString());
    }

    private static PhotoSelectActivity openAlbum(BJCommonImageCropHelper.OnHandlerResultCallback callback) {
        Activity chat = Robolectric.setupActivity(Activity.class);
        BJCommonImageCropHelper.openImageSingleAblum(chat, BJCommonImageCropHelper.PhotoCropType.None,
                new ThemeConfig.Builder().setMainElementsColor(Color.BLACK).build(), callback);
        Intent started = shadowOf(chat).getNextStartedActivity();
        // setup runs onCreate, which starts the picker's album request for the caller to read.
        return Robolectric.buildActivity(PhotoSelectActivity.class, started).setup().get();
    }
}
