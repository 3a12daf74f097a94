/*
 * Shows a caller-supplied view inside a shared dialog layout as a support-library DialogFragment,
 * set up through Builder and created either as one process-wide shared instance or as a fresh one.
 * show adds the fragment under a tag and records that tag, so later show calls do nothing while it
 * is up. dismiss and cancel clear the tag, detach the custom view from its container and remove
 * the fragment through the FragmentManager that show remembered. Transactions are committed
 * allowing state loss, so these calls do not throw after the host has saved its state.
 */
package com.baijiahulian.pay.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.pay.sdk.R;

public class CommonDialog extends DialogFragment {

    /**
     * Called from onCancel after a back press or an outside touch cancels the dialog; the
     * dismiss() override does not call it.
     */
    public interface OnDismiss{
        void onDismiss();
    }

    /**
     * Returns a process-wide shared instance. The builder is applied only when that instance is
     * created, so the builder passed on later calls is ignored until it is destroyed; the next call
     * then creates a new one.
     */
    public static CommonDialog getInstance(Builder builder){
        if (mDialog == null){
            mDialog = new CommonDialog();
            mDialog.setCancelable(false);
            mDialog.setBuilder(builder);
        }
        return mDialog;
    }

    /**
     * Unlike getInstance, this creates a separate dialog on every call, so several can be shown at
     * once, each with its own builder.
     */
    public static CommonDialog getNewInstance(Builder builder){
        CommonDialog mDialog = new CommonDialog();
        mDialog.setCancelable(false);
        mDialog.setBuilder(builder);
        return mDialog;
    }

    /**
     * Holds the settings read when the dialog builds its window and view: whether an outside touch
     * cancels it, the view to host and the cancel listener.
     */
    public static class Builder{
        private Activity mContext = null;
        private OnDismiss mDismissListener;
        private boolean mCancelable = false;
        private View mCustomView = null;
        public Builder(Activity context){
            assert context != null;
            this.mContext = context;
        }
        public Builder setCancelable(boolean value){
            mCancelable = value;
            return this;
        }
        public Builder setCustomView(View view){
            mCustomView = view;
            return this;
        }
        public CommonDialog build(){
            return getNewInstance(this);
        }
        public Builder setDismissListener(OnDismiss listener){
            this.mDismissListener = listener;
            return this;
        }
    }

    private static final String TAG = CommonDialog.class.getSimpleName();

    private static CommonDialog mDialog = null;
    private Builder mBuilder;
    private ViewGroup mViewGroup;
    /**
     * Set to the tag passed to show and cleared by dismiss and onCancel; while it is non-null,
     * further show calls are ignored.
     */
    private String mCurrentTag;
    /**
     * Remembered by show so that dismiss and onCancel can remove this fragment; it stays null
     * until show is first called.
     */
    private FragmentManager mManager;

    private void setBuilder(Builder builder){
        mBuilder = builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PaySdkAppDialog);
        setCancelable(true);
        // Re-created by the system (rotation or restore): the builder and its view are not saved,
        // so the dialog is dropped instead of shown.
        if (mBuilder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        if (mBuilder == null) {
            return null;
        }
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_pay_sdk_transparent_corner);
        View view = inflater.inflate(R.layout.dialog_pay_sdk_common, null);
        mViewGroup = (ViewGroup) view.findViewById(R.id.dialog_pay_sdk_common_vg);
        // The custom view is added here and removed again in dismiss and onCancel, because a View
        // can have only one parent and showing the same builder again would otherwise fail.
        mViewGroup.addView(mBuilder.mCustomView);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v(TAG, "onCreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (mBuilder.mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance lets go of its builder's Activity and view once it is gone.
        if (mDialog == this) {
            mDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v(TAG, "onCancel");
        mCurrentTag = null;
        if (mBuilder.mDismissListener != null) {
            mBuilder.mDismissListener.onDismiss();
        }
        try {
            // Errors from a missing container or manager, as when show was never called, are
            // logged rather than thrown.
            mViewGroup.removeAllViews();
            mManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "catch exception when remove fragment, e:" + e.getMessage());
        }
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        Log.v(TAG, "dismiss");
        mCurrentTag = null;
        try {
            // Clears the container first so the view can be hosted again, then dismisses and
            // removes the fragment; if a step throws, the exception is logged and the remaining
            // steps are skipped.
            mViewGroup.removeAllViews();
            super.dismissAllowingStateLoss();
            mManager.beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "catch exception when dismiss, e:" + e.getMessage());
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mManager = manager;
        if (mCurrentTag != null) {//already showing
            Log.d(TAG, "is showing, will not show one more");
        } else {
            mCurrentTag = tag;
            Fragment fragment = manager.findFragmentByTag(tag);
            // The fragment is added only if the manager holds no fragment with this tag and this
            // instance is not already attached, which stops a second copy from stacking on top.
            if (fragment == null && !isAdded() && !isVisible()) {
                try {
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    Log.e(TAG, "get exception e:" + e.getMessage());
                    // Clearing the tag after a failed commit lets a later show call try again.
                    mCurrentTag = null;
                }

            } else {
                Log.d(TAG, "find fragment in manager, will not show again, tag:" + tag);
            }
        }
    }


    public View getCurrentView(){
        return mBuilder == null ? null : mBuilder.mCustomView;
    }


}
