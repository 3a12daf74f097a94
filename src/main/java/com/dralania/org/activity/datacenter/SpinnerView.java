/*
 * A custom drop-down: a text label that opens a PopupWindow list of SpinnerItem titles when
 * tapped. init inflates the label and builds the popup and its adapter once. setData and
 * setStringData replace the options and show the first title, and setIndex changes the shown
 * title. Picking a row closes the popup, updates the label and then calls the registered
 * SpinnerItemClickListener. The selection is never stored separately: getIndex finds it again by
 * matching the label text against the titles.
 */
package com.dralania.org.activity.datacenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.adapter.AbstractAdapter;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerView extends RelativeLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /** spinner文本 */
    private TextView spinnerView;
    /** 箭头 */
    private ImageView arrowView;

    private PopupWindow popupWindow;
    /** 下拉选项数据 */
    private List<SpinnerItem> mDatas = new ArrayList<>();
    private MyAdapter mAdapter;
    /** 点击监听器 */
    private SpinnerItemClickListener listener;

    public SpinnerView(Context context) {
        this(context, null);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置点击监听器
     */
    public void setSpinnerItemClickListnener(SpinnerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spinnerview, this);
        spinnerView = (TextView) findViewById(R.id.layout_spinnerview_text);
        arrowView = (ImageView) findViewById(R.id.layout_spinnerview_arrow);
        spinnerView.setOnClickListener(this);
        initPopupWindow();
    }

    /**
     * Looks up the first option whose title equals the trimmed label text. If no title matches,
     * for example after the options were replaced, it returns 0.
     */
    public int getIndex() {
        String string = spinnerView.getText().toString().trim();
        for (int i = 0; i < mDatas.size(); i++) {
            SpinnerItem item = mDatas.get(i);
            if (item.title.equals(string)) {
                return i;
            }
        }
        return 0;

    }

    /**
     * spinner item选中对象
     */
    public class SpinnerItem {
        public String title;

    }

    /**
     * spinner点击事件监听器
     */
    public interface SpinnerItemClickListener {
        void onItemClick(SpinnerItem item, int position);
    }

    @Override
    public void onClick(View v) {
        // Tapping the label toggles the popup, which opens anchored below the whole view and
        // shifted down by 1 pixel.
        if (v.equals(spinnerView)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(this, 0, 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label is updated before the listener runs, so a listener that calls getIndex sees
        // the new choice.
        popupWindow.dismiss();
        spinnerView.setText(mAdapter.getItem(position).title);
        if (listener != null) {
            listener.onItemClick(mAdapter.getItem(position), position);
        }
    }

    /**
     * 初始化popupwindow
     */
    private void initPopupWindow() {
        DipPixUtil.DisplayRect displayRect = DipPixUtil.getWindowDiaplay(getContext());
        // The popup is a third of the width reported by DipPixUtil and as tall as its list needs.
        popupWindow = new PopupWindow(displayRect.getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_popupwindow, null);
        ListView lv_pop_main = (ListView) v.findViewById(R.id.lv_pop_main);
        mAdapter = new MyAdapter(getContext());
        lv_pop_main.setAdapter(mAdapter);

        lv_pop_main.setOnItemClickListener(this);

        popupWindow.setContentView(v);
        popupWindow.setFocusable(true);
        // A transparent background is set together with focusability; on older platform versions a
        // PopupWindow with no background does not close on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Copies the list into mDatas, so a fixed-size list from Arrays.asList is never changed. An
     * empty list clears the options but leaves the old label text.
     */
    public void setData(List<SpinnerItem> list) {
        mDatas.clear();
        mDatas.addAll(list);
        if(list.size() > 0){
            spinnerView.setText(list.get(0).title);
        }
        if (mAdapter != null) {
            mAdapter.setData(mDatas);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setData(SpinnerItem[] list) {
        setData(Arrays.asList(list));
    }


    public void setStringData(List<String> list) {
        List<SpinnerItem> itemList = new ArrayList<SpinnerItem>();
        for (int i = 0; i < list.size(); i++) {
            SpinnerItem item = new SpinnerItem();
            item.title = list.get(i);
            itemList.add(item);
        }
        setData(itemList);
    }

    public void setStringData(String[] list) {
        setStringData(Arrays.asList(list));
    }

    private class MyAdapter extends AbstractAdapter<SpinnerItem> {

        public MyAdapter(Context context) {
            super(context);

        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_spineerview_item;
        }

        @Override
        public void initView(int index, View parent, SpinnerItem child) {
            TextView title = (TextView) parent.findViewById(R.id.tv_accout_item_lv_main);
            title.setText(child.title);
        }
    }

    /**
     * Changes only the label text and does not notify the listener. A position at or past the
     * number of options leaves the label as it is.
     */
    public void setIndex(int position) {
        if(position < mDatas.size()) {
            spinnerView.setText(mDatas.get(position).title);
        }
    }

}
