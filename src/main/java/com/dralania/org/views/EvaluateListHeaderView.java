/*
 * Fills a header for an evaluation list with totals, good rate, score and per-rating counts, each
 * with a percentage bar, and a wrapping row of filter labels built from the model's navigation
 * list. init inflates the layout into this FrameLayout, caches child views and label sizes, and
 * registers a one-time pre-draw hook for alignment. setData fills every field from an
 * EvaluateModel and rebuilds the labels, marking the one whose type matches the selected type.
 * Label clicks pass through a shared listener that calls the caller's listener, then moves the
 * selection; showEmptyView and hideEmptyView toggle a separate empty message.
 */
package com.dralania.org.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.model.EvaluateModel;
import com.dralania.org.views.recommend.DipPixUtil;
import com.google.android.flexbox.FlexboxLayout;

public class EvaluateListHeaderView extends FrameLayout {

    /**
     * Text colors come from a selector resource, so a label's text color follows its selected
     * state.
     */
    private ColorStateList mFilterLabelTextColor;
    /**
     * Pixel sizes converted from dp once in init and shared by every created label.
     */
    private int mFilterLabelPaddingLR,mFilterLabelPaddingTB;
    private FlexboxLayout mFilterLayout;
    private int mFilterLabelMargin;

    private TextView mTotalCount;
    private TextView mTotalScore;
    private TextView mGoodPercent;
    private TextView mGoodCount;
    private TextView mMiddleCount;
    private TextView mBadCount;

    private ProgressBar mGoodProgressBar;
    private ProgressBar mMiddleProgressBar;
    private ProgressBar mBadProgressBar;

    /**
     * Caller's callback for label clicks; it receives the label view, whose tag is its
     * NavigationItem.
     */
    private View.OnClickListener mLabelListener;

    private TextView mEmpty;

    public EvaluateListHeaderView(Context context) {
        super(context);
        init();
    }

