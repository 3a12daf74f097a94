/*
 * Builds the vertical list of rows that BottomDlg places in its dialog: one inflated row per Item,
 * showing the item's name in its color and a check mark when it is selected. Each row gets ids[i]
 * as its view id, datas[i] as its tag when datas is given, and the shared click listener. The
 * listener can therefore tell rows apart from the clicked view alone.
 */
package com.baijiahulian.hermes.kit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;

import java.util.Arrays;
import java.util.List;

/**
 * 底部dialog的布局builder
 */
public class DialogViewBuilder {

    public static View builder(final Context context, final BottomDlg.Item[] btnItems,int[] ids,Object[] datas, View.OnClickListener onClickListener) {
        return generateLayout(context, btnItems,ids,datas, onClickListener);
    }

    private static LinearLayout generateLayout(final Context context, final BottomDlg.Item[] btnItems,int []ids,Object datas[], View.OnClickListener onClickListener) {
        // 外层容器
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        // 视图的数据源
        final List<BottomDlg.Item> mDatas = Arrays.asList(btnItems);

        // ids, and datas when it is non-null, must have at least size entries, or indexing throws.
        // An empty item array yields an empty container.
        int size = btnItems.length;
        for (int i = 0; i < size; i++) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.hermes_item_layout_dailog_bottom, null);

            // 根据子View的判断是否显示每个条目的文字
            TextView textView = convertView.findViewById(R.id.hermes_item_listpopupwindow_name);
            ImageView img = convertView.findViewById(R.id.hermes_item_listpopupwindow_img);

            textView.setText(mDatas.get(i).name);
            textView.setTextColor(context.getResources().getColor(mDatas.get(i).colorRes));
            convertView.setId(ids[i]);

            //是否显示√
            if (mDatas.get(i).isSelect) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
            // The tag stays unset when no data array is given.
            if(datas != null){
                convertView.setTag(datas[i]);
            }

            convertView.setOnClickListener(onClickListener);

            container.addView(convertView);
        }
        return container;
    }
}
