/*
 * Starts the picture browser from a plain caller activity with a three-picture data source and
 * start position 1. The started intent is taken from the caller's shadow and used to build the
 * browser. The test then checks three things: library resource ids resolve in the app's resources,
 * the pager and dot indicator follow the source's count and start position, and finishing the
 * browser empties the pager adapter. dotRes reads which drawable resource each indicator dot was
 * created from.
 */
package com.baijiahulian.common.imagebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.commonutils.viewsupport.MultiTouchViewPager;
import com.baijiahulian.commonutils.viewsupport.SlideDotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The picture browser, and the ids of the committed library R class resolving to the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class BJPicturesBrowserActivityTest {

    @Test
    public void browserShowsOnePagePerPictureFromItsLibraryResources() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // ImageLoader gets the application context and cache directory before startBrowser is
        // called and before any browser page is built.
        ImageLoader.init(caller.getApplicationContext(), caller.getCacheDir());
        // The trailing argument 1 is the start position, which the pager's current item must equal
        // further down.
        BJPicturesBrowserActivity.startBrowser(caller, new BJPicturesBrowserActivity.BJPicturesDataSource() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public String getItemImageUrl(int position) {
                // Each position yields its own URL, e.g. position 2 gives a path ending in p2.jpg;
                // no assertion depends on an image arriving.
                return "http://127.0.0.1:9/p" + position + ".jpg";
            }
        }, 1);
        // Robolectric records started activities instead of launching them, so the browser is
        // built by hand from the recorded intent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(BJPicturesBrowserActivity.class.getName(), intent.getComponent().getClassName());
        BJPicturesBrowserActivity browser = Robolectric.buildActivity(BJPicturesBrowserActivity.class, intent).setup().get();

        // ids held by com.baijiahulian.common.imagebrowser.R (pinned by public.xml) are the app's own
        assertEquals("common_fragment_large_image",
                browser.getResources().getResourceEntryName(R.layout.common_fragment_large_image));
        // The library's progress bar colour must resolve to 0xFFFFFFFF through the app's resource
        // table.
        assertEquals(0xFFFFFFFF, browser.getResources().getColor(R.color.common_image_browser_progress_bar));
        MultiTouchViewPager pager = (MultiTouchViewPager) browser.findViewById(R.id.common_fragment_large_image_view_pager);
        SlideDotView dots = (SlideDotView) browser.findViewById(R.id.common_fragment_large_image_indicator);
        // A count of 3 from the data source gives three pages and three dots, and start position 1
        // becomes the current item.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        // only the current picture's dot is the selected one
        assertEquals(com.baijiahulian.commonutils.R.drawable.dot_unselect, dotRes(dots, 0));
        assertEquals(com.baijiahulian.commonutils.R.drawable.dot_select, dotRes(dots, 1));
        assertEquals(com.baijiahulian.commonutils.R.drawable.dot_unselect, dotRes(dots, 2));
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertTrue(pager.findViewById(R.id.common_fragment_large_image_item_photoview) != null);

        browser.finish();
        // After finish the adapter reports zero pages.
        assertEquals(0, pager.getAdapter().getCount());
    }

    /**
     * Reads the resource id that the drawable of the dot at this index was created from, through
     * its shadow. Every child must be an ImageView, or the cast throws ClassCastException.
     */
    private static int dotRes(SlideDotView dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
