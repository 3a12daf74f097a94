/*
 * Shows and edits the organization's telephone number. On creation the number last saved in
 * DiskCache under "org_telephone_model" is shown at once, then a network fetch without a loading
 * dialog replaces it and rewrites the cache. The header save action validates the text with
 * checkTelephone and, if it passes, sends it while a loading dialog is shown and closes the screen
 * on success.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.SettingApi;
import com.dralania.org.api.model.OrgTelephoneModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;

public class OrgTelephoneActivity extends BaseActivity {

    public static final String TAG = OrgTelephoneActivity.class.getSimpleName();

    /** 400电话最大位数 */
    public static final int MAX_NUM_COUNT = 20;

    private EditText mOrgTelephone;

    public static void launch(Context context) {
        Intent i = new Intent();
        i.setClass(context, OrgTelephoneActivity.class);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_telephone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        initToolbarTitle();

        mOrgTelephone = (EditText) findViewById(R.id.org_telephone_edit);

        // The cached JSON fills the field before the network reply arrives; this key must match
        // the one written in loadDataFromNet's success callback.
        String modelString = DiskCache.getString("org_telephone_model");
        if (!TextUtils.isEmpty(modelString)) {
            OrgTelephoneModel model = JsonUtils.parseString(modelString, OrgTelephoneModel.class);
            refreshModel(model);
        }

        loadDataFromNet(false);
    }

    /**
     * Leaves the field untouched when the model, its data or the mobile is null or empty, so an
     * empty reply does not clear what the cache showed. The cursor is placed after the last
     * character.
     */
    private void refreshModel(OrgTelephoneModel model) {
        if (model != null && model.data != null && !TextUtils.isEmpty(model.data.mobile)) {
            mOrgTelephone.setText(model.data.mobile);
            mOrgTelephone.setSelection(model.data.mobile.length());
        }
    }

    /**
     * isShowDialog only decides whether the shared LoadingDialog is shown before the request
     * starts.
     */
    private void loadDataFromNet(boolean isShowDialog) {
        final LoadingDialog dialog = LoadingDialog.getInstance();
        if (isShowDialog) {
            dialog.show(getSupportFragmentManager(), TAG);
        }

        IHttpResponse<OrgTelephoneModel> listener = new AsyncHttpInterface<OrgTelephoneModel>() {

            @Override
            public void onSuccess(OrgTelephoneModel model, Object param) {
                dialog.dismiss();
                // The whole model is stored as JSON so initView can rebuild it with JsonUtils on
                // the next visit.
                DiskCache.put("org_telephone_model", JsonUtils.toString(model));
                refreshModel(model);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                dialog.dismiss();
                ApiErrorUtils.showSimpleApiErrorMsg(
                        OrgTelephoneActivity.this, error);
            }
        };
        SettingApi.getOrgTelephone(this,
                App.getInstance().getUserToken(), listener);

    }

    /**
     * Sends the number with the user token; success closes the activity without updating the
     * cache, and failure keeps the screen open and shows the error.
     */
    private void setOrgTelephone(String telephone, boolean isShowDialog) {
        final LoadingDialog dialog = LoadingDialog.getInstance();
        if (isShowDialog) {
            dialog.show(getSupportFragmentManager(), TAG);
        }

        IHttpResponse<OrgTelephoneModel> listener = new AsyncHttpInterface<OrgTelephoneModel>() {

            @Override
            public void onSuccess(OrgTelephoneModel model, Object param) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                dialog.dismiss();
                ApiErrorUtils.showSimpleApiErrorMsg(OrgTelephoneActivity.this,
                        error);
            }
        };

        SettingApi.setOrgTelephone(this, App.getInstance().getUserToken(), telephone, listener);
    }


    private void initToolbarTitle() {
        setBack();
        setTitle(getString(R.string.org_telephone));
        setRight(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored without a message; any other text must pass
                // checkTelephone before it is sent.
                if (!TextUtils.isEmpty(mOrgTelephone.getText().toString())) {
                    String telephone = mOrgTelephone.getEditableText().toString();

                    if (!checkTelephone(telephone)) {
                        ToastUtils.showMessage(OrgTelephoneActivity.this,
                                getString(R.string.org_telephone_regular_error));
                    } else {
                        setOrgTelephone(telephone, true);
                    }
                }
            }
        });
    }

    /**
     * Accepts 1 to MAX_NUM_COUNT characters made only of digits, spaces, plus signs and hyphens,
     * and matches requires the whole string to fit the pattern. For example "400-123 4567" (12
     * characters) passes, while "400a" or a 21-digit string fails.
     */
    private boolean checkTelephone(String telephone) {
        boolean flag = false;
        if(!TextUtils.isEmpty(telephone) && telephone.length() <= MAX_NUM_COUNT) {
            String regular = "([0-9]|[ +-])+";
            if (telephone.matches(regular)) {
                flag = true;
            }
        }

        return flag;
    }
}
