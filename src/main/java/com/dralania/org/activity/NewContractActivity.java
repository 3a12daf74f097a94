/*
 * Shows a MainSubContactFragment in this activity's container under the title "联系人" (contacts).
 */
package com.dralania.org.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dralania.org.R;
import com.dralania.org.fragment.MainSubContactFragment;

public class NewContractActivity extends BaseActivity {
    private MainSubContactFragment mainSubContactFragment;
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_contract;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("联系人");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mainSubContactFragment = new MainSubContactFragment();
        // A plain commit throws if it is called after the activity state has been saved.
        transaction.replace(R.id.activity_new_contract,mainSubContactFragment).commit();
    }
}
