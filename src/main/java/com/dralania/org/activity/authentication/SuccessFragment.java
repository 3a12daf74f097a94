/*
 * Shows the result screen after authentication passes, built from an AuthenticationInfo handed in
 * through setAuthenticationInfo. onViewCreated puts the short name into a formatted tip and maps
 * the org type code to a label. It then routes taps on two areas: one opens the authentication
 * details with the same info object, and the other logs an analytics event and opens a web page.
 */
package com.dralania.org.activity.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.utils.ActivityJumper;
import com.umeng.analytics.MobclickAgent;

public class SuccessFragment extends BaseFragment implements View.OnClickListener {

    private TextView mOegName;
    private TextView mOrgType;
    /**
     * Must be set through setAuthenticationInfo before the view is created, because onViewCreated
     * dereferences mInfo.data.
     */
    private AuthenticationInfo mInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success, null);
        mOegName = (TextView) view.findViewById(R.id.fragment_success_org_name);
        mOrgType = (TextView) view.findViewById(R.id.fragment_success_org_type);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_success_check_info_layout).setOnClickListener(this);
        view.findViewById(R.id.fragment_success_class_container).setOnClickListener(this);
        mOegName.setText(getString(R.string.authentication_success_name_tip, mInfo.data.shortName));
        // Codes 0 to 3 each select a string resource; any other code leaves the label with its
        // layout text.
        switch (mInfo.data.orgType) {
            case 0:
                mOrgType.setText(R.string.authentication_org_type_unknown);
                break;
            case 1:
                mOrgType.setText(R.string.authentication_org_type_personal);
                break;
            case 2:
                mOrgType.setText(R.string.authentication_org_type_enterprise);
                break;
            case 3:
                mOrgType.setText(R.string.authentication_org_type_school);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //查看资质
            case R.id.fragment_success_check_info_layout:
                ActivityJumper.intoAuthenticationOrg(getActivity(), mInfo);
                break;
            //运营大讲堂
            case R.id.fragment_success_class_container:
                MobclickAgent.onEvent(getActivity(), "click_wo_jg", "运营大讲堂");
                // The page address is the base mobile URL with a fixed path and source query
                // appended.
                String url = Constants.BASE_M_URL + "tcenter/gsx_college/index?source=gsx_college";
                WebViewWithJockeyActivity.launch(getActivity(), url, "", "");
                break;
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public SuccessFragment setAuthenticationInfo(AuthenticationInfo info) {
        mInfo = info;
        return this;
    }
}
