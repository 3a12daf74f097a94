/*
 * Base of the app's fragments; it supplies getTAG from the simple name of the runtime class.
 */
package com.dralania.org.fragment;

import android.support.v4.app.Fragment;

import com.dralania.org.listener.IGetTagListener;

/**
 * Base of the app's fragments.
 */
public abstract class BaseFragment extends Fragment implements IGetTagListener {

    /**
     * The page name for logs and statistics; subclasses name themselves.
     */
    @Override
    public String getTAG() {
        // Uses the runtime class, so each subclass reports its own name without overriding.
        return getClass().getSimpleName();
    }
}
