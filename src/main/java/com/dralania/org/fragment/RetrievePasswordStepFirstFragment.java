/*
 * Collects and checks the phone number for the first step of password recovery. Views are wired in
 * onActivityCreated, which prefills the number stored on App. A text watcher enables the get-code
 * button only while the input is exactly eleven digits. Tapping the button checks the number
 * again, saves it to App for the next step and, if the host implements IStepListener, asks it to
 * move on. A country picker started for result shows the chosen calling code and also stores it on
 * the RetrievePasswordActivity host, where the second step reads it.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.RetrievePasswordActivity;
import com.dralania.org.activity.register.CountryListActivity;
import com.dralania.org.listener.IStepListener;
import com.dralania.org.utils.ToastUtils;

/**
 * 找回密码界面的第一步,输入手机号
 *
 */
public class RetrievePasswordStepFirstFragment extends BaseFragment implements View.OnClickListener {
    private EditText mRetrievePasswordTelephone;
    private TextView mRetrievePasswordGetCode; // 获取验证码按钮
    private TextView mRetrieveCountryCode; // 国家码

    /**
     * Only this request code is handled in onActivityResult; results for any other code are
     * ignored.
     */
    private static final int REQUEST_COUNTRY_CODE = 1002; // 返回国家码请求值

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retrieve_password_first, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because getView() returns the
        // inflated view only after onCreateView has returned.
        getView().findViewById(R.id.org_pay_password_country_code_layout).setOnClickListener(this);
        mRetrievePasswordTelephone = (EditText) getView().findViewById(R.id.retrieve_password_telephone_et);
        mRetrievePasswordGetCode = (TextView) getView().findViewById(R.id.retrieve_password_get_validation_code_tv);
        mRetrieveCountryCode = (TextView) getView().findViewById(R.id.org_pay_password_country_code_tv);
        // The button starts disabled, and only the watcher added below turns it on.
        mRetrievePasswordGetCode.setEnabled(false);
        mRetrievePasswordGetCode.setOnClickListener(this);
        // The watcher is attached before the prefill, so the setText below runs the check and
        // enables the button when the stored number is valid.
        mRetrievePasswordTelephone.addTextChangedListener(watcher);
        if (!TextUtils.isEmpty(App.getInstance().getUserPhone())) {
            mRetrievePasswordTelephone.setText(App.getInstance().getUserPhone());
            // Moves the cursor past the prefilled text; an 11-digit number puts it at position 11.
            mRetrievePasswordTelephone.setSelection(App.getInstance().getUserPhone().length());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.org_pay_password_country_code_layout:
                startActivityForResult(new Intent(getActivity(), CountryListActivity.class), REQUEST_COUNTRY_CODE);
                break;
            case R.id.retrieve_password_get_validation_code_tv:
                getValidationCode();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COUNTRY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String countryCode = data.getStringExtra("callCode");
                    // The code comes from the "callCode" extra. It is also kept on the host
                    // activity because the second step sends it with the code request.
                    mRetrieveCountryCode.setText(countryCode);
                    ((RetrievePasswordActivity) getActivity()).setCountryCode(countryCode);
                }
                break;
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit: "1380013800" (10 digits) leaves the button disabled, one more
            // digit enables it, and a twelfth digit disables it again.
            if (!TextUtils.isEmpty(s) && checkTelephoneValidation(s.toString())) {
                mRetrievePasswordGetCode.setEnabled(true);
            } else {
                mRetrievePasswordGetCode.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The watcher normally keeps the button disabled for bad input, so these toasts only cover a
     * click that reaches here with an empty or invalid number.
     */
    private void getValidationCode() {
        final String telephone = mRetrievePasswordTelephone.getText().toString();
        if (TextUtils.isEmpty(telephone)) {
            ToastUtils.showMessage(getActivity(), getString(R.string.retrieve_password_telephone_input_empty_hint));
            return;
        }
        if (!checkTelephoneValidation(telephone)) {
            ToastUtils.showMessage(getActivity(), getString(R.string.retrieve_password_telephone_input_invalid_hint));
            return;
        }

        // The second step reads the number from App for both the code request and the password
        // reset.
        App.getInstance().setUserPhone(telephone);
        //转入下一页
        if (getActivity() instanceof IStepListener) {
            ((IStepListener) getActivity()).onStepFinished();
        }
    }

    private boolean checkTelephoneValidation(String telephone) {
        // matches() must cover the whole string, so only exactly eleven ASCII digits pass; a plus
        // sign, spaces or a country prefix fail, since the country code is kept separately.
        String regulars = "[0-9]{11}";
        return telephone.matches(regulars);
    }


}
