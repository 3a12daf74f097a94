/*
 * Registers MediaStoreStandIn as the provider for the MediaStore authority, so ImageDirActivity's
 * queries get three image rows that share one file path and one bucket ("88", "Camera"). The test
 * launches ImageDirActivity with a limit of one picture ("max" 1). It then checks the album rows,
 * opens the bucket's ImageGridActivity and selects two cells, which must raise the limit toast.
 * Finally it confirms the selection and feeds the grid's result back to the album screen, checking
 * that exactly one picked item passes through both screens.
 */
package com.dralania.org.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.dralania.org.OrgTestBase;
import com.dralania.org.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Picking pictures from the phone: its albums (the media store, a device, stands in with three
 * pictures in one album), then pictures of one album within the caller's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDirActivityTest extends OrgTestBase {

    /**
     * Answers only query; the insert, update, delete and type methods return null or 0, so the
     * screens under test can only read from it.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the caller's projection, so every column the activity asks
            // for exists; a URI other than the external images URI gets this cursor with no rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                String path;
                try {
                    // Resolves the classpath resource to a file path; any failure, including a
                    // missing resource, is rethrown as IllegalStateException so the query fails
                    // rather than returning rows without a path.
                    path = new File(OrgTestBase.class.getResource("/standin/org/files/card.png").toURI()).getPath();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Rows are added with ids 3, 2, 1 in that order; the test later expects the first
                // grid cell's picked item to have imageId "3".
                for (int id = 3; id > 0; id--) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String column = projection[i];
                        // Each cell is chosen by its column name: id, the shared path, bucket "88"
                        // and name "Camera" for the known columns, null for any other, so all
                        // three rows fall into one bucket.
                        row[i] = MediaStore.Images.Media._ID.equals(column) ? String.valueOf(id)
                                : MediaStore.Images.Media.DATA.equals(column) ? path
                                : MediaStore.Images.Media.BUCKET_ID.equals(column) ? "88"
                                : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "Camera" : null;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picturesArePickedWithinTheLimit() throws Exception {
        // The authority must be set before the provider is created and before the activity opens,
        // or the activity's media queries would not reach this provider.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(info);
        // as the certification form asks for one picture
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDirActivity.class).putExtra("max", 1).putExtra("size", 0);
        final ImageDirActivity dirs = open(ImageDirActivity.class, intent);
        final ListView albums = (ListView) dirs.findViewById(R.id.dir_image_listView);
        // Two rows: the first is asserted below as "所有图片" with "3张", and the second, clicked at
        // position 1, is the bucket.
        waitFor(() -> albums.getChildCount() == 2);
        assertEquals("所有图片", text(dirs, R.id.item_image_name_tv));
        assertEquals("3张", text(dirs, R.id.item_image_count_tv));

        // Clicking the bucket row at position 1 starts the grid for a result; its intent carries
        // that row's bucketId.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        // peek, unlike get, leaves the started intent queued, and the same intent is reused at the
        // end as the request answered by receiveResult.
        Intent pick = shadowOf(dirs).peekNextStartedActivityForResult().intent;
        assertEquals("88", pick.getStringExtra("bucketId"));
        final ImageGridActivity grid = openNext(dirs, ImageGridActivity.class);
        final GridView pictures = (GridView) grid.findViewById(R.id.gridview);
        // One cell per cursor row, so three cells once loading ends.
        waitFor(() -> pictures.getChildCount() == 3);
        pictures.getChildAt(0).performClick();
        // With a limit of one, selecting a second cell must be refused with the toast awaited
        // next, leaving only the first cell picked.
        pictures.getChildAt(1).performClick();
        waitFor(() -> "最多上传1张照片".equals(toast()));
        clickRight(grid);
        // The picked items come back as a serializable list under "dataList".
        List<ImageItem> picked = (List<ImageItem>) shadowOf(grid).getResultIntent().getSerializableExtra("dataList");
        assertEquals(1, picked.size());
        assertEquals("3", picked.get(0).imageId);

        // Delivers the grid's result intent to the album screen as the answer to the earlier
        // request; the album screen must then set RESULT_OK and hand on the same one-item
        // "dataList".
        shadowOf(dirs).receiveResult(pick, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(dirs).getResultCode());
        assertEquals(1, ((List<ImageItem>) shadowOf(dirs).getResultIntent().getSerializableExtra("dataList")).size());
    }
}
