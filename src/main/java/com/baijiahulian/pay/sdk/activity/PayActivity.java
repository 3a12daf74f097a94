/*
 * Drives a payment as a small state machine. step records which dialog is active, and
 * IStepListener callbacks are routed by it to the handler for that stage. SelectPayWayFragment
 * reports the chosen way and the order data, which are kept in fields for the later dialogs. Card
 * and balance dialogs report pay actions, and other activities report back through
 * onActivityResult by request code. Every exit goes through finishWithResult; when the result page
 * is shown, the outcome waits in mResultCode, mCode and mMsg until that page says what comes next.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baijiahulian.pay.sdk.BJPay;
import com.baijiahulian.pay.sdk.PayActionCode;
import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.Constants;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.fragment.PayBalanceFragment;
import com.baijiahulian.pay.sdk.fragment.PayFragment;
import com.baijiahulian.pay.sdk.fragment.SelectBankCardFragment;
import com.baijiahulian.pay.sdk.fragment.SelectPayWayFragment;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.third.ThirdPay;
import com.baijiahulian.pay.sdk.utils.ToastUtils;

/**
 * Pays one order: shows its pay ways (SelectPayWayFragment), then runs the chosen one: the balance
 * or a bound card in a password or SMS dialog, a new card through BindNewCardActivity, WeChat,
 * Alipay or UnionPay through ThirdPay, or the POS code. It finishes with a result code of
 * BJPay.PayResultCode and the code and msg extras, after the result page when asked for.
 */
public class PayActivity extends BaseActivity implements IStepListener {

    private static final String TAG = PayActivity.class.getSimpleName();

    /**
     * Extra keys written by createIntent and read back in onCreate.
     */
    private static final String INTENT_IN_LONG_PURCHASE_ID = "purchase_id";
    private static final String INTENT_IN_SERIAL_PAY_TYPE = "pay_type";
    private static final String INTENT_IN_FLOAT_PRICE = "price";
    private static final String INTENT_IN_BOOL_SHOW_RESULT = "show_result";

    /**
     * Request codes that onActivityResult switches on; each must stay distinct.
     */
    private static final int CODE_THIRD_PAY = 1001;
    private static final int CODE_BIND_CARD = 1002;
    private static final int CODE_SET_PWD = 1003;
    private static final int CODE_PAY_RESULT = 1004;

    /**
     * Values of step: the three show methods set them, and onStepCancel resets to
     * STEP_SELECT_PAY_WAY.
     */
    private static final int STEP_SELECT_PAY_WAY = 0;
    private static final int STEP_PAY_BY_CARD = 1;
    private static final int STEP_SELECT_CARD = 2;
    private static final int STEP_PAY_BY_BALANCE = 3;

    private long mPurchaseId;
    private BJPay.PayType mDefaultType;
    private float mPrice;
    private boolean mShowResult;

    private int step = STEP_SELECT_PAY_WAY;
    private OrderInfoModel.OrderInfo mOrderInfo;
    private boolean mHasPwd;
    private OrderInfoModel.BankInfo[] mBankList;
    private OrderInfoModel.BankInfo mSelectedBank;
    /**
     * At most one pay dialog is open, because showPayDialog closes the previous one before showing
     * a new one.
     */
    private DialogFragment mPayDialog;

    // the outcome of the payment, kept while the result page is shown
    private int mResultCode;
    private int mCode;
    private String mMsg;

    public static Intent createIntent(Context context, long purchaseId, boolean showResult) {
        return createIntent(context, null, purchaseId, showResult);
    }

    public static Intent createIntent(Context context, BJPay.PayType defaultType, long purchaseId, boolean showResult) {
        Intent i = new Intent(context, PayActivity.class);
        i.putExtra(INTENT_IN_LONG_PURCHASE_ID, purchaseId);
        // Without a pay type no extra is written, so mDefaultType is null in onCreate and no type
        // is passed to the fragment.
        if (defaultType != null) {
            i.putExtra(INTENT_IN_SERIAL_PAY_TYPE, defaultType);
        }
        i.putExtra(INTENT_IN_BOOL_SHOW_RESULT, showResult);
        return i;
    }

