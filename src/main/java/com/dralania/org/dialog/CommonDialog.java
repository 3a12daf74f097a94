/*
 * Builder collects the options and build() hands that same builder to a new fragment. onCreateView
 * then reads it to show the title, the one body the mode needs, and a row or column of buttons.
 * Every button and list row goes through onButtonClick, which asks the handler whether to stay
 * open, and onDismiss tells the dismiss listener whether a button did the closing. The builder
 * lives only in a field, so a fragment the system recreates has none and dismisses itself in
 * onCreate. mClickedButton is shared between the click path and onDismiss and is cleared after
 * each dismissal.
 */
package com.dralania.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralania.org.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: a title and message with a row of buttons, a column of item buttons, a list to
 * pick from, a text or number field, or a caller's own view. A button's handler returns true to
 * keep the dialog open (e.g. when the input is refused); otherwise the dialog closes.
 */
public class CommonDialog extends DialogFragment {

    private static final String TAG = CommonDialog.class.getSimpleName();

    /**
     * MODE_ITEMS shows no body, only the buttons stacked as a column; MODE_EDIT_FLOAT is the edit
     * field limited to decimal number input.
     */
    public enum DialogMode {
        MODE_TEXT_MESSAGE,
        MODE_ITEMS,
        MODE_LIST,
        MODE_EDIT_TEXT,
        MODE_EDIT_FLOAT,
        MODE_CUSTOM
    }

    /**
     * buttonIndex is the button's position in the buttons array, or the tapped row in MODE_LIST.
     * editText is the dialog's field in every mode, even when it is hidden.
     */
    public interface OnDialogButtonClick {
        /**
         * @return true to keep the dialog open
         */
        boolean onClick(View button, int buttonIndex, EditText editText);
    }

    public interface OnDismiss {
        /**
         * @param isClickBtn true when a button closed the dialog, false when it was cancelled
         */
        void onDismiss(boolean isClickBtn);
    }

    /**
     * Setters return the builder for chaining. The values are read only when the view is created,
     * so changes made after build() but before the dialog shows still apply: the dialog keeps this
     * same builder.
     */
    public static class Builder {
        private Context mContext;
        private DialogMode mMode = DialogMode.MODE_TEXT_MESSAGE;
        private CharSequence mTitle;
        private int mTitleColor;
        /**
         * Tells a colour that was never set apart from colour 0, so an unset colour leaves the
         * layout's own title colour in place.
         */
        private boolean mHasTitleColor;
        private CharSequence mMessage;
        private String[] mButtons;
        private List<String> mList;
        private View mCustomView;
        /**
         * Defaults to true: back key and outside touch both close the dialog unless
         * setCancelable(false) is called.
         */
        private boolean mCancelable = true;
        private OnDialogButtonClick mOnDialogButtonClick;
        private OnDismiss mOnDismiss;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setDialogMode(DialogMode mode) {
            mMode = mode;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /**
         * Resolves the string at once through the context, so the builder's context must not be
         * null.
         */
        public Builder setTitle(int resId) {
            mTitle = mContext.getString(resId);
            return this;
        }

        public Builder setTitleColor(int color) {
            mTitleColor = color;
            mHasTitleColor = true;
            return this;
        }

        /**
         * The message; in the edit modes, the text the field starts with.
         */
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            mMessage = mContext.getString(resId);
            return this;
        }

        public Builder setButtons(String[] buttons) {
            mButtons = buttons;
            return this;
        }

        /**
         * Varargs form writing the same field as setButtons; whichever is called last wins.
         */
        public Builder setButtonss(String... buttons) {
            mButtons = buttons;
            return this;
        }

        /**
         * The entries of MODE_LIST; a tap reports the entry's index.
         */
        public Builder setmList(List<String> list) {
            mList = list;
            return this;
        }

        public Builder setCustomView(View view) {
            mCustomView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnDialogButtonClick(OnDialogButtonClick listener) {
            mOnDialogButtonClick = listener;
            return this;
        }

        public Builder setDismissListener(OnDismiss listener) {
            mOnDismiss = listener;
            return this;
        }

        /**
         * Back-key cancelling is set here; the outside-touch rule is set from the same flag later,
         * in onCreateDialog.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            dialog.mBuilder = this;
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }

    /**
     * Not saved in the instance state, so it is null after the system recreates the fragment.
     */
    private Builder mBuilder;
    /**
     * Assigned in onCreateView for every mode, so handlers always get the same field; it stays
     * null if the view was never created.
     */
    private EditText mEditText;
    /**
     * Set only by a click whose handler did not keep the dialog open. A cancel through the back
     * key or an outside touch leaves it false.
     */
    private boolean mClickedButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own title view, so the platform title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
        if (mBuilder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Null-safe because a recreated fragment has no builder; that dialog then does not close
        // on outside touches.
        dialog.setCanceledOnTouchOutside(mBuilder != null && mBuilder.mCancelable);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Transparent window background so only the layout's own background and shape show.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        if (mBuilder == null) {
            // Without a builder the empty layout is returned untouched; the dismiss already asked
            // for in onCreate removes it.
            return view;
        }
        TextView titleTV = (TextView) view.findViewById(R.id.dialog_common_title);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_common_message);
        mEditText = (EditText) view.findViewById(R.id.dialog_common_edit);
        ListView listView = (ListView) view.findViewById(R.id.dialog_common_list);
        FrameLayout customVG = (FrameLayout) view.findViewById(R.id.dialog_common_custom);
        LinearLayout buttonsVG = (LinearLayout) view.findViewById(R.id.dialog_common_buttons);

