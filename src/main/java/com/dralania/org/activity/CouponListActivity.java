/*
 * Shows the signed-in user's coupons as a paged list and runs in one of two modes. In view mode,
 * tapping a coupon opens its page in a web view, and creating a coupon reloads the list. In select
 * mode, tapping a coupon or finishing a new one returns its URL to the caller as a result.
 * CouponListFragment requests pages from CouponApi and caches the first page on disk under a
 * per-user key, so cached coupons appear before the network answers. An empty page makes the
 * fragment call addNewCoupon on the host, which opens the create screen.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.app.views.abslistview.MySectionIndexer;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.CouponApi;
import com.dralania.org.api.model.CouponListModel;
import com.dralania.org.fragment.AbsListDataFragment;

public class CouponListActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CouponListActivity.class.getSimpleName();

	/**
	 * Request code for the create screen; onActivityResult handles only this code, and only when
	 * the result is RESULT_OK.
	 */
	private static final int CODE_CREATE_COUPON = 1;

	/**
	 * Mode values for the type extra, which also reaches the fragment and its adapter.
	 */
	public static final int TYPE_SELECT = 0;
	public static final int TYPE_VIEW = 1;
	public static final int FROM_SINGLE = 0;
	public static final int FROM_GROUP = 1;

	private static final String INTENT_IN_INT_TYPE = "type";
	private static final String INTENT_IN_STR_NAME = "name";
	private static final String INTENT_IN_INT_FROM = "from";

	/**
	 * Result extra that carries the chosen or newly created coupon's URL back to the caller in
	 * select mode.
	 */
	public static final String INTENT_OUT_STR_URL = "coupon_url";

	private CouponListFragment mFragment;

	private View mViewAdd;

	private int mType;
	private String mName;
	private int mFrom;

	/**
	 * Opens the list in view mode with no name; from is -1 because view mode never reads it.
	 */
	public static void launch(Context context) {
		Intent intent = createIntent(context, TYPE_VIEW, null, -1);
		context.startActivity(intent);
	}

	public static void launch(Context context, int type, String name, int from) {
		Intent intent = CouponListActivity.createIntent(context, type, name, from);
		context.startActivity(intent);
	}

	public static Intent createIntent(Context context, int type, String name, int from) {
		Intent intent = new Intent(context, CouponListActivity.class);
		intent.putExtra(INTENT_IN_INT_TYPE, type);
		// The name extra is left out when empty, so mName is null in that case.
		if (!TextUtils.isEmpty(name)) {
			intent.putExtra(INTENT_IN_STR_NAME, name);
		}
		intent.putExtra(INTENT_IN_INT_FROM, from);
		return intent;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_coupon_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBack();
		setTitle(getString(R.string.coupon_list_title));
		// A missing type extra falls back to view mode, and a missing from extra falls back to 0.
		mType = getIntent().getIntExtra(INTENT_IN_INT_TYPE, TYPE_VIEW);
		mName = getIntent().getStringExtra(INTENT_IN_STR_NAME);
		mFrom = getIntent().getIntExtra(INTENT_IN_INT_FROM, 0);
		mViewAdd = findViewById(R.id.coupon_list_tv_add);
		mViewAdd.setOnClickListener(this);
		// After recreation the fragment manager restores the fragment in the container, so a new
		// one is added only when none is found; otherwise the list would be shown twice.
		mFragment = (CouponListFragment) getSupportFragmentManager().findFragmentById(R.id.coupon_list_fl);
		if (mFragment == null) {
			mFragment = new CouponListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", mType);
			mFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.coupon_list_fl, mFragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.coupon_list_tv_add:
				// View mode opens the create screen with TYPE_VIEW, false and an empty name;
				// select mode passes the caller's from value, true and the name.
				if (mType == TYPE_VIEW) {
					final Intent intent = CreateCouponActivity.createIntent(this, TYPE_VIEW, false, "");
					startActivityForResult(intent, CODE_CREATE_COUPON);
				} else {
					final Intent intent = CreateCouponActivity.createIntent(this, mFrom, true, mName);
					startActivityForResult(intent, CODE_CREATE_COUPON);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CODE_CREATE_COUPON:
					// In view mode the new coupon is picked up by reloading the list. In select
					// mode the create screen's "url" extra is passed on as coupon_url and the list
					// closes, so the caller gets the new coupon directly.
					if (mType == TYPE_VIEW) {
						mFragment.onRefresh();
					} else {
						Intent intent = new Intent();
						intent.putExtra(INTENT_OUT_STR_URL, data.getStringExtra("url"));
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
			}
		}
	}

	/**
	 * Runs the add button's own click path, so the create screen opens with the same
	 * mode-dependent arguments as a real tap.
	 */
	public void addNewCoupon() {
		mViewAdd.performClick();
	}

	public static class MyAdapter extends AbsListDataAdapter implements View.OnClickListener {
		private int mType;

		public MyAdapter(Context context, int type) {
			super(context);
			mType = type;
		}

		@Override
		protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
			CouponViewHolder vh = (CouponViewHolder) viewHolder;
			CouponListModel.Data d = (CouponListModel.Data) data;
			// Status 0 or 1 gets the orange header and price with darker text; every other status
			// is drawn fully in the low grey.
			if (d.status == 1 || d.status == 0) {
				vh.vTitle.setBackgroundResource(R.drawable.shape_top_corner_orange_bg);
				vh.tvPricePre.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				vh.tvPrice.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				vh.tvCount.setTextColor(mContext.getResources().getColor(R.color.text_black_middle));
				vh.tvRequire.setTextColor(mContext.getResources().getColor(R.color.text_black_middle));
				vh.tvDate.setTextColor(mContext.getResources().getColor(R.color.text_black_low));
			} else {
				vh.vTitle.setBackgroundResource(R.drawable.shape_top_corner_whitedisable_bg);
				vh.tvPricePre.setTextColor(mContext.getResources().getColor(R.color.text_black_low));
				vh.tvPrice.setTextColor(mContext.getResources().getColor(R.color.text_black_low));
				vh.tvCount.setTextColor(mContext.getResources().getColor(R.color.text_black_low));
				vh.tvRequire.setTextColor(mContext.getResources().getColor(R.color.text_black_low));
				vh.tvDate.setTextColor(mContext.getResources().getColor(R.color.text_black_low));
			}

			vh.tvPrice.setText(String.valueOf(d.value));
			vh.tvCount.setText(String.format(mContext.getString(R.string.coupon_list_count), d.recvCount, d.totalCount));
			// A negative requireVal shows the no-requirement text instead of the formatted
			// minimum.
			if (d.requireVal < 0) {
				vh.tvRequire.setText(mContext.getString(R.string.coupon_list_no_require));
			} else {
				vh.tvRequire.setText(String.format(mContext.getString(R.string.coupon_list_require), d.requireVal));
			}
			vh.tvDate.setText(String.format(mContext.getString(R.string.coupon_list_date), d.effectTime, d.expireTime));

			// The row carries its model as a tag so onClick can find the coupon without a position
			// lookup.
			vh.itemView.setTag(d);
			vh.itemView.setOnClickListener(this);
		}

		@Override
		protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon_list, viewGroup, false);
			return new CouponViewHolder(view);
		}

		@Override
		public void onClick(View view) {
			CouponListModel.Data d = (CouponListModel.Data) view.getTag();
			// In select mode mContext is cast to Activity to set the result and finish, so this
			// adapter must be built with an Activity context.
			if (mType == TYPE_VIEW) {
				WebViewWithJockeyActivity.launch(mContext, d.url, "", "");
			} else {
				Intent intent = new Intent();
				intent.putExtra(INTENT_OUT_STR_URL, d.url);
				((Activity) mContext).setResult(RESULT_OK, intent);
				((Activity) mContext).finish();
			}
		}
	}

	public static class CouponViewHolder extends AbsListDataAdapter.ViewHolder {

		public View vTitle;
		public TextView tvPricePre;
		public TextView tvPrice;
		public TextView tvCount;
		public TextView tvRequire;
		public TextView tvDate;

		public CouponViewHolder(View itemView) {
			super(itemView);
			vTitle = itemView.findViewById(R.id.item_coupon_list_view_title);
			tvPricePre = (TextView) itemView.findViewById(R.id.item_coupon_list_tv_price_pre);
			tvPrice = (TextView) itemView.findViewById(R.id.item_coupon_list_tv_price);
			tvCount = (TextView) itemView.findViewById(R.id.item_coupon_list_tv_count);
			tvRequire = (TextView) itemView.findViewById(R.id.item_coupon_list_tv_require);
			tvDate = (TextView) itemView.findViewById(R.id.item_coupon_list_tv_date);
		}
	}

	public static class CouponListFragment extends AbsListDataFragment {
		private static final int FIRST_PAGE = 1;

		/**
		 * Gates load-more; it is cleared while a first page is loading and set again from each
		 * response's has_more.
		 */
		private boolean mHasMore = true;
		private String mCouponCacheKey;
		/**
		 * The page number to request next; it is increased only after a page comes back with
		 * has_more equal to 1.
		 */
		private int mPageNum;

		private int mType;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mType = getArguments().getInt("type");
			// The user key is a prefix, so each user has a separate cached first page.
			mCouponCacheKey = App.getInstance().getUserKey() + "coupon_list";
		}

		@Override
		public void onActivityCreated(@Nullable Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mRecyclerListView.setEmptyText(getString(R.string.coupon_list_empty));
			mRecyclerListView.setOnLoadMoreListener(new AbsListView.IOnLoadMore() {
				@Override
				public void onLoadMore() {
					// With no further pages, load-more just closes its indicator instead of
					// sending a request.
					if (!mHasMore) {
						mRecyclerListView.loadMoreFinished();
					} else {
						loadCouponList();
					}
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_abs_list, container, false);
		}

		@Override
		protected AbsListDataAdapter getAdapter(Context context) {
			return new MyAdapter(context, mType);
		}

		@Override
		protected int getListViewId() {
			return R.id.abs_list_lv;
		}

		@Override
		protected MySectionIndexer getIndexer() {
			return null;
		}

		@Override
		protected RecyclerView.LayoutManager getLayoutManager() {
			return new LinearLayoutManager(getActivity());
		}

		@Override
		protected void loadFirstPage() {
			initFirstPage();
			// Cached items appear first and are then replaced by the network result. A cache entry
			// that fails to parse is deleted so it is not read again on later loads.
			String cache = DiskCache.getString(mCouponCacheKey);
			if (!TextUtils.isEmpty(cache)) {
				try {
					CouponListModel model = JsonUtils.parseString(cache, CouponListModel.class);
					mAdapter.addAll(model.data.list);
				} catch (Exception e) {
					Log.e(TAG, "catch exception when parse contact,e:" + e.getMessage());
					DiskCache.delete(mCouponCacheKey);
				}
			}
			loadCouponList();
		}

		private void initFirstPage() {
			// mHasMore starts false so load-more does nothing until the first response reports
			// whether more pages exist.
			mHasMore = false;
			mPageNum = FIRST_PAGE;
		}

		@Override
		public void onListRefresh() {
			initFirstPage();
			loadCouponList();
		}

		private void loadCouponList() {
			final IHttpResponse<CouponListModel> listener = new AsyncHttpInterface<CouponListModel>() {
				@Override
				public void onSuccess(CouponListModel model, Object param) {
					// param is read as the page number of the answered request, so first-page and
					// later-page results are told apart.
					final int pageNum = (int) param;
					Log.v(TAG, "return result for page:" + pageNum + " type:" + mType);
					// An empty page sends the user to the create screen; the getActivity check
					// skips this once the fragment is detached.
					if ((model.data.list == null || model.data.list.length == 0) && getActivity() != null) {
						((CouponListActivity) getActivity()).addNewCoupon();
					}
					// A first-page result is cached and replaces the list. For example, if the
					// cache showed 5 coupons and page 1 returns 8, the list ends with those 8
					// rather than 13.
					if (pageNum == FIRST_PAGE) {
						DiskCache.put(mCouponCacheKey, JsonUtils.toString(model));
						mAdapter.clearData();
					}
					mAdapter.addAll(model.data.list);
					// Example: page 1 comes back with has_more 1, so mPageNum becomes 2 and the
					// next load-more asks for page 2. Any other value stops paging.
					if (model.data.has_more != 1) {
						mHasMore = false;
					} else {
						mHasMore = true;
						mPageNum++;
					}
				}

				@Override
				public void onFailed(HttpResponseError error, Object param) {
					final int pageNum = (int) param;
					// A failed first page replaces the list with the error view. A failed later
					// page keeps the loaded rows, ends the load-more state and shows the error
					// message.
					if (pageNum == FIRST_PAGE) {
						mRecyclerListView.showErrorView();
					} else {
						mAdapter.noDataChanged();
						ApiErrorUtils.showSimpleApiErrorMsg(getActivity(), error);
					}
				}
			};

			// View mode lists all coupons; select mode asks only for available ones.
			if (mType == TYPE_VIEW) {
				CouponApi.getAllCouponList(getActivity(), App.getInstance().getUserToken(),
						mPageNum, listener);
			} else {
				CouponApi.getAvailableCouponList(getActivity(), App.getInstance().getUserToken(),
						mPageNum, listener);
			}
		}
	}
}
