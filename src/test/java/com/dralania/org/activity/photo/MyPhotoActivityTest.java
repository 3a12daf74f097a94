/*
 * Exercises the photo album screen against the server's answers. The first test loads the list,
 * adds a picture through the crop screen and upload, reorders two photos with a simulated drag and
 * deletes one, checking each request the album sends. The second logs in another account whose
 * list request fails and checks that its album stays empty. The third drives RectangleImageView
 * directly and checks the crop's aspect ratio for two frame types. menu and touch reach the title
 * menu and feed synthetic touches to the grid.
 */
package com.dralania.org.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The album: the server's photos, a new one from the camera uploaded and saved, then sorted and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest extends OrgTestBase {

    /**
     * The popup is taken as the latest one the application shadow has seen, so this must run right
     * after clickRight opens it.
     */
    private static void menu(MyPhotoActivity album, int item) {
        clickRight(album);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /**
     * Sends one event at the centre of at, in v's coordinates because at is a child of v: a cell
     * at left 200 and width 200 is hit at x 300. Down time and event time are both now, and meta
     * state is 0.
     */
    private static void touch(View v, int action, View at) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f,
                at.getTop() + at.getHeight() / 2f, 0));
    }

    @Test
    public void photosAreUploadedSortedAndDeleted() throws Exception {
        final MyPhotoActivity album = open(MyPhotoActivity.class, MyPhotoActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
        // Opening the album first starts MyPhotoHelpActivity, which is only recorded here, not
        // run.
        assertEquals(MyPhotoHelpActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        final GridView grid = (GridView) album.findViewById(R.id.my_photo_gridview);
        // Three cells against a title count of 2 out of 10: two photos and one extra cell, the one
        // clicked at index 2 below to add a picture.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("相册(2/10)", text(album, R.id.layout_title_tv_title));

        // The first dialog button leads to the crop screen, whose intent is captured instead of
        // run.
        grid.getChildAt(2).performClick();
        tapDialogButton(0);
        Intent camera = shadowOf(album).getNextStartedActivity();
        assertEquals(RectangleImageActivity.class.getName(), camera.getComponent().getClassName());
        String cropped = new File(OrgTestBase.class.getResource("/standin/org/files/card.png").toURI()).getPath();
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("img_croped", cropped));
        // Exactly one file is uploaded, and the photo is then saved under storage id 1, the id
        // from the upload's answer.
        assertEquals(1, request("/fupload.do").files.size());
        assertEquals("1", request("/service/addPhoto.do").params.get("storageIds"));
        // The new photo stays at index 2 and shows its upload as complete once the save has
        // answered.
        waitFor(() -> "上传完成".equals(((TextView) grid.getChildAt(2).findViewById(R.id.my_photo_status_textView)).getText().toString()));

        menu(album, R.id.my_photo_menu_sort_item_layout);
        // Runs the work the menu click posted, so the grid is in sort mode before the touches
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // Down on the first cell, then move and up on the second: a drag that swaps the two.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
        // The right button now ends sorting; in the sent order 102,101,103 the first two ids are
        // swapped.
        clickRight(album);
        assertEquals("102,101,103", request("/service/photoSort.do").params.get("ids"));

        // Four cells once the list reloads: three photos plus the extra cell.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        menu(album, R.id.my_photo_menu_delete_item_layout);
        shadowOf(Looper.getMainLooper()).idle();
        // In delete mode a click on a photo's image selects it; after the swap the first cell
        // holds 102, which the request confirms.
        grid.getChildAt(0).findViewById(R.id.my_photo_imageView).performClick();
        // The right button asks for confirmation, and the dialog's second button gives it.
        clickRight(album);
        tapDialogButton(1);
        assertEquals("102", request("/service/deletePhoto.do").params.get("ids"));
        // Back to three cells once the deletion is applied.
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void anotherInstitutionIsNotShownTheAlbumKeptForTheFirst() throws Exception {
        MyPhotoActivity first = open(MyPhotoActivity.class, MyPhotoActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
        final GridView firstGrid = (GridView) first.findViewById(R.id.my_photo_gridview);
        waitFor(() -> firstGrid.getAdapter().getCount() == 3);

        // A second account logs in, and its list request answers code 1 with an error message.
        login(account(8802, "小草机构"));
        server.put("/service/getPhotoList.do", "{\"code\":1,\"msg\":\"网络不给力\",\"data\":{}}");
        try {
            MyPhotoActivity second = open(MyPhotoActivity.class, MyPhotoActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
            // The message appears as a toast, and the adapter holds no cell at all rather than the
            // first account's three.
            waitFor(() -> "网络不给力".equals(toast()));
            assertEquals(0, ((GridView) second.findViewById(R.id.my_photo_gridview)).getAdapter().getCount());
        } finally {
            // Removed in finally, so later tests get the list answer again even when an assertion
            // fails.
            server.remove("/service/getPhotoList.do");
        }
    }

    @Test
    public void theCropKeepsTheFramesProportionsAndFollowsAChangedFrame() {
        Activity screen = org.robolectric.Robolectric.setupActivity(Activity.class);
        // Built without attributes and given the vertical rectangle frame before it is attached.
        RectangleImageView crop = new RectangleImageView(screen, null);
        crop.setImageBitmap(android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888));
        crop.resetCropBorder(RectangleImageView.CROP_TYPE_VERTICAL_RECT);
        screen.setContentView(crop);
        // Running the looper lays the view out, so its size is known when the crop is taken.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Bitmap tall = crop.getCroppedImage();
        // A 600 by 600 image cropped in the vertical frame gives a width-to-height ratio of 0.75,
        // three wide to four high, within 0.01.
        assertEquals(0.75, tall.getWidth() / (double) tall.getHeight(), 0.01);

        // Changing the frame after layout must update the crop: the square frame gives a ratio of
        // 1.
        crop.resetCropBorder(RectangleImageView.CROP_TYPE_SQUARE);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Bitmap square = crop.getCroppedImage();
        assertEquals(1, square.getWidth() / (double) square.getHeight(), 0.01);
    }
}
