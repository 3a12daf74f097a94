/*
 * Lets the user pick a picture from the device's MediaStore images, grouped by folder.
 * loadPictures queries once, newest first, into mBuckets. Its first entry holds every picture
 * under the general_picture label, and later entries are folders in the order first seen. The
 * spinner lists these keys and showBucket points mShown at the chosen list. Each grid cell loads
 * its thumbnail in its own AsyncTask through ItemsLoader and BitmapLoader, and tapping a cell
 * returns its path as "filePath", with RESULT_FIRST_USER when "isCloudFile" is set.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片按文件夹选择：点图片把路径以 "filePath" 交回（"isCloudFile" 为 true 时结果码为 RESULT_FIRST_USER）
 */
public class SelectPicturesActivity extends BaseActivity {

    private static final String TAG = SelectPicturesActivity.class.getSimpleName();

    /** 文件夹名 -> 其中的图片；第一项是全部图片 */
    private Map<String, List<String>> mBuckets = new LinkedHashMap<String, List<String>>();
    /**
     * After showBucket this is one of the lists inside mBuckets, not a copy; the adapter reads it
     * directly.
     */
    private List<String> mShown = new ArrayList<String>();
    private PictureAdapter mAdapter;
    private boolean mIsCloudFile;

    @Override
    protected int getLayoutResource() {
        return R.layout.select_pictures;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra("title", 0);
        setTitle(getString(title != 0 ? title : R.string.general_picture));
        mIsCloudFile = getIntent().getBooleanExtra("isCloudFile", false);

        // Buckets must be filled before names is built from their keys below.
        loadPictures();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new PictureAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(mIsCloudFile ? RESULT_FIRST_USER : RESULT_OK, new Intent().putExtra("filePath", mShown.get(position)));
                finish();
            }
        });

        // Copied into a list so spinner positions index the keys in LinkedHashMap insertion order.
        final List<String> names = new ArrayList<String>(mBuckets.keySet());
        Spinner spinner = (Spinner) findViewById(R.id.BucketSpinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.layout_simple_spinner_item, names);
        spinnerAdapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showBucket(names.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the all-pictures list at once, before the spinner reports a selection.
        if (!names.isEmpty()) {
            showBucket(names.get(0));
        }
    }

    private void loadPictures() {
        String all = getString(R.string.general_picture);
        // The all-pictures list exists before the query, so it is there even when the query fails
        // or finds nothing.
        mBuckets.put(all, new ArrayList<String>());
        Cursor cursor = null;
        try {
            // Only the path and folder name are read, newest modification first, so every list
            // keeps that order.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucket = cursor.getString(1);
                // Rows whose file no longer exists are left out of every list.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                mBuckets.get(all).add(path);
                // A row with no folder name appears only in the all-pictures list.
                if (bucket != null) {
                    if (!mBuckets.containsKey(bucket)) {
                        mBuckets.put(bucket, new ArrayList<String>());
                    }
                    mBuckets.get(bucket).add(path);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException without storage permission, keeps whatever
            // was collected before it.
            android.util.Log.e(TAG, "query pictures failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showBucket(String name) {
        // The label shows the folder name with its count, e.g. "Camera(12)".
        mShown = mBuckets.get(name);
        ((TextView) findViewById(R.id.layout_select_pictures_label)).setText(name + "(" + mShown.size() + ")");
        mAdapter.notifyDataSetChanged();
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public Object getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectPicturesActivity.this).inflate(R.layout.selectable_image, parent, false);
            }
            final ImageView image = (ImageView) convertView.findViewById(R.id.layout_selectable_image_CheckableImage);
            TextView name = (TextView) convertView.findViewById(R.id.layout_selectable_image_name);
            final String path = mShown.get(position);
            name.setText(new File(path).getName());
            // The placeholder goes in first so a recycled cell does not keep its previous picture
            // while loading.
            image.setImageResource(R.drawable.file_ic_file_img);
            // The tag records which path the cell now shows; onPostExecute compares it so a late
            // result for a recycled cell is dropped.
            image.setTag(path);
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Off the main thread the thumbnail file is made or reused, then decoded at
                    // full size through BitmapLoader's memory cache.
                    Uri thumb = ItemsLoader.getThumbnail(SelectPicturesActivity.this, Uri.fromFile(new File(path)));
                    try {
                        return thumb == null ? null : BitmapLoader.load(SelectPicturesActivity.this, thumb, null, null);
                    } catch (IOException e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null && path.equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                }
            }.execute();
            return convertView;
        }
    }
}
