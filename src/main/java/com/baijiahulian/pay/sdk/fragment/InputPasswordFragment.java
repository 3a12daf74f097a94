/*
 * Collects the first entry of a new payment password. When the password grid fires its onMaxLength
 * callback, the entered string goes straight to the hosting activity through
 * IStepListener.onStepFinished(String), with no check or network call here. The activity is cast
 * at callback time, so it must implement IStepListener.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.listener.IStepListener;
import com.baijiahulian.pay.sdk.listener.ITitleBarClickListener;
import com.baijiahulian.pay.sdk.view.gridpasswordview.GridPasswordView;

public class InputPasswordFragment extends BaseFragment implements ITitleBarClickListener {
    private static final String TAG = InputPasswordFragment.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_sdk_input_password, container, false);
    }

    @Override
    public boolean onBackButtonClick() {
        return false;
    }

    @Override
    public void onFinishClick() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is looked up after the view exists; onCreateView has already inflated the
        // layout that contains this id.
        final GridPasswordView gpv = (GridPasswordView) getView().findViewById(R.id.pay_sdk_input_password_gpv);
        gpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onMaxLength(String psw) {
                ((IStepListener) getActivity()).onStepFinished(psw);
            }
        });
        // Triggers the grid's own click handling at setup, without waiting for a user tap.
        gpv.performClick();
    }

}
