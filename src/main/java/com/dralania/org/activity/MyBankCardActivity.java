/*
 * Shows the user's bound bank card and offers to unbind it. The five strings come in as intent
 * extras; the logo, bank name and card number are displayed, while the phone and bank number are
 * kept only to pass on, with the card number, to UnBindBankActivity.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.dralania.org.R;

public class MyBankCardActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = MyBankCardActivity.class.getSimpleName();

    public static final String INTENT_IN_STR_BANK_LOGO = "bank_logo";
    public static final String INTENT_IN_STR_BANK_NAME = "bank_name";
    public static final String INTENT_IN_STR_BANK_NO = "bank_no";
    public static final String INTENT_IN_STR_CARD_NO = "card_no";
    public static final String INTENT_IN_STR_PHONE = "phone";

    @Override
    public String getTAG() {
        return TAG;
    }

    private String mBankLogo;
    private String mBankName;
    private String mBankNo;
    private String mCardNo;
    private String mPhone;

    public static void launch(Context context, String bankLogo, String bankName, String bankNo, String cardNo, String phone){
        Intent intent = createIntent(context, bankLogo, bankName, bankNo, cardNo, phone);
        context.startActivity(intent);
    }

    /**
     * Kept separate from launch so callers can build the intent themselves, for example to start
     * it for a result.
     */
    public static Intent createIntent(Context context, String bankLogo, String bankName, String bankNo, String cardNo, String phone){
        Intent intent = new Intent(context, MyBankCardActivity.class);
        intent.putExtra(INTENT_IN_STR_BANK_LOGO, bankLogo);
        intent.putExtra(INTENT_IN_STR_BANK_NAME, bankName);
        intent.putExtra(INTENT_IN_STR_BANK_NO, bankNo);
        intent.putExtra(INTENT_IN_STR_CARD_NO, cardNo);
        intent.putExtra(INTENT_IN_STR_PHONE, phone);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_my_bank_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(R.string.my_bank_card_title);

        mBankLogo = getIntent().getStringExtra(INTENT_IN_STR_BANK_LOGO);
        mBankName = getIntent().getStringExtra(INTENT_IN_STR_BANK_NAME);
        mBankNo = getIntent().getStringExtra(INTENT_IN_STR_BANK_NO);
        mCardNo = getIntent().getStringExtra(INTENT_IN_STR_CARD_NO);
        mPhone = getIntent().getStringExtra(INTENT_IN_STR_PHONE);

        CommonImageView logo = (CommonImageView) findViewById(R.id.my_bank_card_iv_logo);
        // Loads the logo from the given address with no extra display options.
        ImageLoader.displayImage(mBankLogo, logo, null);
        TextView bankName = (TextView) findViewById(R.id.my_bank_card_tv_bank_name);
        bankName.setText(mBankName);
        TextView cardNo = (TextView) findViewById(R.id.my_bank_card_tv_card_no);
        // The card number is shown exactly as it was passed in; no masking or formatting happens
        // here.
        cardNo.setText(mCardNo);

        findViewById(R.id.my_bank_card_tv_unbind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_bank_card_tv_unbind:
                // Hands over phone, card number and bank number, then finishes this screen, so
                // going back from the unbind flow skips the old card page.
                UnBindBankActivity.launch(this, mPhone, mCardNo, mBankNo);
                finish();
                break;
        }
    }
}
