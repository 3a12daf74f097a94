/*
 * Lists media-store images as ImageItem objects through a lazily created singleton that holds the
 * Context given to init. init must be called before getAllImagesList, which queries with
 * AlbumUtil's URI, projection and sort order. The query is narrowed to one bucket when an id is
 * given, and each item's thumbnail path is filled in by a second lookup per row.
 */
package com.dralania.org.activity.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the images of the media store for the picker grid, one album or all of them.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private Context context;

    private AlbumHelper() {
    }

    /**
     * Every caller shares this instance, so the context from the last init call is the one all
     * later queries use.
     */
    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The images of the album bucketId, newest first; a null or empty id means every image.
     */
    public List<ImageItem> getAllImagesList(String bucketId) {
        List<ImageItem> list = new ArrayList<ImageItem>();
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(bucketId)) {
            selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            selectionArgs = new String[]{bucketId};
        }
        Cursor cursor = context.getContentResolver().query(AlbumUtil.MEDIA_STORE_CONTENT_URI,
                AlbumUtil.PHOTOS_PROJECTION, selection, selectionArgs, AlbumUtil.PHOTOS_ORDER_BY);
        // A null cursor yields an empty list, not null. The finally block closes the cursor even
        // when a column lookup throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    item.thumbnailPath = AlbumUtil.getThumbnailPathByImageId(context, item.imageId);
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