    public EvaluateListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EvaluateListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Clicks on an already selected label are ignored. Otherwise the caller's listener runs first,
     * while the clicked view still reports not selected. Then only the clicked child of the flex
     * layout is selected and every other child is cleared.
     */
    private View.OnClickListener mNavigationItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isSelected()){
                if(mLabelListener != null){
                    mLabelListener.onClick(v);
                }
                int count = mFilterLayout.getChildCount();
                for (int i = 0;i < count; i++){
                    View childView = mFilterLayout.getChildAt(i);
                    if (childView == v) {
                        childView.setSelected(true);
                    } else {
                        childView.setSelected(false);
                    }
                }
            }
        }
    };

    /**
     * Reads data.data, its addition and faceType without null checks. The three counts are
     * formatted through the evaluate_count string.
     */
    public void setData(EvaluateModel data,int selectedType) {
        EvaluateModel.Result info = data.data;
        mTotalCount.setText(info.addition.total);
        mGoodPercent.setText(info.addition.greateRate);
        mTotalScore.setText(info.addition.totalScore);
        mGoodCount.setText(getContext().getResources().getString(R.string.evaluate_count, info.addition.faceType.great));
        mMiddleCount.setText(getContext().getResources().getString(R.string.evaluate_count, info.addition.faceType.middle));
        mBadCount.setText(getContext().getResources().getString(R.string.evaluate_count, info.addition.faceType.lower));
        // Bars show a whole percent with the fraction dropped, e.g. great 7 of total 9 gives 77.7,
        // shown as 77. A faceType total of 0 sets all three bars to 0 instead of dividing.
        mGoodProgressBar.setProgress( 0 == info.addition.faceType.total ? 0 : (int) (info.addition.faceType.great * 1.0 / info.addition.faceType.total * 100));
        mMiddleProgressBar.setProgress( 0 == info.addition.faceType.total ? 0: (int) (info.addition.faceType.middle * 1.0 / info.addition.faceType.total * 100));
        mBadProgressBar.setProgress( 0 == info.addition.faceType.total ? 0: (int) (info.addition.faceType.lower * 1.0 / info.addition.faceType.total * 100));
        // Labels are rebuilt from scratch on each call, so earlier labels and their selection are
        // dropped.
        mFilterLayout.removeAllViews();
        if (info.navigationList!=null&&info.navigationList.size()>0) {
            mFilterLayout.setVisibility(VISIBLE);
            for (int i = 0; i < info.navigationList.size(); i++) {
                // Each label gets the same margin on all four sides, so neighbouring labels sit
                // twice that margin apart.
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(mFilterLabelMargin, mFilterLabelMargin, mFilterLabelMargin, mFilterLabelMargin);
                TextView v = createFilterLabel(info.navigationList.get(i));
                // If no item's type matches selectedType, no label starts selected.
                if (info.navigationList.get(i).type == selectedType) {
                    v.setSelected(true);
                }
                mFilterLayout.addView(v, params);
            }
        } else {
            // A null or empty navigation list hides the whole label row.
            mFilterLayout.setVisibility(GONE);
        }
    }

    public void showEmptyView(String empty) {
        // A null message keeps the previous text but still shows the view.
        if (null!=empty){
            mEmpty.setText(empty);
        }
        if(mEmpty.getVisibility()!=VISIBLE) {
            mEmpty.setVisibility(VISIBLE);
        }
    }

    public void hideEmptyView() {
        if(mEmpty.getVisibility() != GONE) {
            mEmpty.setVisibility(GONE);
        }
    }

    public void setFilterLabelClickListenre(View.OnClickListener lis){
        mLabelListener = lis;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_evaluate_list_header,this);

        mEmpty = (TextView) findViewById(R.id.layout_evaluate_list_header_empty);

        mTotalCount = (TextView) findViewById(R.id.layout_evaluate_list_header_total_count);
        mGoodPercent = (TextView) findViewById(R.id.layout_evaluate_list_header_good_percent);
        mTotalScore = (TextView) findViewById(R.id.layout_evaluate_list_header_total_score);

        mGoodCount = (TextView) findViewById(R.id.layout_evaluate_list_header_good_count);
        mMiddleCount= (TextView) findViewById(R.id.layout_evaluate_list_header_middle_count);
        mBadCount = (TextView) findViewById(R.id.layout_evaluate_list_header_bad_count);

        mGoodProgressBar = (ProgressBar) findViewById(R.id.layout_evaluate_list_header_good_progress);
        mMiddleProgressBar = (ProgressBar) findViewById(R.id.layout_evaluate_list_header_middle_progress);
        mBadProgressBar = (ProgressBar) findViewById(R.id.layout_evaluate_list_header_bad_progress);

        mFilterLayout = (FlexboxLayout) findViewById(R.id.layout_evaluate_list_header_filter_layout);

        final View progressLayout = findViewById(R.id.layout_evaluate_list_header_progress_layout);

        // Align the progress rows with the total-count label once it has been laid out
        final ViewTreeObserver viewTreeObserver = progressLayout.getViewTreeObserver();
        // Runs once. The padding uses the label's x, its left offset within its own parent. The
        // listener then removes itself and returns false, which cancels this frame's draw so the
        // next pass draws with the new padding.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                View v = findViewById(R.id.layout_evaluate_list_header_label_total_count);
                progressLayout.setPadding((int)v.getX(),0,0,0);
                progressLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        // Label padding of 12 dp by 4 dp and a 7 dp margin, converted to pixels for the screen
        // density.
        mFilterLabelPaddingLR = DipPixUtil.dip2px(getContext(),12);
        mFilterLabelPaddingTB = DipPixUtil.dip2px(getContext(),4);
        mFilterLabelTextColor = getResources().getColorStateList(R.color.selector_comment_filter_label_text_color);
        mFilterLabelMargin = DipPixUtil.dip2px(getContext(),7);
    }

    /**
     * setTextSize(13) is in scaled pixels. The background and text color selectors both react to
     * setSelected, and the tag carries the NavigationItem for click handlers.
     */
    private TextView createFilterLabel(EvaluateModel.NavigationItem item){
        TextView v = new TextView(getContext());
        v.setText(item.name);
        v.setTextSize(13);
        v.setTextColor(mFilterLabelTextColor);
        v.setBackgroundResource(R.drawable.selector_comment_filter_label_bg);
        v.setPadding(mFilterLabelPaddingLR,mFilterLabelPaddingTB,mFilterLabelPaddingLR,mFilterLabelPaddingTB);
        v.setTag(item);
        v.setOnClickListener(mNavigationItemClickListener);
        return v;
    }
}
