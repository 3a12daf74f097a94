/*
 * Fills two text views from an AuthenticationInfo handed in beforehand: the short name goes into a
 * formatted tip, and orgType is mapped to a type label.
 */
package com.dralania.org.activity.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.fragment.BaseFragment;

/**
 * Shown while the submitted certification is being reviewed: the institution, the type it was
 * submitted as, and that the review is under way.
 */
public class WaitFragment extends BaseFragment {

    /**
     * Must be set through setAuthenticationInfo before the view is created, because onCreateView
     * reads mInfo.data directly.
     */
    private AuthenticationInfo mInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait, container, false);
        TextView orgName = (TextView) view.findViewById(R.id.fragment_wait_org_name);
        TextView orgType = (TextView) view.findViewById(R.id.fragment_wait_org_type);
        orgName.setText(getString(R.string.authentication_success_name_tip, mInfo.data.shortName));
        // 1 is personal, 2 enterprise and 3 school; any other value shows the unknown-type label.
        switch (mInfo.data.orgType) {
            case 1:
                orgType.setText(R.string.authentication_org_type_personal);
                break;
            case 2:
                orgType.setText(R.string.authentication_org_type_enterprise);
                break;
            case 3:
                orgType.setText(R.string.authentication_org_type_school);
                break;
            default:
                orgType.setText(R.string.authentication_org_type_unknown);
                break;
        }
        return view;
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public WaitFragment setAuthenticationInfo(AuthenticationInfo info) {
        mInfo = info;
        return this;
    }
}
