/*
 * Shows two QR code pages for the organization, a picture page and a simple page, in a ViewPager
 * under two tab headers. Tapping a header scrolls the pager to its page, and each page change
 * recolors the headers so the selected one is orange. The adapter and both fragments are created
 * only in the first global layout callback of the picture header text, so the pager has no pages
 * until that first layout pass. Fragment order fixes the positions: picture is 0 and simple is 1,
 * and onClick and onPageSelected both rely on that mapping.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构二维码
 */

public class OrgQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView txtPic;
    private TextView txtSimple;
    private View viewPic;
    private View viewSimple;
    /**
     * Both fragments stay null until the first layout callback creates them.
     */
    private PicQrFragment picQrFragment;
    private SimpleQrFragment simpleQrFragment;
    private QrFragmentAdapter mAdapter;
    /**
     * The header rows are the click targets; their text and underline views are recolored on each
     * page change.
     */
    private RelativeLayout rlPicQr;
    private RelativeLayout rlSimple;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_qrcode;
    }

    /**
     * A null context returns without launching anything.
     */
    public static void start(Context context) {
        if (null == context) {
            return;
        }
        Intent starter = new Intent(context, OrgQRCodeActivity.class);
        context.startActivity(starter);
    }

    private void initTitle() {
        setTitle("机构二维码");
        setBack();
    }

    /**
     * Must run before registerListener and before the layout listener is added, since both use the
     * views found here.
     */
    private void initView() {
        txtPic = (TextView) findViewById(R.id.activity_org_qrcode_rl_picQr_txt);
        txtSimple = (TextView) findViewById(R.id.activity_org_qrcode_rl_simpleQr_txt);

        viewPic = findViewById(R.id.activity_org_qrcode_rl_picQr_view);
        viewSimple = findViewById(R.id.activity_org_qrcode_rl_simpleQr_view);

        rlPicQr = (RelativeLayout) findViewById(R.id.activity_org_qrcode_rl_picQr);
        rlSimple = (RelativeLayout) findViewById(R.id.activity_org_qrcode_rl_simpleQr);

        viewPager = (ViewPager) findViewById(R.id.activity_org_qrcode_viewpager);

    }

    private void registerListener() {
        rlSimple.setOnClickListener(this);
        rlPicQr.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitle();
        initView();
        registerListener();

        // Adapter setup waits for the header text's first layout; if the observer is not alive, no
        // adapter is ever attached and the pager stays empty.
        ViewTreeObserver viewTreeObserver = txtPic.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // removeOnGlobalLayoutListener exists from API 16, and older releases only
                    // have the deprecated name. Removing first makes the body run once; otherwise
                    // every later layout pass would build a new adapter and new fragments.
                    if (Build.VERSION.SDK_INT >= 16) {
                        txtPic.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        txtPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int[] location = new int[2];
                    txtPic.getLocationInWindow(location);
                    System.out.println("getLocationInWindow:" + location[0] + "," + location[1]);
                    // Both items are added before setAdapter, so the pager sees a count of two
                    // from the start.
                    mAdapter = new QrFragmentAdapter(getSupportFragmentManager());
                    picQrFragment = new PicQrFragment();
                    simpleQrFragment = new SimpleQrFragment();
                    mAdapter.addItem(picQrFragment);
                    mAdapter.addItem(simpleQrFragment);
                    viewPager.setAdapter(mAdapter);

                }
            });
        }

        // With two pages, this keeps both fragments' views alive instead of tearing one down when
        // it goes off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected header gets orange text and an orange underline; the other gets
                // gray text and a white underline.
                switch (position) {
                    case 0:
                        txtPic.setTextColor(getResources().getColor(R.color.orange_600_n));
                        viewPic.setBackgroundColor(getResources().getColor(R.color.orange_600_n));
                        txtSimple.setTextColor(getResources().getColor(R.color.gray_500_n));
                        viewSimple.setBackgroundColor(getResources().getColor(R.color.white));

                        break;
                    case 1:
                        txtPic.setTextColor(getResources().getColor(R.color.gray_500_n));
                        viewPic.setBackgroundColor(getResources().getColor(R.color.white));
                        txtSimple.setTextColor(getResources().getColor(R.color.orange_600_n));
                        viewSimple.setBackgroundColor(getResources().getColor(R.color.orange_600_n));


                        break;
                    default:
                        txtPic.setTextColor(getResources().getColor(R.color.orange_600_n));
                        viewPic.setBackgroundColor(getResources().getColor(R.color.orange_600_n));
                        txtSimple.setTextColor(getResources().getColor(R.color.gray_500_n));
                        viewSimple.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, tagged by position,
     * and calls getItem only when none exists yet for that position. Positions follow insertion
     * order into the list, and getCount is the list size.
     */
    class QrFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        public QrFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addItem(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the list throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Header rows map to pages 0 and 1 with a smooth scroll; the recoloring then happens in
        // onPageSelected, not here.
        switch (v.getId()) {
            case R.id.activity_org_qrcode_rl_picQr:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.activity_org_qrcode_rl_simpleQr:
                viewPager.setCurrentItem(1, true);
                break;
            default:
                break;
        }
    }
}
