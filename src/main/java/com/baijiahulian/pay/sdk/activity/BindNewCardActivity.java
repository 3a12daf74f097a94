/*
 * Two-step card binding flow hosted in one container: step 0 shows AddCardFragment and step 1
 * shows FillCardInfoFragment. The fragments report through IStepListener. onStepFinished moves
 * from step 0 to 1, carrying the bank info or card number; at step 1 it sets the activity result
 * and finishes. onStepCancel drops the current fragment and steps back. The step field, the
 * fragment cache and mLastSelectedIndex must stay consistent, so every caller updates step before
 * calling gotoStep. Starting with a card id skips straight to step 1.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.model.ItemBankInfo;
import com.baijiahulian.pay.sdk.api.model.OrderInfoModel;
import com.baijiahulian.pay.sdk.fragment.AddCardFragment;
import com.baijiahulian.pay.sdk.fragment.FillCardInfoFragment;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.listener.ITitleBarClickListener;

public class BindNewCardActivity extends BaseActivity implements IStepListener {

    private static final String TAG = BindNewCardActivity.class.getSimpleName();

    private static final String INTENT_IN_SERIAL_ORDER_INFO = "order_info";
    private static final String INTENT_IN_STR_CARD_ID = "card_id";

    /**
     * Result extras: is_one_off comes with RESULT_OK, while code and reason come with result code
     * 1.
     */
    public static final String INTENT_OUT_INT_CODE = "code";
    public static final String INTENT_OUT_STR_REASON = "reason";
    public static final String INTENT_OUT_BOOL_IS_ONE_OFF = "is_one_off";

    /**
     * STEP_FIRST and STEP_ADD_CARD are both 0; STEP_COUNT sizes the per-step arrays.
     */
    private static final int STEP_FIRST = 0;

    private static final int STEP_ADD_CARD = 0;
    private static final int STEP_FILL_CARD_INFO = 1;

    private static final int STEP_COUNT = 2;

    /**
     * Set to STEP_FILL_CARD_INFO when onCreate jumps there with a card id, so step matches the
     * info fragment that is shown.
     */
    private int step = STEP_ADD_CARD;

    private OrderInfoModel.OrderInfo mOrderInfo;
    /**
     * Filled from step 0's result and handed to the step 1 fragment as arguments.
     */
    private ItemBankInfo mBankInfo;
    private String mCardNum;
    /**
     * Fragment cache indexed by step. An entry is made on the first visit and cleared when that
     * step is cancelled.
     */
    private Fragment[] mFragments;
    /**
     * Indexed by step. Only step 1 gets an entry: the info fragment cast to
     * ITitleBarClickListener.
     */
    private ITitleBarClickListener[] mBackPressedListeners;
    /**
     * Index of the fragment currently shown, or -1 before the first switch.
     */
    private int mLastSelectedIndex = -1;
    private String cardId;

    public static void launch(Context context, OrderInfoModel.OrderInfo info) {
        Intent i = createIntent(context, info);
        context.startActivity(i);
    }

    /**
     * Order info is optional; without it the add-card step is told there is no price.
     */
    public static Intent createIntent(Context context, OrderInfoModel.OrderInfo info) {
        Intent i = new Intent(context, BindNewCardActivity.class);
        if (info != null) {
            i.putExtra(INTENT_IN_SERIAL_ORDER_INFO, info);
        }
        return i;
    }

    /**
     * A non-null card id makes onCreate open directly at the fill-info step.
     */
    public static Intent createIntent(Context context, OrderInfoModel.OrderInfo info, String cardId) {
        Intent i = new Intent(context, BindNewCardActivity.class);
        if (info != null) {
            i.putExtra(INTENT_IN_SERIAL_ORDER_INFO, info);
        }
        if (cardId != null) {
            i.putExtra(INTENT_IN_STR_CARD_ID, cardId);
        }
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_pay_sdk_bind_new_pay_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar back arrow and the system back key both go through onBackClick.
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        mFragments = new Fragment[STEP_COUNT];
        mBackPressedListeners = new ITitleBarClickListener[STEP_COUNT];
        if (getIntent().hasExtra(INTENT_IN_SERIAL_ORDER_INFO)) {
            mOrderInfo = (OrderInfoModel.OrderInfo) getIntent().getSerializableExtra(INTENT_IN_SERIAL_ORDER_INFO);
        }
        if (getIntent().hasExtra(INTENT_IN_STR_CARD_ID)) {
            cardId = getIntent().getStringExtra(INTENT_IN_STR_CARD_ID);
            step = STEP_FILL_CARD_INFO;
            gotoStep(step);
        } else {
            gotoStep(STEP_ADD_CARD);
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    private void onBackClick() {
        // A step listener returning true consumes the press. Otherwise step 0 closes the screen
        // and later steps go back one step; e.g. at step 1 the info fragment is removed and the
        // add-card fragment is shown again.
        if (mBackPressedListeners[step] == null || !mBackPressedListeners[step].onBackButtonClick()) {
            Log.v(TAG, "back pressed, current step:" + step);
            if (step == 0)
                finish();
            else
                onStepCancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void gotoStep(int newStep) {
        switch (newStep) {
            case STEP_ADD_CARD:
                setTitle(getString(R.string.pay_sdk_bind_new_card_title));
                // Created only on the first visit; later visits reuse the instance that
                // switchFragment hid.
                if (mFragments[newStep] == null) {
                    Fragment acf = new AddCardFragment();
                    Bundle arg = new Bundle();
                    if (mOrderInfo != null) {
                        // has_price tells the fragment whether pay_price is present; pay_price is
                        // the order's need_pay_money.
                        arg.putBoolean("has_price", true);
                        arg.putFloat("pay_price", mOrderInfo.need_pay_money);
                    } else {
                        arg.putBoolean("has_price", false);
                    }
                    acf.setArguments(arg);
                    mFragments[newStep] = acf;
                }
                switchFragment(mFragments[newStep]);
                break;
            case STEP_FILL_CARD_INFO:
                setTitle(getString(R.string.pay_sdk_bind_new_card_title2));
                // Arguments are read only at creation, so mBankInfo and mCardNum must be set
                // before this runs, which onStepFinished does. Cancelling this step clears the
                // cache entry, so a later visit builds a fresh fragment with current data.
                if (mFragments[newStep] == null) {
                    Fragment bankUpdateFragment = new FillCardInfoFragment();
                    Bundle args = new Bundle();
                    if (mOrderInfo != null) {
                        args.putSerializable("order_info", mOrderInfo);
                    }
                    if (mBankInfo != null) {
                        args.putSerializable("bank_info", mBankInfo);
                    }
                    if (mCardNum != null) {
                        args.putString("card_num", mCardNum);
                    }
                    if (cardId != null) {
                        args.putString("card_id", cardId);
                    }
                    bankUpdateFragment.setArguments(args);
                    mFragments[newStep] = bankUpdateFragment;
                    // The cast requires FillCardInfoFragment to implement ITitleBarClickListener.
                    mBackPressedListeners[newStep] = (ITitleBarClickListener) bankUpdateFragment;
                }
                switchFragment(mFragments[newStep]);
                break;
            default:
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            Fragment last = null;
            // The previous fragment is looked up by mLastSelectedIndex, not step, because step
            // already holds the new value. Example: going from 0 to 1, step is 1 but
            // mLastSelectedIndex is 0, so AddCardFragment is hidden.
            if (mLastSelectedIndex >= 0) {
                last = mFragments[mLastSelectedIndex];
            }
            // Re-selecting the fragment already shown does nothing.
            if (last != fragment) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (last != null) {
                    ft.hide(last);
                }
                if (!fragment.isAdded())
                    ft.add(R.id.pay_sdk_bind_new_pay_card_fragment, fragment);
                // commitAllowingStateLoss lets the switch run even after the activity state has
                // been saved.
                ft.show(fragment).commitAllowingStateLoss();
                // Records step rather than a position derived from the fragment, which is why
                // callers must set step first.
                mLastSelectedIndex = step;
            }

        }
    }

    @Override
    public void onStepFinished(Object... params) {
        switch (step) {
            case STEP_ADD_CARD: {
                // params[0] is either an ItemBankInfo or, otherwise, the card number as a String.
                // With no params the flow still advances with neither set.
                if (params != null && params.length > 0) {
                    Object o = params[0];
                    if (o instanceof ItemBankInfo) {
                        mBankInfo = (ItemBankInfo) o;
                    } else {
                        mCardNum = (String) o;
                    }
                }
                step = STEP_FILL_CARD_INFO;
                gotoStep(step);
            }
            break;
            case STEP_FILL_CARD_INFO: {
                // Step 1 reports either a Boolean (success, passed back as is_one_off) or an int
                // code plus a String reason.
                Object o = params[0];
                if (o instanceof Boolean) {
                    boolean buyNow = (boolean) params[0];
                    Intent result = new Intent();
                    result.putExtra(INTENT_OUT_BOOL_IS_ONE_OFF, buyNow);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    int code = (int) params[0];
                    String reason = (String) params[1];
                    Intent result = new Intent();
                    result.putExtra(INTENT_OUT_INT_CODE, code);
                    result.putExtra(INTENT_OUT_STR_REASON, reason);
                    // Result code 1 equals Activity.RESULT_FIRST_USER and marks this result apart
                    // from RESULT_OK.
                    setResult(1, result);
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onStepCancel() {
        // Step 0's fragment is never removed here. For later steps the fragment is removed and its
        // cache entry cleared, so it is rebuilt next time.
        if (step != STEP_FIRST) {
            Fragment f = mFragments[step];
            if (f != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(f).commitAllowingStateLoss();
            }
            mFragments[step] = null;
        }
        // From step 1 this lands on 0 and shows AddCardFragment again, creating it if the flow
        // started with a card id. mLastSelectedIndex still points at the cleared slot, so no hide
        // is issued.
        step--;
        // From step 0, step becomes -1 and nothing is shown; onBackClick finishes at step 0
        // instead of calling this.
        if (step >= 0) {
            gotoStep(step);
        }
    }

}
