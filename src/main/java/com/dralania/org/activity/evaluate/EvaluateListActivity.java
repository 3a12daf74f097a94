/*
 * Shows a paged, filterable list of comments fetched through CommentApi, with pull-to-refresh,
 * bottom load-more, delete and reply actions. onCreate, pull-to-refresh and filter clicks set
 * isRefresh and reset the page to 1 before calling fetchData, whose success callback either
 * replaces the adapter list and header data or appends the next page. Each row's ViewHolder binds
 * one CommentItem and stores the item and itself as view tags, and the shared click listeners read
 * those tags back. A reply is started for a remembered item and holder, and onActivityResult
 * appends the returned text to that item and rebinds the holder without reloading. Deletions go
 * through one reused dialog whose listener holds the target item and removes it from the adapter
 * once the server call succeeds.
 */
package com.dralania.org.activity.evaluate;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.image.CircleImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.ActionUtils;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.activity.photo.ImageItem;
import com.dralania.org.api.CommentApi;
import com.dralania.org.api.Constants;
import com.dralania.org.api.model.EmptyModel;
import com.dralania.org.api.model.EvaluateModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.event.ActionEvent;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.CustomBottomLoadMoreListView;
import com.dralania.org.views.EvaluateListHeaderView;
import com.dralania.org.views.recommend.DipPixUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListActivity extends BaseActivity {

    /**
     * Passed to the reply screen and matched again in onActivityResult to recognise a returned
     * reply.
     */
    private static final int REQUEST_CODE_REPLAY = 0x01;

    //request
    private int mRequestType;
    /**
     * 1-based page index sent with each fetch, together with mRequestType, which stays 0 until a
     * filter label is tapped; reset to 1 on refresh or filter change and incremented by load-more.
     */
    private int mRequestPage = 1;

    /**
     * True while the next successful response should replace rather than append. It is cleared
     * only when a refresh returns at least one item, so an empty refresh leaves it set.
     */
    private boolean isRefresh;

    /**
     * Built on the first delete click and reused for every later one; only the target item held by
     * its listener changes between uses.
     */
    private CommonDialog mDialog;

    private CustomBottomLoadMoreListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private CommentAdapter mAdapter;
    private EvaluateListHeaderView mHeaderView;
    private DeleteDialogClickListener mDeleteDialogClickListener;

    //updated when the reply result comes back
    private EvaluateModel.CommentItem mCurrentItem;
    /**
     * Together with mCurrentItem, this remembers the row whose reply button was tapped so
     * onActivityResult can update that row in place.
     */
    private CommentAdapter.ViewHolder mCurrentHolder;


    //view listener
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Marking a refresh before fetching makes the success handler replace the list and
            // header data instead of appending.
            isRefresh = true;
            mRequestPage = 1;
            fetchData();
        }
    };

    private CustomBottomLoadMoreListView.OnLoadMore mLoadMoreListener = new CustomBottomLoadMoreListView.OnLoadMore() {
        @Override
        public void loadMore() {
            // The page is advanced before the fetch; because isRefresh is false here, a non-empty
            // response is appended to the list.
            mRequestPage += 1;
            fetchData();
        }
    };

    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Filter labels from the header view carry their NavigationItem as the plain tag; a
            // label without one is ignored.
            EvaluateModel.NavigationItem tag = (EvaluateModel.NavigationItem) v.getTag();
            if (tag != null) {
                isRefresh = true;
                mRequestType = tag.type;
                mRequestPage = 1;
                // Started by hand because this fetch does not come from a swipe gesture, which
                // would show the spinner itself.
                mSwipeRefreshLayout.setRefreshing(true);
                fetchData();
            }
        }
    };

    private View.OnClickListener mDeleteOrReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons carry the row's CommentItem as the plain tag, set again by
            // ViewHolder.fullData on every bind.
            EvaluateModel.CommentItem tag = (EvaluateModel.CommentItem) v.getTag();
            switch (v.getId()) {
                case R.id.item_comment_delete_btn:
                    if (mDialog == null) {
                        mDeleteDialogClickListener = new DeleteDialogClickListener();

                        mDialog = new CommonDialog.Builder(EvaluateListActivity.this)
                                .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                .setMessage("是否要删除该条评价?")
                                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                                .setCancelable(true)
                                .setOnDialogButtonClick(mDeleteDialogClickListener)
                                .build();
                    }

                    // The dialog and its listener are shared by all rows, so the target item must
                    // be swapped in before each show.
                    mDeleteDialogClickListener.setCommentItem(tag);
                    mDialog.show(getSupportFragmentManager(), "EvaluateListActivity");
                    break;
                case R.id.item_comment_reply_btn:
                    mCurrentItem = tag;
                    // The holder is stored on the reply button as a keyed tag under the button's
                    // own id, alongside the item in the plain tag.
                    mCurrentHolder = (CommentAdapter.ViewHolder) v.getTag(R.id.item_comment_reply_btn);

                    ActivityJumper.intoReplyEvaluate(EvaluateListActivity.this, tag.commentId, REQUEST_CODE_REPLAY);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyed tag under the view's own id holds the photo index set in fullData. Tapping
            // the third image passes index 2, and the browser receives every URL of the comment's
            // photoList, not only the visible ones.
            int index = (Integer) v.getTag(v.getId());
            ArrayList<ImageItem> urls = new ArrayList<>();
            EvaluateModel.CommentItem item = (EvaluateModel.CommentItem) v.getTag();
            for (int i = 0; i < item.photoList.size(); i++) {
                ImageItem image = new ImageItem();
                image.imageUrl = item.photoList.get(i);
                urls.add(image);
            }
            ActivityJumper.intoImageBrowser(EvaluateListActivity.this, urls, index);
        }
    };

    private View.OnClickListener mPortraitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The portrait tag is the user's detail URL. An http or https URL opens a web view,
            // anything else is parsed as an in-app action, and a result with no intent does
            // nothing.
            String detailUrl = (String) v.getTag();
            if (!TextUtils.isEmpty(detailUrl)) {
                if (detailUrl.startsWith("http://") || detailUrl.startsWith("https://")) {
                    WebViewWithJockeyActivity.launch(EvaluateListActivity.this, detailUrl, "", "");
                } else {
                    ActionUtils.ParseResult pr = ActionUtils.parseActionIntent(EvaluateListActivity.this, detailUrl);
                    if (pr.intent != null) {
                        startActivity(pr.intent);
                    }
                }
            }
        }
    };


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_evaluate_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle("评价管理");

        // The first load counts as a refresh so its response replaces the list and fills the
        // header.
        isRefresh = true;
        initView();
        mSwipeRefreshLayout.setRefreshing(true);
        fetchData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled reply screen leaves the remembered item and row untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_REPLAY:
                // Type 3 is rendered by getReplyContent with the second prefix (type 2 gets the
                // first), so the locally added reply looks like a server-provided one of that
                // type.
                EvaluateModel.AdditionItem additionItem = new EvaluateModel.AdditionItem();
                additionItem.info = data.getStringExtra("info");
                additionItem.type = 3;
                // If either remembered reference is null, the reply is not shown locally.
                if (mCurrentItem == null || mCurrentHolder == null) {
                    break;
                }
                if (mCurrentItem.additional == null) {
                    mCurrentItem.additional = new ArrayList<>();
                }
                // Clearing canReply hides the reply button and icon on the rebind below, so the
                // same comment cannot be answered again from this row.
                mCurrentItem.canReply = false;
                mCurrentItem.additional.add(additionItem);
                // Rebinding the saved holder updates only that row; the adapter is not notified.
                mCurrentHolder.fullData(mCurrentItem);
                break;
        }
    }


    private void fetchData() {
        CommentApi.fetchComment(this, mRequestType, mRequestPage, new IHttpResponse<EvaluateModel>() {
            @Override
            public void onSuccess(@NonNull EvaluateModel evaluateModel, Object extra) {
                // Only a non-empty page reaches this branch; it reads evaluateModel.data without a
                // null check.
                if (evaluateModel.data.commentList != null && evaluateModel.data.commentList.size() > 0) {
                    mHeaderView.hideEmptyView();
                    if (isRefresh) {
                        isRefresh = false;
                        // The header gets the whole model and the active filter type, but only on
                        // a refresh.
                        mHeaderView.setData(evaluateModel, mRequestType);
                        mAdapter.setData(evaluateModel.data.commentList);
                        // After a refresh, hasMore re-enables the load-more footer; the check
                        // below turns it off when no further page exists.
                        if (evaluateModel.data.hasMore) {
                            mListView.hasMoreData();
                        }
                        // A refresh stores the server's preTime, resets the cached unread count to
                        // "0", and posts COMMENT_REFRESH for any event subscribers.
                        App app = App.getInstance();
                        app.setPreTime(evaluateModel.data.preTime);
                        app.putCache("comment_unread_count", "0");
                        EventUtils.postEvent(new ActionEvent(Constants.ActionType.COMMENT_REFRESH));
                    } else {
                        mAdapter.addData(evaluateModel.data.commentList);
                        // Tells the footer that the page load has finished so another one can
                        // start.
                        mListView.onLoadComplete();
                    }

                    if (!evaluateModel.data.hasMore) {
                        mListView.onNoMoreData();
                    }
                } else {
                    // An empty page during load-more changes neither the list nor the footer; only
                    // the spinner is stopped below.
                    if (isRefresh) {
                        mAdapter.clear();
                        mListView.onNoMoreData();
                        mHeaderView.showEmptyView("暂无相关评价");
                    }
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError responseError, Object extra) {
                // Any failure, whether on a refresh or a page load, empties the list and shows the
                // retry message in the header.
                mAdapter.clear();
                mListView.onNoMoreData();
                mHeaderView.showEmptyView("数据获取失败,请刷新重试!");
                mSwipeRefreshLayout.setRefreshing(false);
                // A toast is shown only when the error carries a non-empty reason.
                if (responseError != null && !TextUtils.isEmpty(responseError.getReason())) {
                    ToastUtils.showMessage(EvaluateListActivity.this, responseError.getReason());
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });

    }

    private void initView() {
        // The header view is created here and attached in the steps below.
        mHeaderView = new EvaluateListHeaderView(this);
        mListView = (CustomBottomLoadMoreListView) findViewById(R.id.activity_evaluate_list_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_evaluate_list_refresh_layout);

        mHeaderView.setFilterLabelClickListenre(mFilterClickListener);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mListView.setLoadMoreListen(mLoadMoreListener);

        mAdapter = new CommentAdapter();
        // On older Android versions, ListView only accepts header views added before setAdapter,
        // so this order is kept.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }


    /**
     * Owns the rows in dataList: setData replaces, addData appends, delete removes by id, and
     * clear empties. setData and clear always notify; the other two notify only when the list
     * changed.
     */
    private class CommentAdapter extends BaseAdapter {
        List<EvaluateModel.CommentItem> dataList = new ArrayList<>();
        /**
         * Portraits use the app's user-head options; content photos use imageOption, built in the
         * constructor.
         */
        ImageOptions portraitOptions = ImageOptionsFactory.getUserHeadOptions();
        DisplayImageOptions imageOption;

        CommentAdapter() {
            // The 70 dp size goes into the BitmapFactory.Options given as decoding options,
            // together with in-memory caching and a loading placeholder.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.outHeight = DipPixUtil.dip2px(EvaluateListActivity.this, 70);
            o.outWidth = DipPixUtil.dip2px(EvaluateListActivity.this, 70);
            imageOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.ic_img_loading)
                    .decodingOptions(o)
                    .build();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public EvaluateModel.CommentItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the adapter does not provide stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view already holds its ViewHolder as its tag, set in the ViewHolder
            // constructor.
            if (null == convertView) {
                convertView = LayoutInflater.from(EvaluateListActivity.this).inflate(R.layout.item_comment, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fullData(getItem(position));
            return convertView;
        }

        /**
         * Expects a non-null list; the only caller passes a list it has already checked to be
         * non-empty.
         */
        void setData(List<EvaluateModel.CommentItem> list) {
            dataList.clear();
            dataList.addAll(list);

            notifyDataSetChanged();
        }

        void addData(List<EvaluateModel.CommentItem> list) {
            // A null or empty page is ignored without notifying the list.
            if (list != null && list.size() > 0) {
                dataList.addAll(list);

                notifyDataSetChanged();
            }
        }

        /**
         * Removes only the first item whose commentId matches; an unknown id leaves the list
         * unchanged and skips the notify.
         */
        void delete(int id) {
            boolean needNotify = false;

            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).commentId == id) {
                    dataList.remove(i);
                    needNotify = true;
                    break;
                }
            }

            if (needNotify) {
                notifyDataSetChanged();
            }
        }

        void clear() {
            dataList.clear();

            notifyDataSetChanged();
        }


        /**
         * Looks up the row's views and attaches listeners once per inflated view; fullData then
         * rebinds the same views for whatever position the row shows.
         */
        class ViewHolder {
            View view;
            View appendPanel, appendLayout;
            CircleImageView portrait;
            TextView name, time, deleteBtn, replyBtn, appendContent, replyContent, evaluateLevel,
                    content, courseInfo, invite;
            RatingBar ratingBar;
            ImageView replyIcon, image1, image2, image3, image4, image5;
            View imageLayout;

            List<ImageView> imageViews = new ArrayList<>();

            ViewHolder(View view) {
                this.view = view;
                appendPanel = view.findViewById(R.id.item_comment_append_panel);
                appendLayout = view.findViewById(R.id.item_comment_append_layout);
                imageLayout = view.findViewById(R.id.item_comment_content_image_layout);

                name = (TextView) view.findViewById(R.id.item_comment_name);
                evaluateLevel = (TextView) view.findViewById(R.id.item_comment_level);
                courseInfo = (TextView) view.findViewById(R.id.item_comment_course_info);
                content = (TextView) view.findViewById(R.id.item_comment_content_text);
                invite = (TextView) view.findViewById(R.id.item_comment_invite);
                time = (TextView) view.findViewById(R.id.item_comment_time);
                deleteBtn = (TextView) view.findViewById(R.id.item_comment_delete_btn);
                replyBtn = (TextView) view.findViewById(R.id.item_comment_reply_btn);
                replyContent = (TextView) view.findViewById(R.id.item_comment_reply_content);
                appendContent = (TextView) view.findViewById(R.id.item_comment_append_content);

                portrait = (CircleImageView) view.findViewById(R.id.item_comment_portrait);

                image1 = (ImageView) view.findViewById(R.id.item_comment_content_image1);
                image2 = (ImageView) view.findViewById(R.id.item_comment_content_image2);
                image3 = (ImageView) view.findViewById(R.id.item_comment_content_image3);
                image4 = (ImageView) view.findViewById(R.id.item_comment_content_image4);
                image5 = (ImageView) view.findViewById(R.id.item_comment_content_image5);

                replyIcon = (ImageView) view.findViewById(R.id.item_comment_reply_icon);

                ratingBar = (RatingBar) view.findViewById(R.id.item_comment_level_bar);

                imageViews.add(image1);
                imageViews.add(image2);
                imageViews.add(image3);
                imageViews.add(image4);
                imageViews.add(image5);

                // Storing the holder on the row view is what lets getView reuse it for recycled
                // rows.
                view.setTag(this);
                image1.setOnClickListener(mPhotoClickListener);
                image2.setOnClickListener(mPhotoClickListener);
                image3.setOnClickListener(mPhotoClickListener);
                image4.setOnClickListener(mPhotoClickListener);
                image5.setOnClickListener(mPhotoClickListener);

                portrait.setOnClickListener(mPortraitClickListener);

                deleteBtn.setOnClickListener(mDeleteOrReplyClickListener);
                replyBtn.setOnClickListener(mDeleteOrReplyClickListener);
            }

            /**
             * Every view whose visibility or tag depends on the item is reset here, so a recycled
             * row keeps nothing from the comment it showed before.
             */
            void fullData(EvaluateModel.CommentItem item) {
                // These tags are what the delete and reply listener reads: the item in the plain
                // tag and this holder under the button's id.
                deleteBtn.setTag(item);
                deleteBtn.setTag(R.id.item_comment_delete_btn, this);
                replyBtn.setTag(item);
                replyBtn.setTag(R.id.item_comment_reply_btn, this);

                portrait.setTag(item.user.detailUrl);

                ImageLoader.displayImage(item.user.avateUrl, portrait, portraitOptions);
                name.setText(item.user.displayName);


                // totalScore sets how many stars the bar draws, not the rating value.
                ratingBar.setNumStars(item.totalScore);
                courseInfo.setText(item.course);
                content.setText(item.info);
                time.setText(item.createTime);
                if (TextUtils.isEmpty(item.totalScoreDesc)) {
                    evaluateLevel.setVisibility(View.GONE);
                } else {
                    evaluateLevel.setVisibility(View.VISIBLE);
                    evaluateLevel.setText(item.totalScoreDesc);
                }

                // Only fr equal to 2 shows the invite label.
                if (item.fr == 2) {
                    invite.setVisibility(View.VISIBLE);
                } else {
                    invite.setVisibility(View.GONE);
                }

                // All three additional views are hidden first, and only the matching entries below
                // show them again.
                appendPanel.setVisibility(View.GONE);
                appendLayout.setVisibility(View.GONE);
                replyContent.setVisibility(View.GONE);
                if (item.additional != null && item.additional.size() > 0) {
                    appendPanel.setVisibility(View.VISIBLE);
                    // Type 1 fills the append text, and types 2 and 3 fill the reply line; other
                    // types are skipped. Several entries of one kind overwrite the same TextView,
                    // so the last wins: [type 1 "a", type 2 "b"] shows append "a" and reply
                    // first-prefix + "b".
                    for (int i = 0; i < item.additional.size(); i++) {
                        if (item.additional.get(i).type == 1) {
                            //additional comment
                            appendLayout.setVisibility(View.VISIBLE);
                            appendContent.setText(item.additional.get(i).info);
                        } else if (item.additional.get(i).type == 2 ||
                                item.additional.get(i).type == 3) {
                            replyContent.setVisibility(View.VISIBLE);
                            replyContent.setText(getReplyContent(item.additional.get(i).type, item.additional.get(i).info));
                        }
                    }
                }
                deleteBtn.setVisibility(item.canDelete ? View.VISIBLE : View.GONE);
                replyBtn.setVisibility(item.canReply ? View.VISIBLE : View.GONE);
                replyIcon.setVisibility(item.canReply ? View.VISIBLE : View.GONE);


                // A null photoList counts as zero photos and hides the whole image area.
                int imageCount = item.photoList == null ? 0 : item.photoList.size();
                if (imageCount == 0) {
                    imageLayout.setVisibility(View.GONE);
                } else {
                    imageLayout.setVisibility(View.VISIBLE);
                    // Up to five slots are filled; with 3 photos, slots 0 to 2 get the item, their
                    // index and an image, and slots 3 and 4 are hidden.
                    for (int i = 0; i < 5; i++) {
                        ImageView image = imageViews.get(i);
                        if (i < imageCount) {
                            image.setTag(item);
                            image.setTag(image.getId(), i);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.photoList.get(i), image, imageOption);
                            image.setVisibility(View.VISIBLE);
                        } else {
                            image.setVisibility(View.GONE);
                        }
                    }
                }
            }


            /**
             * The prefix depends only on whether type is 2; any other value gets the second
             * prefix. The grey span covers indexes 0 to head.length(), so only the prefix is
             * coloured, not the reply text.
             */
            CharSequence getReplyContent(int type, String content) {
                String head;
                if (type == 2) {
                    head = "老师回应: ";
                } else {
                    head = "机构回应: ";
                }
                Spannable sp = new SpannableString(head + content);
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ns_grey_600)),
                        0,
                        head.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        }
    }


    /**
     * Receives button clicks from the shared delete dialog; setCommentItem must be called before
     * each show so commentItem names the row to delete.
     */
    class DeleteDialogClickListener implements CommonDialog.OnDialogButtonClick {
        EvaluateModel.CommentItem commentItem;

        public void setCommentItem(EvaluateModel.CommentItem item) {
            this.commentItem = item;
        }

        @Override
        public boolean onClick(View view, int buttonIndex, EditText editText) {
            // Index 1 is the second entry of the cancel_or_confirm button array; any other button
            // sends no request.
            if (buttonIndex == 1) {
                CommentApi.deleteComment(EvaluateListActivity.this, commentItem.commentId, new IHttpResponse<EmptyModel>() {
                    @Override
                    public void onSuccess(@NonNull EmptyModel baseResultModel, Object extra) {
                        // The row is removed by commentId only after the server confirms; on
                        // failure the list is kept and a toast shows the server reason or a fixed
                        // message.
                        mAdapter.delete(commentItem.commentId);
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError responseError, Object extra) {
                        if (responseError != null && !TextUtils.isEmpty(responseError.getReason())) {
                            ToastUtils.showMessage(EvaluateListActivity.this, responseError.getReason());
                        } else {
                            ToastUtils.showMessage(EvaluateListActivity.this, "删除评价失败");
                        }
                    }

                    @Override
                    public void onProgress(int donebytes, int totalbytes) {

                    }
                });
            }
            // The same value is returned for every button, including the one that starts the
            // delete.
            return false;
        }
    }
}
