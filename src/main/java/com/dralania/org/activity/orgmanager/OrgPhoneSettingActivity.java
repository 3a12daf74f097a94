/*
 * Shows the phone settings menu with two rows. The student phone row always opens
 * RecommendStudentPhoneActivity. The service phone row depends on has400, which checkHas400
 * fetches once at create. When has400 is true the service phone screen opens; otherwise a tip
 * dialog explains the 400 service and offers to open the dialer with the service number filled in.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.SettingApi;
import com.dralania.org.api.model.Has400Model;
import com.dralania.org.views.recommend.BJDialog;

public class OrgPhoneSettingActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rlRecommendStudentPhone;
    private RelativeLayout rlOrgServicePhone;
    /**
     * Stays false until checkHas400 succeeds. A tap made before the response arrives, or after a
     * failed request, therefore shows the tip dialog.
     */
    private boolean has400 = false;
    /**
     * Holds the last tip dialog built in onClick so the button handler can dismiss it. Each tap
     * made without the service replaces it with a new dialog.
     */
    BJDialog mDialog;

    public static void start(Context context) {
        Intent starter = new Intent(context, OrgPhoneSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_phone_setting;
    }

    public void initTitle() {
        setTitle("设置");
        setBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // initView must run before registerListener, which sets listeners on the row fields that
        // initView assigns.
        initView();
        registerListener();
        checkHas400();
    }

    private void checkHas400() {
        SettingApi.has400(App.getInstance(), App.getInstance().getUserToken(), new AsyncHttpInterface<Has400Model>() {
            @Override
            public void onSuccess(Has400Model result, Object tag) {
                // Failure is ignored below, so has400 keeps its false default.
                has400 = result.data.has400;
            }

            @Override
            public void onFailed(HttpResponseError error, Object tag) {

            }
        });
    }

    private void registerListener() {
        rlRecommendStudentPhone.setOnClickListener(this);
        rlOrgServicePhone.setOnClickListener(this);
    }

    private void initView() {
        rlOrgServicePhone = (RelativeLayout) findViewById(R.id.activity_org_phone_setting_rl_orgServicePhone);
        rlRecommendStudentPhone = (RelativeLayout) findViewById(R.id.activity_org_phone_setting_rl_recommendStudentPhone);
    }


    private void dismissTipDialog(){
        // The field is null until the first dialog is built, and isShowing is checked so dismiss
        // runs only on a visible dialog.
        if(mDialog != null && mDialog.isShowing){
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_org_phone_setting_rl_recommendStudentPhone:
                RecommendStudentPhoneActivity.start(this);
                break;
            case R.id.activity_org_phone_setting_rl_orgServicePhone:
                if(has400) {
                    OrgServicePhoneActivity.start(this);
                } else {
                    String tips = "400电话是示例学平台向合作机构提供的一项服务，用于示例学平台生源直接向机构发起电话咨询，如需开通400电话服务，请联系当地分公司运营同学，或致电示例学客服 4000-123-456";
                    mDialog = new BJDialog.Builder(this)
                            .setTitle("温馨提示")
                            .setMessage(tips)
                            .setButtonColors(new int[]{getResources().getColor(R.color.ns_grey_600), getResources().getColor(R.color.orange_600_n)})
                            .setButtons(new String[]{"取消", "电话咨询"})
                            .setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    // 0 is cancel, 1 is dial
                                    if (buttonIndex == 0) {
                                        dismissTipDialog();
                                    } else if (buttonIndex == 1) {
                                        dismissTipDialog();
                                        // ACTION_DIAL only opens the phone's dialer with the
                                        // number filled in. The user still places the call, so no
                                        // call permission is involved.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        Uri data = Uri.parse("tel:" + "4000123456");
                                        intent.setData(data);
                                        startActivity(intent);
                                    }
                                    return false;
                                }
                            })
                            .setCancelable(true)
                            .build();
                    mDialog.show();
                }
                break;
        }
    }
}
