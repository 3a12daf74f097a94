/*
 * Base for the kit's dialogs: it holds a Dialog plus the title, content and button views that a
 * subclass creates in generateContentView. Over these it offers show, close and listener setters.
 * A subclass either uses the context constructor, which builds the content and sizes the window to
 * 236dp wide, or uses the no-arg one and assigns context and mDialog itself.
 */
package com.baijiahulian.hermes.kit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.DensityUtil;

/**
 * 自定义的弹窗基础类
 */
public abstract class CustomDlg implements View.OnClickListener {

    protected Context context;
    protected Dialog mDialog;
    protected TextView tvContent;

    protected Button btnCancel, btnConfirm;

    protected TextView tvTitle;

    protected CustomConfirmListener customConfirmListener;
    /**
     * By default cancel closes the dialog. Replacing this listener with null makes the cancel
     * button do nothing in BottomDlg.onClick.
     */
    protected CustomCancelListener customCancelListener = new CustomCancelListener() {
        @Override
        public void onCancelListener(View view) {
            close();
        }
    };

    public CustomDlg() {
    }

    public CustomDlg(Context context) {
        this.context = context;
        // This runs before the subclass constructor body and its field initializers, so an
        // override can rely only on the context argument and on this class's fields.
        View view = generateContentView(context);

        mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DensityUtil.dip2Px(context, 236);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.onWindowAttributesChanged(wl);
        mDialog.setCanceledOnTouchOutside(true);
    }

    abstract protected View generateContentView(Context context);


    /**
     * Does nothing if the dialog was never created or is already showing.
     */
    public void show() {
        if (mDialog == null || mDialog.isShowing()) return;

        // The context must be an Activity. The finishing check keeps the dialog from being
        // attached to an activity that is closing.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return;

        mDialog.show();
    }

    public boolean isShow() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    public void close() {
        if (mDialog != null) mDialog.dismiss();
    }

    /**
     * tvTitle is non-null only if the subclass assigned it in generateContentView; setContent
     * depends on tvContent in the same way.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void setCustomConfirmListener(CustomConfirmListener customConfirmListener) {
        this.customConfirmListener = customConfirmListener;
    }

    public void setCustomCancelListener(CustomCancelListener customCancelListener) {
        this.customCancelListener = customCancelListener;
    }


    public interface CustomConfirmListener {
        void onConfirmListener(View view);
    }

    public interface CustomCancelListener {
        void onCancelListener(View view);
    }


    /**
     * Empty by default; subclasses that register themselves as the click listener override it.
     */
    @Override
    public void onClick(View v) {
    }

}
