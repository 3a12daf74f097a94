/*
 * Builds the organization management menu. onCreate binds the header and every menu row, and
 * routes all row taps through this activity's onClick. It fills the name and avatar from the App
 * singleton, then asks AuthenticationApi for the verification state so it can label the
 * authentication row. onClick compares the tapped view against the stored row fields and opens the
 * matching screen, so each row field must be assigned before its listener is set. The teacher row
 * is the only gated entry: it checks a sub-login permission and reads two cached values before
 * launching.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.MainManageTeacherActivity;
import com.dralania.org.activity.ShareActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.sms.SmsCenterActivity;
import com.dralania.org.api.AuthenticationApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.ResourceImageView;
import com.umeng.analytics.MobclickAgent;

public class OrgManagerActivity extends BaseActivity implements View.OnClickListener {
    private View orgView;
    private View orgAuthentication;
    private TextView authenticationStateView;
    private View teacherManager;
    private View exchangeView;
    private View phoneView;
    private View msgSettingView;
    private View smsCenterView;
    private View previewView;
    private View qrcodeView;
    private View shareView;
    private TextView orgNameView;
    private ResourceImageView iamgeView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        orgView = findViewById(R.id.activity_org_manager_org_info);
        orgAuthentication = findViewById(R.id.activity_org_manager_org_authentication);
        teacherManager = findViewById(R.id.activity_org_manager_teacher);
        exchangeView = findViewById(R.id.activity_org_manager_exchange);
        phoneView = findViewById(R.id.activity_org_manager_phone);
        msgSettingView = findViewById(R.id.activity_org_manager_message_setting);
        smsCenterView = findViewById(R.id.activity_org_manager_sms_center);
        previewView = findViewById(R.id.activity_rog_manager_preview);
        qrcodeView = findViewById(R.id.activity_rog_manager_qrcode);
        shareView = findViewById(R.id.activity_rog_manager_share);
        authenticationStateView = (TextView) findViewById(R.id.activity_org_manager_org_authentication_state);
        orgNameView = (TextView) findViewById(R.id.activity_org_manager_org_info_name);
        iamgeView = (ResourceImageView) findViewById(R.id.activity_org_manager_org_url);

        // Every row shares this activity as its listener, and onClick tells the rows apart by view
        // identity. A row added here therefore also needs a branch in onClick, or taps on it do
        // nothing.
        orgAuthentication.setOnClickListener(this);
        teacherManager.setOnClickListener(this);
        orgView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        msgSettingView.setOnClickListener(this);
        smsCenterView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        qrcodeView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        // The name and avatar come from the cached login in App rather than from the network, so
        // they show at once, before the authentication request returns.
        orgNameView.setText(App.getInstance().getUserName());
        iamgeView.setImageUrl(App.getInstance().getUserAvatar());

        // The request only updates the state label. Failure and progress callbacks are ignored,
        // which leaves whatever text the layout gives the label.
        AuthenticationApi.queryState(OrgManagerActivity.this, new IHttpResponse<AuthenticationInfo>() {
            @Override
            public void onSuccess(@NonNull AuthenticationInfo results, Object tag) {
                if (results != null && results.data != null) {
                    // orgType 0 wins over auditStatus, so an organization of type 0 is shown as
                    // not verified whatever its audit status. Otherwise auditStatus 0, 1 and 2 map
                    // to in review, passed and failed, and any other value leaves the label
                    // untouched.
                    if (results.data.orgType == 0) {
                        authenticationStateView.setText("未认证");
                    } else {
                        switch (results.data.auditStatus) {
                            case 0:
                                authenticationStateView.setText("认证中");
                                break;
                            case 1:

                                authenticationStateView.setText("认证通过");
                                break;
                            case 2:
                                authenticationStateView.setText("认证失败");
                                // A failed audit is also broadcast as an AUTHENTICATION_REFUSE
                                // ActionEvent through EventUtils. This happens once per successful
                                // query, so subscribers see it each time this screen loads with
                                // status 2.
                                ActionEvent event = new ActionEvent(Constants.ActionType.AUTHENTICATION_REFUSE);
                                EventUtils.postEvent(event);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object tag) {
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
            }
        });
    }

    public void initTitle() {
        setTitle("机构管理");
        setBack();
    }

    public void onEventMainThread(ActionEvent event) {
        int mActionId = event.actionType;
    }


    @Override
    public void onClick(View v) {
        // Branches are tested in order with equals on the stored view fields. The first match
        // opens its screen and the rest are skipped.
        if (v.equals(orgView)) {
            Intent intent = new Intent(this, OrgBasicInfoActivity.class);
            startActivity(intent);
        } else if (v.equals(phoneView)) {
            OrgPhoneSettingActivity.start(this);
        } else if (v.equals(msgSettingView)) {
            OrgMessageSettingActivity.start(this);
        } else if (v.equals(smsCenterView)) {
            Intent intent = new Intent(this, SmsCenterActivity.class);
            startActivity(intent);
        } else if (v.equals(previewView)) {
            // The preview opens the home page URL held by App in the web view screen, with the two
            // trailing string arguments left empty.
            WebViewWithJockeyActivity.launch(this, App.getInstance().getHomePage(), "", "");
        } else if (v.equals(qrcodeView)) {
            OrgQRCodeActivity.start(this);
        } else if (v.equals(shareView)) {
            ShareActivity.launch(this, -1, null);
        } else if (v.equals(orgAuthentication)) {
            ActivityJumper.intoAuthenticationResult(this, true, true);
        } else  if (v.equals(teacherManager)) {
            // The analytics event is recorded before the permission check, so taps are counted
            // even when the user lacks access.
            MobclickAgent.onEvent(this, "click_wo_jg", "老师管理");
            // Without the permission only the missing-permission toast is shown, and the teacher
            // screen is not opened.
            if (!App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_TEACHER)) {
                ToastUtils.showMessage(this,  getString(R.string.main_main_no_auth_hint));
                return;
            }

            // Boolean.valueOf yields true only for the string "true", ignoring case, so a missing
            // cache entry (null) or any other text passes false. The cached teacher URL is passed
            // as is and may be null.
            boolean auth = Boolean.valueOf(App.getInstance().getCache("auth_3108"));
            String url = App.getInstance().getCache("teacher_url");
            MainManageTeacherActivity.launch(this, auth, url);
        }
    }
}
