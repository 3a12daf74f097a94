/*
 * Collects a student's name, an 11-digit mobile number and a list of courses, then submits them as
 * an enrollment table through EnrollApi. launch packs a charged flag, a source value and, when
 * charged, a purchase id and received amount into the intent, and init reads them back to set up
 * the fee labels. Courses arrive through onEventMainThread and collect in mSelectedList. That list
 * is redrawn as CoursePreferentialView rows whose callbacks delete a course or recompute the shown
 * total. Submitting runs a confirm dialog, then validation and a copy of each course's temp fields
 * into its committed fields, then the request; success opens EnrollCertificateActivity with the
 * purchase id the server returns.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollTableModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.SelectedCoursesEvent;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.CoursePreferentialView;
import com.dralania.org.views.InputMethodRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnrollDealWithActivity extends BaseActivity implements View.OnClickListener,InputMethodRelativeLayout.OnSizeChangedListener {

	/**
	 * Used both as a log tag and as the fragment tag for every dialog this screen shows.
	 */
	public static final String TAG = EnrollDealWithActivity.class.getSimpleName();
	private InputMethodRelativeLayout mInputMethodLayout;
	private LinearLayout mEnrollDealWithSelectedCourseLayout;
	private EditText mEnrollDealWithStudentName;
	private EditText mEnrollDealWithStudentTelephone;
	private TextView mEnrollDealWithSelectTv;
	private TextView mEnrollDealWithAllFeeTv;
	private TextView mEnrollDealWithAlreadyFeeTv;
	private TextView mEnrollDealWithCreateTableTv;
	private LinearLayout mEnrollDealWithChargedLayout;

	/**
	 * Read from the intent in init and handed unchanged to EnrollCertificateActivity after a
	 * successful submit.
	 */
	private int mComeForm;//来源

	/**
	 * Shared by the event handler, the row views, the delete dialog and setEnrollTable;
	 * buildSelectedCourse is always given this same list, so a row deletion removes the course
	 * from it.
	 */
	private List<OrgEnrollTableModel.EnrollCourseModel> mSelectedList = new ArrayList<OrgEnrollTableModel.EnrollCourseModel>();

	private boolean mIsCharged = false;
	/**
	 * Both stay null unless the screen was launched as charged; mSignUpPurchaseId is sent with the
	 * request even when null.
	 */
	private String mReceivedMoney = null;
	private String mSignUpPurchaseId;

	/**
	 * When isCharged is true but either the amount or the purchase id is empty, it returns before
	 * startActivity, so no screen opens and the caller gets no signal.
	 */
	public static void launch(Context context, boolean isCharged, String purchaseId, String mReceivedMoney, int comeForm) {
		Intent intent = new Intent(context, EnrollDealWithActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("INTENT_IN_STRING_IS_CHARGED_KEY", isCharged);
		bundle.putInt("COME_IN_TYPE_KEY", comeForm);

		if (isCharged) {
			if(TextUtils.isEmpty(mReceivedMoney) || TextUtils.isEmpty(purchaseId)) //如果要收费，必须有实收费用和ID
				return ;

			bundle.putString("INTENT_IN_STRING_PURCHASE_ID_KEY",purchaseId);
			bundle.putString("INTENT_IN_STRING_RECEIVED_MONEY_KEY", mReceivedMoney);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_enroll_deal_with;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initTitle();
		mInputMethodLayout =(InputMethodRelativeLayout)findViewById(R.id.input_method_rl);
		mEnrollDealWithSelectedCourseLayout = (LinearLayout) findViewById(R.id.enroll_deal_with_selected_course_ll);
		mEnrollDealWithStudentName = (EditText) findViewById(R.id.enroll_deal_with_student_name);
		mEnrollDealWithStudentTelephone = (EditText) findViewById(R.id.enroll_deal_with_student_telephone);
		mEnrollDealWithSelectTv = (TextView) findViewById(R.id.enroll_deal_with_select_tv);
		mEnrollDealWithAllFeeTv = (TextView) findViewById(R.id.enroll_deal_with_all_fee);
		mEnrollDealWithAlreadyFeeTv = (TextView) findViewById(R.id.enroll_deal_with_already_fee);
		mEnrollDealWithCreateTableTv = (TextView) findViewById(R.id.enroll_deal_with_create_table_tv);
		mEnrollDealWithChargedLayout = (LinearLayout)findViewById(R.id.enroll_deal_with_charged_ll);
		mEnrollDealWithSelectTv.setOnClickListener(this);
		mEnrollDealWithCreateTableTv.setOnClickListener(this);
		mInputMethodLayout.setOnSizeChangedListenner(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null ) {
			//是否收费,默认为不收费
			mIsCharged = bundle.getBoolean("INTENT_IN_STRING_IS_CHARGED_KEY", false);
			mComeForm = bundle.getInt("COME_IN_TYPE_KEY");
			if (mIsCharged) {
				mReceivedMoney = bundle.getString("INTENT_IN_STRING_RECEIVED_MONEY_KEY", null);
				mSignUpPurchaseId = bundle.getString("INTENT_IN_STRING_PURCHASE_ID_KEY", null);
			}
		}
		if(!mIsCharged){
			mEnrollDealWithChargedLayout.setVisibility(View.GONE);
		}else {
			mEnrollDealWithChargedLayout.setVisibility(View.VISIBLE);
			// A zero amount is written first; if parsing then fails (for example "abc", or null,
			// which makes parseDouble throw NullPointerException) the whole charged row is hidden
			// instead.
			mEnrollDealWithAlreadyFeeTv.setText(String.format(getString(R.string.order_list_money), 0.0));
			try {
				double money = Double.parseDouble(mReceivedMoney);
				String temp = String.format(getString(R.string.order_list_money), money);
				mEnrollDealWithAlreadyFeeTv.setText(temp);
			}catch (Exception e) {
				e.printStackTrace();
				mEnrollDealWithChargedLayout.setVisibility(View.GONE);
			}
		}
		// The total starts at zero and later changes only through the rows' onFeeNeedRefresh
		// callback.
		mEnrollDealWithAllFeeTv.setText(String.format(getString(R.string.order_list_money), 0.0));
		mEnrollDealWithStudentName.requestFocus();
	}

	private void initTitle() {
		setBack();
		setTitle(getString(R.string.enroll_deal_with_title));
	}

	/**
	 * Merges the event's courses by equals: a new course is appended, one already present gets
	 * tempCount raised by one, so picking course A again when its tempCount is 1 makes it 2. All
	 * rows are then rebuilt from scratch.
	 */
	public void onEventMainThread(SelectedCoursesEvent event) {
		Log.v("TAG","onEventMainThread: SelectedCoursesEvent");
		List<OrgEnrollTableModel.EnrollCourseModel> list = (List<OrgEnrollTableModel.EnrollCourseModel>) event.list;
		for (OrgEnrollTableModel.EnrollCourseModel model: list) {
			if (!mSelectedList.contains(model)) {
				mSelectedList.add(model);
			} else {
				int index = mSelectedList.indexOf(model);
				if (index != -1) {
					OrgEnrollTableModel.EnrollCourseModel courseModel = mSelectedList.get(index);
					courseModel.tempCount++;
				}
			}
		}
		buildSelectedCourse(mEnrollDealWithSelectedCourseLayout, mSelectedList);
	}

	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		Log.v(TAG, String.valueOf(flag));
		if (flag) {
			mEnrollDealWithCreateTableTv.setVisibility(View.GONE);
		} else {
			mEnrollDealWithCreateTableTv.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.enroll_deal_with_select_tv:
			SelectCourseSimpleActivity.launch(this);
			break;
		case R.id.enroll_deal_with_create_table_tv:
			onCreateEnrollTableClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Only forwards to the base class; selected courses reach this screen through
	 * onEventMainThread instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Clears the layout and creates one row per course on every call. Each row's listener closes
	 * over the list passed in, so deletions and fee sums act on that same list.
	 */
	private void buildSelectedCourse(LinearLayout layout, final List<OrgEnrollTableModel.EnrollCourseModel> list) {
		layout.removeAllViews();

		for (final OrgEnrollTableModel.EnrollCourseModel model: list) {
			CoursePreferentialView courseView = new CoursePreferentialView(this);
			courseView.setListener(new CoursePreferentialView.IListener() {
				@Override
				public void onDelClick(final OrgEnrollTableModel.EnrollCourseModel model) {
					// Only buttonIndex 1 removes the course; any other button just closes the
					// dialog and leaves the list unchanged.
					new CommonDialog.Builder(EnrollDealWithActivity.this).setCancelable(false)
							.setTitle(EnrollDealWithActivity.this.getString(R.string.hint))
							.setMessage(getString(R.string.enroll_deal_with_del_course_hint))
							.setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
							.setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
								@Override
								public boolean onClick(View button, int buttonIndex, EditText editText) {
									try {
										if (buttonIndex == 1) {
											// The rows are rebuilt only when remove actually found
											// the model, so a stale row tapped twice does not
											// trigger a second redraw.
											if (list.remove(model)) {
												buildSelectedCourse(mEnrollDealWithSelectedCourseLayout, list);
											}
										}
									} catch (UnsupportedOperationException e) {
										e.printStackTrace();
									}
									return false;
								}
							}).build().show(getSupportFragmentManager(), TAG);
				}

				@Override
				public void onFeeNeedRefresh() {
					// Adds up tempPayPrice over every course and rounds it half-up to two
					// decimals. For example, 49.5 + 50.375 = 99.875 becomes 99.88.
					double allFee = 0;
					for (OrgEnrollTableModel.EnrollCourseModel model: list) {
						allFee += model.tempPayPrice;
					}
					// new BigDecimal(double) keeps the exact binary value, so a sum that is stored
					// just below a .xx5 boundary rounds down.
					allFee = new BigDecimal(allFee).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					mEnrollDealWithAllFeeTv.setText(String.format(getString(R.string.order_list_money), allFee));
				}
			});
			courseView.setCourseModel(model);
			layout.addView(courseView);
		}

	}

	private void onCreateEnrollTableClick() {
		// Nothing is sent until the user confirms; buttonIndex 1 starts validation and submission.
		new CommonDialog.Builder(EnrollDealWithActivity.this).setCancelable(false)
				.setTitle(getString(R.string.hint))
				.setMessage(getString(R.string.enroll_deal_with_create_table_hint))
				.setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
				.setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
					@Override
					public boolean onClick(View button, int buttonIndex, EditText editText) {
						if (buttonIndex == 1) {
							setEnrollTable();
						}
						return false;
					}
				}).build().show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Checks run in order: name, mobile present, mobile exactly 11 digits, at least one course.
	 * The first check that fails shows its toast and stops the method.
	 */
	private void setEnrollTable() {
		//先判断所有数据是否都填了
		if (TextUtils.isEmpty(mEnrollDealWithStudentName.getText())) {
			ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_stu_name_input_hint));
		} else if (TextUtils.isEmpty(mEnrollDealWithStudentTelephone.getText())) {
			ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_telephone_input_hint));
		} else if (!mEnrollDealWithStudentTelephone.getText().toString().matches("[0-9]{11}")) {
			ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_telephone_invalid_hint));
		} else if (mSelectedList == null || mSelectedList.size() == 0) {
			ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_stu_course_input_hint));
		} else {
			String studentName = mEnrollDealWithStudentName.getText().toString();
			String studentMobile = mEnrollDealWithStudentTelephone.getText().toString();
			double allFee = 0.0;
			// A negative tempPayPrice aborts with a toast. Because the commit happens inside the
			// loop, courses before the negative one already have their committed fields
			// overwritten when it returns.
			for (OrgEnrollTableModel.EnrollCourseModel model: mSelectedList) {
				if (model.tempPayPrice < 0) {
					ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_single_course_fee_hint));
					return;
				} else {
					allFee += model.tempPayPrice;
				}
				//数据刷新
				model.count = model.tempCount;
				model.discount = model.tempDiscount;
				model.preferential = model.tempPreferential;
				model.payPrice = model.tempPayPrice;
			}
			// Rounded the same way as onFeeNeedRefresh so the sent total matches the shown one.
			// String.valueOf yields for example "99.88", or "100.0" for a whole amount.
			allFee = new BigDecimal(allFee).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			String totalPrice = String.valueOf(allFee);
			// Serialized only after the temp-to-committed copy, so the JSON carries the edited
			// values.
			String courseInfos = JsonUtils.toString(mSelectedList);
			//异常检查
			if (mIsCharged) { //收费项
				// The received amount is rounded the same way and compared exactly. A total of
				// 99.88 against "100" shows the toast, and so does an unparseable or null amount;
				// in every such case no request is sent.
				try {
					double receivedFee = Double.parseDouble(mReceivedMoney);
					receivedFee = new BigDecimal(receivedFee).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					if (allFee != receivedFee) {
						ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_course_confirm_fee_hint));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showMessage(this, getString(R.string.enroll_deal_with_course_confirm_fee_hint));
					return;
				}
			}
			// Disabled to block a second submission. It is re-enabled on failure, but on success
			// only when a non-empty purchase id comes back, so otherwise it stays disabled.
			mEnrollDealWithCreateTableTv.setEnabled(false);
			final LoadingDialog loading = LoadingDialog.getInstance();
			loading.show(getSupportFragmentManager(), TAG + "loading", getString(R.string.enroll_deal_with_table_create_table_loading_hint));
			IHttpResponse<OrgEnrollTableModel> listener = new AsyncHttpInterface<OrgEnrollTableModel>() {
				@Override
				public void onSuccess(OrgEnrollTableModel model, Object param) {
					loading.dismiss();
					if (model != null && model.data != null && !TextUtils.isEmpty(model.data.signupPurchaseId)) {
						EnrollCertificateActivity.launch(EnrollDealWithActivity.this, mIsCharged, model.data.signupPurchaseId, mComeForm);
						mEnrollDealWithCreateTableTv.setEnabled(true);
					}
				}

				@Override
				public void onFailed(HttpResponseError error, Object param) {
					loading.dismiss();
					mEnrollDealWithCreateTableTv.setEnabled(true);
					ApiErrorUtils.showSimpleApiErrorMsg(EnrollDealWithActivity.this, error);
				}
			};

			// Sends the user token, the name, the mobile number, the purchase id, the rounded
			// total as text and the course JSON; the result arrives in the listener above.
			EnrollApi.setEnrollTable(this, App.getInstance().getUserToken(), studentName,
					studentMobile, mSignUpPurchaseId, totalPrice, courseInfos, listener);
		}
	}
}
