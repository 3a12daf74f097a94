/*
 * Shows the organization's 400 telephone screen with a title, back navigation and an edit action
 * in the header; tapping the add view opens OrgTelephoneActivity to enter a number.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralania.org.R;

public class OrgTelephone400Activity extends BaseActivity implements View.OnClickListener{

    private TextView mOrgTelephoneAdd;

    public static void launch(Context context) {
        Intent intent = new Intent(context, OrgTelephone400Activity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_telephone_400;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initTitle() {
        setBack();
        setTitle(getString(R.string.org_telephone_400));
        setRight(getString(R.string.org_telephone_400_edit),new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * The title is set up first; the add view is the only view given a click listener, with this
     * activity as the listener.
     */
    private void initView() {
        initTitle();

        mOrgTelephoneAdd = (TextView) findViewById(R.id.org_telephone_400_add_tv);

        mOrgTelephoneAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the add view's id is handled; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.org_telephone_400_add_tv:
                OrgTelephoneActivity.launch(this);
                break;
        }
    }
}
