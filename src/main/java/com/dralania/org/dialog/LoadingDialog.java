/*
 * Shows a loading dialog by adding the fragment in a transaction. mShowing marks a show as
 * requested before the fragment is actually added, so repeated show calls only replace the
 * message, listener and cancel checker. A dismiss that arrives before the add runs sets
 * mDismissPending, and onStart carries it out, so a quick show followed by dismiss does not leave
 * the spinner up. A cancel by the user marks the CheckIsCancel and then calls the listener. The
 * getInstance object is shared by all its callers, and each show replaces what the previous caller
 * set.
 */
package com.dralania.org.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * A spinner with a short text while a request runs. getInstance gives the one shared dialog,
 * getNewIntance a dialog of the caller's own.
 */
public class LoadingDialog extends DialogFragment {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    /**
     * onCreateDialog lets the caller adjust the Dialog every time the fragment creates one;
     * onCancel runs only when the user cancels, not on dismiss().
     */
    public interface LoadingDialogListener {
        void onCancel();

        void onCreateDialog(Dialog dialog);
    }

    /**
     * Tells a background task that the user cancelled the dialog it showed.
     */
    public static class CheckIsCancel {
        /**
         * Volatile because a background task reads it while the dialog's cancel sets it, and
         * volatile makes that write visible to the reader.
         */
        private volatile boolean mCanceled;

        public void reset() {
            mCanceled = false;
        }

        public void cancel() {
            mCanceled = true;
        }

        public boolean isCanceled() {
            return mCanceled;
        }
    }

    /**
     * Created lazily on the first getInstance call and kept for good; two callers showing it get
     * one spinner with the last message.
     */
    private static LoadingDialog mInstance;

    private String mMessage;
    private LoadingDialogListener mListener;
    private CheckIsCancel mCheckIsCancel;
    private TextView mMessageTV;
    /**
     * True from show until dismiss or onDismiss, including the time before the add transaction has
     * run and isAdded turns true.
     */
    private boolean mShowing;
    /**
     * Set by a dismiss that came before the fragment was added; cleared by the next show or by
     * onStart.
     */
    private boolean mDismissPending;

    public static LoadingDialog getInstance() {
        if (mInstance == null) {
            mInstance = new LoadingDialog();
        }
        return mInstance;
    }

    public static LoadingDialog getNewIntance() {
        return new LoadingDialog();
    }

    public void show(FragmentManager manager, String tag) {
        show(manager, tag, null, null, null);
    }

    public void show(FragmentManager manager, String tag, String message) {
        show(manager, tag, message, null, null);
    }

    public void show(FragmentManager manager, String tag, LoadingDialogListener listener) {
        show(manager, tag, null, listener, null);
    }

    public void show(FragmentManager manager, String tag, String message, LoadingDialogListener listener) {
        show(manager, tag, message, listener, null);
    }

    public void show(FragmentManager manager, String tag, String message, CheckIsCancel checkIsCancel) {
        show(manager, tag, message, null, checkIsCancel);
    }

    private void show(FragmentManager manager, String tag, String message, LoadingDialogListener listener,
                      CheckIsCancel checkIsCancel) {
        // Replaced on every call, even while showing, so a second caller's listener and checker
        // take the place of the first's.
        mMessage = message;
        mListener = listener;
        mCheckIsCancel = checkIsCancel;
        // A new show undoes a dismiss still pending from before.
        mDismissPending = false;
        // When the view exists, the text changes at once; otherwise onCreateView reads mMessage
        // later.
        if (mMessageTV != null) {
            updateMessage();
        }
        // Already shown or queued, so it is not added again; adding the same fragment a second
        // time would throw.
        if (mShowing || isAdded()) {
            return;
        }
        try {
            mShowing = true;
            // Works even after state is saved. The transaction runs later, so isAdded stays false
            // until then, which is why mShowing is set first.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            // Reset on failure so the next show can try again.
            mShowing = false;
            Log.e(TAG, "show loading dialog error, e:" + e.getLocalizedMessage());
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void dismiss() {
        // Not added yet means the add is still queued, so the dismiss is remembered and carried
        // out in onStart.
        mShowing = false;
        if (isAdded()) {
            dismissAllowingStateLoss();
        } else {
            mDismissPending = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Honours a dismiss that came before the fragment was added.
        if (mDismissPending) {
            mDismissPending = false;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // An outside touch never closes it; the back key still cancels unless the caller made the
        // fragment non-cancelable.
        dialog.setCanceledOnTouchOutside(false);
        if (mListener != null) {
            mListener.onCreateDialog(dialog);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        mMessageTV = (TextView) view.findViewById(R.id.dialog_loading_message);
        updateMessage();
        return view;
    }

    private void updateMessage() {
        // A null or empty message shows the default loading text.
        mMessageTV.setText(TextUtils.isEmpty(mMessage) ? getString(R.string.common_loading) : mMessage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a later show does not write to a view that is gone.
        mMessageTV = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The flag is set before the listener runs, so the listener already sees isCanceled() as
        // true.
        if (mCheckIsCancel != null) {
            mCheckIsCancel.cancel();
        }
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset on every way of closing, the back key included, so the next show adds the fragment
        // again.
        mShowing = false;
    }
}
