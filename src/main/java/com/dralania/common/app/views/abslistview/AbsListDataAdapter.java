/*
 * Subclasses the shared list adapter under the app's package; both constructors pass straight to
 * the parent.
 */
package com.dralania.common.app.views.abslistview;

import android.content.Context;

/**
 * The app's name for {@link com.baijiahulian.common.listview.AbsListDataAdapter}.
 */
public abstract class AbsListDataAdapter<T> extends com.baijiahulian.common.listview.AbsListDataAdapter<T> {

    public AbsListDataAdapter() {
    }

    public AbsListDataAdapter(Context context) {
        super(context);
    }
}
