/*
 * Shows announcement text in a popup placed at the vertical position of a parent view. The popup
 * and its layout are built lazily on the first show. setContent only stores the text; show copies
 * the latest stored text into the text view each time before displaying it, so text set between
 * shows is picked up.
 */
package com.baijiahulian.hermes.kit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.DensityUtil;

public class GroupAnnouncementPopupWindow{

    private Context context;
    private View paranetView;
    private View guidView;
    private PopupWindow mPopupWindow;
    private TextView tvContentView;

    private int paddingLeft = 20;

    /**
     * The latest text; empty until setContent is called.
     */
    private String sContent = "";

    public GroupAnnouncementPopupWindow(Context context, View paranetView) {
        this.context = context;
        this.paranetView = paranetView;
    }

    private void initPopupWindow() {
        guidView = initLayout();

        int popupWidth = DensityUtil.dip2Px(context, DensityUtil.getWindowWidth(context) - paddingLeft * 2);
        int popupHeight = DensityUtil.dip2Px(context, 200);

        // 7/8 of the screen width in pixels. For example, a 1080 px wide screen gives 1080 * 7 / 8
        // = 945 px; the height passed to the popup is wrap content.
        int width = context.getResources().getDisplayMetrics().widthPixels * (7) / 8;
        int height = context.getResources().getDisplayMetrics().heightPixels * (3) / 5;

        // 创建PopupWindow对象，其中：
        // 第一个参数是用户看到的View对象；
        // 第二个参数是PopupWindow的宽度；
        // 第三个参数是PopupWindow的高度；
        // 第四个参数指定PopupWindow能否获得焦点
        mPopupWindow = new PopupWindow(guidView, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // 如果不设置PopupWindow的背景，则无法响应返回键或antoDismiss事件
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Touches outside do not dismiss the popup; close() has to be called.
        mPopupWindow.setOutsideTouchable(false);

    }

    public void setContent(String content){
        sContent = content;
    }

    private View initLayout() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.hermes_layout_chat_group_announcement, null, true);

        tvContentView = (TextView)menuView.findViewById(R.id.activity_hermes_chat_group_announcement_tv);
        tvContentView.setText(sContent);

        return menuView;
    }

    public void show() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }

        // Built on the first show only, so later shows reuse the same window and text view.
        if (mPopupWindow == null) {
            initPopupWindow();
        }

        // The context must be an Activity; nothing is shown while it is finishing.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        if (tvContentView != null){
            tvContentView.setText(sContent);
        }
        int[] location = new int[2];
        paranetView.getLocationOnScreen(location);
        // The y offset is the parent view's on-screen y coordinate, so the popup's top is placed
        // at that height.
        mPopupWindow.showAtLocation(paranetView, Gravity.TOP, 0, location[1]);
    }

    public boolean isShow() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    public void close() {
        // Dismisses only when the popup is showing; calling it before the first show does nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

}
