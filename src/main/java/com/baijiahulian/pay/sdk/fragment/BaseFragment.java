/*
 * Abstract Fragment base that adds IGetTagListener, which the subclasses meet by overriding
 * getTAG.
 */
package com.baijiahulian.pay.sdk.fragment;

import android.support.v4.app.Fragment;

import com.dralania.org.listener.IGetTagListener;

public abstract class BaseFragment extends Fragment implements IGetTagListener{
}
