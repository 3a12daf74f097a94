/*
 * Runs a screen for taking on students that holds two tabbed student lists. onCreate reads the
 * default tab from the intent. It asks the server for the push setting before building the menu.
 * It then shows a first-use guide, or goes straight to showMainPage. showMainPage checks access
 * and installs either GetStudentFragment or a blank page. The static mIsRunning flag, true between
 * onStart and onStop, is what the ActionProcessor registered with both push receivers reports
 * back. Event-bus handlers drive a new-student tip and refresh the list tabs. The static
 * titleCount array is shared with the nested fragment, which writes it through onNumberChanged and
 * reads it when drawing tab titles.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.api.GetStudentApi;
import com.dralania.org.api.model.CheckGetStudentAuthModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.ClearGetStudentEvent;
import com.dralania.org.event.GetStudentSuccessEvent;
import com.dralania.org.event.GrabStudentListRefreshEvent;
import com.dralania.org.event.PushNewGetStudentEvent;
import com.dralania.org.event.PushStudentSelectEvent;
import com.dralania.org.fragment.AbsViewPagerFragment;
import com.dralania.org.fragment.GetStudentListFragment;
import com.dralania.org.listener.IListNumberChanged;
import com.dralania.org.push.ActionProcessor;
import com.dralania.org.push.PushMessageReceiver;
import com.dralania.org.push.PushUtils;
import com.dralania.org.push.PushXiaomiMessageReceiver;
import com.dralania.org.utils.ToastUtils;

public class GetStudentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Used both as the intent extra key and as the argument key handed to GetStudentFragment in
	 * showMainPage.
	 */
	public static final String INTENT_IN_INT_TAB = "tab_index";
	public static final int TAB_NEW = 0;
	public static final int TAB_MY = 1;

	private static final String TAG = GetStudentActivity.class.getSimpleName();
	/**
	 * Indexed by GetStudentFragment.TAB_NEW_STUDENT and TAB_ALREADY_STUDENT. It is static so the
	 * static nested fragment can reach it, and it outlives any one activity instance. showMainPage
	 * zeroes it only when the access check succeeds.
	 */
	private static int[] titleCount = new int[2];

	/**
	 * Shown before each server request in this class and dismissed in both the success and failure
	 * callbacks.
	 */
	private LoadingDialog mDialog = LoadingDialog.getInstance();
	private GetStudentFragment mGetStudentFragment;
	private FrameLayout mainFrame;
	private LinearLayout mGuidePageView;
	/**
	 * Counts PushNewGetStudentEvent arrivals since the tip was last cleared by a tap or a list
	 * refresh.
	 */
	private int mNewStudentCount = 0;
	/**
	 * Defaults to true, so if the push-setting request fails the menu still offers the stop-push
	 * item.
	 */
	private boolean ifReceivePush = true;
	private View mViewTip;
	private TextView mTvNewCount;

	private int mDefaultTab = TAB_NEW;
	private ActionProcessor mActionProcess;

	public static void launch(Context context) {
		Intent intent = createIntent(context, TAB_NEW);
		context.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, such as an application or
	 * service context, because starting an activity from one of those needs a new task.
	 */
	public static Intent createIntent(Context context, int defaultTab) {
		Intent intent = new Intent(context, GetStudentActivity.class);
		intent.putExtra(INTENT_IN_INT_TAB, defaultTab);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_get_student;
	}

	/**
	 * Static, so it reflects whichever instance last passed onStart or onStop. The action
	 * processor returns it as its result.
	 */
	private static boolean mIsRunning = false;
	public static boolean isRunning() {
		return mIsRunning;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.get_student_title);
		setBack();

		// 首次进入，取出默认bundle
		mDefaultTab = getIntent().getIntExtra(INTENT_IN_INT_TAB, TAB_NEW);

		mViewTip = findViewById(R.id.get_student_rl_new_student_tips);
		mTvNewCount = (TextView) findViewById(R.id.get_student_tv_new_student_tip);
		mViewTip.setOnClickListener(this);
		mTvNewCount.setOnClickListener(this);
		findViewById(R.id.get_student_iv_new_student_close).setOnClickListener(
				this);

		// 获取推送设置
		GetStudentApi.getStudentPush(this, App.getInstance().getUserToken(),
				new AsyncHttpInterface<CheckGetStudentAuthModel>() {
					@Override
					public void onSuccess(CheckGetStudentAuthModel checkGetStudentAuthModel, Object param) {
						// The menu is built only once this request finishes, on success or
						// failure, so until then the screen has no custom menu.
						ifReceivePush = checkGetStudentAuthModel.data.result;
						setMenu();
					}

					@Override
					public void onFailed(HttpResponseError error, Object param) {
						Log.e(TAG, "error when get setting for push, e:"+error.getReason());
						setMenu();
					}
				});

		// 信息向导
		final SharedPreferences sp = getApplicationContext()
				.getSharedPreferences(TAG, MODE_PRIVATE);
		// The flag defaults to true and is set false only when the guide's close image is tapped.
		// Leaving the guide with Back does not save it, so the guide appears again on the next
		// launch.
		boolean ifFirst = sp.getBoolean("isFirstUse", true);
		if (ifFirst) {
			// 首次进入，显示引导界面，不显示后续信息
			mGuidePageView= (LinearLayout) findViewById(R.id.activity_get_student_guide_page);
			View guideView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.activity_get_student_guide, null);
			 RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.MATCH_PARENT,
                     RelativeLayout.LayoutParams.MATCH_PARENT);
			 mGuidePageView.addView(guideView, relLayoutParams);
			 mGuidePageView.setVisibility(View.VISIBLE);
			 ImageView mGuidePageClose = (ImageView) mGuidePageView.findViewById(R.id.activity_get_student_guide_close);
			 mGuidePageClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // commit() writes synchronously, so the flag is stored before the main page
					 // request starts.
					 sp.edit().putBoolean("isFirstUse", false).commit(); 
					 mGuidePageView.removeAllViews();
					 mGuidePageView.setVisibility(View.GONE);
					 showMainPage();
				}
			 });
		}else{
			showMainPage();
		}
		
		// The same processor is registered under key 1 with both receivers. Its doAction ignores
		// the parse result and returns mIsRunning, so it answers true only while this screen is
		// between onStart and onStop.
		mActionProcess = new ActionProcessor(
				2,
				new ActionProcessor.IActionProcess() {
					@Override
					public boolean doAction(ActionUtils.ParseResult parseResult) {
						return mIsRunning;
					}
				});
		PushXiaomiMessageReceiver.registerActionProcess(
				1, mActionProcess);
		PushMessageReceiver.registerActionProcess(
				1, mActionProcess);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Set before clearing the notification, so a push arriving from here on sees the screen as
		// running. ClearGetStudentEvent is posted on every return to the foreground, not only on
		// the first start.
		mIsRunning = true;
		
		PushUtils.tryClearGetStudentNotification(this);
		EventUtils.postEvent(new ClearGetStudentEvent());
	}

	@Override
	protected void onStop() {
		// Cleared before super.onStop so the processor stops answering true as soon as the screen
		// leaves the foreground.
		mIsRunning = false;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters under the same key 1 used in onCreate, so neither receiver keeps this
		// destroyed activity's processor.
		PushMessageReceiver.unregisterActionProcess(
				1, mActionProcess);
		PushXiaomiMessageReceiver.unregisterActionProcess(
				1, mActionProcess);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back on a visible guide hides it and loads the main page instead of closing the screen.
		// The guide's views are not removed here, unlike the close-button path.
		if (mGuidePageView != null && mGuidePageView.getVisibility() == View.VISIBLE) {
			mGuidePageView.setVisibility(View.GONE);
			// 退出向导界面，显示主页面
			showMainPage();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds two items, id 0 to toggle push and id 1 for help. Item 0's text follows
	 * ifReceivePush, so each successful toggle calls this again to flip the label.
	 */
	private void setMenu() {
		final CustomMenuItem[] mItems = new CustomMenuItem[2];
		mItems[0] = new CustomMenuItem();
		mItems[0].id = 0;
		mItems[0].param = null;
		if (ifReceivePush) {
			mItems[0].text = getString(R.string.get_student_menu_item_stop_push);
		} else {
			mItems[0].text = getString(R.string.get_student_menu_item_open_push);
		}

		mItems[1] = new CustomMenuItem();
		mItems[1].id = 1;
		mItems[1].param = null;
		mItems[1].text = getString(R.string.get_student_menu_item_help);

		setCustomMenu(mItems, new IOnMenuClick() {
			@Override
			public void onMenuClick(int id, Object param) {
				switch (id) {
				case 0:
					// 开启或关闭push推送
					if (ifReceivePush) {
						final CommonDialog dialog = new CommonDialog.Builder(
								GetStudentActivity.this)
								.setDialogMode(
										CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
								.setTitle(
										getString(R.string.get_student_stop_push_dialog_message))
								.setTitleColor(
										getResources().getColor(
												R.color.text_black_middle))
								.setButtons(
										new String[] {
												getString(R.string.ok),
												getString(R.string.cancel) })
								.setOnDialogButtonClick(
										new CommonDialog.OnDialogButtonClick() {
											@Override
											public boolean onClick(View button,
													int buttonIndex,
													EditText editText) {
												switch (buttonIndex) {
												// set off
												case 0:
													GetStudentActivity.this.mDialog
															.show(getSupportFragmentManager(),
																	TAG);
													GetStudentApi
															.setStudentPush(
																	GetStudentActivity.this,
																	App.getInstance()
																			.getUserToken(),
																	false,
																	new AsyncHttpInterface<BooleanResultModel>() {
																		@Override
																		public void onSuccess(
																				BooleanResultModel booleanResultModel,
																				Object param) {
																			GetStudentActivity.this.mDialog
																					.dismiss();
																			ToastUtils
																					.showMessage(
																							GetStudentActivity.this,
																							getString(R.string.get_student_set_push_success));

																			// The state and the menu change only on success; on
																			// failure ifReceivePush keeps its old value and only
																			// an error message is shown.
																			ifReceivePush = false;
																			setMenu();
																		}

																		@Override
																		public void onFailed(
																				HttpResponseError error,
																				Object param) {
																			GetStudentActivity.this.mDialog
																					.dismiss();
																			ApiErrorUtils
																					.showSimpleApiErrorMsg(
																							GetStudentActivity.this,
																							error);
																		}
																	});
													break;
												// cancel
												case 1:
													break;
												default:
													break;
												}
												return false;
											}
										}).build();
						dialog.show(getSupportFragmentManager(), TAG
								+ "_confirm");
					} else {
						// set on
						GetStudentActivity.this.mDialog.show(
								getSupportFragmentManager(), TAG);
						GetStudentApi.setStudentPush(GetStudentActivity.this,
								App.getInstance().getUserToken(), true,
								new AsyncHttpInterface<BooleanResultModel>() {
									@Override
									public void onSuccess(
											BooleanResultModel booleanResultModel,
											Object param) {
										GetStudentActivity.this.mDialog
												.dismiss();
										ToastUtils
												.showMessage(
														GetStudentActivity.this,
														getString(R.string.get_student_set_push_success));

										// Mirrors the switch-off path: the flag flips to true and
										// the menu is rebuilt only after the server confirms.
										ifReceivePush = true;
										setMenu();
									}

									@Override
									public void onFailed(HttpResponseError error,
											Object param) {
										GetStudentActivity.this.mDialog
												.dismiss();
										ApiErrorUtils.showSimpleApiErrorMsg(
												GetStudentActivity.this, error);
									}
								});
					}
					break;
				case 1:
					GetStudentHelpActivity.launch(GetStudentActivity.this);
					break;
				}
			}
		});
	}

	/**
	 * Can run more than once, from the guide's close button, from Back on the guide, or directly
	 * from onCreate, and each call sends a fresh access check. commitAllowingStateLoss is used
	 * because the response may arrive after the activity has saved its state, when a plain commit
	 * would throw.
	 */
	private void showMainPage() {
		// 请求服务端信息,校验是否能查看某些页面
		mDialog.show(getSupportFragmentManager(), TAG);
		GetStudentApi.checkGetStudentAuth(this, App.getInstance()
				.getUserToken(),
				new AbsHttpResponse<CheckGetStudentAuthModel>() {
					@Override
					public void onSuccess(
							@NonNull CheckGetStudentAuthModel model, Object param) {
						mDialog.dismiss();
						if (model.data.result) {
							// Counts are zeroed before the new fragment exists, so its tab titles
							// start at 0 until the lists report their sizes.
							titleCount[0] = 0;
							titleCount[1] = 0;
							// 传入默认显示的页数
							mGetStudentFragment = new GetStudentFragment();
							Bundle args = new Bundle();
							args.putInt(INTENT_IN_INT_TAB, mDefaultTab);
							mGetStudentFragment.setArguments(args);
							getSupportFragmentManager().beginTransaction()
									.replace(R.id.get_student_fl, mGetStudentFragment, TAG)
									.commitAllowingStateLoss();
						} else {
							mainFrame = (FrameLayout) findViewById(R.id.get_student_fl);
							View blankView = LayoutInflater
									.from(getApplicationContext())
									.inflate(
											R.layout.activity_get_student_blank_page,
											null);
							// Clearing the frame first keeps repeated denied checks from stacking
							// several blank pages.
							mainFrame.removeAllViews();
							mainFrame.addView(blankView);
						}
					}

					@Override
					public void onFailed(@NonNull HttpResponseError error,
							Object param) {
						mDialog.dismiss();
						ApiErrorUtils.showSimpleApiErrorMsg(
								GetStudentActivity.this, error);
					}
				});
	}

	// ========================= listen event ===============================
	public void onEventMainThread(PushNewGetStudentEvent event) {
		// Each push adds one. For example, three pushes before the user reacts make the tip show
		// the count 3.
		mNewStudentCount ++;
		showTipView();
	}
	
	/**
	 * Refreshes the already-taken tab with refreshList(false), but only if GetStudentFragment has
	 * created that tab's list fragment.
	 */
	public void onEventMainThread(GetStudentSuccessEvent event) {
		GetStudentListFragment f = mGetStudentFragment
				.getFragment(GetStudentFragment.TAB_ALREADY_STUDENT);
		if (f != null) {
			f.refreshList(false);
		}
	}

	public void onEventMainThread(PushStudentSelectEvent event) {
		GetStudentListFragment f = mGetStudentFragment == null ? null : mGetStudentFragment
				.getFragment(GetStudentFragment.TAB_ALREADY_STUDENT);
		if (f != null) {
			// A positive order_id updates just that order's row with status 2. Zero or a negative
			// id falls back to a full refresh of the already-taken list.
			if (event.order_id > 0) {
				f.updateOrderStatus(event.order_id, 2);
			} else {
				f.refreshList(false);
			}
		}
	}

	public void onEventMainThread(GrabStudentListRefreshEvent event) {
		// A list refresh counts as having seen the new students, so the count resets to zero along
		// with hiding the tip.
		hideTipView();
	}

	// ========================= end event ===============================
	private void showTipView() {
		// The string resource is formatted with the running count. After two events it is
		// formatted with 2.
		mViewTip.setVisibility(View.VISIBLE);
		mTvNewCount.setText(String.format(
				getString(R.string.get_student_top_student_new),
				mNewStudentCount));
	}

	private void hideTipView() {
		// The counter is reset here, so the next push starts the tip again from 1.
		mNewStudentCount = 0;
		mViewTip.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		// Tapping the tip or its text resets the count, switches to the new-student tab and
		// refreshes it with true. The close icon only hides the tip and keeps the count. For
		// example, after two pushes, closing and one more push, the tip shows 3.
		switch (view.getId()) {
		case R.id.get_student_rl_new_student_tips:
		case R.id.get_student_tv_new_student_tip:
			// 显示新抢学员
			mNewStudentCount = 0;
			mViewTip.setVisibility(View.GONE);
			// Also relies on mGetStudentFragment being set; tapping the tip before the auth check
			// succeeds only hides the tip.
			if (mGetStudentFragment == null) break;
			mGetStudentFragment.setCurrentPage(GetStudentFragment.TAB_NEW_STUDENT);
			GetStudentListFragment f = mGetStudentFragment.getFragment(GetStudentFragment.TAB_NEW_STUDENT);
			if(f != null){
				f.refreshList(true);
			}
			break;
		case R.id.get_student_iv_new_student_close:
			mViewTip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Pager fragment with two tabs that uses its child fragment manager. List fragments are
	 * created lazily and cached in tabs, and each tab title is drawn from the shared titleCount
	 * with a selected or unselected style.
	 */
	public static class GetStudentFragment extends AbsViewPagerFragment implements
			IListNumberChanged{
		public static final int TAB_COUNT = 2;
		public static final int TAB_NEW_STUDENT = 0;
		public static final int TAB_ALREADY_STUDENT = 1;

		/**
		 * Filled on demand by getFragment. Each position gets exactly one list fragment for the
		 * life of this pager fragment.
		 */
		private GetStudentListFragment[] tabs = new GetStudentListFragment[GetStudentFragment.TAB_COUNT];
		private int mDefaultTab = TAB_NEW_STUDENT;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Requires arguments to have been set, as showMainPage does. Creating this fragment
			// without them would fail here.
			mDefaultTab = getArguments().getInt(
					GetStudentActivity.INTENT_IN_INT_TAB, TAB_NEW_STUDENT);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// A limit of 2 with only 2 pages keeps both list pages alive when they are off screen.
			// The default tab from the intent is then applied.
			mViewPager.setOffscreenPageLimit(GetStudentFragment.TAB_COUNT);
			mViewPager.setCurrentItem(mDefaultTab);
		}
		
		@Override
		protected FragmentManager getAdapterFragmentManager() {
			return this.getChildFragmentManager();
		}
		
		@Override
		public void onNumberChanged(int num, Object param) {
			// param must be an Integer tab index. Other values leave titleCount unchanged but
			// still redraw the titles. For example, num 5 with param 1 sets titleCount[1] to 5 and
			// redraws.
			int type = (Integer) param;
			switch (type) {
			case TAB_NEW_STUDENT:
				titleCount[TAB_NEW_STUDENT] = num;
				break;
			case TAB_ALREADY_STUDENT:
				titleCount[TAB_ALREADY_STUDENT] = num;
				break;
			}
			notifyUpdateTitle();
		}

		@Override
		protected int getCount() {
			return TAB_COUNT;
		}

		public void setCurrentPage(int index) {
			mViewPager.setCurrentItem(index);
		}

		@Override
		protected GetStudentListFragment getFragment(int position) {
			// A position outside 0 or 1 fails on the array access before the switch. The "type"
			// argument equals the position, so tab 0 lists new students and tab 1 lists taken
			// students.
			if (tabs[position] == null) {
				Bundle args = new Bundle();
				switch (position) {
				case 0:
					args.putInt("type", 0);
					break;
				case 1:
					args.putInt("type", 1);
					break;
				}

				GetStudentListFragment f = new GetStudentListFragment();
				f.setArguments(args);

				tabs[position] = f;
			}

			return tabs[position];
		}

		@Override
		public void onPageSelected(int position) {
			Log.v(TAG, "onPageSelected i:" + position);
			// Titles are redrawn because the selected tab uses a different format string. Only an
			// already-created list is refreshed, with false.
			notifyUpdateTitle();
			if(tabs[position] != null){
				tabs[position].refreshList(false);
			}
		}

		@Override
		protected CharSequence getFragmentTitle(int position) {
			// The count is read before the switch, so a position of 2 or more fails here and the
			// empty-string default is never reached.
			int count = titleCount[position];
			Log.v(TAG, "get title for "+position);
			int selectedItem = mViewPager.getCurrentItem();
			boolean isSelected;
			if(selectedItem == position){
				isSelected = true;
			}else{
				isSelected = false;
			}
			
			CharSequence sequence;
			switch (position) {
			case TAB_NEW_STUDENT:
				// For example, position 0 selected with a count of 4 formats
				// get_student_new_student_selected with 4 and parses the result as HTML.
				sequence = isSelected ? Html.fromHtml(String.format(
						getString(R.string.get_student_new_student_selected),
						count)) : Html.fromHtml(String.format(
						getString(R.string.get_student_new_student), count));
				break;
			case TAB_ALREADY_STUDENT:
				sequence = isSelected ? Html
						.fromHtml(String.format(
								getString(R.string.get_student_already_student_selected),
								count)) : Html.fromHtml(String.format(
								getString(R.string.get_student_already_student),
								count));
				break;
			default:
				sequence = "";
				break;
			}
			return sequence;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.v(TAG, "onActivityResult for "+requestCode);
			
			// Only the currently visible tab receives the result. getFragment creates that tab's
			// list fragment if it is not cached yet, so the call never receives null.
			int selectedItem = mViewPager.getCurrentItem();
			getFragment(selectedItem).onActivityResult(requestCode, resultCode, data);
		}
	}
}
