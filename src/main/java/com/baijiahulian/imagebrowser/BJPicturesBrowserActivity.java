/*
 * Shows a full-screen, swipeable gallery of pictures from an ImageBrowserData passed through a
 * static field instead of the Intent. start stores the data and sends the initial index, the
 * aliyunImage flag and the image size as extras. onCreate reads these back, wires a PictureAdapter
 * into the pager and sets up a SlideDotView indicator. finish clears the static data, and opening
 * and closing both use the same fade transition.
 */
package com.baijiahulian.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baijiahulian.commonutils.viewsupport.MultiTouchViewPager;
import com.baijiahulian.commonutils.viewsupport.SlideDotView;

public class BJPicturesBrowserActivity extends Activity {

	/**
	 * Shared between start and the activity instance: it is set just before launch and cleared in
	 * finish, so it holds at most one gallery at a time.
	 */
	static ImageBrowserData dataSource = null;

	boolean aliyunImage = true;
	private MultiTouchViewPager viewPager;
	SlideDotView indicator;
	private int initialIndex = 0;

	int imageWidth = 0;
	int imageHeight = 0;

	public static void start(Context context, ImageBrowserData data, int initialIndex, int w, int h) {
		start(context, data, initialIndex, true, w, h);
	}

    /**
     * Does nothing for null data; otherwise context must be an Activity, because it is cast to
     * apply the opening transition.
     */
    public static void start(Context context, ImageBrowserData data, int initialIndex, boolean aliyunImage, int w, int h) {
        if (data != null) {
            Intent intent = new Intent(context, BJPicturesBrowserActivity.class);
            intent.putExtra("initialIndex", initialIndex);
            intent.putExtra("isAliyunImage", aliyunImage);
            intent.putExtra("imageWidth", w);
            intent.putExtra("imageHeight", h);
            BJPicturesBrowserActivity.dataSource = data;
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.brower_in_fade, R.anim.brower_out_fade);
        }
    }

	@Override
	public void finish() {
		super.finish();
		Activity activity=this;
		activity.overridePendingTransition(R.anim.brower_in_fade, R.anim.brower_out_fade);
		dataSource = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Activity activity=this;
       activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_fragment_large_image);

        Activity activity1=this;
		// A launch that skips start, or a process restart that resets static fields, leaves
		// dataSource null, so the browser closes at once.
		if (dataSource == null) {
			activity1.finish();
		} else {
			initialIndex = activity1.getIntent().getIntExtra("initialIndex", 0);
			aliyunImage = activity1.getIntent().getBooleanExtra("isAliyunImage", true);
			imageWidth = activity1.getIntent().getIntExtra("imageWidth", 0);
			imageHeight = activity1.getIntent().getIntExtra("imageHeight", 0);

			viewPager = (MultiTouchViewPager) activity1.findViewById(R.id.common_fragment_large_image_view_pager);
			indicator = (SlideDotView) activity1.findViewById(R.id.common_fragment_large_image_indicator);
			viewPager.setAdapter(new PictureAdapter(activity1));
			viewPager.setCurrentItem(initialIndex);
			// With 0 or 1 pictures the dot indicator is hidden; with 5 it shows 5 dots with
			// initialIndex selected.
			if (dataSource.getCount() > 1) {
				indicator.setPointCount(dataSource.getCount());
				indicator.setSelected(initialIndex);
			} else {
				indicator.setVisibility(View.GONE);
			}

			viewPager.setOnPageChangeListener(new PageChangeListener(this));
		}
	}




}
