/*
 * Full-screen pager that shows images passed in through the launching intent and closes when an
 * image is tapped. Each page's state lives in an ImageItemState; updateView first decodes the
 * local imagePath, then asks ImageBrowserManager for a bitmap of imageUrl on a background task,
 * and only on a miss starts a download into the manager's file for that url. The download listener
 * records status and posts a redraw of the page found by url in the adapter's view map, so
 * instantiateItem and destroyItem keep that map in step with the live pages. A counter shows the
 * current position out of the total.
 */
package com.dralania.org.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.common.filebrowser.FileUtils;
import com.baijiahulian.common.tools.viewsupport.LockingViewPager;
import com.dralania.common.AppConfig;
import com.dralania.common.api.ApiUtils;
import com.dralania.common.app.views.photoview.IPhotoView;
import com.dralania.common.app.views.photoview.PhotoView;
import com.dralania.common.app.views.photoview.PhotoViewAttacher;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览页面
 */
public class ImageBrowserActivity extends Activity {

    /**
     * Screen size used as the decode bounds for local image files.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Set in onDestroy; download callbacks check it and post no redraw once the activity is
     * destroyed.
     */
    private boolean isDestroyed = false;
    /**
     * One state per image, in the same order as the intent's list, indexed by pager position.
     */
    private List<ImageItemState> mList;
    private LockingViewPager mViewPager;
    private TextView mImageCount;
    private ImagePagerAdapter mAdapter;
    /**
     * Created on the main thread, so runnables posted from download callbacks run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    private int mInitPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        initView();
        initData();
    }

    public void initView() {
        mViewPager = (LockingViewPager) findViewById(R.id.image_view_pager);
        mImageCount = (TextView) findViewById(R.id.tv_image_browser_count);
    }

    /**
     * Expects the extras written by launchIntent: "list", a serializable list of ImageItem, and an
     * optional "position" that defaults to 0. The adapter is set before setCurrentItem so the
     * pager has pages to move to.
     */
    public void initData() {
        mScreenWidth = AppConfig.screenWidth;
        mScreenHeight = AppConfig.screenHeight;
        mList = new ArrayList<ImageItemState>();
        List<ImageItem> list = (List<ImageItem>) this.getIntent().getExtras().getSerializable("list");
        if (list != null) {
            for (ImageItem item : list) {
                ImageItemState itemState = new ImageItemState();
                itemState.item = item;
                mList.add(itemState);
            }
        }
        mInitPosition = getIntent().getExtras().getInt("position", 0);
        mAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mInitPosition);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps two pages on each side alive, so their views stay in the view map and can be
        // redrawn when their downloads finish.
        mViewPager.setOffscreenPageLimit(2);
        updateImageCount(mInitPosition);
    }

    /**
     * 获取进度
     */
    private void updateImageCount(int currentPosition) {
        if (mList != null) {
            int totalCount = mList.size();
            // Shows the position one-based: position 0 of 5 images formats as 1 and 5.
            mImageCount.setText(String.format(getString(R.string.image_browse_progress), currentPosition + 1, totalCount));
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The counter follows the position the pager reports while scrolling, not page
            // selection.
            updateImageCount(position);
        }

        @Override
        public void onPageSelected(int position) {

        }
    };

    /**
     * 适配器
     */
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Maps imageUrl to its live page view; two items with the same url share one entry, the
         * later page replacing the earlier.
         */
        private Map<String, View> mViewMap = new HashMap<String, View>();

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(ImageBrowserActivity.this);
            View view = inflater.inflate(R.layout.layout_image_browser_item, null);
            ImageItemState itemState = mList.get(position);
            mViewMap.put(itemState.item.imageUrl, view);
            updateView(position, view);
            PhotoView pictureview = (PhotoView) view.findViewById(R.id.image_browser_list_item_pic);
            // The url tag lets a finishing background load check whether this view still shows the
            // same image before setting its bitmap.
            pictureview.setTag(itemState.item.imageUrl);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            ImageItemState itemState = mList.get(position);
            mViewMap.remove(itemState.item.imageUrl);
        }

        public View getItemView(String url) {
            return mViewMap.get(url);
        }

        /**
         * Renders one page from its state. A failed item shows the failure layout with the spinner
         * hidden and drops both the manager's entry and the local file, so a later attempt starts
         * fresh. Otherwise a local file is tried first; an empty url with no usable file marks the
         * item failed.
         */
        public void updateView(final int position, View view) {
            final ImageItemState itemState = mList.get(position);
            if (view == null || itemState == null) {
                return;
            }

            final PhotoView pictureview = (PhotoView) view.findViewById(R.id.image_browser_list_item_pic);

            final LinearLayout loadingPicLayout = (LinearLayout) view.findViewById(R.id.image_browser_list_item_loading_pic_layout);
            final ProgressBar loadingPicBar = (ProgressBar) view.findViewById(R.id.image_browser_list_item_loading_pic_bar);
            final ImageView loadingPicFlag = (ImageView) view.findViewById(R.id.image_browser_list_item_loading_pic_flag);
            pictureview.setDoubleScaleCount(IPhotoView.DoubleTapScaleCount.SCALE_ONE_COUNT);

            pictureview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            view.setTag(itemState);
            if (itemState.status == ImageItemState.STATE_FAILED) {
                loadingPicLayout.setVisibility(View.VISIBLE);
                loadingPicBar.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(itemState.item.imageUrl)) {
                    ImageBrowserManager.getInstance().remove(itemState.item.imageUrl);
                }
                if (!TextUtils.isEmpty(itemState.item.imagePath)) {
                    FileUtils.delete(itemState.item.imagePath);
                }
            } else {
                if (!TextUtils.isEmpty(itemState.item.imagePath)) {
                    // Decoded within the screen bounds; if decoding gives null the file is deleted
                    // and the url path is tried instead.
                    Bitmap bmp = ImageBrowserManager.getInstance().getImage(itemState.item.imagePath, mScreenWidth, mScreenHeight);
                    if (bmp != null) {
                        pictureview.setImageBitmap(bmp);
                        itemState.status = ImageItemState.STATE_FINISHED;
                        loadingPicLayout.setVisibility(View.GONE);
                        return;
                    } else {
                        FileUtils.delete(itemState.item.imagePath);
                    }
                }
                if (TextUtils.isEmpty(itemState.item.imageUrl)) {
                    loadingPicLayout.setVisibility(View.VISIBLE);
                    loadingPicBar.setVisibility(View.INVISIBLE);
                    itemState.status = ImageItemState.STATE_FAILED;
                } else {
                    loadingPicLayout.setVisibility(View.VISIBLE);
                    loadingPicBar.setVisibility(View.INVISIBLE);
                    // The manager lookup runs off the main thread; onPostExecute runs on the main
                    // thread, where the views are touched.
                    AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

                        String mUrl;

                        @Override
                        protected Bitmap doInBackground(String... params) {
                            mUrl = params[0];
                            Bitmap bmp = ImageBrowserManager.getInstance().get(mUrl);
                            return bmp;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bmp) {
                            String url = (String) pictureview.getTag();
                            // A bitmap is shown only when the view still carries the same url. On
                            // a miss or a mismatched tag the spinner is shown and imageUrl is
                            // downloaded into the manager's file for that url, with a listener
                            // that redraws this position when done.
                            if (bmp != null && url.equals(mUrl)) {
                                loadingPicLayout.setVisibility(View.GONE);
                                pictureview.setImageBitmap(bmp);
                                itemState.status = ImageItemState.STATE_FINISHED;
                            } else {
                                loadingPicBar.setVisibility(View.VISIBLE);
                                // Reset to not-started; onProgress then moves it to in-progress
                                // while bytes arrive.
                                itemState.status = ImageItemState.STATE_NO_START;
                                ApiUtils.download(App.getInstance(), itemState.item.imageUrl, App.getInstance().getUserToken(),
                                        ImageBrowserManager.getInstance().getDirtyFile(itemState.item.imageUrl), null, new ImageFileListener(
                                                itemState, position));
                            }
                        }
                    };
                    task.execute(itemState.item.imageUrl);
                }
            }
        }
    }

    /**
     * status moves from NO_START to IN_PROGRESS through onProgress, and to FINISHED or FAILED from
     * the listener or updateView; percent tracks the download from 0 to 100.
     */
    public class ImageItemState {

        public final static int STATE_NO_START = 0;
        public final static int STATE_FINISHED = 1;
        public final static int STATE_IN_PROGRESS = 2;
        public final static int STATE_FAILED = 3;

        public ImageItem item;
        public int status = STATE_NO_START;
        public int percent = 0;

    }

    /**
     * Records download results on the page's state and posts a redraw through mHandler, so view
     * work happens on the main thread.
     */
    public class ImageFileListener implements IHttpResponse<File> {

        private ImageItemState itemState;
        private int position;

        public ImageFileListener(ImageItemState itemState, int position) {
            this.itemState = itemState;
            this.position = position;
        }

        @Override
        public void onSuccess(@NonNull File t, Object callBackParams) {
            itemState.status = ImageItemState.STATE_FINISHED;
            itemState.percent = 100;
            if (!isDestroyed) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.updateView(position, mAdapter.getItemView(itemState.item.imageUrl));
                    }
                });
            }
        }

        @Override
        public void onFailed(@NonNull HttpResponseError e, Object callBackParams) {
            itemState.status = ImageItemState.STATE_FAILED;
            itemState.percent = 0;
            // Dropping the manager's entry and marking FAILED makes the redraw show the failure
            // layout instead of retrying.
            ImageBrowserManager.getInstance().remove(itemState.item.imageUrl);
            if (!isDestroyed) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.updateView(position, mAdapter.getItemView(itemState.item.imageUrl));
                    }
                });
            }
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {
            itemState.status = ImageItemState.STATE_IN_PROGRESS;
            // Computed in float: 250 of 1000 bytes gives 0.25 times 100, which is 25.
            itemState.percent = (int) (donebytes * 1.0f / totalbytes * 100.0f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * A null list becomes an empty one. The position is stored only when it falls inside the list,
     * otherwise it is omitted and initData starts at 0; position 5 with three images opens the
     * first image.
     */
    public static Intent launchIntent(Context context, ArrayList<ImageItem> list, int position) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        Bundle bundle = new Bundle();
        if (list == null) {
            list = new ArrayList<ImageItem>();
        }
        bundle.putSerializable("list", list);
        if (position >= 0 && position < list.size()) {
            bundle.putInt("position", position);
        }
        intent.putExtras(bundle);
        return intent;
    }
}
