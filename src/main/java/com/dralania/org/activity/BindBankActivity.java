/*
 * Collects a bank card number, account holder name and city for the bank passed in the intent, and
 * binds the card through BalanceApi when finish is pressed. Two text watchers keep the clear icons
 * in step with the fields, regroup the card number into blocks of four and call checkInput, which
 * enables finish only when every field is valid. The province and city ids start at -1. They are
 * filled either from a reverse geocode of the device location or from SelectCityActivity's result.
 * On success a BindBankCardEvent is posted, DrawCashActivity is launched with the returned bank
 * number and phone, and this screen closes.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.CommonApi;
import com.dralania.common.api.model.GeoInfoResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.BalanceApi;
import com.dralania.org.api.model.BindBankCardModel;
import com.dralania.org.event.BindBankCardEvent;
import com.dralania.org.listener.ILocationListener;
import com.dralania.org.listener.IPermissionListener;
import com.dralania.org.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 绑定银行卡详情页*/
public class BindBankActivity extends BaseActivity implements View.OnClickListener, ILocationListener {
    private static final String TAG = BindBankActivity.class.getSimpleName();
    /**
     * Request code for SelectCityActivity, matched in onActivityResult.
     */
    private static final int CODE_SELECT_CITY = 1;
    public static final String INTENT_IN_STR_BANK_NO = "bank_no";
    public static final String INTENT_IN_STR_BANK_NAME = "bank_name";
    
    /**
     * Type codes handed to NameWatcher; they choose which clear icon and companion view a watcher
     * toggles.
     */
    public static final int CARD_NO = 1;
    public static final int NAME = 2;
    public static final int CITY = 3;

    /**
     * Passed through unchanged to DrawCashActivity after a successful bind; it is 0.0 when the
     * extra is absent.
     */
    private double mMax;
    /**
     * -1 means no location yet and keeps finish disabled. Reverse geocoding may set 0, which
     * checkInput accepts.
     */
    private long mProvinceId = -1;
    private long mCityId = -1;
    private String mCityName;
    private String mBankNo;
    private String mBankName;

    private EditText mEtCardNo;
    private ImageView mIvCardNo;
    private EditText mEtName;
    private ImageView mIvName;
    private TextView mTvCity;
    private View mViewFinish;

    public static void launch(Context context,String bank_code ,String bank_name,double max) {
        Intent i = createIntent(context, bank_code, bank_name, max);
        context.startActivity(i);
    }

    /**
     * The max amount travels under the literal key max_money, which onCreate reads back with the
     * same string.
     */
    public static Intent createIntent(Context context,String bank_code ,String bank_name,double max) {
        Intent i = new Intent(context, BindBankActivity.class);
        i.putExtra(INTENT_IN_STR_BANK_NO, bank_code);
        i.putExtra(INTENT_IN_STR_BANK_NAME, bank_name);
        i.putExtra("max_money",max);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bind_bank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.bind_bank_title);
        setBack();
        mBankNo = getIntent().getStringExtra(INTENT_IN_STR_BANK_NO);
        mBankName = getIntent().getStringExtra(INTENT_IN_STR_BANK_NAME);
        mMax = getIntent().getDoubleExtra("max_money",0.0);

        mEtCardNo = (EditText) findViewById(R.id.bind_bank_et_card_no);
        // Without a bank name the layout's default hint stays.
        if (!TextUtils.isEmpty(mBankName)){
            mEtCardNo.setHint(String.format(getString(R.string.bind_bank_card_no_hint),mBankName));
        }
        // CardNoWatcher also runs the NameWatcher logic, so it toggles the card-number clear icon
        // as well as formatting.
        mEtCardNo.addTextChangedListener(new CardNoWatcher(CARD_NO));
        mIvCardNo = (ImageView) findViewById(R.id.bind_bank_iv_card_no);
        mIvCardNo.setOnClickListener(this);

        mEtName = (EditText) findViewById(R.id.bind_bank_et_name);
        mEtName.addTextChangedListener(new NameWatcher(NAME));
        mIvName = (ImageView) findViewById(R.id.bind_bank_iv_name);
        mIvName.setOnClickListener(this);

        mTvCity = (TextView) findViewById(R.id.bind_bank_tv_city);
        mTvCity.setOnClickListener(this);

        mViewFinish = findViewById(R.id.bind_bank_tv_finish);
        mViewFinish.setOnClickListener(this);
        // Starts disabled; only checkInput turns it on.
        mViewFinish.setEnabled(false);

