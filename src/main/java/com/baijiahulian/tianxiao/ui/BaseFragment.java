/*
 * Empty common base for fragments, built on the platform android.app.Fragment.
 */
package com.baijiahulian.tianxiao.ui;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
