/*
 * Shows the account's instant-messaging auto-reply messages and lets the user switch auto-reply on
 * or off, choose which reply is active, and add, edit or delete replies through the BJIMManager
 * SDK. refreshData requests the list, and its callback sets the header switch, fills
 * ContentAdapter and shows or hides the add footer. Each user action records its kind in mAction,
 * shows the shared loading dialog and calls the SDK. The shared result listeners branch on
 * mAction, and each listener dismisses the loading dialog. The adapter's currentHolder,
 * clickHolder and longClickHolder remember which row is selected, tapped or long-pressed, and the
 * SDK callbacks read these rows to apply each change locally without a reload.
 */
package com.dralania.org.activity.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.engine.models.AutoResponseList;
import com.baijiahulian.hermes.engine.models.AutoResponseModel;
import com.baijiahulian.hermes.listeners.OnAddAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnDelAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnEditAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnGetAutoResponseListListener;
import com.baijiahulian.hermes.listeners.OnSetAutoResponseListener;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.InputTextLayout;
import com.dralania.org.views.recommend.DipPixUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoReplySettingActivity extends BaseActivity {

    /**
     * Fragment tag used for every show of the single mLoadingDialog instance, whichever request it
     * covers.
     */
    private static String LoadingTag = "loading";

    /**
     * Action codes kept in mAction. SWITCH and SELECT share mOnSetAutoResponseListener, and ADD
     * and EDIT share the input dialog's confirm handler, so mAction must be set before the dialog
     * or request it belongs to.
     */
    private static final int ACTION_SWITCH = 0;
    private static final int ACTION_SELECT = 1;
    private static final int ACTION_ADD = 2;
    private static final int ACTION_EDIT = 3;


    private HeaderView mHeaderView;
    private FooterView mFooterView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ContentAdapter mAdapter;

    private CommonDialog mInputDialog;
    private InputTextLayout mInputTextLayout;
    private CommonDialog mMenuDialog;

    /**
     * Holds the typed text of a pending add until the success callback supplies the server id and
     * the model is inserted.
     */
    private AutoResponseModel mAddModel;

    private int mAction;

    /**
     * New text for the long-pressed row, kept until the edit succeeds and is then written into the
     * adapter.
     */
    private String mEditContent;

    private CommonDialog mOnlyOneTipDialog;
    private CommonDialog mDeleteTipDialog;
    private CommonDialog mSelectedTipDialog;
    private CommonDialog mMaxTipDialog;
    private CommonDialog mVipMaxTipDialog;

    /**
     * Read from the app cache in initData. A level of 1 or lower caps the list at 2 replies, and
     * any higher level caps it at 5.
     */
    private int mVipLevel;


    private AutoResponseModel[] mReplyArray;

    private LoadingDialog mLoadingDialog;

    /**
     * A pull-to-refresh only issues the request. The spinner stops in the list listener, on both
     * success and failure.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            refreshData();

        }
    };

    /**
     * Posted 100 ms after the input dialog is shown, so the dialog has time to appear before the
     * keyboard is requested for its text field.
     */
    private Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            mInputTextLayout.showKeyboard();
        }
    };

    /**
     * Result of refreshData. This listener drives the header, rows and footer, and it dismisses
     * the loading dialog that onCreate and the switch action leave open.
     */
    private OnGetAutoResponseListListener mGetAutoResponseListListener = new OnGetAutoResponseListListener() {
        @Override
        public void onGetAutoResponseListFail(int code, String message) {
            mLoadingDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            showToast(TextUtils.isEmpty(message) ? "获取自动回复列表失败" : message);
        }

        @Override
        public void onGetAutoResponseList(AutoResponseList response) {
            // When auto-reply is disabled, the adapter gets null and clears its rows, and the
            // footer is removed, so with the switch off nothing is listed and nothing can be
            // added.
            boolean enable = response.data.setting.enable;
            mReplyArray = response.data.list;
            mLoadingDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            mHeaderView.refresh(enable);
            mAdapter.refresh(enable ? mReplyArray : null);
            // The footer count check stops the footer being added twice when the list is refreshed
            // again while auto-reply is still enabled.
            if (enable && mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            } else if (!enable && mListView.getFooterViewsCount() > 0) {
                mListView.removeFooterView(mFooterView);
            }

        }
    };

    private OnSetAutoResponseListener mOnSetAutoResponseListener = new OnSetAutoResponseListener() {
        @Override
        public void onSetAutoResponseFail(int code, String message) {
            // Fallback text depends on the action in flight. For a switch, the header has not been
            // refreshed yet, so isOpen still holds the old state: open means closing failed.
            switch (mAction) {
                case ACTION_SWITCH: {
                    if (TextUtils.isEmpty(message)) {
                        message = mHeaderView.isOpen() ? "自动回复关闭失败" : "自动回复开启失败";
                    }
                }
                break;
                case ACTION_SELECT: {
                    if (TextUtils.isEmpty(message)) {
                        message = "设置自动回复内容失败";
                    }
                }
                break;
            }
            mLoadingDialog.dismiss();
            showToast(message);
        }

        @Override
        public void onSetAutoResponseSuccess() {
            // After a switch succeeds, the loading dialog stays up and the list is fetched again.
            // The list callback then dismisses the dialog and redraws header and footer for the
            // new state.
            switch (mAction) {
                case ACTION_SWITCH: {
                    refreshData();
                }
                break;
                // A selection change needs no reload. The tapped row's holder takes the selected
                // mark locally.
                case ACTION_SELECT: {
                    mLoadingDialog.dismiss();
                    mAdapter.refreshSelectItem();
                }
                break;
            }
        }
    };
    private OnDelAutoResponseListener mOnDelAutoResponseListener = new OnDelAutoResponseListener() {
        @Override
        public void onDelAutoResponseFail(int code, String message) {
            mLoadingDialog.dismiss();
            showToast(TextUtils.isEmpty(message) ? "获取自动回复列表失败" : message);
        }

        @Override
        public void onDelAutoResponseSuccess() {
            mLoadingDialog.dismiss();
            // Removes the row by the id of the last long-pressed holder, which is the row the
            // delete confirmation was opened from.
            mAdapter.delete(mAdapter.longClickHolder.model.id);
        }
    };

    OnAddAutoResponseListener mOnAddAutoResponseListener = new OnAddAutoResponseListener() {
        @Override
        public void onAddAutoResponseFail(int errorCode, String message) {
            mLoadingDialog.dismiss();
            showToast(TextUtils.isEmpty(message) ? "获取自动回复列表失败" : message);
        }

        @Override
        public void onAddAutoResponseSuccess(long autoResponseId) {
            mLoadingDialog.dismiss();
            // The new reply arrives already selected, so the previous selection is cleared
            // locally. currentHolder is only set in getView for a selected row, so it may be null
            // when no row was selected and drawn before the add.
            if (mAdapter.currentHolder != null)
                mAdapter.currentHolder.model.selected = false;
            // The server id is attached before insertion, so later select, edit or delete calls on
            // this row send the right id.
            mAddModel.id = autoResponseId;
            mAddModel.selected = true;
            mAdapter.add(mAddModel);
        }
    };

    OnEditAutoResponseListener mOnEditAutoResponseListener = new OnEditAutoResponseListener() {
        @Override
        public void onEditAutoResponseFail(int errorCode, String message) {
            mLoadingDialog.dismiss();
            showToast(TextUtils.isEmpty(message) ? "自动回复内容编辑失败" : message);
        }

        @Override
        public void onEditAutoResponseSuccess(long autoResponseId) {
            mLoadingDialog.dismiss();
            // Writes mEditContent into the row whose id matches the long-pressed holder, as sent
            // in editAutoResponseList.
            mAdapter.editItemContent(mAdapter.longClickHolder.model.id, mEditContent);
        }
    };

    private LoadingDialog.LoadingDialogListener mLoadingDialogListener = new LoadingDialog.LoadingDialogListener(){
        @Override
        public void onCreateDialog(Dialog dialog) {
            // consume the back key so the loading dialog cannot be dismissed
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Other keys return false and are handled as usual.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        @Override
        public void onCancel() {

        }

    };
    /**
     * Clears the typed text whenever the input dialog closes, through cancel or confirm.
     */
    private CommonDialog.OnDismiss mInputDialogDismissListener = new CommonDialog.OnDismiss(){

        @Override
        public void onDismiss(boolean isClickIndex) {
            mInputTextLayout.cleanContent();
        }
    };

    private InputTextLayout.OnInputTextListener mOnInputTextListener = new InputTextLayout.OnInputTextListener() {
        @Override
        public void onCancel() {
            mInputDialog.dismiss();
        }

        @Override
        public void onConfirm(String content) {
            // The dialog closes before the empty check, so blank input ends the flow with a toast
            // and the user must reopen the dialog.
            mInputDialog.dismiss();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showMessage(AutoReplySettingActivity.this, "您输入的自动回复内容为空噢～");
                return;
            }
            // ADD builds a model without an id, which the success callback fills in. EDIT targets
            // the row held in longClickHolder.
            switch (mAction) {
                case ACTION_ADD: {
                    mAddModel = new AutoResponseModel();
                    mAddModel.content = content;
                    mLoadingDialog.show(getSupportFragmentManager(), LoadingTag, mLoadingDialogListener);
                    BJIMManager.getInstance().addAutoResponse(content, mOnAddAutoResponseListener);
                }
                break;
                case ACTION_EDIT: {
                    mEditContent = content;
                    mLoadingDialog.show(getSupportFragmentManager(), LoadingTag, mLoadingDialogListener);
                    BJIMManager.getInstance().editAutoResponseList(mAdapter.longClickHolder.model.id, mEditContent, mOnEditAutoResponseListener);
                }
                break;
            }
        }

    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_auto_reply_setting;
    }

    /**
     * initView must run before refreshData, because the list callback uses the loading dialog,
     * header and adapter. The loading dialog opened here is dismissed by that callback on success
     * or failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("自动回复设置");
        setBack();
        initView();
        initData();
        refreshData();
        mLoadingDialog.show(getSupportFragmentManager(), LoadingTag, mLoadingDialogListener);
    }

    /**
     * The header view is added before setAdapter, which older ListView versions require. The
     * footer is added later, only once auto-reply is reported enabled.
     */
    private void initView() {
        mHeaderView = new HeaderView(this);
        mFooterView = new FooterView(this);
        mListView = (ListView) findViewById(R.id.activity_auto_reply_setting_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_auto_reply_setting_refresh_layout);
        mLoadingDialog = LoadingDialog.getNewIntance();
        mAdapter = new ContentAdapter();
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
    }

    /**
     * A missing or empty cached level defaults to 1. A value that does not parse, for example
     * "abc", throws inside parseInt and also falls back to 1, giving the 2-reply limit.
     */
    private void initData() {
        String vipLevel = App.getInstance().getCache("vip_level");
        try {
            mVipLevel = TextUtils.isEmpty(vipLevel) ? 1 : Integer.parseInt(vipLevel);
        } catch (Exception e) {
            mVipLevel = 1;
            e.printStackTrace();
        }
    }

    /**
     * Only sends the request; every UI update happens in mGetAutoResponseListListener.
     */
    private void refreshData() {
        BJIMManager.getInstance().getAutoResponseList(mGetAutoResponseListListener);
    }

    private void showToast(String message) {
        ToastUtils.showMessage(this, message);
    }

    /**
     * Each call builds a new InputTextLayout and a new dialog and replaces mInputTextLayout, so
     * callers that prefill text, as edit does, must do it after this returns. The dialog cannot be
     * cancelled from outside and closes through the layout's cancel or confirm. Input is limited
     * to 150.
     */
    private void showInputDialog(String title) {
        mInputTextLayout = new InputTextLayout(this);
        mInputTextLayout.setTitle(title);
        mInputTextLayout.setOnInputTextListener(mOnInputTextListener);
        mInputTextLayout.setMaxSize(150);
        mInputDialog = new CommonDialog.Builder(this).setDismissListener(mInputDialogDismissListener).setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM).setCancelable(false).setCustomView(mInputTextLayout).build();
        mInputDialog.show(getSupportFragmentManager(), "input");
        mInputTextLayout.postDelayed(mShowKeyboardRunnable, 100);
    }

    /**
     * List header holding the enable tip text and the on/off switch image. Tapping the switch asks
     * the server to flip the state.
     */
    class HeaderView extends FrameLayout implements View.OnClickListener {

        TextView autoReplyTip;
        ImageView autoReplySwitch;
        /**
         * Mirrors the enable flag from the last successful list fetch. It is never flipped
         * locally, so it changes only after the refresh that follows a successful switch.
         */
        boolean isOpen;

        public HeaderView(Context context) {
            super(context);
            init();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_auto_reply_header_auto_reply_switch: {
                    mAction = ACTION_SWITCH;
                    mLoadingDialog.show(getSupportFragmentManager(), LoadingTag, mLoadingDialogListener);
                    // Requests the opposite of the current state. The success branch for
                    // ACTION_SWITCH then reloads the list, and that reload updates this header.
                    BJIMManager.getInstance().setEnableAutoResponse(!isOpen, mOnSetAutoResponseListener);
                }
            }
        }

        boolean isOpen() {
            return isOpen;
        }

        void init() {
            View parent = LayoutInflater.from(getContext()).inflate(R.layout.layout_auto_reply_header, this);
            autoReplyTip = (TextView) parent.findViewById(R.id.layout_auto_reply_header_auto_reply_tip);
            autoReplySwitch = (ImageView) parent.findViewById(R.id.layout_auto_reply_header_auto_reply_switch);
            autoReplySwitch.setOnClickListener(this);
        }

        /**
         * Sets the stored state, the tip string and the switch image together, so the three stay
         * consistent.
         */
        void refresh(boolean isOpen) {
            this.isOpen = isOpen;
            autoReplyTip.setText(this.isOpen ? R.string.message_setting_auto_reply_on_tip : R.string.message_setting_auto_reply_off_tip);
            autoReplySwitch.setImageResource(this.isOpen ? R.drawable.ic_switch_open : R.drawable.ic_switch_turnoff);
        }
    }

    /**
     * List footer with a single add button. It is attached only while auto-reply is enabled.
     */
    class FooterView extends RelativeLayout {

        public FooterView(Context context) {
            super(context);
            init();
        }

        void init() {
            // Margins of 15 dp on every side around a full-width button 44 dp high, centred in the
            // footer.
            int padding = DipPixUtil.dip2px(AutoReplySettingActivity.this, 15);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DipPixUtil.dip2px(AutoReplySettingActivity.this, 44));
            params.addRule(CENTER_IN_PARENT, TRUE);
            params.setMargins(padding, padding, padding, padding);
            TextView add = new TextView(AutoReplySettingActivity.this);
            add.setText("添加");
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            add.setTextColor(getResources().getColor(R.color.white));
            add.setBackgroundResource(R.drawable.selectable_orange600_orange300_radius);
            add.setGravity(Gravity.CENTER);
            add.setOnClickListener(addClickListener);
            addView(add, params);
        }

        /**
         * Checks the count before opening the add dialog. getCount counts only reply rows, not the
         * header or footer. For example, at level 1 with 2 rows the limit dialog shows, while at
         * level 3 with 4 rows the input dialog opens with mAction set to ADD.
         */
        View.OnClickListener addClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVipLevel <= 1) {
                    if (mAdapter.getCount() >= 2) {
                        // Limit dialogs are built on first use and reused for every later tap.
                        if (mMaxTipDialog == null) {
                            mMaxTipDialog = new CommonDialog.Builder(AutoReplySettingActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.setting_student_consult_hint))
                                    .setMessage("您最多只能设置2条自动回复消息噢，您可以删除某条消息后再进行添加，或直接编辑某条消息。")
                                    .setButtons(new String[]{"确定"}).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                        @Override
                                        public boolean onClick(View button, int index, EditText contentEditText) {
                                            return false;
                                        }
                                    }).build();
                        }
                        mMaxTipDialog.show(getSupportFragmentManager(), "maxTip");
                    } else {
                        mAction = ACTION_ADD;
                        showInputDialog(getString(R.string.common_add));
                    }
                } else {
                    if (mAdapter.getCount() >= 5) {
                        if (mVipMaxTipDialog == null) {
                            mVipMaxTipDialog = new CommonDialog.Builder(AutoReplySettingActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.setting_student_consult_hint))
                                    .setMessage("您最多只能设置5条自动回复消息噢，您可以删除某条消息后再进行添加，或直接编辑某条消息。")
                                    .setButtons(new String[]{getString(R.string.common_confirm)}).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                        @Override
                                        public boolean onClick(View button, int index, EditText contentEditText) {
                                            return false;
                                        }
                                    }).build();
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

    /**
     * Caches a row's views and the model currently bound to them. It is stored as the row's tag so
     * the click listeners can find the model from the clicked view.
     */
    class ViewHolder {
        TextView content;
        ImageView select;
        AutoResponseModel model;

        ViewHolder(View parent) {
            content = (TextView) parent.findViewById(R.id.item_auto_reply_content);
            select = (ImageView) parent.findViewById(R.id.item_auto_reply_select);
            parent.setTag(this);
        }

        void fill(AutoResponseModel model) {
            this.model = model;
            content.setText(this.model.content);
            select.setSelected(this.model.selected);
        }

        /**
         * Updates the model flag and the check icon together, so the data and the drawn row agree
         * without a notifyDataSetChanged.
         */
        void setSelected(boolean selected) {
            model.selected = selected;
            select.setSelected(selected);
        }

    }

    /**
     * Adapter over the reply models. Besides the list, it tracks three row holders: currentHolder
     * is the row drawn as selected, clickHolder is the row tapped while a select request is
     * pending, and longClickHolder is the row the edit/delete menu was opened on.
     */
    class ContentAdapter extends BaseAdapter {
        List<AutoResponseModel> data = new ArrayList<AutoResponseModel>();
        ViewHolder currentHolder;
        ViewHolder clickHolder;
        ViewHolder longClickHolder;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public AutoResponseModel getItem(int position) {
            return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used, so every position reports 0. Server ids are read from the
            // holders' models.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views get the shared click and long-click listeners once. Recycled views
            // reuse the holder stored in their tag and are only refilled.
            if (convertView == null) {
                convertView = LayoutInflater.from(AutoReplySettingActivity.this).inflate(R.layout.item_auto_reply, null);
                convertView.setOnClickListener(itemClickListener);
                convertView.setOnLongClickListener(itemLongClickListener);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AutoResponseModel model = getItem(position);
            holder.fill(model);
            // A row drawn with a selected model becomes currentHolder, which the tap handler
            // compares against and refreshSelectItem later unmarks.
            if (model.selected)
                currentHolder = holder;
            return convertView;
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHolder = (ViewHolder) v.getTag();
                // Tapping the row that is already selected sends nothing. Comparison is by server
                // id, so it still works when the holder objects differ.
                if (currentHolder == null || clickHolder.model.id != currentHolder.model.id) {
                    mAction = ACTION_SELECT;
                    mLoadingDialog.show(getSupportFragmentManager(), LoadingTag, mLoadingDialogListener);
                    BJIMManager.getInstance().setSelectAutoResponse(clickHolder.model.id, mOnSetAutoResponseListener);
                }
            }
        };

        View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Recorded before the menu shows. The menu and its dialogs are built once but read
                // longClickHolder when a button is pressed, so they always act on the latest
                // long-pressed row.
                longClickHolder = (ViewHolder) v.getTag();
                if (mMenuDialog == null) {
                    mMenuDialog = new CommonDialog.Builder(AutoReplySettingActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_ITEMS).setButtons(new String[]{
                            getString(R.string.common_edit), getString(R.string.common_delete)
                    }).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int index, EditText contentEditText) {
                            if (index == 0) {
                                mAction = ACTION_EDIT;
                                showInputDialog(getString(R.string.common_edit));
                                // Prefill comes after showInputDialog, because that call replaces
                                // mInputTextLayout with a new instance.
                                mInputTextLayout.setContent(longClickHolder.model.content);
                            } else if (index == 1) {
                                // The selected reply cannot be deleted, and neither can the only
                                // remaining reply. The selected check comes first, so a lone
                                // selected reply shows the selected tip.
                                if (longClickHolder.model.selected) {
                                    if (mSelectedTipDialog == null) {
                                        mSelectedTipDialog = new CommonDialog.Builder(AutoReplySettingActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.setting_student_consult_hint))
                                                .setMessage("不可以删除处于选中状态的自动回复内容噢～")
                                                .setButtons(new String[]{getString(R.string.common_confirm)}).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                                    @Override
                                                    public boolean onClick(View button, int index, EditText contentEditText) {
                                                        return false;
                                                    }
                                                }).build();
                                    }
                                    mSelectedTipDialog.show(getSupportFragmentManager(), "selected");
                                } else if (mAdapter.getCount() == 1) {
                                    if (mOnlyOneTipDialog == null) {
                                        mOnlyOneTipDialog = new CommonDialog.Builder(AutoReplySettingActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.setting_student_consult_hint))
                                                .setMessage("请至少保留一条自动回复内容")
                                                .setButtons(new String[]{getString(R.string.common_confirm)}).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                                    @Override
                                                    public boolean onClick(View button, int index, EditText contentEditText) {
                                                        return false;
                                                    }
                                                }).build();
                                    }
                                    mOnlyOneTipDialog.show(getSupportFragmentManager(), "onlyOneTip");
                                } else {
                                    if (mDeleteTipDialog == null) {
                                        mDeleteTipDialog = new CommonDialog.Builder(AutoReplySettingActivity.this).setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.setting_student_consult_hint))
                                                .setMessage("确定删除该条自动回复信息？删除之后，将不会展示在您的自动回复列表中")
                                                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm)).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                                    @Override
                                                    public boolean onClick(View button, int index, EditText contentEditText) {
                                                        if (index == 0) {

                                                        } else if (index == 1) {
                                                            // Selection is checked again at confirm time before
                                                            // the delete request is sent.
                                                            if (!longClickHolder.model.selected) {
                                                                mLoadingDialog.show(getSupportFragmentManager(), LoadingTag, mLoadingDialogListener);
                                                                BJIMManager.getInstance().deleteAutoResponse(longClickHolder.model.id, mOnDelAutoResponseListener);
                                                            }

                                                        }
                                                        return false;
                                                    }
                                                }).build();
                                    }
                                    mDeleteTipDialog.show(getSupportFragmentManager(), "deleteTip");
                                }

                            }
                            return false;
                        }
                    }).build();
                }
                mMenuDialog.show(getSupportFragmentManager(), "menu");
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        };

        /**
         * Null is ignored. New replies go to position 0, so the latest addition is listed first.
         */
        void add(AutoResponseModel model) {
            if (model == null) {
                return;
            }
            data.add(0, model);
            notifyDataSetChanged();
        }

        /**
         * Removes the first model with a matching id, scanning from the end. If the id is not
         * found, nothing changes and no redraw happens.
         */
        void delete(long autoResponseId) {
            boolean isRefresh = false;
            for (int i = data.size() - 1; i >= 0; i--) {
                if (autoResponseId == data.get(i).id) {
                    data.remove(i);
                    isRefresh = true;
                    break;
                }
            }
            if (isRefresh)
                notifyDataSetChanged();
        }

        /**
         * Same id lookup as delete, but it replaces the content in place. The list is only redrawn
         * when a match was found.
         */
        void editItemContent(long autoResponseId, String content) {
            boolean isRefresh = false;
            for (int i = data.size() - 1; i >= 0; i--) {
                if (autoResponseId == data.get(i).id) {
                    data.get(i).content = content;
                    isRefresh = true;
                    break;
                }
            }
            if (isRefresh)
                notifyDataSetChanged();
        }

        /**
         * A null or empty array clears the list. Otherwise the array is copied into a temporary
         * list and then swapped into the existing data list, so the adapter keeps the same list
         * object.
         */
        void refresh(AutoResponseModel[] dataArray) {
            if (dataArray == null || dataArray.length == 0) {
                this.data.clear();
            } else {
                List<AutoResponseModel> data = new ArrayList<AutoResponseModel>(dataArray.length);
                for (AutoResponseModel model : dataArray) {
                    data.add(model);
                }
                this.data.clear();
                this.data.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Runs after the server accepts a selection. It marks the tapped row and unmarks the
         * previously selected row if one was drawn, then makes the tapped row current and clears
         * clickHolder for the next tap.
         */
        void refreshSelectItem() {
            clickHolder.setSelected(true);
            if (currentHolder != null)
                currentHolder.setSelected(false);
            currentHolder = clickHolder;
            clickHolder = null;
        }

    }

}
