/*
 * Shows a paged list of orders and fetches it again whenever the tab, search category, keyword or
 * refresh state changes. Each trigger sets mPageNumber (and mTabIndex for tabs) and then calls
 * search(). search() reads the current tab id, category key and keyword and asks
 * OrderApi.fetchOrderList for ten items. mIHttpListener then either replaces the adapter contents
 * or appends to them. The search bar and the history overlay share one category list and copy
 * keyword and selection between them. initView must run before init, because the first search() in
 * init uses the dialog, list and adapter that initView creates.
 */
package com.dralania.org.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CommonImageView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.OrderApi;
import com.dralania.org.api.model.OrderListResult;
import com.dralania.org.api.model.OrderModel;
import com.dralania.org.api.model.TabModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.ClearOrderActionEvent;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ImageUtils;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.SearchHistoryLayout;
import com.dralania.org.views.SearchLayout;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerActivity extends BaseActivity {

    private AbsListView mListView;
    private CommonTabLayout mTabLayout;
    private SearchLayout mSearchLayout;
    private SearchHistoryLayout mSearchHistoryLayout;

    private LoadingDialog mLoadingDialog;
    private ArrayList<CustomTabEntity> mTabList;
    private OrderAdapter mAdapter;

    /**
     * mTabIndex indexes mTabList and is only changed by tab selection; mPageNumber is the 1-based
     * page sent with each request.
     */
    private int mTabIndex = 0;
    private int mPageNumber = 1;

    /**
     * One callback serves every fetch, so it reads mPageNumber at response time to decide between
     * replacing and appending.
     */
    private IHttpResponse<OrderListResult> mIHttpListener = new IHttpResponse<OrderListResult>() {
        @Override
        public void onSuccess(@NonNull OrderListResult result, Object tag) {
            mLoadingDialog.dismiss();
            // Page 1 means a new query (refresh, tab, category or keyword), so old rows are
            // dropped; without this a new search would append to stale results.
            if (mPageNumber == 1) {
                mAdapter.clear();
            }
            mAdapter.addAll(result.data.items);
            // A successful result hides the history overlay so the list is visible again.
            mSearchHistoryLayout.setVisibility(View.GONE);
            // The server sends hasMore as an int; any nonzero value keeps load-more enabled.
            mListView.setHasMore(result.data.pager.hasMore != 0);
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object tag) {
            mLoadingDialog.dismiss();
            ToastUtils.showMessage(OrderManagerActivity.this, error.getReason());
            // The guard keeps the counter at 1 when a first-page request fails.
            if (mPageNumber > 1) {
                mPageNumber -= 1;
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPageNumber = 1;
            search();
        }
    };
    private AbsListView.IOnLoadMore mOnLoadMoreListener = new AbsListView.IOnLoadMore() {
        @Override
        public void onLoadMore() {
            // Advances before the request; a failed load rolls the page back, so the next
            // load-more asks for the same page again.
            mPageNumber += 1;
            search();
        }
    };
    /**
     * position is the index into mTabList, in the order the tabs are added in init.
     */
    private OnTabSelectListener mOnTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelect(int position) {
            mPageNumber = 1;
            mTabIndex = position;
            search();
        }

        @Override
        public void onTabReselect(int position) {

        }
    };
    private SearchLayout.OnSearchListener mOnSearchListener = new SearchLayout.OnSearchListener() {
        @Override
        public void onSearch(String keyword, SearchLayout.Category category) {

        }

        // Clearing the keyword resets to page 1, like the other search paths.
        @Override
        public void onClear() {
            // The keyword is emptied first so that search() reads the cleared value.
            mSearchLayout.setKeyword("");
            mPageNumber = 1;
            search();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onBack() {
            finish();
        }

        @Override
        public void onSelectedCategory(SearchLayout.Category category) {
            // search() reads the new category back from mSearchLayout, so the argument is not used
            // here.
            mPageNumber = 1;
            search();
        }

        @Override
        public void onEditClick(String keyword) {
            // Opens the overlay prefilled with the current keyword and category index, so editing
            // starts from the active query.
            mSearchHistoryLayout.setKeyword(keyword);
            mSearchHistoryLayout.setCategorySelection(mSearchLayout.getSelectedPosition());
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    };
    private SearchHistoryLayout.OnSearchHistoryListener mOnSearchHistoryListener = new SearchHistoryLayout.OnSearchHistoryListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onSearch(String keyword, SearchLayout.Category category) {
            // Copies the overlay's choice into the search bar, because search() reads category and
            // keyword only from mSearchLayout. The category index is found by looking it up in the
            // shared list.
            mSearchLayout.setCategorySelection(mSearchHistoryLayout.getCategoryIndex(category));
            mSearchLayout.setKeyword(keyword);
            mPageNumber = 1;
            search();
        }
    };
    private LoadingDialog.LoadingDialogListener mLoadingDialogListener = new LoadingDialog.LoadingDialogListener() {
        @Override
        public void onCreateDialog(Dialog dialog) {
            // Swallows the back key while the loading dialog shows, so it closes only when
            // mIHttpListener dismisses it on success or failure.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_order_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        init();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open history overlay and only leaves the screen when the overlay is
        // hidden.
        if (mSearchHistoryLayout.getVisibility() == View.VISIBLE) {
            mSearchHistoryLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts a ClearOrderActionEvent on every destroy for any subscriber of the event bus.
        EventUtils.postEvent(new ClearOrderActionEvent());
    }

    private void initView() {
        mLoadingDialog = LoadingDialog.getNewIntance();
        mListView = (AbsListView) findViewById(R.id.activity_order_manager_list);
        mTabLayout = (CommonTabLayout) findViewById(R.id.activity_order_manager_tab);
        mSearchLayout = (SearchLayout) findViewById(R.id.activity_order_manager_search);
        mSearchHistoryLayout = (SearchHistoryLayout) findViewById(R.id.activity_order_manager_search_history);

        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setRefreshListener(mOnRefreshListener);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        // Load-more stays off until the first response reports whether more pages exist.
        mListView.setHasMore(false);
        mListView.setEmptyText("没有可以显示的订单");

        mAdapter = new OrderAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void init() {
        mTabList = new ArrayList<>();
        // Each label is paired with the status id that search() sends; the order of these adds
        // fixes which id each tab position uses.
        mTabList.add(new TabModel("全部", -1));
        mTabList.add(new TabModel("待付款", 0));
        mTabList.add(new TabModel("已付款", 1));
        mTabList.add(new TabModel("已关闭", 3));
        mTabList.add(new TabModel("退款", 5));
        mTabLayout.setTabData(mTabList);
        mTabLayout.setOnTabSelectListener(mOnTabSelectListener);

        List<SearchLayout.Category> categoryList = new ArrayList<>();
        // The first category has a null key, which search() passes unchanged as the category
        // argument.
        categoryList.add(new SearchLayout.Category(null, "所有订单", "所有"));
        categoryList.add(new SearchLayout.Category("11", "1对1订单", "1对1"));
        categoryList.add(new SearchLayout.Category("12", "班课订单", "班课"));
        mSearchLayout.setCategoryList(categoryList);
        // Both widgets start on index 0 of the same list so their selections agree.
        mSearchLayout.setCategorySelection(0);
        mSearchLayout.setOnSearchListener(mOnSearchListener);
        mSearchLayout.showBtn(false);
        mSearchLayout.setHint(getString(R.string.order_manager_search_hint));

        mSearchHistoryLayout.setCategoryList(categoryList);
        mSearchHistoryLayout.setCategorySelection(0);
        mSearchHistoryLayout.setOnSearchHistoryListener(mOnSearchHistoryListener);
        mSearchHistoryLayout.setHint(getString(R.string.order_manager_search_hint));
        mSearchHistoryLayout.setSearchHistoryType(1);

        // First load: page 1 of tab 0 with category 0 and the bar's current keyword.
        search();
    }

    private void search() {
        showLoadingDialog();
        // Category and keyword come only from the search bar; overlay values reach the query only
        // through the copy in its onSearch.
        String category = mSearchLayout.getSelectedCategory().key;
        String keyword = mSearchLayout.getKeyword();
        // Requests a page size of 10 with the current page number.
        OrderApi.fetchOrderList(this,
                ((TabModel) mTabList.get(mTabIndex)).getId(),
                mPageNumber, 10, category, keyword, mIHttpListener);
    }

    private void showLoadingDialog() {
        mLoadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...", mLoadingDialogListener);
    }

    /**
     * Holds the row views for one order plus the bound model. It stores itself as the row's tag so
     * the click listener can get back to it.
     */
    class OrderHolder extends AbsListDataAdapter.ViewHolder {

        TextView studentName;
        TextView time;
        TextView status;
        TextView className;
        TextView courseName;
        TextView remark;
        TextView typeAndWay;
        TextView buyCount;
        TextView income;
        CommonImageView courseCover;

        OrderModel model;

        public OrderHolder(View itemView) {
            super(itemView);
            studentName = (TextView) itemView.findViewById(R.id.item_order_student_name);
            time = (TextView) itemView.findViewById(R.id.item_order_time);
            status = (TextView) itemView.findViewById(R.id.item_order_status);
            className = (TextView) itemView.findViewById(R.id.item_order_class_name);
            courseName = (TextView) itemView.findViewById(R.id.item_order_course_name);
            remark = (TextView) itemView.findViewById(R.id.item_order_remark);
            typeAndWay = (TextView) itemView.findViewById(R.id.item_order_type_and_way);
            buyCount = (TextView) itemView.findViewById(R.id.item_order_buy_count);
            income = (TextView) itemView.findViewById(R.id.item_order_income);
            courseCover = (CommonImageView) itemView.findViewById(R.id.item_order_course_cover);
            itemView.setTag(this);
        }
    }

    class OrderAdapter extends AbsListDataAdapter {

        /**
         * Sizes are converted once per adapter: the enlarged income font in pixels, and the 60×40
         * dp cover size passed to ImageUtils for the image URL.
         */
        int incomeSize = DipPixUtil.sp2px(OrderManagerActivity.this, 18.0F);
        int width = DipPixUtil.dip2px(OrderManagerActivity.this, 60.0F);
        int height = DipPixUtil.dip2px(OrderManagerActivity.this, 40.0F);

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set in the OrderHolder constructor and model in setData, so a click
                // opens the purchaseId of whichever order the row currently shows.
                OrderHolder orderHolder = (OrderHolder) v.getTag();
                OrderModel model = orderHolder.model;
                //跳详情...
                ActivityJumper.intoOrderDetail(OrderManagerActivity.this,
                        model.purchaseId);
            }
        };

        public OrderAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(ViewHolder holder, int position, Object object) {
            final OrderHolder orderHolder = (OrderHolder) holder;
            final OrderModel model = (OrderModel) object;
            // Rows with an empty picture URL show a placeholder; other URLs go through
            // ImageUtils.handleImageUrl with the pixel cover size.
            if (TextUtils.isEmpty(model.coursePictureUrl)) {
                orderHolder.courseCover.setImageResource(R.drawable.ic_img_loading);
            } else {
                orderHolder.courseCover.setImageURI(Uri.parse(ImageUtils.handleImageUrl(model.coursePictureUrl, width, height)));
            }
            // Visibility is set in both branches because holders are reused; setting it only for
            // GONE would leave rows with a remark hidden after reuse.
            if (TextUtils.isEmpty(model.remark)) {
                orderHolder.remark.setVisibility(View.GONE);
            } else {
                orderHolder.remark.setVisibility(View.VISIBLE);
                orderHolder.remark.setText("备注: " + model.remark);
            }
            orderHolder.studentName.setText(model.studentName);
            orderHolder.time.setText(model.orderTimeStr);
            orderHolder.status.setText(Constants.NewOrderStatus.getName(model.orderStatus));
            orderHolder.className.setText(model.className);
            orderHolder.courseName.setText(model.courseName);
            // Unknown type or way codes map to "", so this label may show one part or nothing.
            orderHolder.typeAndWay.setText(getCategory(model.courseType) + getWay(model.courseWay));
            // buyCount is formatted into a string resource rather than joined by hand.
            orderHolder.buyCount.setText(getString(R.string.order_manager_buy_count, model.buyCount));
            orderHolder.income.setText(getStyleIncome(model.realIncome));
            // The model is stored so that itemClickListener can read it from the tag.
            orderHolder.model = model;
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            // The item is inflated without a parent and gets the shared click listener before its
            // holder is built.
            View view = LayoutInflater.from(OrderManagerActivity.this).inflate(R.layout.item_order, null);
            view.setOnClickListener(itemClickListener);
            return new OrderHolder(view);
        }

        /**
         * Enlarges the whole-number part of the amount after the currency sign. For "12.50",
         * indexOf gives 2, so i is 3; in "￥12.50" the span [1,3) covers "12", and ".50" keeps the
         * normal size. For "300" with no dot, i becomes 4 and the span [1,4) covers all of "300".
         * The string must not be null.
         */
        CharSequence getStyleIncome(String string) {
            int i = string.indexOf(".") + 1;
            // no decimal part: enlarge the whole amount
            if (i == 0) {
                i = string.length() + 1;
            }
            SpannableString spannableString = new SpannableString("￥" + string);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(incomeSize);
            spannableString.setSpan(sizeSpan, 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        /**
         * These codes match, as ints, the "11" and "12" keys of the search categories; any other
         * code gives "".
         */
        String getCategory(int category) {
            switch (category) {
                case 11:
                    return "1对1";
                case 12:
                    return "班课";
                default:
                    return "";
            }
        }

        /**
         * Only codes 4 and 2 have labels; every other code gives "".
         */
        String getWay(int way) {
            switch (way) {
                case 4:
                    return "线下";
                case 2:
                    return "直播";
                default:
                    return "";
            }
        }
    }
}