    public static Intent createIntent(Context context, BJPay.PayType defaultType, long purchaseId, float price, boolean showResult) {
        Intent i = createIntent(context, defaultType, purchaseId, showResult);
        // This price is used only while the order carries no need_pay_money (see getPrice).
        i.putExtra(INTENT_IN_FLOAT_PRICE, price);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle(getString(R.string.pay_sdk_pay_title));

        // A missing purchase id reads as 0 and a missing show_result as true, so the result page
        // is shown unless the caller turns it off.
        mPurchaseId = getIntent().getLongExtra(INTENT_IN_LONG_PURCHASE_ID, 0);
        mDefaultType = (BJPay.PayType) getIntent().getSerializableExtra(INTENT_IN_SERIAL_PAY_TYPE);
        mPrice = getIntent().getFloatExtra(INTENT_IN_FLOAT_PRICE, 0);
        mShowResult = getIntent().getBooleanExtra(INTENT_IN_BOOL_SHOW_RESULT, true);

        SelectPayWayFragment fragment = new SelectPayWayFragment();
        Bundle args = new Bundle();
        args.putLong(SelectPayWayFragment.INTENT_IN_LONG_PURCHASE_ID, mPurchaseId);
        if (mDefaultType != null) {
            args.putSerializable(SelectPayWayFragment.INTENT_IN_SERIAL_PAY_TYPE, mDefaultType);
        }
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the first fragment be added even after state was saved,
        // without throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pay_sdk_pay_fragment, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back never steps back through the dialogs; it always ends the activity as cancelled,
        // with the cancel code also passed as the detail code.
        finishWithResult(BJPay.PayResultCode.CODE_PAY_RESULT_CANCEL, BJPay.PayResultCode.CODE_PAY_RESULT_CANCEL,
                getString(R.string.pay_sdk_pay_cancel));
    }

    @Override
    public void onStepFinished(Object... params) {
        // Routing depends on step, so a callback must come from the dialog that step names; e.g.
        // at STEP_PAY_BY_CARD, params[0] is the action code.
        switch (step) {
            case STEP_SELECT_PAY_WAY:
                onPayWaySelected(params);
                break;
            case STEP_PAY_BY_CARD:
            case STEP_PAY_BY_BALANCE:
                onPayAction((Integer) params[0], params);
                break;
            case STEP_SELECT_CARD:
                // Empty params from the card list mean adding a new card; otherwise params[0] is
                // the chosen card, and the card dialog reopens with it.
                if (params.length == 0) {
                    dismissPayDialog();
                    bindNewCard();
                } else {
                    mSelectedBank = (OrderInfoModel.BankInfo) params[0];
                    showPayByCard();
                }
                break;
            default:
                break;
        }
    }

    /**
     * From SelectPayWayFragment: the chosen way with the order, whether a pay password is set and
     * the bound cards; or the error code and reason when the order could not be loaded.
     */
    private void onPayWaySelected(Object... params) {
        // An Integer first argument marks the error form (code, reason); the success form starts
        // with a PayWay.
        if (params[0] instanceof Integer) {
            String reason = (String) params[1];
            if (!TextUtils.isEmpty(reason)) {
                ToastUtils.showMessage(this, reason);
            }
            finishWithResult(BJPay.PayResultCode.CODE_PAY_RESULT_ERROR, (Integer) params[0], reason);
            return;
        }
        OrderInfoModel.PayWay way = (OrderInfoModel.PayWay) params[0];
        mOrderInfo = (OrderInfoModel.OrderInfo) params[1];
        mHasPwd = (Boolean) params[2];
        mBankList = (OrderInfoModel.BankInfo[]) params[3];
        // A null action is matched as empty because a String switch on null would throw; it then
        // reaches the default log.
        String action = way.action == null ? "" : way.action;
        switch (action) {
            case Constants.PayAction.PAY_WAY_WEIXIN:
                // The three third-party ways report back under CODE_THIRD_PAY.
                ThirdPay.pay(this, mPurchaseId, getPrice(), ThirdPay.PayType.PAY_WEIXIN, CODE_THIRD_PAY);
                break;
            case Constants.PayAction.PAY_WAY_ALIPAY:
                ThirdPay.pay(this, mPurchaseId, getPrice(), ThirdPay.PayType.PAY_ALIPAY, CODE_THIRD_PAY);
                break;
            case Constants.PayAction.PAY_WAY_UNION:
                ThirdPay.pay(this, mPurchaseId, getPrice(), ThirdPay.PayType.PAY_UNION, CODE_THIRD_PAY);
                break;
            case Constants.PayAction.PAY_WAY_BALANCE:
                showPayByBalance();
                break;
            case Constants.PayAction.PAY_WAY_BANK:
                // With no bound card the bank way goes straight to binding a new one; otherwise
                // the first bound card is preselected.
                if (mBankList == null || mBankList.length == 0) {
                    bindNewCard();
                } else {
                    mSelectedBank = mBankList[0];
                    showPayByCard();
                }
                break;
            case Constants.PayAction.PAY_WAY_ADDANDPAY:
                bindNewCard();
                break;
            case Constants.PayAction.PAY_WAY_POS:
                PosPayActivity.launch(this, mPurchaseId);
                break;
            default:
                // An unknown way is only logged, and the activity stays open at the pay-way step.
                Log.e(TAG, "not support pay way:" + action);
                break;
        }
    }

