/*
 * Shows the user's list of quick-reply texts, loaded from the server through IMApi, and lets the
 * user add, edit and delete them. On create it loads the list behind a loading dialog, and
 * pull-to-refresh loads it again. A footer button opens an input dialog for adding, with a count
 * limit of 2 or 10 that depends on the cached VIP level. Long-pressing a row opens an edit/delete
 * menu. The shared field mAction tells the input dialog and the shared network listener which
 * operation is running, and the adapter's longClickHolder marks the target row. A successful
 * request patches the local list in place instead of fetching it again.
 */
package com.dralania.org.activity.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.IMApi;
import com.dralania.org.api.model.QuickReplyModel;
import com.dralania.org.api.model.QuickReplyResult;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.InputTextLayout;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

public class QuickReplySettingActivity extends BaseActivity{
    /**
     * Operation codes stored in mAction; the input-confirm handler and both branches of
     * mQuickReplyListener switch on them.
     */
    private static final int ACTION_ADD = 0;
    private static final int ACTION_UPDATE = 1;
    private static final int ACTION_DELETE = 2;
    private static final int ACTION_REFRESH = 3;
    private ContentAdapter mAdapter;
    private FooterView mFooterView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mAction;// 0 add, 1 update, 2 delete 3 load_data
    private CommonDialog mInputDialog;
    private CommonDialog mDeleteTipDialog;
    private CommonDialog mOnlyOneTipDialog;
    private CommonDialog mMenuDialog;
    private CommonDialog mMaxTipDialog;
    private LoadingDialog mLoadingDialog;
    /**
     * Parsed from the cache in initData. A value of 1 or less caps the list at 2 entries; anything
     * higher caps it at 10.
     */
    private int mVipLevel;
    private CommonDialog mVipMaxTipDialog;
    private InputTextLayout mInputTextLayout;
    /**
     * Built in onConfirm from the typed text. It gets its server id only on success, just before
     * it is inserted into the adapter.
     */
    private QuickReplyModel mAddModel;
    /**
     * Holds the text sent with the update request, so the adapter applies the same text once the
     * server confirms.
     */
    private String mUpdateContent;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    private CommonDialog.OnDismiss mInputDialogDismissListener = new CommonDialog.OnDismiss() {
        @Override
        public void onDismiss(boolean isClickBtn) {
            // Runs on every dismissal, by button or otherwise, so the next input dialog never
            // shows stale text.
            mInputTextLayout.cleanContent();
        }
    };

