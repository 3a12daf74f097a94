/*
 * Dialog fragment with two radio choices and two buttons. The left button only dismisses. The
 * right button reports the checked choice to the listener, 0 for the cancel-admin option or 1 for
 * the change option, and then dismisses. With neither option checked it dismisses without calling
 * the listener.
 */
package com.baijiahulian.hermes.kit.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import com.baijiahulian.hermes.kit.R;

public class GroupCancelAdminDialog extends DialogFragment {

    private RadioButton mRadioCancelAdmin;
    private RadioButton mRadioChange;

    private onSelectListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIn) {
        // Removes the title bar before the content is set. The transparent background means only
        // the inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_group_cancel_admin_dialog, container);

        mRadioCancelAdmin = (RadioButton) view.findViewById(R.id.fragment_group_cancel_admin_dialog_cancel_rb);
        mRadioChange = (RadioButton) view.findViewById(R.id.fragment_group_cancel_admin_dialog_change_rb);

        view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel-admin option is checked first, so it decides the result whenever it
                // is checked.
                if (mRadioCancelAdmin.isChecked()) {
                    if (listener != null) listener.onSelect(0);
                } else if (mRadioChange.isChecked()) {
                    if (listener != null) listener.onSelect(1);
                }
                dismiss();
            }
        });

        return view;
    }

    /**
     * Optional; without a listener the right button only dismisses.
     */
    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public interface onSelectListener {
        void onSelect(int select);
    }

}