    /**
     * From the card and balance dialogs: ACTION_PAY with its outcome, ACTION_SELECT_OTHER for
     * another card, ACTION_BIND_NEW_CARD from the set- or forgot-password buttons.
     */
    private void onPayAction(int action, Object... params) {
        if (action == PayFragment.ACTION_PAY) {
            // params[1] to params[3] are success, code and message; a payment from a dialog is
            // never one-off.
            onPayFinished((Boolean) params[1], false, (Integer) params[2], (String) params[3]);
        } else if (action == PayFragment.ACTION_SELECT_OTHER) {
            showSelectCard();
        } else if (action == PayFragment.ACTION_BIND_NEW_CARD) {
            // The result comes back under CODE_SET_PWD, which reopens the dialog of the current
            // step.
            startActivityForResult(SetPayPasswordActivity.createIntent(this), CODE_SET_PWD);
        }
    }

    /**
     * A paid order closes the dialog; a failed one leaves it up for another try. With the result
     * page the outcome is shown there first; without it a failure is only told.
     */
    private void onPayFinished(boolean success, boolean isOneOff, int code, String msg) {
        int resultCode = success ? BJPay.PayResultCode.CODE_PAY_RESULT_OK : BJPay.PayResultCode.CODE_PAY_RESULT_ERROR;
        if (success) {
            dismissPayDialog();
        }
        if (mShowResult) {
            // Kept so that onActivityResult can finish with this outcome once the result page
            // answers.
            mResultCode = resultCode;
            mCode = code;
            mMsg = msg;
            Intent i;
            if (success) {
                i = PayResultActivity.createIntent(this, isOneOff, mHasPwd, mOrderInfo);
            } else {
                i = PayResultActivity.createIntent(this, msg, mOrderInfo);
            }
            startActivityForResult(i, CODE_PAY_RESULT);
        } else if (success) {
            finishWithResult(resultCode, code, msg);
        } else {
            ToastUtils.showMessage(this, TextUtils.isEmpty(msg) ? getString(R.string.pay_sdk_pay_result_fail) : msg);
        }
    }

