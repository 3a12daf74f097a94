/*
 * Runs the screen for creating an organization from a name, a main category and an address.
 * onCreate fetches the category list into model and mList while a loading dialog shows. Tapping
 * the category row opens a list dialog whose chosen index maps back into model. The address row
 * opens GetAddressNewActivity, and onActivityResult stores the returned parts. The create button
 * checks the three fields, then calls RegisterApi.createOrg; on success it saves the short name,
 * opens the result screen and closes this one, while setNextBtnState only recolours the button.
 */
package com.dralania.org.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.RegisterApi;
import com.dralania.org.api.model.RegistSuccessModel;
import com.dralania.org.api.model.SubjectListModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ActivityJumper;

import java.util.ArrayList;

public class CreateOrgActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvOrgWork, mTvOrgAddress;
    private EditText mEditOrgName;
    private Button mBtnCreate;
    /**
     * Holds the fetched category response, whose sublist order matches mList, so a dialog index
     * selects both the id and the name.
     */
    private SubjectListModel model;
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Sent as the category id in createOrg; starts at 975 and is replaced once the user picks an
     * entry from the list dialog.
     */
    private int subjectId = 975;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the address picker's reply.
     */
    static final int GET_ADDRESS = 1001;
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
    /**
     * The province, city, district and address are filled only by onActivityResult and are sent to
     * createOrg.
     */
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mAddress;
    private LinearLayout mLayoutAddress, mLayoutWork;
    /**
     * Used only in the displayed address text; it is not passed to createOrg.
     */
    private String mStreetNumber;
    /**
     * Stays 0.0 until an address result arrives, then is sent as its String.valueOf form, e.g.
     * 31.2 becomes "31.2".
     */
    private double latitude;
    private double longitude;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_create_org;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("创建机构");
        mTvOrgWork = (TextView) findViewById(R.id.org_work_choice);
        mEditOrgName = (EditText) findViewById(R.id.edit_org_name);
        mTvOrgAddress = (TextView) findViewById(R.id.org_work_address);
        mBtnCreate = (Button) findViewById(R.id.create_org_btn_fast);
        mLayoutAddress = (LinearLayout) findViewById(R.id.layout_org_address);
        mLayoutWork = (LinearLayout) findViewById(R.id.layout_org_work_choice);
        mLayoutWork.setOnClickListener(this);
        mLayoutAddress.setOnClickListener(this);
        mBtnCreate.setOnClickListener(this);
        // Shown before the list request starts; both onSuccess and onFailed dismiss it.
        mLoadingDialog.show(getSupportFragmentManager(), "CreateOrgActivity", "正在获取数据");
        RegisterApi.getList(this, App.getInstance().getUserToken(), 1, new AbsHttpResponse<SubjectListModel>() {
            @Override
            public void onSuccess(@NonNull SubjectListModel o, Object param) {
                mLoadingDialog.dismiss();
                model = o;
                // Cleared before refilling so a repeated response does not append names twice,
                // which keeps each position aligned with the sublist.
                mList.clear();
                for (int i = 0; i < o.getResult().getSubList().size(); i++) {
                    mList.add(o.getResult().getSubList().get(i).getName());
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                mLoadingDialog.dismiss();
                BJToast.makeToastAndShow(CreateOrgActivity.this, error.getReason());
            }
        });

        mEditOrgName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Past 10 characters it only shows a toast; the text itself is kept, so longer
                // names still reach createOrg.
                if (s.toString().length() > 10) {
                    BJToast.makeToastAndShow(CreateOrgActivity.this, "至多可输入10个字符");
                }
                // Recolours the create button after every edit, so clearing the name dims it
                // again.
                setNextBtnState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mLayoutAddress)) {
            Intent i = new Intent(CreateOrgActivity.this, GetAddressNewActivity.class);
            // The reply arrives in onActivityResult under GET_ADDRESS.
            startActivityForResult(i, GET_ADDRESS);
        } else if (v.equals(mLayoutWork)) {
            new CommonDialog.Builder(this)
                    .setDialogMode(CommonDialog.DialogMode.MODE_LIST)
                    .setCancelable(true)
                    .setmList(mList)
                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            // buttonIndex is the position in mList, built in sublist order, so
                            // index 2 gives the id and name of the third category.
                            subjectId = model.getResult().getSubList().get(buttonIndex).getId();
                            mTvOrgWork.setText(model.getResult().getSubList().get(buttonIndex).getName());
                            setNextBtnState();
                            return false;
                        }
                    })
                    .build()
                    .show(getSupportFragmentManager(), "CreateOrgActivity");
        } else if (v.equals(mBtnCreate)) {
            // Checks run in order name, category, address; the first empty one shows its toast and
            // no request is sent.
            if (TextUtils.isEmpty(mEditOrgName.getText().toString())) {
                BJToast.makeToastAndShow(CreateOrgActivity.this, "机构名称不能为空");
            } else if (TextUtils.isEmpty(mTvOrgWork.getText())) {
                BJToast.makeToastAndShow(CreateOrgActivity.this, "主营类目不能为空");
            } else if (TextUtils.isEmpty(mTvOrgAddress.getText())) {
                BJToast.makeToastAndShow(CreateOrgActivity.this, "机构地址不能为空");
            } else {
                RegisterApi.createOrg(this, App.getInstance().getUserToken(), mEditOrgName.getText().toString(), subjectId, "", mProvince, mCity, mDistrict, mAddress, String.valueOf(latitude), String.valueOf(longitude), new AbsHttpResponse<RegistSuccessModel>() {
                    @Override
                    public void onSuccess(@NonNull RegistSuccessModel o, Object param) {
                        // The stored user name is changed only when the server returns a non-empty
                        // short name.
                        if (!TextUtils.isEmpty(o.getResult().getShortName())) {
                            App.getInstance().setUserName(o.getResult().getShortName());
                        }
                        ActivityJumper.intoAuthenticationResult(CreateOrgActivity.this, false, false);
                        // Closing this activity after the jump means Back does not return to the
                        // filled form.
                        CreateOrgActivity.this.finish();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        // On failure the screen stays open with all fields kept, so the user can
                        // press create again.
                        BJToast.makeToastAndShow(CreateOrgActivity.this, error.getReason());
                    }
                });
            }
        }
    }

    /**
     * Changes only the text colour; the button stays clickable, and onClick repeats its own
     * checks.
     */
    private void setNextBtnState() {
        if (check()) {
            mBtnCreate.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtnCreate.setTextColor(getResources().getColor(R.color.transment_white_40));
        }
    }

    /**
     * True only when all three fields are non-empty; these are the same fields onClick validates
     * before submitting.
     */
    private boolean check() {
        return !TextUtils.isEmpty(mEditOrgName.getText().toString())
                && !TextUtils.isEmpty(mTvOrgWork.getText())
                && !TextUtils.isEmpty(mTvOrgAddress.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored, leaving any earlier address and coordinates in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_ADDRESS:
                    mCity = data.getExtras().getString("city");
                    mProvince = data.getExtras().getString("province");
                    mDistrict = data.getExtras().getString("district");
                    mAddress = data.getExtras().getString("address");
                    latitude = data.getExtras().getDouble("latitude");
                    longitude = data.getExtras().getDouble("longitude");
                    mStreetNumber = data.getExtras().getString("streetNumber");
                    // The parts are joined with no separators; the street number is added last,
                    // only for display.
                    mTvOrgAddress.setText(mProvince + mCity + mDistrict + mAddress + mStreetNumber);
                    // A newly filled address may complete the form, so the button colour is
                    // recomputed.
                    setNextBtnState();
                    break;
                default:
                    break;
            }
        }
    }
}
