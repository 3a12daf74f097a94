/*
 * Pages a fixed set of coloured title pages in a ViewPager and hands the very intent it was
 * launched with on to the next screen, so the caller's extras travel on unchanged. The adapter
 * builds each page when it is needed, from two resource arrays indexed by page position.
 */
package com.dralania.org.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralania.org.App;
import com.dralania.org.R;

/**
 * The intro pages shown on the first start; the button goes on to the main screen when logged in,
 * else to login, with the intent the welcome screen handed on.
 */
public class GuideActivity extends BaseActivity {

    private static final String TAG = GuideActivity.class.getSimpleName();

    /**
     * PAGE_TITLES and PAGE_COLORS are parallel: index i of each makes page i. Both must keep the
     * same length, because getCount takes the page count from PAGE_TITLES alone.
     */
    private static final int[] PAGE_TITLES = {R.string.guide_page1, R.string.guide_page2, R.string.guide_page3};
    private static final int[] PAGE_COLORS = {R.color.orange, R.color.blue, R.color.green};

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ViewPager) findViewById(R.id.activity_guide_vp)).setAdapter(new GuideAdapter());
        findViewById(R.id.activity_guide_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing getIntent instead of a new Intent keeps every extra, such as the data
                // extra MainActivity reads; setClass only swaps the target.
                Intent intent = getIntent();
                intent.setClass(GuideActivity.this, App.getInstance().isLogin() ? MainActivity.class : LoginActivity.class);
                startActivity(intent);
                // finish takes the guide off the back stack, so back from the next screen does not
                // come here again.
                finish();
            }
        });
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = (TextView) LayoutInflater.from(GuideActivity.this).inflate(R.layout.item_guide_page, container, false);
            page.setText(PAGE_TITLES[position]);
            page.setBackgroundResource(PAGE_COLORS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
