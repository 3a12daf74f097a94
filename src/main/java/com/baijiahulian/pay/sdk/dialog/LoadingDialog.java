/*
 * Each show writes the text into the arguments bundle before the fragment is added, and
 * onCreateView reads it from there when the view is built. show and dismiss commit while allowing
 * state loss, so they can be called after the activity has saved its state.
 */
package com.baijiahulian.pay.sdk.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.R;

/**
 * A spinner with an optional line of text, shown while a pay request runs. Each caller gets its
 * own instance, since one fragment cannot be added to two managers.
 */
public class LoadingDialog extends DialogFragment {

    private static final String ARG_MSG = "msg";

    public static LoadingDialog getInstance() {
        LoadingDialog dialog = new LoadingDialog();
        // Not cancelable, so the back key and touches outside leave it up until dismiss is called.
        dialog.setCancelable(false);
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PaySdkAppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_sdk_loading, container, false);
        TextView tv = (TextView) view.findViewById(R.id.dialog_pay_sdk_loading_tv);
        String msg = getArguments().getString(ARG_MSG);
        tv.setText(msg);
        tv.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The plain show stores a null text, so the line of text is hidden.
        show(manager, tag, null);
    }

    public void show(FragmentManager manager, String tag, String msg) {
        getArguments().putString(ARG_MSG, msg);
        // A dialog already added is not added again; only its stored text changes.
        if (!isAdded()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // getFragmentManager is null while the dialog is not added, so dismissing one that was
        // never shown does nothing.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