        if (TextUtils.isEmpty(mBuilder.mTitle)) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(mBuilder.mTitle);
            if (mBuilder.mHasTitleColor) {
                titleTV.setTextColor(mBuilder.mTitleColor);
            }
        }
        // All bodies start hidden and the switch reveals only the one the mode uses; MODE_ITEMS
        // reveals none.
        messageTV.setVisibility(View.GONE);
        mEditText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        customVG.setVisibility(View.GONE);

        String[] buttons = mBuilder.mButtons;
        switch (mBuilder.mMode) {
            case MODE_TEXT_MESSAGE:
                // An empty message leaves just the title and the buttons.
                if (!TextUtils.isEmpty(mBuilder.mMessage)) {
                    messageTV.setVisibility(View.VISIBLE);
                    messageTV.setText(mBuilder.mMessage);
                }
                break;
            case MODE_EDIT_TEXT:
            case MODE_EDIT_FLOAT:
                mEditText.setVisibility(View.VISIBLE);
                if (mBuilder.mMode == DialogMode.MODE_EDIT_FLOAT) {
                    // Decimal number keyboard without the signed flag, so "12.5" can be typed but
                    // a minus sign cannot.
                    mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // The message prefills the field, and the cursor goes to the end so typing adds to
                // it.
                if (mBuilder.mMessage != null) {
                    mEditText.setText(mBuilder.mMessage);
                    mEditText.setSelection(mEditText.getText().length());
                }
                break;
            case MODE_LIST:
                listView.setVisibility(View.VISIBLE);
                // A null list shows an empty list instead of handing null to the adapter.
                final List<String> list = mBuilder.mList == null ? new ArrayList<String>() : mBuilder.mList;
                listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_dialog_common_list, list));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // A row tap takes the same path as a button, with the row position as the
                        // index, so the handler can keep the dialog open here too.
                        onButtonClick(v, position);
                    }
                });
                break;
            case MODE_CUSTOM:
                if (mBuilder.mCustomView != null) {
                    customVG.setVisibility(View.VISIBLE);
                    // A view can have only one parent, and addView throws when the child already
                    // has one. When the dialog's view is built again, the custom view is still in
                    // the old container, so it is detached first.
                    if (mBuilder.mCustomView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mBuilder.mCustomView.getParent()).removeView(mBuilder.mCustomView);
                    }
                    customVG.addView(mBuilder.mCustomView);
                }
                break;
            case MODE_ITEMS:
                // Item buttons become a column; the layout params below give each one the full
                // width.
                buttonsVG.setOrientation(LinearLayout.VERTICAL);
                break;
        }

        // Text and edit modes always get a confirm button so the dialog can be closed. List,
        // custom and items modes show a button row only when buttons are given.
        if ((buttons == null || buttons.length == 0) && (mBuilder.mMode == DialogMode.MODE_TEXT_MESSAGE
                || mBuilder.mMode == DialogMode.MODE_EDIT_TEXT || mBuilder.mMode == DialogMode.MODE_EDIT_FLOAT)) {
            buttons = new String[]{getString(R.string.common_confirm)};
        }
        if (buttons == null || buttons.length == 0) {
            buttonsVG.setVisibility(View.GONE);
        } else {
            boolean vertical = mBuilder.mMode == DialogMode.MODE_ITEMS;
            for (int i = 0; i < buttons.length; i++) {
                TextView button = (TextView) inflater.inflate(R.layout.item_dialog_common_button, buttonsVG, false);
                button.setText(buttons[i]);
                // In a row, width 0 with weight 1 makes the buttons share the width equally: three
                // buttons take a third each.
                LinearLayout.LayoutParams lp = vertical
                        ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                button.setGravity(Gravity.CENTER);
                // Copied into a final local so each listener keeps its own index.
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClick(v, index);
                    }
                });
                buttonsVG.addView(button, lp);
            }
        }
        return view;
    }

    /**
     * With no handler set, every click closes the dialog. When the handler returns true, the
     * dialog stays open and mClickedButton stays false.
     */
    private void onButtonClick(View button, int index) {
        boolean keep = false;
        if (mBuilder.mOnDialogButtonClick != null) {
            keep = mBuilder.mOnDialogButtonClick.onClick(button, index, mEditText);
        }
        if (!keep) {
            mClickedButton = true;
            // Allows the close after the activity has saved its state, where a plain dismiss would
            // throw.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports and then resets the flag, so a later cancel of the same fragment reports false.
        if (mBuilder != null && mBuilder.mOnDismiss != null) {
            mBuilder.mOnDismiss.onDismiss(mClickedButton);
        }
        mClickedButton = false;
    }

    /**
     * Every dismiss goes through dismissAllowingStateLoss, and nothing happens while the fragment
     * has no manager, that is before it is shown or after it is removed.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
