/*
 * Builds the whole dialog in its private constructor from a Builder. It inflates one shared
 * layout, hides the parts it does not use, fills title, message and image by mode, and adds one
 * button view per label with its colour and click handler. The static isShowing flag is set in
 * show and cleared by the dismiss listener; it is shared by all instances, so the last show or
 * dismiss of any BJDialog decides its value.
 */
package com.dralania.org.views.recommend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * A plain dialog: a title, a message (with a picture in MODE_IMAGE_TEXT) and a row of buttons, or
 * a column of item buttons in MODE_ITEMS. The positive button is highlighted, the cancel button
 * greyed. A button's handler returns true to keep the dialog open; otherwise it closes.
 */
public class BJDialog extends Dialog {

    /**
     * Whether a BJDialog is on screen now.
     */
    public static boolean isShowing;

    public enum BJDialogMode {
        MODE_TEXT,
        MODE_ITEMS,
        MODE_IMAGE_TEXT
    }

    /**
     * buttonIndex is the button's position in the labels array.
     */
    public interface OnBJDialogButtonClick {
        /**
         * @return true to keep the dialog open
         */
        boolean onClick(View button, int buttonIndex, EditText editText);
    }

    public static class Builder {
        private Context mContext;
        private BJDialogMode mMode = BJDialogMode.MODE_TEXT;
        private CharSequence mTitle;
        private int mTitleSize;
        private CharSequence mMessage;
        private int mMessageSize;
        private int mImageRes;
        private String[] mButtons;
        private int[] mButtonColors;
        /**
         * -1 matches no index, so no button gets the positive or cancel colour until an index is
         * set.
         */
        private int mPositiveIndex = -1;
        private int mCancelIndex = -1;
        private boolean mCancelable = true;
        private OnBJDialogButtonClick mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setDialogMode(BJDialogMode mode) {
            mMode = mode;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitleSize(int sp) {
            mTitleSize = sp;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessageSize(int sp) {
            mMessageSize = sp;
            return this;
        }

        public Builder setImage(int resId) {
            mImageRes = resId;
            return this;
        }

        public Builder setButtons(String[] buttons) {
            mButtons = buttons;
            return this;
        }

        public Builder setButtonColors(int[] colors) {
            mButtonColors = colors;
            return this;
        }

        public Builder setPositiveIndex(int index) {
            mPositiveIndex = index;
            return this;
        }

        public Builder setCancelIndex(int index) {
            mCancelIndex = index;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnBJDialogButtonClick(OnBJDialogButtonClick listener) {
            mListener = listener;
            return this;
        }

        public BJDialog build() {
            return new BJDialog(this);
        }
    }

    private BJDialog(final Builder builder) {
        super(builder.mContext);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.mCancelable);
        // One flag governs both the back key and a touch outside, so a non-cancelable dialog is
        // closed by a button or a dismiss call.
        setCanceledOnTouchOutside(builder.mCancelable);
        Context context = builder.mContext;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView titleTV = (TextView) view.findViewById(R.id.dialog_common_title);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_common_message);
        ImageView imageIV = (ImageView) view.findViewById(R.id.dialog_common_image);
        LinearLayout buttonsVG = (LinearLayout) view.findViewById(R.id.dialog_common_buttons);
        // The views with the edit, list and custom ids are not used by this dialog and are hidden.
        view.findViewById(R.id.dialog_common_edit).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_common_list).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_common_custom).setVisibility(View.GONE);

        if (TextUtils.isEmpty(builder.mTitle)) {
            titleTV.setVisibility(View.GONE);
        } else {
            titleTV.setText(builder.mTitle);
            // A size of zero or less keeps the size the layout gives.
            if (builder.mTitleSize > 0) {
                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.mTitleSize);
            }
        }
        // The items mode shows no message even when one is set.
        if (TextUtils.isEmpty(builder.mMessage) || builder.mMode == BJDialogMode.MODE_ITEMS) {
            messageTV.setVisibility(View.GONE);
        } else {
            messageTV.setText(builder.mMessage);
            if (builder.mMessageSize > 0) {
                messageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.mMessageSize);
            }
        }
        // In other modes, or with no image resource, the image view keeps the visibility the
        // layout gives it.
        if (builder.mMode == BJDialogMode.MODE_IMAGE_TEXT && builder.mImageRes != 0) {
            imageIV.setVisibility(View.VISIBLE);
            imageIV.setImageResource(builder.mImageRes);
        }

        boolean vertical = builder.mMode == BJDialogMode.MODE_ITEMS;
        buttonsVG.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        String[] buttons = builder.mButtons;
        // With no labels there is still one button, labelled with the confirm string, so the
        // dialog always has a button.
        if (buttons == null || buttons.length == 0) {
            buttons = new String[]{context.getString(R.string.common_confirm)};
        }
        for (int i = 0; i < buttons.length; i++) {
            // Inflating against buttonsVG without attaching resolves the item's layout attributes
            // for that parent; the view is added below with its own params.
            TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.item_dialog_common_button, buttonsVG, false);
            button.setText(buttons[i]);
            // Explicit colours take precedence over the positive and cancel indexes. E.g. with two
            // labels, one colour and positive index 1, button 0 gets the given colour and button 1
            // the positive colour. When one index is both positive and cancel, the positive colour
            // wins.
            if (builder.mButtonColors != null && i < builder.mButtonColors.length) {
                button.setTextColor(builder.mButtonColors[i]);
            } else if (i == builder.mPositiveIndex) {
                button.setTextColor(context.getResources().getColor(R.color.dialog_common_positive));
            } else if (i == builder.mCancelIndex) {
                button.setTextColor(context.getResources().getColor(R.color.dialog_common_cancel));
            }
            // A final copy of i lets each click handler report its own button's position.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean keep = false;
                    if (builder.mListener != null) {
                        // The edit text argument is always null from this class.
                        keep = builder.mListener.onClick(v, index, null);
                    }
                    // With no listener, keep stays false, so every button closes the dialog.
                    if (!keep) {
                        dismiss();
                    }
                }
            });
            // Vertical items fill the width; horizontal buttons have zero width and weight 1, so
            // they split the row equally.
            buttonsVG.addView(button, vertical
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(view);
        if (getWindow() != null) {
            // A transparent window background lets the inflated layout's own background show
            // instead of the default dialog window background.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Set only through this override; the dismiss listener set in the constructor clears it.
        isShowing = true;
    }
}
