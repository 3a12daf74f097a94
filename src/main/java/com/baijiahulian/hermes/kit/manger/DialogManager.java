/*
 * Builds BottomDlg dialogs from a title, an item array, an id array and a click listener. Both
 * factory methods pass the same arguments to the same constructor, so they differ only in name,
 * and each returns the new dialog.
 */
package com.baijiahulian.hermes.kit.manger;

import android.content.Context;

import com.baijiahulian.hermes.kit.widget.BottomDlg;

/**
 * Dialog管理器
 */
public class DialogManager {

    public static BottomDlg chooseFileDialog(Context context, BottomDlg.ClickItemListener itemListener, BottomDlg.Item[] btnNames, int[] ids, String title) {
        BottomDlg dlg = new BottomDlg(context, title, btnNames, ids, itemListener);
        return dlg;
    }

    public static BottomDlg groupMessageSettingDialog(Context context, BottomDlg.ClickItemListener itemListener, BottomDlg.Item[] btnNames, int[] ids, String title) {
        BottomDlg dlg = new BottomDlg(context, title, btnNames, ids, itemListener);
        return dlg;
    }
}
