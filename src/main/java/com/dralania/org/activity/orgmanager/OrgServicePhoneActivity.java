/*
 * Edits up to five organization customer-service phone numbers that the server stores as one
 * comma-joined string. On create it fetches the string and splits it across five fields; the Save
 * action in the title bar validates each field, joins the non-empty ones with commas and sends the
 * result. The mobile field holds the last joined or loaded string. editTextArray is filled in
 * initView, and both the Save handler and setViewData read it.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.SettingApi;
import com.dralania.org.api.model.OrgTelephoneModel;
import com.dralania.org.utils.ToastUtils;

public class OrgServicePhoneActivity extends BaseActivity {
    private EditText editOne;
    private EditText editTwo;
    private EditText editThree;
    private EditText editFour;
    private EditText editFive;
    private TextView tip;

    /**
     * Comma-joined numbers; null after the server returns an empty value, and reset to null before
     * each save.
     */
    private String mobile;
    private EditText[] editTextArray;
    /**
     * Ordinal labels, by field index, inserted into the format-error message.
     */
    private String[] numberArray = new String[]{"一", "二", "三", "四", "五"};

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_service_phone;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, OrgServicePhoneActivity.class);
        context.startActivity(starter);

    }

    private void initTitle() {
        setTitle("机构客服电话");
        setBack();
        setRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断格式
                mobile = null;
                // Validation stops at the first bad field, and then nothing is sent. Join example:
                // fields "", "0123456789", "", "12345678901", "" give mobile "" then "0123456789"
                // then "0123456789,12345678901". If every field is empty the result is the empty
                // string, not null.
                for (int i = 0; i < editTextArray.length; i++) {
                    String str = editTextArray[i].getText().toString().trim();
                    if (!checkMobile(str)) {
                        ToastUtils.showMessage(OrgServicePhoneActivity.this, "客服电话" + numberArray[i] + "格式错误");
                        return;
                    }
                    if (TextUtils.isEmpty(mobile)) {
                        mobile = str;
                    } else {
                        if (!TextUtils.isEmpty(str)) {
                            mobile = mobile + "," + str;
                        }
                    }
                }
                update400Api(mobile);
            }
        });
    }

    /**
     * Only the trimmed length and the first character are examined. Length 0 passes, 10 or 12 must
     * start with "0", 11 must start with "1" or "0", and every other length fails. For example
     * "12345" fails and "012345678901" passes.
     */
    private boolean checkMobile(String mobile) {
        switch (mobile.trim().length()) {
            case 0:
                return true;
            case 10:
            case 12:
                if (mobile.startsWith("0")) {
                    return true;
                }
                break;
            case 11:
                if (mobile.startsWith("1") || mobile.startsWith("0")) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initView();
        // initView runs before the fetch, so editTextArray exists when setViewData fills it.
        get400Api();
    }

    /**
     * On success only a toast is shown; the fields keep what the user typed.
     */
    private void update400Api(String mobile) {
        SettingApi.update400(App.getInstance(), App.getInstance().getUserToken(), mobile,
                new AsyncHttpInterface<OrgTelephoneModel>() {
                    @Override
                    public void onSuccess(@NonNull OrgTelephoneModel update400Model, Object param) {
                        ToastUtils.showMessage(OrgServicePhoneActivity.this, "保存成功");
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        ToastUtils.showMessage(OrgServicePhoneActivity.this, error.getReason());
                    }
                });
    }

    /**
     * Parts beyond the fifth are ignored and fields without a part are cleared, so "a,b" fills the
     * first two fields and empties the other three. The cursor goes to the end of each filled
     * value.
     */
    private void setViewData(OrgTelephoneModel orgTelephoneModel) {
        if (TextUtils.isEmpty(orgTelephoneModel.data.mobile)) {
            for (EditText editText : editTextArray) {
                editText.setText(null);
            }
            mobile = null;
        } else {
            mobile = orgTelephoneModel.data.mobile;
            String[] mobileArray = mobile.split(",");
            for (int i = 0; i < editTextArray.length; i++) {
                if (i < mobileArray.length) {
                    editTextArray[i].setText(mobileArray[i]);
                    editTextArray[i].setSelection(mobileArray[i].length());
                } else {
                    editTextArray[i].setText(null);
                }
            }
        }
    }

    private void get400Api() {
        SettingApi.getOrgTelephone(App.getInstance(), App.getInstance().getUserToken(),
                new AsyncHttpInterface<OrgTelephoneModel>() {
                    @Override
                    public void onSuccess(OrgTelephoneModel orgTelephoneModel, Object param) {
                        setViewData(orgTelephoneModel);
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        ToastUtils.showMessage(OrgServicePhoneActivity.this, error.getReason());
                    }
                });

    }

    private void initView() {
        tip = (TextView) findViewById(R.id.activity_org_service_phone_tip);
        editOne = (EditText) findViewById(R.id.activity_org_service_phone_edit_phone1);
        editTwo = (EditText) findViewById(R.id.activity_org_service_phone_edit_phone2);
        editThree = (EditText) findViewById(R.id.activity_org_service_phone_edit_phone3);
        editFour = (EditText) findViewById(R.id.activity_org_service_phone_edit_phone4);
        editFive = (EditText) findViewById(R.id.activity_org_service_phone_edit_phone5);

        editTextArray = new EditText[5];
        editTextArray[0] = editOne;
        editTextArray[1] = editTwo;
        editTextArray[2] = editThree;
        editTextArray[3] = editFour;
        editTextArray[4] = editFive;

        // The tip string is formatted with the field count, 5.
        tip.setText(getString(R.string.service_phone_tip, editTextArray.length));
    }
}
