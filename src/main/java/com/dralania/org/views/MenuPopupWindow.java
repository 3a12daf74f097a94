/*
 * Wraps a PopupWindow that shows a ListView of key/value menu items and an optional arrow image.
 * Choosing an item reports it and its index to the listener, then dismisses the popup. Every
 * dismissal reports onDismiss. The constructor builds the popup once, and setMenuList replaces the
 * item list that the adapter reads.
 */
package com.dralania.org.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dralania.org.R;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow {
    
    public interface OnMenuWindowListener {
        public void onSelected(MenuItem item, int index);
        public void onDismiss();
    }

    Context mContext;
    PopupWindow mPopupWindow;
    ImageView mArrowIV;
    
    List<MenuItem> mMenuList;
    
    OnMenuWindowListener mOnMenuWindowListener;
    
    public MenuPopupWindow(Context context) {
        mContext = context;
        init();
    }
    
    /**
     * Does nothing if the popup is already showing. Zero for both offsets uses the default anchor
     * placement, and any other pair is passed as offsets.
     */
    public void showAsDown(View view, int x, int y) {
        if (!mPopupWindow.isShowing()) {
            if (x == 0 && y == 0) {
                mPopupWindow.showAsDropDown(view);
            } else {
                mPopupWindow.showAsDropDown(view, x, y);
            }
        }
    }
    /**
     * Measures the menu root with unspecified specs to get its natural height. If the popup would
     * pass the display bottom below the anchor, it is placed above the anchor instead. Example:
     * anchor at y=1700 with height 100, popup 300, display 1920; 2100 > 1920, so it shows at
     * y=1400 plus the y offset. The context must be an Activity for the cast.
     */
    public void showAsAutoLocation(View view,int x,int y){
        int[] location = new int[2];  
        view.getLocationOnScreen(location);
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);;
        View menuView = mPopupWindow.getContentView();//获取要弹出菜单
        ViewGroup root = (ViewGroup) menuView.findViewById(R.id.layout_menu_popup_window_root);
        root.measure(w, h);
        int mVgPopHeight = root.getMeasuredHeight();               
        int mMaxY = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();  
        if (location[1] + view.getMeasuredHeight() + mVgPopHeight > mMaxY)  
        {  
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]+x, location[1]-root.getMeasuredHeight()+y);  
        }  
        else  
        {  
            mPopupWindow.showAsDropDown(view,x,y);  
        }  
 
    }
    public void setOnMenuWindowListener(OnMenuWindowListener listener) {
        mOnMenuWindowListener = listener;
    }

    public void setMenuList(List<MenuItem> list) {
        // Clears first, so a null or empty list leaves the menu empty. Item references are copied
        // into the class's own list.
        mMenuList.clear();
        if (list != null && list.size() > 0) {
            mMenuList.addAll(list);
        }
    }
    
    public void showArrow(boolean flag) {
        mArrowIV.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void init() {
        mMenuList = new ArrayList<MenuItem>();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_menu_popup_window, null);
        mArrowIV = (ImageView) view.findViewById(R.id.layout_menu_popup_window_arrow);
        ListView list = (ListView) view.findViewById(R.id.layout_menu_popup_window_list);
        list.setOnItemClickListener(mMenuItemClickListener);
        list.setAdapter(new MenuAdapter());
        mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        // Focusable together with outside touchable lets touches outside the popup close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Fires for every dismissal, including the one after an item is chosen.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnMenuWindowListener != null) {
                    mOnMenuWindowListener.onDismiss();
                }
            }
        });
    }

    private OnItemClickListener mMenuItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mOnMenuWindowListener != null) {
                // Called before dismiss, so the listener receives onSelected before onDismiss.
                mOnMenuWindowListener.onSelected(mMenuList.get(position), position);
            }
            mPopupWindow.dismiss();
        }
    };

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public MenuItem getItem(int position) {
            // Returns null for an index outside the list.
            return (position >= 0 && position < mMenuList.size()) ? mMenuList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView. Inflating with a null parent ignores the layout
            // parameters of the row XML's root.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_popup_window, null);
            }
            View topLine = convertView.findViewById(R.id.item_menu_popup_window_top_line);
            TextView value = (TextView) convertView.findViewById(R.id.item_menu_popup_window_value);
            value.setText(getItem(position).value);
            // The first row hides its top line, so divider lines appear only between rows.
            if (position == 0) {
                topLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * value is the text shown in the row. key is handed back to the listener with the item.
     */
    public static class MenuItem {
        public String key;
        public String value;

        public MenuItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
