/*
 * Hosts the institution authentication screen: it reads the AuthenticationInfo passed as the "obj"
 * intent extra, sets the title and back button, and hands the info to an AuthenticationFragment in
 * the layout container.
 */
package com.dralania.org.activity.authentication;

import android.os.Bundle;

import com.dralania.org.R;
import com.dralania.org.api.model.AuthenticationInfo;

public class AuthenticationActivity extends AuthenticationBaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_authentication;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("机构认证");
        setBack();

        AuthenticationInfo info = (AuthenticationInfo) getIntent().getSerializableExtra("obj");

        AuthenticationFragment fragment = (AuthenticationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_authentication_fragment_layout);
        boolean restored = fragment != null;
        if (!restored) {
            fragment = new AuthenticationFragment();
        }
        // The info is set on a restored fragment as well, because that fragment only reads its own
        // saved copy later, in onViewStateRestored.
        fragment.setAuthenticationInfo(info);
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_authentication_fragment_layout, fragment).commit();
        }
    }
}
