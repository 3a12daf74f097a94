package com.baijiahulian.pay.sdk.fragment;

import android.support.v4.app.Fragment;

import com.baijiahulian.pay.sdk.listener.IGetTagListener;

/**
 * Base for the flow's fragments; subclasses supply getTAG through IGetTagListener.
 */
public abstract class BaseFragment extends Fragment implements IGetTagListener{
}
