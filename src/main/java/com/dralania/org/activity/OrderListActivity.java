/*
 * Shows the order-management screen: a pager of four order-list tabs hosted in a nested fragment,
 * plus a search button in the title bar. onCreate resets the static per-tab counts, reuses the
 * pager fragment restored under TAG or adds a new one, then requests an order summary. On success
 * it stores three counts in titleCount and asks the fragment to refresh its titles, which
 * getFragmentTitle formats into the tab labels. Each tab lazily creates one OrderListFragment with
 * an integer "type" argument chosen by position and caches it. Tab switches and the search button
 * both report analytics events.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.OrderApi;
import com.dralania.org.api.model.OrderSummaryInfoModel;
import com.dralania.org.event.ClearOrderActionEvent;
import com.dralania.org.fragment.AbsViewPagerFragment;
import com.dralania.org.fragment.OrderListFragment;
import com.dralania.org.listener.IListNumberChanged;
import com.umeng.analytics.MobclickAgent;

public class OrderListActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent i = createIntent(context);
        context.startActivity(i);
    }

    /**
     * Builds an explicit intent with no extras, so the screen needs no input to start.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, OrderListActivity.class);
        return i;
    }

    private static final String TAG = OrderListActivity.class.getSimpleName();

    /**
     * Per-tab order counts indexed by the OrderFragment TAB_* constants and read by
     * getFragmentTitle; being static, the array outlives any single activity instance, and the
     * TAB_ALL slot is only ever 0 here.
     */
    private static int[] titleCount = new int[OrderFragment.TAB_COUNT];

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.main_order);
        setBack();
        setRight(R.drawable.ic_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(), "sy_dingdanguanli_click", "搜索");
                OrderSearchActivity.launch(OrderListActivity.this);
            }
        });

        // Reset before the request so the labels show 0 until the summary arrives, instead of
        // counts left over from an earlier instance of this screen.
        titleCount[OrderFragment.TAB_WAIT_PAY] = 0;
        titleCount[OrderFragment.TAB_DOING] = 0;
        titleCount[OrderFragment.TAB_WAIT_COMMENT] = 0;

        // After recreation the fragment manager restores the fragment tagged TAG; reusing it
        // avoids stacking a second pager into order_list_fl, and commitAllowingStateLoss lets the
        // add go through even after state has been saved.
        OrderFragment restored = (OrderFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        final OrderFragment f = restored != null ? restored : new OrderFragment();
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.order_list_fl, f, TAG).commitAllowingStateLoss();
        }

        // A failed request is ignored, so the three labels keep the 0 set above.
        OrderApi.getOrderSummaryInfo(this, App.getInstance().getUserToken(), new AbsHttpResponse<OrderSummaryInfoModel>() {
            @Override
            public void onSuccess(@NonNull OrderSummaryInfoModel model, Object param) {
                titleCount[OrderFragment.TAB_WAIT_PAY] = model.data.unPayCount;
                titleCount[OrderFragment.TAB_DOING] = model.data.validCount;
                titleCount[OrderFragment.TAB_WAIT_COMMENT] = model.data.unCommentCount;
                // Runs only after all three counts are stored, so any title rebuilt now sees a
                // consistent set; the clear event is posted on every successful summary.
                f.notifyUpdateTitle();
                EventUtils.postEvent(new ClearOrderActionEvent());
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
            }
        });
    }

    /**
     * Pager fragment with four fixed tabs; positions 0 to 3 index both the tabs cache and the
     * activity's titleCount array, so the TAB_* values must stay in that range and below
     * TAB_COUNT.
     */
    public static class OrderFragment extends AbsViewPagerFragment implements IListNumberChanged {

        public static final int TAB_ALL = 0;
        public static final int TAB_WAIT_PAY = 1;
        public static final int TAB_DOING = 2;
        public static final int TAB_WAIT_COMMENT = 3;
        public static final int TAB_COUNT = 4;


        /**
         * One fragment per position, created on first request in getFragment and returned
         * unchanged afterwards.
         */
        private Fragment[] tabs = new Fragment[TAB_COUNT];

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A limit equal to the tab count keeps every page alive while swiping, so no tab
            // fragment is torn down and rebuilt.
            mViewPager.setOffscreenPageLimit(TAB_COUNT);
        }

        @Override
        protected FragmentManager getAdapterFragmentManager() {
            // Tab fragments are owned by this fragment's child manager rather than the activity's,
            // so they follow this fragment's lifecycle.
            return getChildFragmentManager();
        }

        @Override
        public void onNumberChanged(int num, Object param) {

        }


        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The analytics label comes from getTitle, which is null for any position outside 0 to
            // 3.
            MobclickAgent.onEvent(getActivity(), "sy_dingdanguanli_click", getTitle(position));
        }

        /**
         * Fixed literal labels used only for analytics; the visible tab labels come from string
         * resources in getFragmentTitle.
         */
        public String getTitle(int position) {
            String title;
            switch (position) {
                case TAB_ALL:
                    title = "全部";
                    break;
                case TAB_DOING:
                    title = "进行中";
                    break;
                case TAB_WAIT_COMMENT:
                    title = "待评价";
                    break;
                case TAB_WAIT_PAY:
                    title = "待支付";
                    break;
                default:
                    title = null;
            }
            return title;
        }

        @Override
        protected int getCount() {
            return TAB_COUNT;
        }


        @Override
        protected Fragment getFragment(int position) {
            // Indexing tabs before the switch means a position outside 0 to 3 throws instead of
            // reaching the switch; the "type" argument is -2 for All, 10 for Doing, 0 for Wait pay
            // and -1 for Wait comment.
            if (tabs[position] == null) {
                Bundle args = new Bundle();
                switch (position) {
                    case TAB_ALL:
                        args.putInt("type", -2);
                        break;
                    case TAB_DOING:
                        args.putInt("type", 10);
                        break;
                    case TAB_WAIT_PAY:
                        args.putInt("type", 0);
                        break;
                    case TAB_WAIT_COMMENT:
                        args.putInt("type", -1);
                        break;
                }


                OrderListFragment f = new OrderListFragment();
                f.setArguments(args);
                tabs[position] = f;
            }

            return tabs[position];
        }

        @Override
        protected CharSequence getFragmentTitle(int position) {
            // The count is read for every position but the All tab ignores it; the other three
            // format it into their resource string and parse the result as HTML, so the resource
            // can style the number, e.g. position 1 with an unpaid count of 3 fills
            // order_list_wait_pay with 3.
            int count = titleCount[position];
            Log.v(OrderListActivity.TAG, "get title for " + position);
            CharSequence string = "";
            switch (position) {
                case TAB_ALL:
                    string = getString(R.string.order_list_all);
                    break;
                case TAB_WAIT_PAY:
                    string = Html.fromHtml(String.format(getString(R.string.order_list_wait_pay), count));
                    break;
                case TAB_DOING:
                    string = Html.fromHtml(String.format(getString(R.string.order_list_doing), count));
                    break;
                case TAB_WAIT_COMMENT:
                    string = Html.fromHtml(String.format(getString(R.string.order_list_wait_comment), count));
                    break;
            }
            return string;
        }


    }

}
