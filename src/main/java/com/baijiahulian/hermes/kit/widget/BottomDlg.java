/*
 * Builds a dialog pinned to the bottom of the screen with an optional title, one row per Item and
 * a cancel button, and passes clicks on those views back to the caller. The constructor stores the
 * items, ids, tags and title first, because generateContentView reads them while it builds the
 * layout. DialogViewBuilder creates the rows and gives each one this object as its click listener.
 * Every row and the cancel button therefore end up in onClick.
 */
package com.baijiahulian.hermes.kit.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;

/**
 * 底部dialog
 */
public class BottomDlg extends CustomDlg {

    private LinearLayout containerItem;
    private View container;
    /**
     * Rows in display order: btnItems[i] pairs with ids[i] and, when tags are given, with
     * datas[i].
     */
    private Item[] btnItems;
    private Item titleItem;
    /**
     * Set only when a non-empty title is passed; null means the title view is hidden.
     */
    private Object[] datas;

    private ClickItemListener itemListener;
    private int[] ids;

    public interface ClickItemListener {
        void itemClickListener(View view);
    }

    // 底部弹窗的文字选项
    public static class Item {

        public Item(String name, int colorRes, boolean isSelect) {
            this.name = name;
            this.colorRes = colorRes;
            this.isSelect = isSelect;
        }

        public String name;
        /**
         * A color resource id, not a color value; it is resolved through getResources().getColor
         * when the row is built.
         */
        public int colorRes;
        /**
         * When true the row shows its check mark image.
         */
        public boolean isSelect;
    }


    public BottomDlg(Context context, Item[] btnNames, int[] ids, ClickItemListener itemListener) {
        this(context,null,btnNames,ids,itemListener);
    }

    public BottomDlg(Context context, String title, Item[] btnNames, int[] ids, ClickItemListener itemListener) {
        this(context,title,btnNames,ids,null,itemListener);
    }

    /**
     * There is no explicit super call, so CustomDlg's no-arg constructor runs and this constructor
     * must set context and mDialog itself.
     */
    public BottomDlg(Context context, String title, Item[] btnNames, int[] ids,Object[] datas, ClickItemListener itemListener) {
        this.context = context;
        btnItems = btnNames;
        this.datas = datas;
        if (!TextUtils.isEmpty(title)) {
            titleItem = new Item(title, R.color.text_light_n, false);
        }
        this.ids = ids;
        // Must come after titleItem, ids, datas and btnItems are assigned, since
        // generateContentView reads all of them.
        View view = generateContentView(context);

        this.itemListener = itemListener;

        mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(view, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.AnimShare);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full width, content height and bottom gravity make the dialog span the bottom of the
        // screen.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        mDialog.onWindowAttributesChanged(wl);
        mDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected View generateContentView(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.hermes_layout_dailog_bottom, null);
        containerItem = container.findViewById(R.id.container_btm_dlg);


        tvTitle = container.findViewById(R.id.tv_btm_dlg_title);
        if (titleItem == null) tvTitle.setVisibility(View.GONE);
        else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleItem.name);
            tvTitle.setTextColor(context.getResources().getColor(titleItem.colorRes));
        }

        btnCancel = container.findViewById(R.id.btn_btm_dlg_cancel);
        btnCancel.setOnClickListener(this);

        View view = DialogViewBuilder.builder(context, btnItems,ids,datas, this);

        containerItem.addView(view);
        return container;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Only the text changes here, so a dialog built without a title keeps its title view GONE.
        tvTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The cancel button is told apart by its layout id. Any other view is a row whose id is
        // ids[i] and whose tag is datas[i] when tags were given, so the caller can identify the
        // row from the view alone. Cancel goes to customCancelListener, which closes the dialog
        // unless it was replaced.
        if (R.id.btn_btm_dlg_cancel == (v.getId())) {
            if (customCancelListener != null) customCancelListener.onCancelListener(v);
        }else{
            if (itemListener != null) itemListener.itemClickListener(v);
        }
    }

}
