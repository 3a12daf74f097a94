/*
 * Shows the organisation authentication form as swipeable tabs, one page per certificate kind, and
 * picks the starting tab from the server's authentication record. The host calls
 * setAuthenticationInfo before the view is created. onViewCreated then gives the same
 * AuthenticationInfo to every page, builds the page list and the title array, and attaches them to
 * the ViewPager through the pager adapter. A one-shot pre-draw listener jumps to the tab that
 * matches the current org type. A page-change listener decides, page by page, whether the page's
 * action button is shown. The page list, the title array and mInfo are shared by both listeners
 * and the adapter.
 */
package com.dralania.org.activity.authentication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dralania.org.R;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.views.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationFragment extends BaseFragment{

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    /**
     * Pages in tab order. The adapter, the page-change listener and the pre-draw listener all
     * index into this list, so it must stay parallel to mFragmentNameArray.
     */
    private List<AuthenticationBaseFragment> mFragmentList = new ArrayList<>();
    private String[] mFragmentNameArray = {"个人认证","学校认证","企业认证"};
    private AuthenticationBaseActivity mActivity;

    /**
     * Server authentication record. It must be set through setAuthenticationInfo before
     * onViewCreated, which reads mInfo.data without a null check.
     */
    private AuthenticationInfo mInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AuthenticationBaseActivity.
        mActivity = (AuthenticationBaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication,null);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.fragment_authentication_tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_authentication_pager);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PersonalFragment personalFragment = new PersonalFragment();
        SchoolFragment schoolFragment = new SchoolFragment();
        EnterpriseFragment enterpriseFragment = new EnterpriseFragment();

        personalFragment.setAuthenticationInfo(mInfo);
        schoolFragment.setAuthenticationInfo(mInfo);
        enterpriseFragment.setAuthenticationInfo(mInfo);

        // orgType 1 keeps all three tabs. Any other value drops the personal tab and shrinks the
        // title array to match, because getPageTitle indexes the array by page position. The
        // offscreen limit equals the page count, so every page stays alive.
        if(mInfo.data.orgType == 1){
            mFragmentList.add(personalFragment);
            mFragmentList.add(schoolFragment);
            mFragmentList.add(enterpriseFragment);
            mViewPager.setOffscreenPageLimit(3);
        }else{
            mFragmentList.add(schoolFragment);
            mFragmentList.add(enterpriseFragment);
            mViewPager.setOffscreenPageLimit(2);
            mFragmentNameArray = new String[]{"学校认证","企业认证"};
        }


        mViewPager.setAdapter(new SampleFragmentPagerAdapter());

        mSlidingTabLayout.setCustomTabView(R.layout.item_tab_title,R.id.item_tab_title_tv);
        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // While a page's init flag is still set, its button is hidden only when the page's
                // org type matches the record and auditStatus is 1; the flag is then cleared. Once
                // the flag is clear, selections follow the page's edit state instead.
                AuthenticationBaseFragment fragment = mFragmentList.get(position);

                if(!fragment.isInit()){
                    if(fragment.isEditState()){
                        fragment.showActionButton();
                    }else{
                        fragment.hideActionButton();
                    }
                }else{
                    if(mInfo.data.orgType == fragment.getOrgType() && mInfo.data.auditStatus == 1){
                        fragment.hideActionButton();
                    }else{
                        fragment.showActionButton();
                    }
                    fragment.setInit(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs once, just before the pager's first draw. It removes itself first so later draws
        // skip it, and it returns false so the current draw pass is cancelled while the selected
        // page changes.
        mViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                int index = 0;
                // Maps orgType to a tab index. With three tabs: 1→0, 3→1, 2→2. With two tabs
                // (school, enterprise): 3→0, 2→1. Any other value stays at tab 0.
                switch (mInfo.data.orgType){
                    case 1:
                        index = 0;
                        break;
                    case 3:
                        if(mFragmentList.size() == 3){
                            index = 1;
                        }else{
                            index = 0;
                        }
                        break;
                    case 2:
                        if(mFragmentList.size() == 3){
                            index = 2;
                        }else{
                            index = 1;
                        }
                        break;
                }
                mViewPager.setCurrentItem(index);

                // Applies the same button rule as onPageSelected to the starting page. The init
                // flag is cleared here only in the approved case; otherwise the page's first
                // onPageSelected still applies the audit check.
                if(mInfo.data.orgType == mFragmentList.get(index).getOrgType() && mInfo.data.auditStatus == 1){
                    mFragmentList.get(index).hideActionButton();
                    mFragmentList.get(index).setInit(false);
                }else{
                    mFragmentList.get(index).showActionButton();
                }


                return false;
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor, as in new
     * AuthenticationFragment().setAuthenticationInfo(info).
     */
    public AuthenticationFragment setAuthenticationInfo(AuthenticationInfo info){
        mInfo = info;
        return this;
    }

    /**
     * Serves pages straight from mFragmentList. getCount and getPageTitle rely on the list and the
     * title array having the same length.
     */
    private class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public SampleFragmentPagerAdapter() {

            // Uses getChildFragmentManager, so the pages are owned by this fragment and are
            // restored together with its view.
            super(getChildFragmentManager());
        }

        public SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentNameArray[position];
        }
    }
}