        // Uses the app's cached location if there is one. Otherwise it starts locating, and if
        // permission is refused it resolves with a freshly constructed BDLocation so the reverse
        // geocode still runs.
        BDLocation location = App.getInstance().getLocResult();
        if (location == null){
            App.getInstance().startLocate(new IPermissionListener() {
                @Override
                public void onCheckPermission(boolean ifHasPermission) {
                    if (ifHasPermission){
                        // The result arrives later through onLocationResult; onDestroy removes
                        // this registration.
                        App.getInstance().registerLocationResult(BindBankActivity.this);
                    } else {
                        onLocationResult(new BDLocation());
                    }
                }
            },this);
        } else {
            onLocationResult(location);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the registration that onCreate may have made in its permission callback.
        App.getInstance().unregisterLocationResult(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bind_bank_iv_card_no:
                // Clearing the text fires the watchers, which hide the clear icon and re-run
                // checkInput.
                mEtCardNo.setText("");
                break;
            case R.id.bind_bank_iv_name:
                mEtName.setText("");
                break;
            case R.id.bind_bank_tv_city:
                // The chosen province and city come back in onActivityResult under
                // CODE_SELECT_CITY.
                Intent i = SelectCityActivity.createIntent(this);
                startActivityForResult(i, CODE_SELECT_CITY);
                break;
            case R.id.bind_bank_tv_finish:
                final String cardNo = mEtCardNo.getText().toString();
                final String name = mEtName.getText().toString();

                // strip the spaces from the card number
                StringBuilder cardNo2 = new StringBuilder();
                // E.g. "1234 5678 9" is sent as "123456789". The name is sent exactly as typed,
                // without trimming.
                for (int i2 = 0; i2 < cardNo.length(); i2++) {
                    if (cardNo.charAt(i2) != ' ') {
                        cardNo2.append(cardNo.charAt(i2));
                    }
                }

                // The bank name and number are the intent extras. The province and city ids come
                // from the reverse geocode or the city picker.
                BalanceApi.bindBankCard(this, App.getInstance().getUserToken(),
                        mBankName,mBankNo, cardNo2.toString(),mProvinceId,mCityId, name,
                        new AbsHttpResponse<BindBankCardModel>() {
                            @Override
                            public void onSuccess(@NonNull BindBankCardModel model, Object requestType) {
                                ToastUtils.showMessage(BindBankActivity.this, getString(R.string.bind_bank_bind_success));
                                // The event carries the intent's bank number, while
                                // DrawCashActivity gets the bank number returned by the server.
                                BindBankCardEvent event = new BindBankCardEvent();
                                event.bankNo = mBankNo;
                                EventUtils.postEvent(event);
                                DrawCashActivity.launch(BindBankActivity.this, model.data.bankNo, model.data.phone, mMax);
                                finish();
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, Object requestType) {
                                // Shows a message built from the server error, with
                                // bind_bank_bind_failed passed in as well; the screen stays open
                                // for another try.
                                ApiErrorUtils.showSimpleApiErrorMsg(BindBankActivity.this, error, getString(R.string.bind_bank_bind_failed));
                            }
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the previous city and ids unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case CODE_SELECT_CITY:
                    // Missing extras default to -1, which keeps finish disabled in checkInput.
                    mProvinceId = data.getLongExtra("province_id", -1);
                    mCityId = data.getLongExtra("city_id", -1);
                    mCityName = data.getStringExtra("city_name");
                    mTvCity.setText(mCityName);
                    // Re-evaluates finish, since the city may have been the last missing field.
                    checkInput();
                    break;
            }
        }
    }

    /**
     * Enables finish only if the card number and name are non-blank, both ids are at least 0, and
     * the card number holds at least 7 non-space characters. Each failing check disables the
     * button and returns. Example: "1234 56" has 6 such characters, so finish stays off, while
     * "1234 567" turns it on if the rest is valid.
     */
    private void checkInput(){
        String cardNo = mEtCardNo.getText().toString();
        String name = mEtName.getText().toString();

        if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardNo.trim())){
            mViewFinish.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())){
            mViewFinish.setEnabled(false);
            return;
        }

        // Catches the -1 start value and the -1 default from the city picker.
        if (mProvinceId < 0 || mCityId < 0){
            mViewFinish.setEnabled(false);
            return;
        }

        StringBuilder cardNo2 = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i++) {
            if (cardNo.charAt(i) != ' ') {
                cardNo2.append(cardNo.charAt(i));
            }
        }

        if (TextUtils.isEmpty(cardNo2.toString()) || (cardNo2.toString().length() < 7)) {
            mViewFinish.setEnabled(false);
            return;
        }

        mViewFinish.setEnabled(true);
    }

    @Override
    public void onLocationResult(BDLocation result) {
        // Every result, including the fallback location, goes straight to reverse geocoding.
        getReverseGeo(result.getLatitude(),result.getLongitude());
    }

    private void getReverseGeo(double lat,double lng){
        // Does not call checkInput, so new ids reach the button only at the next text change or
        // city pick.
        CommonApi.geoInfo(this, App.getInstance().getUserToken(), lat, lng, new AsyncHttpInterface<GeoInfoResultModel>() {
            @Override
            public void onSuccess(GeoInfoResultModel geoInfoResultModel, Object requestType) {
                if (geoInfoResultModel.result != null && geoInfoResultModel.result.area != null) {
                    String prov = "";
                    String city = "";
                    // A missing province or city sets its id to 0 rather than -1, which checkInput
                    // treats as chosen.
                    if (geoInfoResultModel.result.area.province != null) {
                        prov = geoInfoResultModel.result.area.province.name;
                        mProvinceId = geoInfoResultModel.result.area.province.id;
                    }else {
                        mProvinceId = 0;
                    }

                    if (geoInfoResultModel.result.area.city != null) {
                        city = geoInfoResultModel.result.area.city.name;
                        mCityId = geoInfoResultModel.result.area.city.id;
                    }else {
                        mCityId = 0;
                    }

                    // The label changes only when both names are non-empty, joined by an
                    // underscore; e.g. province P and city C show as "P_C".
                    if (!TextUtils.isEmpty(prov) && !TextUtils.isEmpty(city)){
                        mTvCity.setText(prov+"_"+city);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object requestType) {
                Log.e(TAG, "get reverse geo error:" + error.getReason());
            }
        });
    }


    /**
     * Formats the card number into groups of four digits separated by spaces. beforeTextChanged
     * clears buffer and counts the old spaces. onTextChanged copies the new text into buffer.
     * afterTextChanged rebuilds the spaced text, writes it back and moves the cursor past any
     * added spaces.
     */
    class CardNoWatcher extends NameWatcher{
        private char[] tempChar;
        int location = 0;
        private StringBuffer buffer = new StringBuffer();
        int blankIndex = 0;
        /**
         * Digits and spaces only; the empty string also matches.
         */
        private final Pattern mPatternNumber = Pattern.compile("[\\d ]*");

        public CardNoWatcher(int type) {
            super(type);
        }

        private boolean isNumber(CharSequence s) {
            Matcher m = mPatternNumber.matcher(s);
            return m.matches();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Text with other characters is kept only if it parses as a long, e.g. "+12" becomes
            // "12". Otherwise, as with "12a", the pending flag is cleared and buffer stays empty,
            // so afterTextChanged skips formatting.
            if (!isNumber(s)) {
                Long number;
                try {
                    number = Long.parseLong(s.toString());
                    s = Long.toString(number);
                } catch (NumberFormatException e) {
                    isChanged = false;
                    return;
                }
            }
            buffer.append(s.toString());

            // Text of three characters or fewer needs no separator, so formatting is skipped.
            if (onTextLength <= 3) {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the old length for the change test in onTextChanged.
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                // Drops the previous edit's text so buffer holds only the new text.
                buffer.delete(0, buffer.length());
            }
            // Old space count, used later to shift the cursor.
            blankIndex = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    blankIndex++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // isChanged is false on the nested call caused by setText below.
            // NameWatcher.onTextChanged flips a still-pending flag back to false, and that stops
            // the formatting from repeating forever.
            if (isChanged) {
                location = mEtCardNo.getSelectionEnd();
                int index = 0;
                // Removes every space so the groups are rebuilt from digits alone.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;   //空格数量
                // Inserts a space at index 4, 9, 14 and so on; each insert shifts the rest right
                // and index then steps past it. Example: "12345678" becomes "1234 5678", and
                // "123456789" becomes "1234 5678 9".
                while (index < buffer.length()) {
                    if(index == 4 || (index - 4 ) % 5 == 0){
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index ++;
                }

                // The cursor moves forward by the number of spaces gained, e.g. by one when the
                // fifth digit is typed. Losing spaces leaves it where it was.
                if (konggeNumberC > blankIndex) {
                    location += (konggeNumberC - blankIndex);
                }
                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamps the cursor into 0..length so setSelection gets a valid position.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                // This setText re-enters the watcher; see the isChanged note above.
                mEtCardNo.setText(str);
                Editable editable = mEtCardNo.getText();
                Selection.setSelection(editable, location);
                isChanged = false;
            }
            // Runs on every edit, including the nested one.
            checkInput();
        }
    }


    /**
     * Shared watcher. It shows the clear icon and its companion view for the field named by type
     * whenever the text is non-empty. It also tracks isChanged, which becomes true for an edit
     * that changes the length only when no change is already pending.
     */
    class NameWatcher implements TextWatcher {
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;
        int location = 0;
        int type;

        public NameWatcher(int type){
            this.type = type;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length after the edit, compared with beforeTextLength below and read by
            // CardNoWatcher.
            onTextLength = s.length();
            switch (type) {
                case CARD_NO:
                    mIvCardNo.setVisibility(onTextLength>0? View.VISIBLE:View.GONE);
                    findViewById(R.id.bind_bank_tv_card_no_clear).setVisibility(mIvCardNo.getVisibility());
                    break;
                case NAME:
                    mIvName.setVisibility(onTextLength>0? View.VISIBLE:View.GONE);
                    findViewById(R.id.bind_bank_tv_name_clear).setVisibility(mIvName.getVisibility());
                    break;
            }

            // mark as changed only when the length changed and no change is pending
            if (onTextLength != beforeTextLength && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checked on every edit so the finish button follows the name field as well.
            checkInput();
            if (isChanged) {
                // Restores the card-number field's cursor, then resets the pending flag so the
                // next length change is marked again.
                location = mEtCardNo.getSelectionEnd();

                Editable editable = mEtCardNo.getText();
                Selection.setSelection(editable, location);
                isChanged = false;
            }

        }
    }
}
