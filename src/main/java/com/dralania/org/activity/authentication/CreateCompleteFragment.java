/*
 * Shows the new institution's name, taken from App, and offers two buttons, both of which end by
 * finishing the host activity. Certify restarts the host with a copy of its own intent flagged
 * is_query_state, while home opens the main screen.
 */
package com.dralania.org.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.MainActivity;
import com.dralania.org.fragment.BaseFragment;

/**
 * The end of creating an institution: it is created, and it can be certified now or later from
 * the home page. Either way this screen closes, since back does not leave it.
 */
public class CreateCompleteFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_complete, container, false);
        ((TextView) view.findViewById(R.id.fragment_create_complete_name))
                .setText(getString(R.string.authentication_success_name_tip, App.getInstance().getUserName()));
        view.findViewById(R.id.fragment_create_complete_authentication).setOnClickListener(this);
        view.findViewById(R.id.fragment_create_complete_home).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_create_complete_authentication:
                // this screen again, now showing the certification state and form
                Intent intent = new Intent(getActivity().getIntent());
                intent.putExtra("is_query_state", true);
                startActivity(intent);
                break;
            case R.id.fragment_create_complete_home:
                MainActivity.launch(getActivity());
                break;
        }
        // Runs for every click, after the next screen is started, so the current screen leaves the
        // stack either way.
        getActivity().finish();
    }
}
