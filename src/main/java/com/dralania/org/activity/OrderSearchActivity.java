/*
 * Provides an order search screen: a top search bar whose action button either closes the screen
 * when the text is empty or runs a search, and a list of matching orders. NameWatcher reacts to
 * typing by toggling the clear icon, the button label and isCanSearch. Pressing search resets
 * paging through initFirstPage and calls loadList with the typed text, which requests one page of
 * orders using mType, mPage and that text. Page 1 replaces the adapter's contents and later pages
 * append, while has_more decides whether mPage advances. MyAdapter binds each order to an
 * OrderViewHolder row and, on tap, opens a web order-detail page built from the purchase and
 * teacher ids stored as view tags.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.TimeUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.OrderApi;
import com.dralania.org.api.model.OrderListModel;
import com.dralania.org.utils.CommonUtils;
import com.dralania.org.utils.ImageOptionsFactory;

public class OrderSearchActivity extends BaseActivity {

    public static final String TAG = OrderSearchActivity.class.getSimpleName();


    private View mTopSearchLayout;
    private EditText mTopSearchContentEt;
    private ImageView mTopSearchDelIv;
    private TextView mTopSearchOptionTv;

    private AbsListView mAbsListView;
    private OrderSearchActivity.MyAdapter mAdapter;

    /**
     * mPage is the next page to request, starting at 1 and advanced in loadList only when the
     * server reports more; mHasMore mirrors the last has_more.
     */
    private int mPage;
    private boolean mHasMore;

    /**
     * Fixed order type sent with every search; it equals the value the All tab passes as its
     * "type" argument.
     */
    private int mType = -2;
    /**
     * True while the search text is non-empty; it decides whether the option button closes the
     * screen or searches.
     */
    private boolean isCanSearch = false;

    public static void launch(Context context) {
	Intent intent = new Intent(context, OrderSearchActivity.class);
	context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
	return R.layout.activity_order_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	init();
    }

    /**
     * initTopSearch must run first because it also looks up mAbsListView, which the lines below
     * configure.
     */
    private void init() {
	initTopSearch();
	initFirstPage();

	mAbsListView.setLayoutManager(new LinearLayoutManager(this));
	mAdapter = new MyAdapter(this);
	mAbsListView.setAdapter(mAdapter);
    }

    private void initTopSearch() {
	mTopSearchLayout = findViewById(R.id.top_search_layout);
	mTopSearchContentEt = (EditText) mTopSearchLayout.findViewById(R.id.top_search_content_et);
	mTopSearchDelIv = (ImageView) mTopSearchLayout.findViewById(R.id.top_search_del_iv);
	mTopSearchOptionTv = (TextView) mTopSearchLayout.findViewById(R.id.top_search_option_tv);
	mTopSearchContentEt.setHint(getString(R.string.order_search_top_search_hint));
	mAbsListView = (AbsListView) findViewById(R.id.abs_list_lv);

	mTopSearchContentEt.addTextChangedListener(NameWatcher);
	mTopSearchDelIv.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Clearing the text fires NameWatcher, which hides the clear icon and switches the button
		// back to cancel.
		mTopSearchContentEt.setText(null);
	    }
	});
	mTopSearchOptionTv.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Empty text closes the screen and hides the keyboard; otherwise paging restarts at 1 so
		// the results replace the previous list.
		if (!isCanSearch) {
		    finish();
		    CommonUtils.hideInputMethod(OrderSearchActivity.this);
		} else {
		    initFirstPage();
		    loadList(mTopSearchContentEt.getText().toString());
		}
	    }
	});

	mTopSearchContentEt.requestFocus();
    }

    private void initFirstPage() {
	mHasMore = false;
	mPage = 1;
    }

    /**
     * Each edit calls beforeTextChanged, onTextChanged, then afterTextChanged: the first stores
     * the old length, the second updates the bar and sets isChanged only when the length differs
     * and the flag was not already set, and the third then re-applies the selection at its current
     * end and clears the flag; typing "a" into an empty box gives lengths 0 and 1, so the cursor
     * is reset to 1.
     */
    TextWatcher NameWatcher = new TextWatcher() {
	int beforeTextLength = 0;
	int onTextLength = 0;
	boolean isChanged = false;
	int location = 0;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    onTextLength = s.length();
	    mTopSearchDelIv.setVisibility(onTextLength > 0 ? View.VISIBLE : View.GONE);
	    // The separate delete text view follows the icon's visibility.
	    mTopSearchLayout.findViewById(R.id.top_search_del_tv).setVisibility(mTopSearchDelIv.getVisibility());
	    mTopSearchOptionTv.setText(onTextLength > 0 ? getString(R.string.search_confirm) : getString(R.string.cancel));
	    isCanSearch = onTextLength > 0 ? true : false;
	    if (onTextLength == beforeTextLength || isChanged) {
		isChanged = false;
		return;
	    }
	    isChanged = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    beforeTextLength = s.length();
	}

	@Override
	public void afterTextChanged(Editable s) {
	    if (isChanged) {
		location = mTopSearchContentEt.getSelectionEnd();
		Editable editable = mTopSearchContentEt.getText();
		Selection.setSelection(editable, location);
		isChanged = false;
	    }
	}
    };

    /**
     * The text is passed as the query; the callback treats its param as the requested page number,
     * and page 1 clears old results first so a fresh search never mixes with the previous one.
     */
    public void loadList(String queryNum) {
	OrderApi.getOrderList(this, App.getInstance().getUserToken(), mType, mPage, queryNum, new AbsHttpResponse<OrderListModel>() {
	    @Override
	    public void onSuccess(@NonNull OrderListModel model, Object param) {
		int pageNum = (int) param;
		if (pageNum == 1) {
		    mAdapter.clearData();
		}
		mAdapter.addAll(model.data.list);
		// Only a has_more of exactly 1 means another page exists; for example page 1 with has_more
		// 1 leaves mPage at 2, and any other value leaves mPage unchanged.
		if (model.data.has_more != 1) {
		    mHasMore = false;
		} else {
		    mHasMore = true;
		    mPage++;
		}
	    }


	    @Override
	    public void onFailed(@NonNull HttpResponseError error, Object param) {
		// Tells the adapter no new data arrived before showing the API error message.
		mAdapter.noDataChanged();
		ApiErrorUtils.showSimpleApiErrorMsg(OrderSearchActivity.this, error);
	    }
	});
    }

    public static class MyAdapter extends AbsListDataAdapter {
	private Context mContext;
	/**
	 * Head image options shared by every row.
	 */
	ImageOptions options = ImageOptionsFactory.getUserHeadOptions();
	/**
	 * One listener shared by all rows: it reads the purchase id from the row's default tag and the
	 * teacher id from the tag keyed by the head view id, and does nothing when the purchase id is
	 * empty.
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		String purchaseId = (String) view.getTag();
		if (!TextUtils.isEmpty(purchaseId)) {
		    long teacherId = (long) view.getTag(R.id.item_order_list_iv_head);
		    String customUrl = Constants.gotoOrderDetail(purchaseId, teacherId);
		    WebViewWithJockeyActivity.launch(mContext, customUrl, teacherId, null);
		}
	    }
	};

	public MyAdapter(Context context) {
	    super(context);
	    this.mContext = context;
	}


	@Override
	protected void setData(ViewHolder holder, int position, Object obj) {
	    OrderListModel.Data data = (OrderListModel.Data) obj;
	    OrderViewHolder h = (OrderViewHolder) holder;

	    // Tags and listener are set on every bind because row views are reused, and these tags are
	    // exactly what mListener reads.
	    h.itemView.setTag(data.purchaseId);
	    h.itemView.setTag(R.id.item_order_list_iv_head, data.teacherId);
	    h.itemView.setOnClickListener(mListener);
	    h.tvTime.setText(Constants.CourseType.getTypeName(data.courseType) + " " + TimeUtils.formatTime2(data.createTime));
	    h.tvTeacherName.setText(data.teacherName);
	    h.tvStudentName.setText(mContext.getString(R.string.order_list_student) + data.studentName);
	    h.tvPrice.setText(String.format(mContext.getString(R.string.order_list_money), data.total));
	    h.tvStatus.setText(Constants.OrderStatus.getName(data.status));
	    // The pay type is cleared when empty so a reused row does not keep the previous order's
	    // text.
	    if (!TextUtils.isEmpty(data.payType))
		h.tvPayType.setText(mContext.getString(R.string.order_list_pay_type) + data.payType);
	    else
		h.tvPayType.setText(null);
	    // Status colour: 10 green, 0 orange, -1 and any other value the middle black.
	    switch (data.status) {
		case 10:
		    h.tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_green));
		    break;
		case -1:
		    h.tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_black_middle));
		    break;
		case 0:
		    h.tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_orange));
		    break;
		default:
		    h.tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_black_middle));
		    break;
	    }
	    // Hours are appended only when non-zero, e.g. totalHours 2 is formatted into
	    // order_list_coursetime after the course name.
	    if (data.totalHours == 0) {
		h.tvSubjectName.setText(data.courseName);
	    } else {
		h.tvSubjectName.setText(data.courseName + String.format(mContext.getString(R.string.order_list_coursetime), data.totalHours));
	    }
	    ImageLoader.displayImage(data.teacher_avatar, h.ivTeacherHead, options);
	    // Sex 0 shows the woman icon; any other value shows the man icon.
	    if (data.sex == 0) {
		h.ivSex.setImageResource(R.drawable.ic_woman);
	    } else {
		h.ivSex.setImageResource(R.drawable.ic_man);
	    }
	}

	@Override
	protected ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
	    // Inflating with attachToRoot false gives the row the parent's layout params without
	    // adding it, which the list does itself.
	    View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
	    return new OrderViewHolder(view);
	}
    }

    /**
     * Looks up every row view once in the constructor so setData only assigns values.
     */
    public static class OrderViewHolder extends AbsListDataAdapter.ViewHolder {
	public TextView tvTime;
	public TextView tvTeacherName;
	public TextView tvSubjectName;
	public TextView tvStudentName;
	public TextView tvStatus;
	public TextView tvPrice;
	public TextView tvPayType;
	public CommonImageView ivTeacherHead;
	public ImageView ivSex;

	public OrderViewHolder(View itemView) {
	    super(itemView);
	    tvTime = (TextView) itemView.findViewById(R.id.item_order_list_tv_time);
	    tvTeacherName = (TextView) itemView.findViewById(R.id.item_order_list_tv_t_name);
	    tvStudentName = (TextView) itemView.findViewById(R.id.item_order_list_tv_s_name);
	    tvSubjectName = (TextView) itemView.findViewById(R.id.item_order_list_tv_subject);
	    tvPayType = (TextView) itemView.findViewById(R.id.item_order_list_tv_pay_type);
	    tvStatus = (TextView) itemView.findViewById(R.id.item_order_list_tv_status);
	    tvPrice = (TextView) itemView.findViewById(R.id.item_order_list_tv_price);
	    ivTeacherHead = (CommonImageView) itemView.findViewById(R.id.item_order_list_iv_head);
	    ivSex = (ImageView) itemView.findViewById(R.id.item_order_list_iv_sex);
	}
    }
}
