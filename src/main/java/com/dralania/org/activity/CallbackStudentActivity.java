/*
 * Fetches a list of phone numbers using the key from the launching intent, then obtains a virtual
 * number for one of them and shows it in a dialog. init starts the list request behind a loading
 * dialog. If exactly one number comes back, it goes straight to mFetchVirtualNumberListener. If
 * several come back, TelephoneAdapter lists them and FooterView's confirm button sends the
 * selected one through the same listener. That listener builds styled text in createDialogContent
 * and shows it in a dialog that cannot be cancelled. isBackPressed, set whenever the screen starts
 * closing, makes every network callback return early.
 */
package com.dralania.org.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.api.GetNewStudentApi;
import com.dralania.org.api.model.TelephoneResult;
import com.dralania.org.api.model.VirtualNumberModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.NumberClickableSpan;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.CallbackStudentDialogView;
import com.dralania.org.views.FixedHeightListView;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.List;

public class CallbackStudentActivity extends BaseActivity {
    /**
     * Dialog showing the virtual-number text; only mCallbackStudentDialogListener dismisses it.
     */
    private CommonDialog mCallbackStudentDialog;
    private LoadingDialog mLoadingDialog;
    private TelephoneAdapter mAdapter;
    private View mTelephoneLayout;
    /**
     * Pixel size for the virtual number inside the dialog text, converted from 18sp in init.
     */
    private int mNumberTextSize;
    /**
     * Intent extra "key", sent with every virtual-number request.
     */
    private String mKey;
    /**
     * Created once on first use and reused, with only its number replaced on each dialog build.
     */
    private NumberClickableSpan mNumberClickableSpan;

