/*
 * Shows every emoji set in one horizontal pager, each set taking a run of consecutive pages, each
 * page a GridView with its own EmojiAdapter. setBuilder only stores the sets; pages are built
 * after the view gets a size, since cell heights depend on it. A selected page is turned into a
 * set index and a page within that set, which drive the indicator listener and the registered
 * IView listeners. Emoji clicks from every grid come back here through the IView interface and are
 * relayed to the same listeners.
 */
package com.baijiahulian.hermes.kit.keyboard.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.keyboard.EmojiKeyboardBuilder;
import com.baijiahulian.hermes.kit.keyboard.adapter.EmojiAdapter;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiModel;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiSetModel;
import com.baijiahulian.hermes.kit.keyboard.view.I.IEmojiKeyboard;
import com.baijiahulian.hermes.kit.keyboard.view.I.IView;
import com.baijiahulian.hermes.kit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情PageView
 */

public class EmojiPageView extends ViewPager implements IEmojiKeyboard, IView {

    /**
     * Prebuilt page views in pager order; the pager adapter serves pages straight from this list.
     */
    private ArrayList< View > mEmojiPageViews;
    private EmojiViewPagerAdapter mEmojiViewPagerAdapter;
    /**
     * Pager height in pixels from the last size change, used to fit the grid rows.
     */
    private int mHeight = 0;
    /**
     * Largest page count of any set; it only grows, as no rebuild resets it.
     */
    private int mMaxEmoticonSetPageCount = 0;
    private Context mContext;
    /**
     * Global index of the previously selected page; -1 until the first selection, which treats it
     * as 0.
     */
    public int mOldPagePosition = -1;
    /**
     * Set once, during the first build, to the page count of the first set that yields any pages.
     */
    public int mFirstCount = 0;
    private List< EmojiSetModel > mEmojiSetList;//所有表情

    public EmojiPageView(Context context){
        this(context, null);
    }


    public EmojiPageView(Context context, AttributeSet attrs){
        super(context, attrs);
        mEmojiPageViews = new ArrayList< View >();
        mContext = context;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        // Posted so the rebuild runs after onSizeChanged returns rather than inside it.
        post(new Runnable() {
            @Override
            public void run(){
                updateView();
            }
        });
    }

