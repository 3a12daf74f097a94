/*
 * Hosts the screen shown after an organisation is created, and swaps in the fragment that matches
 * the server's audit state. With the is_query_state extra, query fetches the current
 * AuthenticationInfo and mQueryListener picks a form, waiting or success fragment. Without that
 * extra, a CreateCompleteFragment is added on first creation and back presses are swallowed. An
 * AUTHENTICATION_COMMIT event runs the query again with isReplace set, so the new fragment
 * replaces the old one instead of being added on top. The loading dialog is shown before each
 * query and dismissed on both success and failure.
 */
package com.dralania.org.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.activity.MainActivity;
import com.dralania.org.api.AuthenticationApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.utils.ToastUtils;

public class AuthenticationResultActivity extends AuthenticationBaseActivity {

    private Fragment mFragment = null;

    /**
     * From the is_from_manager extra. It decides whether the waiting screen's 完成 button only
     * finishes, or first launches MainActivity and then finishes.
     */
    private boolean isFromManager;

    private boolean isQueryState;

    private LoadingDialog mLoadingDialog;

    /**
     * True when the next query result should replace the fragment in the container rather than add
     * one; cleared once used.
     */
    private boolean isReplace;

    /**
     * Taken from the commit event's is_save flag. When true, the replace uses
     * commitAllowingStateLoss, so it does not throw if the activity state has already been saved.
     */
    private boolean isSaveInstanceState;

    private static final String TAG = AuthenticationResultActivity.class.getSimpleName();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_authentication_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isQueryState = intent.getBooleanExtra("is_query_state",false);
        isFromManager = intent.getBooleanExtra("is_from_manager",false);
        if(isQueryState) {
            setBack();
            // After a recreation, the result of the query below is committed with replace instead
            // of add.
            isReplace = savedInstanceState != null;
            // The restored fragment has lost its info; the query below shows a new one.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.activity_authentication_result_fragment_layout);
            if (restored != null) {
                getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
            }
            query();
        }else{
            setTitle("创建机构");
            if(savedInstanceState == null) {
                CreateCompleteFragment fragment = new CreateCompleteFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.activity_authentication_result_fragment_layout,fragment).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the creation-complete screen; only the query-state screen handles
        // back normally.
        if(isQueryState) {
            super.onBackPressed();
        }
    }

    /**
     * Handles AUTHENTICATION_COMMIT events. It reads is_save from the event bundle, which must be
     * non-null, and queries again so the screen shows the new audit state.
     */
    public void onEventMainThread(ActionEvent event) {
        if(event.actionType == Constants.ActionType.AUTHENTICATION_COMMIT){
            isReplace = true;
            isSaveInstanceState = event.bundle.getBoolean("is_save");
            query();
        }
    }

    private void query(){
        // The dialog is created on the first query and reused for every later one.
        if(mLoadingDialog == null){
            mLoadingDialog = LoadingDialog.getInstance();
        }
        mLoadingDialog.show(getSupportFragmentManager(),TAG);
        AuthenticationApi.queryState(this,mQueryListener);
    }

    private IHttpResponse<AuthenticationInfo> mQueryListener = new IHttpResponse<AuthenticationInfo>() {

        @Override
        public void onSuccess(@NonNull AuthenticationInfo authenticationInfo, Object param) {

            // For orgType 0 the authentication form is shown, whatever the auditStatus.
            if(authenticationInfo.data.orgType == 0){
                mFragment = new AuthenticationFragment().setAuthenticationInfo(authenticationInfo);
            }else{

                // auditStatus 0 shows the waiting page plus a 完成 action, 1 the success page, and 2
                // the form again. Any other value leaves mFragment as it was after an earlier
                // query.
                switch (authenticationInfo.data.auditStatus){
                //审核中
                case 0:
                    setRight("完成", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isFromManager) {
                                finish();
                            }else{
                                MainActivity.launch(AuthenticationResultActivity.this);
                                finish();
                            }
                        }
                     });
                    mFragment = new WaitFragment().setAuthenticationInfo(authenticationInfo);
                    break;
                //认证成功
                case 1:
                    mFragment = new SuccessFragment().setAuthenticationInfo(authenticationInfo);
                    break;
                //认证失败 重新认证
                case 2:
                    mFragment = new AuthenticationFragment().setAuthenticationInfo(authenticationInfo);
                    break;
                }
            }

            // Replaces the fragment when isReplace is set; otherwise adds into the container.
            if(mFragment != null){
                setTitle("机构认证");
                if(isReplace) {
                    isReplace = false;
                    if(isSaveInstanceState) {
                        isSaveInstanceState = false;
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_authentication_result_fragment_layout, mFragment).commitAllowingStateLoss();
                    }else{
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_authentication_result_fragment_layout, mFragment).commit();
                    }
                }else {
                    getSupportFragmentManager().beginTransaction().add(R.id.activity_authentication_result_fragment_layout, mFragment).commit();
                }
            }

            mLoadingDialog.dismiss();
        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {

            mLoadingDialog.dismiss();
            ToastUtils.showMessage(AuthenticationResultActivity.this,"信息获取失败");
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }
    };
}
