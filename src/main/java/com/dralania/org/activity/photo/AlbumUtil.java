/*
 * Reads the device's external image store through the content resolver to build album buckets,
 * list image file paths and look up thumbnail paths. getBucket builds an all-images entry from a
 * query over every image, then photosCursorToBucketList walks a second full query and runs a
 * per-bucket query for each bucket id not yet seen, taking its newest image, its count and its
 * thumbnail through getThumbnailPathByImageId. queryPhoto and queryAllPhoto return paths capped by
 * maxCount. Every image query shares one projection and a date-added descending order, so the
 * first row of any cursor is the most recently added image.
 */
package com.dralania.org.activity.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralania.org.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AlbumUtil {

    /**
     * Includes bucket id and bucket name, so the same columns serve both listing paths and
     * grouping rows into buckets.
     */
    public static final String[] PHOTOS_PROJECTION = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
    public final static Uri MEDIA_STORE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Newest first, so the first row of each query is the most recent image, which the code uses
     * as a bucket's cover.
     */
    public static final String PHOTOS_ORDER_BY = MediaStore.Images.Media.DATE_ADDED + " desc";

    /**
     * Lists the image buckets, preceded by one bucket covering all images.
     */
    public static List<ImageStoreBucket> getBucket(Context context) {
        // Stays null when context is null; otherwise the list always starts with the all-images
        // bucket, which has only its name set when the store holds no images.
        ArrayList<ImageStoreBucket> vector = null;
        if (context != null) {
            vector = new ArrayList<ImageStoreBucket>();
            ImageStoreBucket allStoreBucket = new ImageStoreBucket();
            allStoreBucket.name = context.getString(R.string.all_image);

            Cursor imageCursor = context.getContentResolver().query(MEDIA_STORE_CONTENT_URI, PHOTOS_PROJECTION, null, null, PHOTOS_ORDER_BY);
            if (imageCursor != null && imageCursor.moveToFirst()) {
                // The first row is the newest image and becomes the cover of the all-images
                // bucket, while the cursor's row count is the total number of images.
                allStoreBucket.imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String id = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                allStoreBucket.imageThumbnailPath = getThumbnailPathByImageId(context, id);
                allStoreBucket.imageCount = imageCursor.getCount();
            }
            if (imageCursor!=null){
                imageCursor.close();
            }
            vector.add(allStoreBucket);

            // This second full query is walked row by row only to discover the distinct buckets.
            Cursor cursor = openPhotosCursor(context,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (cursor != null) {
                photosCursorToBucketList(context,cursor, vector);
                cursor.close();
            }
        }
        return vector;
    }

    public static Cursor openPhotosCursor(Context context, Uri uri) {
        return context.getContentResolver().query(uri, PHOTOS_PROJECTION, null, null, PHOTOS_ORDER_BY);
    }

    /**
     * Appends one bucket per distinct bucket id, in the order ids first appear in the newest-first
     * cursor, so the bucket holding the most recent image comes first. Each new id costs one extra
     * store query and one thumbnail query. A row that throws is logged and skipped, so one bad row
     * does not end the walk.
     */
    public static void photosCursorToBucketList(Context context, Cursor cursor,  ArrayList<ImageStoreBucket> bucketList) {
        HashSet<String> bucketIds = new HashSet<String>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String imagePath = null;
                    int imageCount = 0;
                    // add returns false for an id already seen, so later rows of that bucket are
                    // skipped; rows with ids A, B, A yield buckets A then B.
                    if (bucketIds.add(bucketId)) {
                        String imageId = null;
                        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
                        String[] selectionArgs = new String[] { bucketId };
                        Cursor imageCursor = context.getContentResolver().query(MEDIA_STORE_CONTENT_URI, PHOTOS_PROJECTION, selection,
                                selectionArgs, PHOTOS_ORDER_BY);
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            imageCount = imageCursor.getCount();
                            imageId = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        }
                        if (imageCursor!=null){
                            imageCursor.close();
                        }
                        // When the per-bucket query finds no row, imageId stays null and the
                        // thumbnail lookup returns null without querying.
                        String mPath = getThumbnailPathByImageId(context,imageId);
                        ImageStoreBucket mItemStoreBucket = new ImageStoreBucket(bucketId, bucketName, imagePath, mPath, imageCount);
                        bucketList.add(mItemStoreBucket);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

    }

    /**
     * Returns one bucket's image paths, newest first. count starts at 1, so with maxCount 3 rows
     * are added while count is 1, 2 and 3, giving at most three paths. A negative maxCount means
     * no limit and zero yields an empty list.
     */
    public static ArrayList<String> queryPhoto(Context context, String pathId, int maxCount) {
        ArrayList<String> dataList = new ArrayList<String>();
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
        String[] selectionArgs = new String[] { pathId };
        Cursor cursor = context.getContentResolver().query(MEDIA_STORE_CONTENT_URI, PHOTOS_PROJECTION, selection, selectionArgs,
                PHOTOS_ORDER_BY);
        if (cursor != null) {
            int count = 1;
            while (cursor.moveToNext() && (maxCount < 0 || count <= maxCount)) {
                dataList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                count++;
            }
            cursor.close();
        }
        return dataList;
    }

    /**
     * Same as queryPhoto but across the whole store, with no bucket filter.
     */
    public static ArrayList<String> queryAllPhoto(Context context,int maxCount){
        ArrayList<String> dataList = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(MEDIA_STORE_CONTENT_URI, PHOTOS_PROJECTION, null, null,
                PHOTOS_ORDER_BY);
        if (cursor != null) {
            int count = 1;
            while (cursor.moveToNext() && (maxCount < 0 || count <= maxCount)) {
                dataList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                count++;
            }
            cursor.close();
        }
        return dataList;
    }


    /**
     * Returns the thumbnail file path recorded for an image id, or null when the id is null or
     * empty, when no thumbnail row matches, or when reading the row throws. The finally block
     * closes the cursor on every path.
     */
    public static String getThumbnailPathByImageId(Context context, String imgId){
        String oldPath = null;
        if (!TextUtils.isEmpty(imgId)){
            String[] projection = {
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA
            };
            Cursor thumbnailCursor =  context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,projection,MediaStore.Images.Thumbnails.IMAGE_ID+"=?", new String[]{imgId},null);
            try {
                if (thumbnailCursor!=null){
                    if (thumbnailCursor.moveToFirst()){
                        oldPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (thumbnailCursor!=null){
                    thumbnailCursor.close();
                }
            }
        }
        return oldPath;
    }
}
