/*
 * Loads the single phone number that receives recommended-student orders, shows it in one field,
 * and sends edits back when Save is tapped. Save accepts only an empty field or an 11-character
 * number starting with "1". After a successful save the field is overwritten with the value the
 * server returns.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.SettingApi;
import com.dralania.org.api.model.RecommendStudentPhoneModel;
import com.dralania.org.utils.ToastUtils;

public class RecommendStudentPhoneActivity extends BaseActivity{
    /**
     * The only input: the display target of both requests and the source of the saved value.
     */
    private EditText editPhone;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recommend_student_phone;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, RecommendStudentPhoneActivity.class);
        context.startActivity(starter);
    }
    private void initView() {
        editPhone = (EditText) findViewById(R.id.activity_recommend_student_phone_edit);

    }

    /**
     * Fills the field with the fetched value and puts the cursor at its end.
     */
    private void getPhone() {
        SettingApi.getOpportUnityphone(App.getInstance(), App.getInstance().getUserToken(),
                new AsyncHttpInterface<RecommendStudentPhoneModel>() {
                    @Override
                    public void onSuccess(RecommendStudentPhoneModel orgTelephoneModel, Object param) {

                        editPhone.setText(orgTelephoneModel.data.value);
                        editPhone.setSelection(orgTelephoneModel.data.value.length());
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        ToastUtils.showMessage(RecommendStudentPhoneActivity.this, error.getReason());
                    }
                });
    }

    /**
     * Writing back the returned value makes the field show what the server stored rather than what
     * was typed.
     */
    private void updaePhone(String value) {

        SettingApi.updateOpportUnityphone(App.getInstance(), App.getInstance().getUserToken(), value,
                new AsyncHttpInterface<RecommendStudentPhoneModel>() {
                    @Override
                    public void onSuccess(RecommendStudentPhoneModel orgTelephoneModel, Object param) {
                        editPhone.setText(orgTelephoneModel.data.value);
                        editPhone.setSelection(orgTelephoneModel.data.value.length());
                        ToastUtils.showMessage(RecommendStudentPhoneActivity.this, "保存成功");
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        ToastUtils.showMessage(RecommendStudentPhoneActivity.this, error.getReason());
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // initView must run before getPhone, so editPhone is set when the response arrives.
        initTitle();
        initView();
        getPhone();
    }

    private void initTitle() {
        setTitle("推荐生源接单电话");
        setBack();
        setRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked, and an empty value is allowed and sent as an empty
                // string. Example: "12345678901" is sent, while "02345678901" is rejected even
                // though the service-phone screen would accept it.
                if (editPhone.getText().toString().trim().length() == 0 || (editPhone.getText().toString().trim().length() == 11 && editPhone.getText().toString().trim().startsWith("1"))) {
                    updaePhone(editPhone.getText().toString().trim());
                } else {
                    ToastUtils.showMessage(RecommendStudentPhoneActivity.this, "手机号不合法");
                }
            }
        });
    }
}
