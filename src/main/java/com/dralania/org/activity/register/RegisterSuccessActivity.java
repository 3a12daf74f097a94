/*
 * Shows the screen reached after registration, whose button opens CreateOrgActivity. The toolbar's
 * navigation icon works as a close action. Tapping it opens a confirmation dialog, and confirming
 * logs out on the server under a loading dialog and then closes the screen. A successful logout
 * also clears the local session through App. A failed one shows the error and still closes the
 * screen, without the local logout.
 */
package com.dralania.org.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.PushApi;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnSuccess;


    @Override
    public void onClick(View v) {
        // Starts organisation creation without finishing, so pressing back returns here.
        if (v.equals(mBtnSuccess)) {
            Intent i = new Intent(this,CreateOrgActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnSuccess = (Button) findViewById(R.id.create_org_btn);
        mBtnSuccess.setOnClickListener(this);
        // mActionBar may be null, so the up indicator is changed only when it exists.
        if (null != mActionBar) {
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_delete_gray);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // the close icon's word: the icon is a placeholder shape
        setBackWord("关闭");
        // The close handler and the title are both set only when a toolbar exists.
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cannot be cancelled, so the user must choose one of the two buttons.
                    new CommonDialog.Builder(RegisterSuccessActivity.this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                            .setCancelable(false)
                            .setTitle(getString(R.string.setting_student_consult_hint))
                            .setMessage("再完成一步操作就可以体验机构APP功能哦~确认退出吗？")
                            .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    // Index 1 is the second entry of the cancel/confirm array. Any
                                    // other index starts no logout.
                                    if (buttonIndex == 1) {
                                        final LoadingDialog dialog = LoadingDialog.getInstance();
                                        dialog.show(getSupportFragmentManager(), "RegisterSuccessActivity", getString(R.string.setting_logging_out));
                                        // Sends both the user token and the IM token. Both
                                        // callbacks dismiss the loading dialog before closing the
                                        // screen.
                                        PushApi.logout(RegisterSuccessActivity.this, App.getInstance().getUserToken(), App.getInstance().getImToken(), new AbsHttpResponse<BooleanResultModel>() {
                                            @Override
                                            public void onSuccess(@NonNull BooleanResultModel embed, Object extra) {
                                                dialog.dismiss();
                                                App.getInstance().logout();
                                                RegisterSuccessActivity.this.finish();
                                            }

                                            @Override
                                            public void onFailed(@NonNull HttpResponseError error, Object extra) {
                                                dialog.dismiss();
                                                ApiErrorUtils.showSimpleApiErrorMsg(RegisterSuccessActivity.this, error);
                                                RegisterSuccessActivity.this.finish();
                                            }
                                        });
                                    }
                                    return false;
                                }
                            }).build().show(getSupportFragmentManager(), "RegistSuccessActivity");
                }
            });


            setTitle("注册成功");
        }
    }
}
