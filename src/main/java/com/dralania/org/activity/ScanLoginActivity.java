/*
 * Shows a confirm/cancel screen for a scanned-code login and sends the user's choice to the server
 * through ScanCodeApi. Each button shows a shared loading dialog before its request. The response
 * callbacks either close the screen with a slide-down exit or report the error. A failed confirm
 * keeps the screen open and shows the server's reason, or a generic failure message, as a toast.
 * Cancel closes the screen whether its request succeeds or fails.
 */
package com.dralania.org.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.api.ScanCodeApi;
import com.dralania.org.api.model.EmptyModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;

/**
 * 扫码登录
 */
public class ScanLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created on the first button press and reused for later presses.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_scan_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("扫码登录");
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_scan_login_confirm:
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.getInstance();
                }
                loadingDialog.show(getSupportFragmentManager(), "ScanLoginActivity");
                ScanCodeApi.confirmLogin(this,
                        new IHttpResponse<EmptyModel>() {
                            @Override
                            public void onSuccess(@NonNull EmptyModel emptyModel, Object param) {
                                finishAnimation();
                                ToastUtils.showMessage(ScanLoginActivity.this, "登录成功");
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, Object param) {
                                loadingDialog.dismiss();
                                // Falls back to the generic failure text when the error carries no
                                // reason.
                                if (error != null && !TextUtils.isEmpty(error.getReason())) {
                                    ToastUtils.showMessage(ScanLoginActivity.this, error.getReason());
                                } else {
                                    ToastUtils.showMessage(ScanLoginActivity.this, "登录失败");
                                }
                            }

                            @Override
                            public void onProgress(int donebytes, int totalbytes) {

                            }
                        });
                break;
            case R.id.activity_scan_login_cancel:
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.getInstance();
                }
                loadingDialog.show(getSupportFragmentManager(), "ScanLoginActivity");
                ScanCodeApi.cancleLogin(this, new IHttpResponse<EmptyModel>() {
                    @Override
                    public void onSuccess(@NonNull EmptyModel emptyModel, Object param) {
                        finishAnimation();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        // A failed cancel still closes the screen after dismissing the dialog, so
                        // a cancel error does not keep the user on this page.
                        loadingDialog.dismiss();
                        finishAnimation();
                    }

                    @Override
                    public void onProgress(int donebytes, int totalbytes) {

                    }
                });
                break;
        }
    }

    private void initView() {
        // Both buttons share this activity's onClick, which branches on the view id.
        findViewById(R.id.activity_scan_login_confirm).setOnClickListener(this);
        findViewById(R.id.activity_scan_login_cancel).setOnClickListener(this);
    }

    /**
     * Closes the screen with this page leaving through out_to_bottom and no enter animation for
     * the page underneath; overridePendingTransition is called right after finish so it applies to
     * this exit.
     */
    private void finishAnimation() {
        finish();
        overridePendingTransition(0, R.anim.out_to_bottom);
    }
}