    private void updateView(){

        // Nothing can be built until setBuilder has supplied the sets.
        if (mEmojiSetList == null)
            return;
        // The adapter and page listener are made once; later calls only rebuild the pages.
        if (mEmojiViewPagerAdapter == null) {
            mEmojiViewPagerAdapter = new EmojiViewPagerAdapter();
            this.setAdapter(mEmojiViewPagerAdapter);

            //设置切换监听
            this.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

                }

                @Override
                public void onPageSelected(int position){
                    if(mOldPagePosition < 0){
                       mOldPagePosition = 0;
                    }
                    // The loop leaves pagerPosition as the index of the set holding the new page,
                    // counting empty sets too, and pageCount as the number of pages before that
                    // set.
                    int pagerPosition = 0;
                    int pageCount = 0;
                    int tempPageCount = 0;
                    for (EmojiSetModel emoticonSetBean : mEmojiSetList) {
                        tempPageCount = getPageCount(emoticonSetBean);
                        // Example with sets of 3 and 2 pages, moving from page 2 to 3: the first
                        // set fails 0+3>3, so pageCount becomes 3 and pagerPosition 1; the second
                        // set matches and old page 2 lies before it, giving playTo(0) and
                        // onPageChangeTo(1). Moving back from 3 to 2 matches the first set with
                        // 3-0>=3, giving playTo(2) and onPageChangeTo(0).
                        if (pageCount + tempPageCount > position) {
                            //设置当前表情集的页面总数
                            if(mOnEmojiPageViewListener!=null){
                                mOnEmojiPageViewListener.emojiPageViewCountChanged(tempPageCount);
                            }
                            //旧页面属于后面的表情集
                            if(mOldPagePosition - pageCount >= tempPageCount){
                                if(position - pageCount >= 0){
                                    if(mOnEmojiPageViewListener!=null){
                                        mOnEmojiPageViewListener.playTo(position - pageCount);
                                    }
                                }
                                if(mIViewListeners !=null && !mIViewListeners.isEmpty()){
                                    for(IView listener : mIViewListeners){
                                        listener.onPageChangeTo(pagerPosition);
                                    }
                                }
                            }else if(mOldPagePosition - pageCount < 0){
                                //旧页面属于前面的表情集
                                if(mOnEmojiPageViewListener!=null){
                                    mOnEmojiPageViewListener.playTo(0);
                                }
                                if(mIViewListeners !=null && !mIViewListeners.isEmpty()){
                                    for(IView listener : mIViewListeners){
                                        listener.onPageChangeTo(pagerPosition);
                                    }
                                }
                            }else{
                                // Old and new pages are in the same set, so the indicator moves
                                // between their local indexes.
                                if(mOnEmojiPageViewListener!=null){
                                    mOnEmojiPageViewListener.playBy(mOldPagePosition - pageCount,position - pageCount);
                                }
                            }
                            break;
                        }
                        pagerPosition++;
                        pageCount += tempPageCount;
                    }
                    mOldPagePosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state){

                }
            });
        }

        int screenWidth = Utils.getDisplayWidthPixels(mContext);
        int maxPagerHeight = mHeight;
        // The pager is told the list is empty before it is refilled; ViewPager requires
        // notifyDataSetChanged whenever the adapter's count changes.
        mEmojiPageViews.clear();
        mEmojiViewPagerAdapter.notifyDataSetChanged();

        for (EmojiSetModel bean : mEmojiSetList) {
            ArrayList< EmojiModel > emojiSetList = bean.emojiList;
            // Skipped sets match getPageCount, which returns 0 for them.
            if (emojiSetList == null) continue;

            // 表情集中的表情总数
            int emoticonSetSum = emojiSetList.size();
            //每页列数
            int row = bean.row;
            //每页行数
            int line = bean.line;
            // 每页最大表情数量(除去删除按钮)
            int everyPageMaxSum = row * line - (bean.isShowDelBtn ? 1 : 0);
            // 表情集中的表情总页数
            int pageCount = getPageCount(bean);
            // 所有表情集中的最大页数
            mMaxEmoticonSetPageCount = Math.max(mMaxEmoticonSetPageCount, pageCount);
            //第一页表情集数量
            if(mFirstCount == 0){
                mFirstCount = mMaxEmoticonSetPageCount;
            }
            int start = 0;
            int end = 0;
            if (everyPageMaxSum > emoticonSetSum) {
                end = emoticonSetSum;
            } else {
                end = everyPageMaxSum;
            }

            // 获取每个表情的高度
            final int itemHeight = Math.min((screenWidth - (bean.row - 1) * Utils.dip2px(mContext, 4)) / bean.row, (maxPagerHeight - (bean.line - 1) * Utils.dip2px(mContext, 4)) / bean.line) - 4;

            // itemHeight is the smaller of a column's width and a row's height, less 4 px: with
            // 1080 px width, 7 columns and 4 dp = 12 px, (1080-6*12)/7 = 144; with 600 px height
            // and 3 rows, (600-2*12)/3 = 192; so cells get 140.
            for (int i = 0; i < pageCount; i++) {
                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.hermes_layout_viewpager_emoji, null);
                GridView gridView = (GridView) rl.findViewById(R.id.gridview);
                gridView.setNumColumns(bean.row);
                gridView.setHorizontalSpacing(Utils.dip2px(mContext, 4));
                gridView.setVerticalSpacing(Utils.dip2px(mContext, 4));

                List<EmojiModel> list = new ArrayList<>();
                for (int j = start; j < end; j++) {
                    list.add(emojiSetList.get(j));
                }

                // Pages are padded with nulls to a full grid, so the delete button always sits in
                // the last cell; EmojiAdapter shows the nulls as blank cells.
                if (bean.isShowDelBtn) {
                    int beautyPage = bean.line * bean.row;
                    while (list.size() < beautyPage - 1) {
                        list.add(null);
                    }
                    // The delete entry has no url, so the adapter loads no mipmap for it.
                    list.add(new EmojiModel(EmojiModel.EMOJI_EVENT_TYPE_DEL, "drawable://icon_del", null));
                } else {
                    int beautyPage = bean.line * bean.row;
                    while (list.size() < beautyPage) {
                        list.add(null);
                    }
                }
                EmojiAdapter adapter = new EmojiAdapter(mContext, list);
                adapter.setHeight(itemHeight, Utils.dip2px(mContext, 4));
                gridView.setAdapter(adapter);
                mEmojiPageViews.add(rl);
                // Every grid reports clicks back to this view, which relays them in
                // onEmojiItemClick.
                adapter.setOnItemListener(this);
                // The slice moves on by everyPageMaxSum: with 20 per page and 45 emojis, pages get
                // [0,20), [20,40) and [40,45), the last padded with 15 nulls before the delete
                // button.
                start = everyPageMaxSum + i * everyPageMaxSum;
                end = everyPageMaxSum + (i + 1) * everyPageMaxSum;
                if (end >= emoticonSetSum) {
                    end = emoticonSetSum;
                }
            }
        }
        mEmojiViewPagerAdapter.notifyDataSetChanged();
        if(mOnEmojiPageViewListener!=null){
            // Passes the largest page count of any set once the pages exist.
            mOnEmojiPageViewListener.emojiPageViewInitFinish(mMaxEmoticonSetPageCount);
        }
    }

    /**
     * 切换
     */
    public void setPageSelect(int position){
        // The position is a set index, not a page index; the pager jumps to that set's first page,
        // so index 1 after a 3-page first set selects page 3.
        if(getAdapter()!= null && position >=0 && position < mEmojiSetList.size()){
            int count = 0;
            for(int i = 0; i < position; i++){
                count += getPageCount(mEmojiSetList.get(i));
            }
            setCurrentItem(count);
        }
    }

    /**
     * 获取表情集的页面总数
     */
    public int getPageCount(EmojiSetModel emojiSetModel){
        int pageCount = 0;
        if (emojiSetModel != null && emojiSetModel.emojiList !=null) {
            //每页最大表情数量(除去删除按钮)
            int everyPageMaxSum = emojiSetModel.row * emojiSetModel.line - (emojiSetModel.isShowDelBtn?1:0);
            // Pages needed at everyPageMaxSum emojis each, rounded up: 45 emojis at 20 per page
            // give 3, an empty list gives 0; row*line must exceed the delete slot, since a
            // per-page size of 0 makes the quotient infinite.
            pageCount = (int) Math.ceil((double) emojiSetModel.emojiList.size() / everyPageMaxSum);
        }
        return pageCount;
    }

    /**
     * 初始化表情集
     */
    @Override
    public void setBuilder(EmojiKeyboardBuilder builder){
        // Only stores the sets; pages are built on the next size change, as updateView runs only
        // from onSizeChanged.
        mEmojiSetList = builder.builder.getEmojiSetModelList();
    }

    /**
     * Called by each page's EmojiAdapter; relays the tapped model, delete entry included, to every
     * registered listener.
     */
    @Override
    public void onEmojiItemClick(EmojiModel bean){
        if(mIViewListeners !=null && !mIViewListeners.isEmpty()){
            for(IView listener : mIViewListeners){
                listener.onEmojiItemClick(bean);
            }
        }
    }

    @Override
    public void onItemDisplay(EmojiModel bean){

    }

    @Override
    public void onPageChangeTo(int position){

    }

    /**
     * Each page object is the view itself, so isViewFromObject compares by identity.
     */
    private class EmojiViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount(){
            return mEmojiPageViews.size();
        }

        @Override
        public Object instantiateItem(View view, int position){
            ((ViewPager) view).addView(mEmojiPageViews.get(position));
            return mEmojiPageViews.get(position);
        }

        @Override
        public void destroyItem(View view, int position, Object object){
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == object;
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE makes each notifyDataSetChanged drop and re-create all pages, so
            // rebuilt views replace the old ones.
            return POSITION_NONE;
        }
    }

    private List<IView> mIViewListeners;
    private OnEmojiPageViewListener mOnEmojiPageViewListener;

    /**
     * The list is made lazily and accepts duplicates, so a listener added twice is called twice.
     */
    public void addIViewListener(IView listener){
        if(mIViewListeners == null){
            mIViewListeners = new ArrayList<>();
        }
        mIViewListeners.add(listener);
    }
    /**
     * Adds rather than replaces, so earlier listeners keep receiving events.
     */
    public void setIViewListener(IView listener){
        addIViewListener(listener);
    }
    public void setOnIndicatorListener(OnEmojiPageViewListener listener){
        mOnEmojiPageViewListener = listener;
    }

    /**
     * 表情指示器回调
     */
    public interface OnEmojiPageViewListener {

        //表情集切换
        void emojiPageViewCountChanged(int settingCount);
        /**
         * Receives the largest page count of any set after each build.
         */
        void emojiPageViewInitFinish(int firstCount);
        //切换
        void playBy(int oldPosition, int newPosition);
        //表情页面
        void playTo(int position);
    }

}
