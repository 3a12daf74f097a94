/*
 * Lists the device's photo albums, opens the grid of the tapped album, and passes the photos
 * chosen there back to its own caller. On create it wires the list, its empty view and the
 * adapter. It fills the adapter from getBucket only once READ_EXTERNAL_STORAGE is granted, either
 * at once or after a permission request. A tap starts ImageGridActivity with the caller's extras
 * plus the album id. When that activity returns OK, its "dataList" extra is copied into this
 * activity's result and the activity finishes.
 */
package com.dralania.org.activity.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.common.app.views.LayoutEmptyPager;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ImageDirActivity extends BaseActivity {
    private static final String TAG = ImageDirActivity.class.getSimpleName();
    /**
     * Matches the grid's result in onActivityResult.
     */
    public static final int REQUEST_CODE = 1;

    private LayoutEmptyPager mEmptyView;
    private ImageDirAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.image_dir));

        mListView = (ListView) findViewById(R.id.dir_image_listView);
        mEmptyView = (LayoutEmptyPager) findViewById(R.id.emptey_view);

        initDate(savedInstanceState);
    }

    protected void initDate(Bundle savedInstanceState) {

        mEmptyView.setEmptyPagerInstructionText(getString(R.string.no_photo_prompt_msg));

        // The empty pager shows whenever the adapter has no rows, including before permission is
        // granted or after it is refused.
        mListView.setEmptyView(mEmptyView);
        mAdapter = new ImageDirAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // initView tags each row with its bucket, so the tapped view identifies the album.
                ImageStoreBucket bucket = (ImageStoreBucket) view.getTag();

                // Copying the caller's extras forwards values such as "max" and "size", which
                // ImageGridActivity reads.
                Bundle b = getIntent().getExtras();
                if (b == null) {
                    b = new Bundle();
                }

                b.putString("bucketId", bucket.id);

                Intent intent = new Intent(ImageDirActivity.this, ImageGridActivity.class);
                intent.putExtras(b);

                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // Checking first lets an already granted permission load the albums without a prompt.
        if (AppPermissions.newPermissions(this).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mAdapter.setData(getBucket());
            mAdapter.notifyDataSetChanged();
        } else {
            AppPermissions.newPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                mAdapter.setData(getBucket());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // On refusal only a toast appears, and the list stays on its empty
                                // view.
                                ToastUtils.showMessage(ImageDirActivity.this, "无访问SD卡权限");
                            }
                        }
                    });
        }

    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_image_dir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled grid leaves this activity open so another album can be chosen.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            Intent intent = new Intent();

            intent.putExtra("dataList", data.getSerializableExtra("dataList"));

            this.setResult(RESULT_OK, intent);

            // 关闭当前Activity
            finish();
        }
    }

    public class ImageDirAdapter extends AbstractAdapter<ImageStoreBucket> {

        /**
         * Rows are recycled and the image view's tag is reset to the current bucket in initView. A
         * bitmap whose first extra parameter differs from that bucket's imagePath belongs to an
         * earlier row, so it is dropped instead of shown.
         */
        BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
                if (imageView != null && bitmap != null) {
                    ImageStoreBucket bucket = (ImageStoreBucket) imageView.getTag();
                    String url = (String) params[0];
                    if (url != null && url.equals(bucket.imagePath))
                        imageView.setImageBitmap(bitmap);
                    else
                        Log.e(TAG, "callback, bmp not match");
                } else {
                    Log.e(TAG, "callback, bmp null");
                }
            }
        };

        /**
         * One cache per adapter, shared by every row.
         */
        BitmapCache cache = new BitmapCache();

        public ImageDirAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_list_image_dir;
        }

        @Override
        public void initView(int position, View convertView, ImageStoreBucket data) {

            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image_iv);
            TextView imageNameTV = (TextView) convertView.findViewById(R.id.item_image_name_tv);
            TextView imageCountTV = (TextView) convertView.findViewById(R.id.item_image_count_tv);

            // The callback reads this tag to check that a loaded bitmap still matches the row.
            imageView.setTag(data);
            // the row's tag tells a tap which album it was
            convertView.setTag(data);
            imageNameTV.setText(data.name);
            // Fills the image_count format string with the album's image count.
            imageCountTV.setText(String.format(getString(R.string.image_count), data.imageCount));

            cache.displayBmp(imageView, data.imageThumbnailPath, data.imagePath, callback);
        }

    }

    /**
     * Drops albums with no images. They are collected into a separate list and removed afterwards,
     * because removing during the for-each loop would throw ConcurrentModificationException. A
     * null result from AlbumUtil is returned as is.
     */
    private List<ImageStoreBucket> getBucket() {
        List<ImageStoreBucket> dataList = AlbumUtil.getBucket(this);
        if (dataList != null) {
            List<ImageStoreBucket> delList = new ArrayList<ImageStoreBucket>();
            for (ImageStoreBucket bucket : dataList) {
                if (bucket.imageCount == 0) {
                    delList.add(bucket);
                }
            }

            dataList.removeAll(delList);
        }

        return dataList;
    }

}
