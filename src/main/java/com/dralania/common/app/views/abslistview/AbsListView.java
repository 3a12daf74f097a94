/*
 * Subclasses the shared list view under the app's package so layouts can name it there; both
 * constructors pass straight to the parent.
 */
package com.dralania.common.app.views.abslistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for {@link com.baijiahulian.common.listview.AbsListView}.
 */
public class AbsListView extends com.baijiahulian.common.listview.AbsListView {

    public AbsListView(Context context) {
        super(context);
    }

    public AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