    /**
     * Set by onBackPressed and finishAnimation; once true, list and virtual-number responses
     * return without touching views or dialogs.
     */
    private boolean isBackPressed;
    /**
     * Becomes true only when the list is shown, so cancelling the loading dialog afterwards no
     * longer closes the screen.
     */
    private boolean isResponse;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_callback_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("回呼学生");
        setRight("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAnimation();
            }
        });

        // Without a key, init never runs, so mTelephoneLayout stays null and finishAnimation skips
        // the slide-out transition.
        mKey = getIntent().getStringExtra("key");
        if (mKey == null) {
            finishAnimation();
            return;
        }

        init();
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        finishAnimation();
    }

    private void init() {
        mLoadingDialog = LoadingDialog.getInstance();
        mTelephoneLayout = findViewById(R.id.activity_callback_student_telephone_layout);
        mNumberTextSize = DipPixUtil.sp2px(this, 18f);
        showLoadingDialog();
        GetNewStudentApi.getTelephoneList(this, new IHttpResponse<TelephoneResult>() {
            @Override
            public void onSuccess(@NonNull TelephoneResult telephoneResult, Object userData) {
                if (isBackPressed) {
                    return;
                }
                // With two or more numbers the user picks one. With exactly one, the loading
                // dialog stays up until the virtual-number listener dismisses it. In that case
                // mAdapter stays null, which later tells the dialog to show its tip and makes its
                // cancel close the screen.
                if (telephoneResult.data.size() > 1) {
                    isResponse = true;
                    dismissLoadingDialog();
                    mAdapter = new TelephoneAdapter(telephoneResult.data);
                    FixedHeightListView listView = (FixedHeightListView) findViewById(R.id.activity_callback_student_telephone_list);
                    // The footer holds the confirm button, so it is added before the adapter is
                    // attached.
                    listView.addFooterView(new FooterView(CallbackStudentActivity.this));
                    listView.setAdapter(mAdapter);
                    showTelephoneList();
                } else if (telephoneResult.data.size() == 1) {
                    GetNewStudentApi.getVirtualNumber(CallbackStudentActivity.this, telephoneResult.data.get(0), mKey, mFetchVirtualNumberListener);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object userData) {
                if (isBackPressed) {
                    return;
                }
                dismissLoadingDialog();
                if (TextUtils.isEmpty(error.getReason())) {
                    ToastUtils.showMessage(CallbackStudentActivity.this, "获取电话号码列表失败");
                } else {
                    ToastUtils.showMessage(CallbackStudentActivity.this, error.getReason());
                }
                // A failed list request leaves nothing to choose from, so the screen closes after
                // the message.
                finishAnimation();
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });
    }

    /**
     * Shared by the single-number path and the footer confirm button. On failure the screen stays
     * open, so in list mode the user can confirm again.
     */
    private IHttpResponse<VirtualNumberModel> mFetchVirtualNumberListener = new IHttpResponse<VirtualNumberModel>() {
        @Override
        public void onSuccess(@NonNull VirtualNumberModel virtualNumberModel, Object userData) {
            if (isBackPressed) {
                return;
            }
            dismissLoadingDialog();
            CharSequence content = createDialogContent(virtualNumberModel.data.mobile, virtualNumberModel.data.virtualNumber);
            showDialog(content);
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object userData) {
            if (isBackPressed) {
                return;
            }
            dismissLoadingDialog();
            ToastUtils.showMessage(CallbackStudentActivity.this, TextUtils.isEmpty(error.getReason()) ? "获取虚拟号码失败" : error.getReason());
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };

    /**
     * breakPoint marks where the virtual number starts, and both spans cover only that number. For
     * example, number "123" gives 6 + 3 + 12 = 21 characters before it; with virtualNumber "4567"
     * the spans run from 21 to 25.
     */
    private CharSequence createDialogContent(String number, String virtualNumber) {
        if (mNumberClickableSpan == null) {
            mNumberClickableSpan = new NumberClickableSpan(this);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("请使用号码为").append(number).append("的电话，拨打“虚拟号码”");
        int breakPoint = sb.length();
        sb.append(virtualNumber).append("联系学生。");
        // Because the span instance is reused, its number must be updated before it is attached
        // again.
        mNumberClickableSpan.setNumber(virtualNumber);
        SpannableString spannable = new SpannableString(sb.toString());
        spannable.setSpan(mNumberClickableSpan, breakPoint, breakPoint + virtualNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(mNumberTextSize), breakPoint, breakPoint + virtualNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void showDialog(CharSequence content) {
        CallbackStudentDialogView view = new CallbackStudentDialogView(this);
        view.setContent(content);
        // The tip appears only in single-number mode, where no list was ever built.
        view.setShowTip(mAdapter == null);
        view.setCallbackStudentDialogListener(mCallbackStudentDialogListener);
        // Not cancelable, so the dialog closes only through the listener's cancel or confirm.
        mCallbackStudentDialog = new CommonDialog.Builder(this)
                .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                .setCancelable(false)
                .setCustomView(view)
                .build();
        mCallbackStudentDialog.show(getSupportFragmentManager(), "dialog");
    }

    private CallbackStudentDialogView.CallbackStudentDialogListener mCallbackStudentDialogListener = new CallbackStudentDialogView.CallbackStudentDialogListener() {

        @Override
        public void onCancel() {
            // In list mode, cancelling returns the user to the list to pick another number. In
            // single-number mode there is nothing to return to, so the screen closes.
            mCallbackStudentDialog.dismiss();
            if (mAdapter == null) {
                finishAnimation();
            }
        }

        @Override
        public void onConfirm() {
            mCallbackStudentDialog.dismiss();
            finishAnimation();
        }
    };

    private void finishAnimation() {
        // Setting the flag before finish stops responses that arrive during teardown from showing
        // dialogs.
        isBackPressed = true;
        finish();
        // The slide-out animation plays only if the list layout was made visible; otherwise the
        // default transition is kept.
        if (mTelephoneLayout != null && mTelephoneLayout.getVisibility() == View.VISIBLE) {
            overridePendingTransition(0, R.anim.out_to_bottom);
        }
    }

    private void showTelephoneList() {
        mTelephoneLayout.setVisibility(View.VISIBLE);
        mTelephoneLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_bottom_to_up));
    }

    private void showLoadingDialog() {
        // Passing the listener lets a user cancel of the loading dialog close the screen while no
        // list has been shown yet.
        mLoadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...", mLoadingDialogListener);
    }

    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    private LoadingDialog.LoadingDialogListener mLoadingDialogListener = new LoadingDialog.LoadingDialogListener() {
        @Override
        public void onCreateDialog(Dialog dialog) {

        }

        @Override
        public void onCancel() {
            // After the list is shown, cancelling the loading dialog during a confirm request only
            // stops waiting and keeps the list.
            if (!isResponse) {
                finishAnimation();
            }
        }
    };

    /**
     * Tracks the chosen row in selectedView; confirm reads the number back from that row's holder.
     */
    class TelephoneAdapter extends BaseAdapter {
        List<String> telephoneList;
        View selectedView;

        TelephoneAdapter(List<String> telephoneList) {
            this.telephoneList = telephoneList;
        }

        @Override
        public int getCount() {
            return telephoneList.size();
        }

        @Override
        public String getItem(int i) {
            return telephoneList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position and the tag on the row view.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets the click listener and a ViewHolder tag once. A recycled row keeps
            // both, so only its text is refilled.
            if (convertView == null) {
                convertView = LayoutInflater.from(CallbackStudentActivity.this).inflate(R.layout.item_telephone, null);
                convertView.setOnClickListener(itemClickListener);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.fill(getItem(position), position);
            return convertView;
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous row is cleared before the new one is marked, so at most one row is
                // selected at a time.
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    ViewHolder holder = (ViewHolder) selectedView.getTag();
                    holder.setSelected(false);
                }
                selectedView = v;
                selectedView.setSelected(true);
                ViewHolder holder = (ViewHolder) selectedView.getTag();
                holder.setSelected(true);
            }
        };
    }

    class ViewHolder {
        TextView title;
        TextView number;

        /**
         * The constructor stores itself as the row's tag, which the click listener and confirm
         * button read back.
         */
        ViewHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.item_telephone_title);
            number = (TextView) itemView.findViewById(R.id.item_telephone_number);
            itemView.setTag(this);
        }

        // The first entry is the organization owner's phone, the rest are customer service phones
        void fill(String number, int position) {
            title.setText(position == 0 ? "机构负责人电话" : "机构客服电话");
            this.number.setText(number);
        }

        /**
         * Selection is pushed to both text views so their selector-based styling follows the row.
         */
        void setSelected(boolean isSelected) {
            title.setSelected(isSelected);
            number.setSelected(isSelected);
        }
    }

    class FooterView extends RelativeLayout {

        public FooterView(Context context) {
            super(context);
            init();
        }

        void init() {
            // Margins of 80dp left and right and 15dp above and below, with a 44dp tall button,
            // all converted to pixels for this context.
            int horizontalMargin = DipPixUtil.dip2px(CallbackStudentActivity.this, 80);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(CallbackStudentActivity.this, 44));
            layoutParams.setMargins(horizontalMargin, DipPixUtil.dip2px(CallbackStudentActivity.this, 15), horizontalMargin, DipPixUtil.dip2px(CallbackStudentActivity.this, 15));
            TextView confirmBtn = new TextView(CallbackStudentActivity.this);
            confirmBtn.setText(R.string.common_confirm);
            confirmBtn.setTextColor(getResources().getColor(R.color.white));
            confirmBtn.setBackgroundResource(R.drawable.selectable_orange600_orange300_radius);
            confirmBtn.setGravity(Gravity.CENTER);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            confirmBtn.setOnClickListener(confirmClickListener);
            addView(confirmBtn, layoutParams);
        }

        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is always set when the footer exists, because the footer is only added
                // together with the adapter.
                if (mAdapter.selectedView == null) {
                    ToastUtils.showMessage(CallbackStudentActivity.this, "请先选择电话号码");
                } else {
                    // The number is read from the selected row's text rather than from the
                    // adapter's list.
                    showLoadingDialog();
                    ViewHolder holder = (ViewHolder) mAdapter.selectedView.getTag();
                    String number = holder.number.getText().toString();
                    GetNewStudentApi.getVirtualNumber(CallbackStudentActivity.this, number, mKey, mFetchVirtualNumberListener);
                }
            }
        };
    }
}
