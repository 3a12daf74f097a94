/*
 * Shows a confirmation message with cancel and confirm buttons. The text travels in the fragment
 * arguments, and the confirm action comes through a listener set by the caller.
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
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;

/**
 * 群组操作的确认对话框（解散、退出、删除成员、移交等）
 */
public class CommonGroupDeleteDialog extends DialogFragment {

    private static final String ARG_CONTENT = "content";

    /**
     * A plain field, so a recreated dialog has no listener and its confirm button only dismisses
     * it.
     */
    private onOKListener listener;

    /**
     * Create the dialog through this method: onCreateView reads the text from the arguments set
     * here, and the framework restores them when it recreates the fragment.
     */
    public static CommonGroupDeleteDialog newInstance(String content) {
        CommonGroupDeleteDialog dialog = new CommonGroupDeleteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedIn) {
        // No title bar and a transparent window, so only the inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_common_group_delete_dialog, container);

        TextView content = (TextView) view.findViewById(R.id.fragment_common_group_delete_dialog_content_tv);
        content.setText(getArguments().getString(ARG_CONTENT));

        view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button dismisses the dialog without calling the listener.
                dismiss();
            }
        });

        view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal; with none set, the button just closes the
                // dialog.
                if (listener != null) listener.onSelect();
                dismiss();
            }
        });
        return view;
    }

    public void setOnSelectListener(onOKListener listener) {
        this.listener = listener;
    }

    public interface onOKListener {
        void onSelect();
    }
}
