/*
 * Shows a guide text bubble in a transparent, focusable popup placed next to an anchor view. The
 * constructor inflates the layout once and builds one PopupWindow that every showGuide call
 * reuses. Each showGuide call dismisses any showing popup, sets the text, picks which handle
 * layout is visible, measures the bubble and works out screen coordinates from the anchor's
 * position and size. Touches on the content go to an optional OnWindowTouchListener. Exceptions
 * from showing, querying or dismissing are caught and printed, not thrown.
 */
package com.dralania.org.views.recommend;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.org.R;

public class RecommendStudentGuidePopupWindow {
    private Context mContext;
    private View mRootView;
    private View mContentView;
    private LinearLayout mRecommendStudentGuideLayout;
    private TextView mRecommendStudentGuideTextView;
    private PopupWindow mPopupWindow;

    private RelativeLayout mRecommendStudentAboveHandleLayout;
    private RelativeLayout mRecommendStudentBelowHandleLayout;

    private OnWindowTouchListener mOnWindowTouchListener;

    public RecommendStudentGuidePopupWindow(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
        init();
    }

    private void init() {
        // Inflated with a null parent, so the popup's size comes from the WRAP_CONTENT values
        // given to the PopupWindow below.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_recommend_student_guide, null);
        mRecommendStudentGuideLayout = (LinearLayout) mContentView.findViewById(R.id.recommend_student_guide_layout);

        mRecommendStudentAboveHandleLayout = (RelativeLayout) mContentView
            .findViewById(R.id.above_handle_layout);
        mRecommendStudentBelowHandleLayout = (RelativeLayout) mContentView
            .findViewById(R.id.below_handle_layout);

        mRecommendStudentGuideTextView = (TextView) mContentView.findViewById(R.id.recommend_student_guide_textView);
        // Caps the text width at three quarters of the width from DipPixUtil.getWindowDiaplay
        // (1080 gives 810), so long text wraps instead of widening the bubble.
        mRecommendStudentGuideTextView.setMaxWidth((int) (DipPixUtil.getWindowDiaplay(mContext).getWidth() * 3 / 4.0));

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        ColorDrawable cd = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));

        // A background drawable, here transparent, together with setOutsideTouchable(true) lets a
        // touch outside the bubble dismiss the popup.
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false when no listener is set, so the touch is not consumed.
                return (mOnWindowTouchListener != null) ? mOnWindowTouchListener.onTouch(v, event) : false;
            }
        });
    }

    public void setOnWindowTouchListener(OnWindowTouchListener listener) {
        this.mOnWindowTouchListener = listener;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    /**
     * Reports false if querying the popup throws.
     */
    public boolean isShowing() {
        boolean b = false;
        try {
            b = mPopupWindow.isShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to the non-activator layout: bubble above the anchor with the lower handle showing.
     */
    public void showGuide(String text, View view) {
        showGuide(text, view, false);
    }

    public void showGuide(String text, View view, boolean isUserActivator) {
        try {
            // Dismissing first means repeated calls re-place the single popup with the new text
            // and handles.
            dismiss();
            if (mPopupWindow == null) {
                return;
            }
            mRecommendStudentGuideTextView.setText(text);
            if (isUserActivator) {
                mRecommendStudentAboveHandleLayout.setVisibility(View.VISIBLE);
                mRecommendStudentBelowHandleLayout.setVisibility(View.GONE);
            } else {
                mRecommendStudentAboveHandleLayout.setVisibility(View.GONE);
                mRecommendStudentBelowHandleLayout.setVisibility(View.VISIBLE);
            }
            // Measures the bubble before it is shown so getMeasuredWidth and getMeasuredHeight
            // below hold its natural size; without this they would not reflect the new text.
            mRecommendStudentGuideLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int recommendRemindHeight = view.getHeight();
            int recommendRemindWidth = view.getWidth();

            // An anchor not yet laid out reports zero size, so it is measured to get usable
            // dimensions.
            if (recommendRemindHeight <= 0 || recommendRemindWidth <= 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                recommendRemindHeight = view.getMeasuredHeight();
                recommendRemindWidth = view.getMeasuredWidth();
            }

            int location[] = new int[2];
            view.getLocationOnScreen(location);

            // Centres the bubble on the anchor: anchor x 100, width 200, bubble width 300 gives
            // 100 + 100 - 150 = 50.
            int xoff = location[0] + recommendRemindWidth / 2 - mRecommendStudentGuideLayout.getMeasuredWidth() / 2;
            int yoff;

            if (isUserActivator) {
                // Top of the bubble goes at the anchor's vertical middle, so it hangs below: y
                // 400, height 80 gives 440.
                yoff = (int) (location[1] + recommendRemindHeight * 0.5);
            } else {
                // Places the bubble's bottom over the anchor's top, overlapping by a quarter of
                // the anchor's height below the threshold, else a tenth: y 400, bubble 150, anchor
                // 80 gives 270.
                if (recommendRemindHeight < DipPixUtil.dip2px(mContext, 100)) {
                    yoff = location[1] - mRecommendStudentGuideLayout.getMeasuredHeight() + recommendRemindHeight / 4;
                } else {
                    yoff = location[1] - mRecommendStudentGuideLayout.getMeasuredHeight() + recommendRemindHeight / 10;
                }
            }

            // With NO_GRAVITY the offsets are screen positions from the top-left; the anchor view
            // only supplies the window to attach to.
            mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xoff, yoff);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnWindowTouchListener {
        boolean onTouch(View v, MotionEvent event);
    }
}