    @Override
    public void onStepCancel() {
        dismissPayDialog();
        // Cancelling the card list returns to the card dialog with the previously selected card;
        // cancelling any other dialog returns to the pay-way step without reopening one.
        if (step == STEP_SELECT_CARD) {
            showPayByCard();
        } else {
            step = STEP_SELECT_PAY_WAY;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_THIRD_PAY:
                // RESULT_OK is success, and RESULT_FIRST_USER with data is a failure with code and
                // message. Anything else, including that failure without data, counts as cancelled
                // and only shows a message.
                if (resultCode == RESULT_OK) {
                    onPayFinished(true, false, 0, "");
                } else if (resultCode == RESULT_FIRST_USER && data != null) {
                    onPayFinished(false, false, data.getIntExtra(ThirdPay.RESULT_INT_CODE, -1),
                            data.getStringExtra(ThirdPay.RESULT_STR_MSG));
                } else {
                    ToastUtils.showMessage(this, getString(R.string.pay_sdk_pay_cancel));
                }
                break;
            case CODE_BIND_CARD:
                if (resultCode == RESULT_OK) {
                    // A successful binding may be one-off, as read from the extra; missing data
                    // counts as not one-off.
                    onPayFinished(true, data != null && data.getBooleanExtra(BindNewCardActivity.INTENT_OUT_BOOL_IS_ONE_OFF, false), 0, "");
                } else if (resultCode == 1 && data != null) {
                    onPayFinished(false, false, data.getIntExtra(BindNewCardActivity.INTENT_OUT_INT_CODE, -1),
                            data.getStringExtra(BindNewCardActivity.INTENT_OUT_STR_REASON));
                }
                break;
            case CODE_SET_PWD:
                // The set-password activity answers in BJPay result codes, so it is compared with
                // CODE_PAY_RESULT_OK, not RESULT_OK.
                if (resultCode == BJPay.PayResultCode.CODE_PAY_RESULT_OK) {
                    mHasPwd = true;
                }
                if (mResultCode == BJPay.PayResultCode.CODE_PAY_RESULT_OK) {
                    // set from the result page of a paid order
                    finishWithResult(mResultCode, mCode, mMsg);
                } else if (step == STEP_PAY_BY_BALANCE) {
                    showPayByBalance();
                } else if (step == STEP_PAY_BY_CARD) {
                    showPayByCard();
                }
                break;
            case CODE_PAY_RESULT:
                // No data, or no code in it, is treated as ACTION_CODE_EXIST; unless that equals
                // one of the cases, it ends in finishWithResult with the stored outcome.
                int action = data == null ? PayResultActivity.ACTION_CODE_EXIST
                        : data.getIntExtra(PayResultActivity.INTENT_OUT_INT_CODE, PayResultActivity.ACTION_CODE_EXIST);
                switch (action) {
                    case PayResultActivity.ACTION_CODE_SET_PWD:
                        startActivityForResult(SetPayPasswordActivity.createIntent(this), CODE_SET_PWD);
                        break;
                    case PayResultActivity.ACTION_CODE_VIEW_ORDER:
                        // Viewing the order keeps the payment's result code but gives the caller
                        // the view-order action code as the detail code.
                        finishWithResult(mResultCode, PayActionCode.CODE_ACTION_VIEW_ORDER_DETAIL, mMsg);
                        break;
                    case PayResultActivity.ACTION_CODE_CANCEL_PAY:
                        onBackPressed();
                        break;
                    case PayResultActivity.ACTION_CODE_REDO_PAY:
                        // the failed way's dialog, or the pay ways, are still here for another try
                        break;
                    default:
                        finishWithResult(mResultCode, mCode, mMsg);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showPayByBalance() {
        // Each show method sets step before its dialog opens, so that dialog's callbacks reach the
        // matching case in onStepFinished.
        step = STEP_PAY_BY_BALANCE;
        Bundle args = new Bundle();
        args.putSerializable(PayBalanceFragment.INTENT_IN_SERIAL_ORDER_INFO, mOrderInfo);
        args.putBoolean(PayBalanceFragment.INTENT_IN_BOOL_HAS_PWD, mHasPwd);
        showPayDialog(new PayBalanceFragment(), args);
    }

    private void showPayByCard() {
        step = STEP_PAY_BY_CARD;
        Bundle args = new Bundle();
        args.putSerializable(PayFragment.INTENT_IN_SERIAL_ORDER_INFO, mOrderInfo);
        args.putSerializable(PayFragment.INTENT_IN_SERIAL_BANK_INFO, mSelectedBank);
        args.putBoolean(PayFragment.INTENT_IN_BOOL_HAS_PWD, mHasPwd);
        args.putBoolean(PayFragment.INTENT_IN_BOOL_CAN_SELECT_OTHER, true);
        showPayDialog(new PayFragment(), args);
    }

    private void showSelectCard() {
        step = STEP_SELECT_CARD;
        Bundle args = new Bundle();
        args.putSerializable(SelectBankCardFragment.INTENT_IN_SERIAL_ORDER_INFO, mOrderInfo);
        args.putSerializable(SelectBankCardFragment.INTENT_IN_SERIAL_BANK_INFO, mSelectedBank);
        int count = mBankList == null ? 0 : mBankList.length;
        // Cards are passed as a count plus one serializable per key built from a prefix and the
        // index, e.g. two cards use suffixes 0 and 1.
        args.putInt(SelectBankCardFragment.INTENT_IN_INT_ARRAY_SIZE, count);
        for (int i = 0; i < count; i++) {
            args.putSerializable(SelectBankCardFragment.INTENT_IN_ARRAY_SERIAL_BANK_INFO + i, mBankList[i]);
        }
        showPayDialog(new SelectBankCardFragment(), args);
    }

    private void showPayDialog(DialogFragment dialog, Bundle args) {
        dismissPayDialog();
        dialog.setArguments(args);
        mPayDialog = dialog;
        // The tag includes the step, e.g. TAG followed by 1 for the card dialog.
        dialog.show(getSupportFragmentManager(), TAG + step);
    }

    private void dismissPayDialog() {
        if (mPayDialog != null) {
            // Allowing state loss lets this run from results or callbacks that arrive after state
            // was saved, without throwing.
            mPayDialog.dismissAllowingStateLoss();
            mPayDialog = null;
        }
    }

    private void bindNewCard() {
        startActivityForResult(BindNewCardActivity.createIntent(this, mOrderInfo), CODE_BIND_CARD);
    }

    private float getPrice() {
        // Once the order is loaded its need_pay_money wins; the intent price is only a fallback,
        // and it is 0 when not given.
        if (mOrderInfo != null && mOrderInfo.need_pay_money != null) {
            return mOrderInfo.need_pay_money;
        }
        return mPrice;
    }

    private void finishWithResult(int resultCode, int code, String msg) {
        // Every exit goes through here, so callers always receive both the code and msg extras,
        // though msg may be null.
        Intent data = new Intent();
        data.putExtra(BJPay.INTENT_OUT_INT_CODE, code);
        data.putExtra(BJPay.INTENT_OUT_STR_MSG, msg);
        setResult(resultCode, data);
        finish();
    }
}