    private Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with a 100 ms delay in showInputDialog so the keyboard is requested after the
            // dialog's view is attached.
            mInputTextLayout.showKeyboard();
        }
    };

    private LoadingDialog.LoadingDialogListener mLoadingDialogListener = new LoadingDialog.LoadingDialogListener(){

        @Override
        public void onCancel() {

        }

        @Override
        public void onCreateDialog(Dialog dialog) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true for the back key consumes it, so the loading dialog can't be
                    // closed while a request is pending; every other key passes through.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    };

    private IHttpResponse<QuickReplyResult> mQuickReplyListener = new IHttpResponse<QuickReplyResult>() {

        @Override
        public void onSuccess(@NonNull QuickReplyResult quickReplyResult, Object param) {
            mLoadingDialog.dismiss();
            // Add, update and delete share this one listener, so the outcome is routed by whichever
            // action was set last, not by the request that produced it. mAction must be assigned
            // before each IMApi call, and only one request should be in flight at a time.
            switch (mAction) {
                case ACTION_ADD:
                    // The server returns the new record's id in data.id; the local model gets that
                    // id here, so later update/delete calls can match it.
                    mAddModel.id = quickReplyResult.data.id;
                    mAdapter.add(mAddModel);
                    break;
                case ACTION_UPDATE:
                    // Finds the row by the id of the model on the long-pressed holder and replaces
                    // its text with mUpdateContent.
                    mAdapter.update(mAdapter.longClickHolder.model.id, mUpdateContent);
                    break;
                case ACTION_DELETE:
                    // Removes the row whose id the server echoes back in data.id, not the row held
                    // by longClickHolder.
                    mAdapter.delete(quickReplyResult.data.id);
                    break;
                case ACTION_REFRESH:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mAdapter.refresh(quickReplyResult.data.list);
                    break;
            }
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            mLoadingDialog.dismiss();
            String actionError = null;
            switch (mAction) {
                case ACTION_ADD:
                    actionError = "添加快捷回复失败";
                    break;
                case ACTION_UPDATE:
                    actionError = "编辑快捷回复失败";
                    break;
                case ACTION_DELETE:
                    actionError = "删除快捷回复失败";
                    break;
                case ACTION_REFRESH:
                    mSwipeRefreshLayout.setRefreshing(false);
                    actionError = "获取快捷回复列表失败";
                    break;
            }
            // Prefers the server's reason text; when it is null or empty, falls back to the
            // message chosen for the current mAction.
            showToast(!TextUtils.isEmpty(error.getReason()) ? error.getReason() : actionError);
        }
    };

    /**
     * Used only for list loads from refreshData, so it always clears both the loading dialog and
     * the swipe spinner, whatever mAction is.
     */
    private IHttpResponse<QuickReplyResult> mRefreshListener = new IHttpResponse<QuickReplyResult>() {

        @Override
        public void onSuccess(@NonNull QuickReplyResult quickReplyResult, Object param) {
            mLoadingDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            mAdapter.refresh(quickReplyResult.data.list);
        }

        @Override
        public void onProgress(int donebytes, int totalbytes) {

        }

        @Override
        public void onFailed(@NonNull HttpResponseError error, Object param) {
            mLoadingDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            showToast(!TextUtils.isEmpty(error.getReason()) ? error.getReason() : "获取快捷回复列表失败");
        }
    };

    private InputTextLayout.OnInputTextListener mOnInputTextListener = new InputTextLayout.OnInputTextListener() {

        @Override
        public void onCancel() {
           mInputDialog.dismiss();
        }

        @Override
        public void onConfirm(String content) {
            // The dialog closes before validation, so empty input closes it as well (the dismiss
            // listener clears the text) and the user must reopen it.
            mInputDialog.dismiss();
            if(TextUtils.isEmpty(content)) {
                ToastUtils.showMessage(QuickReplySettingActivity.this, "您输入的快捷回复内容为空噢～");
                return;
            }
            // The loading dialog goes up before the request and is dismissed by
            // mQuickReplyListener on success or failure.
            showLoadingDialog();
            switch (mAction){
                case ACTION_ADD:
                    mAddModel = new QuickReplyModel();
                    mAddModel.content = content;
                    // Only the content is sent; the id is filled in from the response in
                    // mQuickReplyListener.
                    IMApi.addQuickReply(QuickReplySettingActivity.this, mAddModel.content, mQuickReplyListener);
                    break;
                case ACTION_UPDATE:
                    mUpdateContent = content;
                    // The target id comes from the long-pressed row recorded in the adapter when
                    // the menu was opened.
                    IMApi.updateQuickReply(QuickReplySettingActivity.this, mAdapter.longClickHolder.model.id, mUpdateContent, mQuickReplyListener);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_quick_reply_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before refreshData, because the response listener uses the loading
        // dialog, swipe layout and adapter created there.
        super.onCreate(savedInstanceState);
        setTitle("快捷回复设置");
        setBack();
        initView();
        initData();
        // Only the first load shows the blocking loading dialog; pull-to-refresh relies on the
        // swipe spinner alone.
        showLoadingDialog();
        refreshData();
    }

    private void initView() {
        mFooterView = new FooterView(this);
        mListView = (ListView) findViewById(R.id.activity_quick_reply_setting_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_quick_reply_setting_refresh_layout);
        mLoadingDialog = LoadingDialog.getNewIntance();

        mAdapter = new ContentAdapter();
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // The footer is added before setAdapter, since older platform versions reject footers
        // added after an adapter is set.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        // A missing or empty cache entry gives level 1, and so does a non-numeric value, through
        // the catch; for example "3" parses to 3, which allows 10 entries.
        String vipLevelStr = App.getInstance().getCache("vip_level");
        try {
            mVipLevel = TextUtils.isEmpty(vipLevelStr) ? 1 : Integer.parseInt(vipLevelStr);
        } catch (Exception e) {
            mVipLevel = 1;
            e.printStackTrace();
        }
    }

    /**
     * Sets mAction but shows no loading dialog; callers that want one show it first, as onCreate
     * does.
     */
    private void refreshData() {
        mAction = ACTION_REFRESH;
        IMApi.fetchQuickReplyList(QuickReplySettingActivity.this, mRefreshListener);
    }

    /**
     * Builds a new InputTextLayout and dialog on each call, so callers must set content on
     * mInputTextLayout after this returns.
     */
    private void showInputDialog(String title) {
        mInputTextLayout = new InputTextLayout(this);
        mInputTextLayout.setTitle(title);
        mInputTextLayout.setOnInputTextListener(mOnInputTextListener);
        mInputTextLayout.setMaxSize(150);
        // Not cancelable, so the dialog closes only through the layout's cancel/confirm callbacks,
        // which call dismiss.
        mInputDialog = new CommonDialog.Builder(this)
                .setDismissListener(mInputDialogDismissListener)
                .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                .setCancelable(false)
                .setCustomView(mInputTextLayout)
                .build();
        mInputDialog.show(getSupportFragmentManager(), "input");
        mInputTextLayout.postDelayed(mShowKeyboardRunnable, 100);
    }

    private void showToast(String str) {
        ToastUtils.showMessage(QuickReplySettingActivity.this, str);
    }

    private void showLoadingDialog() {
        mLoadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...", mLoadingDialogListener);
    }

    /**
     * Stores itself as the row view's tag so getView and the long-click listener can get it back.
     * The model field tracks the reply currently shown in that row.
     */
    class ViewHolder{
        TextView content;
        QuickReplyModel model;
        ViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.item_quick_reply_content);
            view.setTag(this);
        }

        void fill(QuickReplyModel model) {
            this.model = model;
            content.setText(this.model.content);
        }
    }

    class ContentAdapter extends BaseAdapter{
        List<QuickReplyModel> data = new ArrayList<>();
        ViewHolder longClickHolder;
        /**
         * Records the pressed row's holder for the edit/delete handlers, and builds the menu
         * dialog once on first use.
         */
        View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                longClickHolder = holder;
                if(mMenuDialog == null) {
                    mMenuDialog = new CommonDialog.Builder(QuickReplySettingActivity.this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_ITEMS)
                            .setButtons(new String[]{getString(R.string.common_edit), getString(R.string.common_delete)})
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {

                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    // Index 0 is edit and index 1 is delete, matching the button
                                    // order given to setButtons.
                                    if(buttonIndex == 0) {
                                        mAction = ACTION_UPDATE;
                                        showInputDialog(getString(R.string.common_edit));
                                        // Must come after showInputDialog, which is where
                                        // mInputTextLayout is replaced with a new instance.
                                        mInputTextLayout.setContent(longClickHolder.model.content);
                                    }else if(buttonIndex == 1) {
                                        // With exactly one reply left, deletion is refused and a
                                        // tip is shown instead, so the list never drops below one
                                        // entry.
                                        if(mAdapter.getCount() == 1) {
                                            if(mOnlyOneTipDialog == null) {
                                                    mOnlyOneTipDialog = new CommonDialog.Builder(QuickReplySettingActivity.this)
                                                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                                            .setCancelable(false)
                                                            .setTitle(getString(R.string.setting_student_consult_hint))
                                                            .setMessage("请至少保留一条自动回复内容")
                                                            .setButtons(new String[]{getString(R.string.common_confirm)})
                                                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                                                @Override
                                                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                                                    return false;
                                                                }
                                                            })
                                                            .build();
                                            }
                                            mOnlyOneTipDialog.show(getSupportFragmentManager(), "onlyOneTip");
                                        }else {
                                            if (mDeleteTipDialog == null) {
                                                mDeleteTipDialog = new CommonDialog.Builder(QuickReplySettingActivity.this)
                                                        .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                                        .setCancelable(false)
                                                        .setTitle(getString(R.string.setting_student_consult_hint))
                                                        .setMessage("确定删除该条自动回复信息？删除之后，将不会展示在您的自动回复列表中")
                                                        .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                                                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                                            @Override
                                                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                                                // Only button index 1 sends the delete; any other
                                                                // button just closes the dialog.
                                                                if (buttonIndex == 1) {
                                                                    mAction = ACTION_DELETE;
                                                                    showLoadingDialog();
                                                                    IMApi.deleteQuickReply(QuickReplySettingActivity.this, longClickHolder.model.id, mQuickReplyListener);
                                                                }
                                                                return false;
                                                            }
                                                        })
                                                        .build();
                                            }
                                            mDeleteTipDialog.show(getSupportFragmentManager(), "deleteTip");
                                        }
                                    }
                                    return false;
                                }
                            }).build();
                }
                mMenuDialog.show(getSupportFragmentManager(), "menu");
                // Returning false leaves the long-click event unconsumed.
                return false;
            }
        };

        @Override
        public int getCount() {
            // A null list counts as empty.
            return data == null ? 0 : data.size();
        }

        @Override
        public QuickReplyModel getItem(int position) {
            // Out-of-range positions return null rather than throwing.
            return data == null || position < 0 || position >= data.size() ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are matched by model id inside update and delete
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(QuickReplySettingActivity.this).inflate(R.layout.item_quick_reply, null);
                // The listener is set only when a view is first inflated; recycled views keep it
                // along with their holder tag.
                convertView.setOnLongClickListener(itemLongClickListener);
                holder = new ViewHolder(convertView);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            QuickReplyModel model = getItem(position);
            // Rebinding points the holder at the model for this position, which is what
            // longClickHolder reads later.
            holder.fill(model);
            return convertView;
        }

        void add(QuickReplyModel model) {
            if(model == null) return;
            // New replies go to the top of the list.
            data.add(0, model);
            notifyDataSetChanged();
        }

        /**
         * Scans from the end and updates only the first match found, notifying the list only if
         * something changed. For example, with ids [5, 7], update(7, ...) matches at index 1 and
         * stops there.
         */
        void update(long id, String content) {
            boolean changed = false;
            for (int i = data.size() - 1; i >= 0; i--) {
                if(id == data.get(i).id) {
                    data.get(i).content = content;
                    changed = true;
                    break;
                }
            }
            if(changed) {
                notifyDataSetChanged();
            }
        }

        /**
         * Same backward scan as update; removes at most one row, and an unknown id leaves the list
         * and views untouched.
         */
        void delete(long id) {
            boolean changed = false;
            for (int i = data.size() - 1; i >= 0; i--) {
                if(id == data.get(i).id) {
                    data.remove(i);
                    changed = true;
                    break;
                }
            }
            if(changed) {
                notifyDataSetChanged();
            }
        }

        /**
         * A null or empty array clears the list. Otherwise the entries are copied in order, and
         * the list object itself is kept and refilled.
         */
        void refresh(QuickReplyModel[] data) {
            if(data == null || data.length == 0) {
                this.data.clear();
                notifyDataSetChanged();
                return;
            }
            List<QuickReplyModel> models = new ArrayList<>(data.length);
            for (QuickReplyModel quickReplyModel : data) {
                models.add(quickReplyModel);
            }
            this.data.clear();
            this.data.addAll(models);
            notifyDataSetChanged();
        }
    }

    /**
     * Footer row holding the add button, appended below all replies by initView.
     */
    class FooterView extends RelativeLayout {

        public FooterView(Context context) {
            super(context);
            init();
        }

        void init() {
            // Margins are 15dp on every side and the button is 44dp tall, converted to pixels for
            // the current screen.
            int margin = DipPixUtil.dip2px(QuickReplySettingActivity.this, 15);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(QuickReplySettingActivity.this, 44));
            // -1 is the value RelativeLayout treats as true for verb-style rules such as
            // CENTER_IN_PARENT.
            layoutParams.addRule(CENTER_IN_PARENT, -1);
            layoutParams.setMargins(margin, margin, margin, margin);
            TextView add = new TextView(QuickReplySettingActivity.this);
            add.setText("添加");
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            add.setTextColor(getResources().getColor(R.color.white));
            add.setBackgroundResource(R.drawable.selectable_orange600_orange300_radius);
            add.setGravity(Gravity.CENTER);
            add.setOnClickListener(addClickListener);
            addView(add, layoutParams);
        }

        View.OnClickListener addClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level 1 or less blocks adding at 2 or more entries, and higher levels block at
                // 10 or more. For example, level 1 with 2 replies shows the tip, while level 2
                // with 9 replies opens the add dialog.
                if(mVipLevel <= 1) {
                    if (mAdapter.getCount() >= 2) {
                        if (mMaxTipDialog == null) {
                            mMaxTipDialog = new CommonDialog.Builder(QuickReplySettingActivity.this)
                                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.setting_student_consult_hint))
                                    .setMessage("您最多只能设置2条快捷回复消息，您可以删除某条信息后再进行添加，或直接编辑。")
                                    .setButtons(new String[]{"确定"})
                                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                        @Override
                                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                                            return false;
                                        }
                                    })
                                    .build();
                        }
                        mMaxTipDialog.show(getSupportFragmentManager(), "maxTip");
                    } else {
                        // mAction must be set before the dialog opens, because onConfirm reads it
                        // to choose the add request.
                        mAction = ACTION_ADD;
                        showInputDialog(getString(R.string.common_add));
                    }
                }else {
                    if (mAdapter.getCount() >= 10) {
                        if (mVipMaxTipDialog == null) {
                            mVipMaxTipDialog = new CommonDialog.Builder(QuickReplySettingActivity.this)
                                    .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.setting_student_consult_hint))
                                    .setMessage("您最多只能设置10条快捷回复消息，您可以删除某条信息后再进行添加，或直接编辑。")
                                    .setButtons(new String[]{getString(R.string.common_confirm)})
                                    .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                        @Override
                                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                                            return false;
                                        }
                                    })
                                    .build();
                        }
                        mVipMaxTipDialog.show(getSupportFragmentManager(), "vipMaxTip");
                    } else {
                        mAction = ACTION_ADD;
                        showInputDialog(getString(R.string.common_add));
                    }
                }
            }
        };
    }
}
