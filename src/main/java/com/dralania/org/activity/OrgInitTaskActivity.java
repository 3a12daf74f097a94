/*
 * Lets a user complete an organization's setup tasks: a logo, a description, tags and inviting
 * teachers, each shown as a tab marked complete or not. On creation the screen first fills from a
 * per-user disk cache entry, then requests the current state through OrgConfigApi, redraws from
 * the reply and rewrites the cache. The logo is picked through UploadImageActivity, whose result
 * sets the storage id sent on save. The Save button validates description and tags before posting
 * them and closes the screen on success. Teacher invites go through a separate dialog and request,
 * and both text fields use an inner watcher that undoes input containing characters outside an
 * allowed set.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.image.CircleImageView;
import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.Constants;
import com.dralania.org.api.OrgConfigApi;
import com.dralania.org.api.model.OrgInitTaskModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

import java.io.File;

public class OrgInitTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the tag when showing the invite dialog and in the watcher's verbose logs.
     */
    public static final String TAG = OrgInitTaskActivity.class.getSimpleName();
    /**
     * Extra keys shared between launch, which writes them, and onCreate, which reads them back.
     */
    private static final String INTENT_IN_BOOLEAN_HAS_AUTH = "HAS_AUTH";
    private static final String INTENT_IN_STRING_URL = "ADD_TEACHER_URL";
    /**
     * Controls whether the quick add-teacher link and its placeholder stay visible; false when the
     * extra is absent.
     */
    private boolean mHasAuth;
    private String mAddTeacherUrl;

    public static void launch(Context context, boolean hasAuth, String addTeacherUrl) {
        Intent intent = new Intent(context, OrgInitTaskActivity.class);
        intent.putExtra(INTENT_IN_BOOLEAN_HAS_AUTH, hasAuth);
        intent.putExtra(INTENT_IN_STRING_URL, addTeacherUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_init_task;
    }

    private LinearLayout mOrgInitTaskLogoLayout;
    private LinearLayout mOrgInitTaskDescLayout;
    private LinearLayout mOrgInitTaskTagLayout;
    private LinearLayout mOrgInitTaskInviteLayout;
    private LinearLayout mOrgInitTaskInviteTeacherLayout;
    private LinearLayout mOrgInitTaskBeInvitedTeacherLayout;
    /**
     * Kept so the success callback in inviteTeacher can dismiss the dialog that started the
     * request; each tap on the invite link replaces it with a new dialog.
     */
    private CommonDialog mInviteTeacherDialog;

    private CommonImageView mOrgInitTaskLogo;
    private TextView mOrgInitTaskAddTeacherFast;
    private TextView mOrgInitTaskInviteTeacher;

    private EditText mOrgInitTaskDesc;
    private EditText mOrgInitTaskTag;

    /**
     * Path handed to UploadImageActivity for the chosen picture; rebuilt with a fresh timestamp on
     * every logo tap.
     */
    public String mTempPicPath;
    /**
     * Request code that onActivityResult matches to recognise the upload result.
     */
    public static int CODE_UPLOAD_IMAGE = 1002;

    /**
     * Storage id sent on Save; stays 0 until a cached or fetched model has a logo URL or an upload
     * returns an id.
     */
    private long mLogoStorageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView because initView uses mHasAuth to decide which invite
        // views to hide.
        mHasAuth = getIntent().getBooleanExtra(INTENT_IN_BOOLEAN_HAS_AUTH, false);
        mAddTeacherUrl = getIntent().getStringExtra(INTENT_IN_STRING_URL);
        initView();
    }

    private void initView() {
        setBack();
        setTitle(getString(R.string.org_init_task));
        // Save runs validation and the update request; the screen closes only when that request
        // succeeds.
        setRight(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrgInitTaskMsg();
            }
        });
        mOrgInitTaskLogoLayout = (LinearLayout) findViewById(R.id.org_init_task_logo_ll);
        mOrgInitTaskDescLayout = (LinearLayout) findViewById(R.id.org_init_task_desc_ll);
        mOrgInitTaskTagLayout = (LinearLayout) findViewById(R.id.org_init_task_tag_ll);
        mOrgInitTaskInviteLayout = (LinearLayout) findViewById(R.id.org_init_task_invite_ll);
        mOrgInitTaskBeInvitedTeacherLayout = (LinearLayout) findViewById(R.id.org_init_task_be_invited_teacher_ll);
        mOrgInitTaskInviteTeacherLayout = (LinearLayout) findViewById(R.id.org_init_task_invite_teacher_ll);

        mOrgInitTaskLogo = (CommonImageView) findViewById(R.id.org_init_task_logo_iv);
        mOrgInitTaskAddTeacherFast = (TextView) findViewById(R.id.org_init_task_add_teacher_fast);
        mOrgInitTaskInviteTeacher = (TextView) findViewById(R.id.org_init_task_invite_teacher);

        mOrgInitTaskDesc = (EditText) findViewById(R.id.org_init_task_desc_et);
        mOrgInitTaskTag = (EditText) findViewById(R.id.org_init_task_tag_et);
        // Each field gets its own watcher so one field's before-change snapshot is never restored
        // into the other.
        mOrgInitTaskDesc.addTextChangedListener(new RejectEmojiWatcher(this, mOrgInitTaskDesc));
        mOrgInitTaskTag.addTextChangedListener(new RejectEmojiWatcher(this, mOrgInitTaskTag));

        mOrgInitTaskLogo.setOnClickListener(this);
        mOrgInitTaskAddTeacherFast.setOnClickListener(this);
        mOrgInitTaskInviteTeacher.setOnClickListener(this);

        // Every tab starts as not completed so the screen is consistent before any cached or
        // fetched data arrives.
        refreshTabStatus(mOrgInitTaskLogoLayout, getString(R.string.org_init_task_logo), false);
        refreshTabStatus(mOrgInitTaskDescLayout, getString(R.string.org_init_task_desc), false);
        refreshTabStatus(mOrgInitTaskTagLayout, getString(R.string.org_init_task_tag), false);
        refreshTabStatus(mOrgInitTaskInviteLayout, getString(R.string.org_init_task_invite), false);

        // Without auth only the quick-add link and its placeholder are hidden; the manual invite
        // link stays active.
        if (!mHasAuth) {
            mOrgInitTaskAddTeacherFast.setVisibility(View.GONE);
            findViewById(R.id.org_init_task_invite_teacher_placeholder).setVisibility(View.GONE);
        }

        // The key is prefixed with the user key, so each signed-in user reads only their own
        // cached setup state.
        String temp = DiskCache.getString(App.getInstance().getUserKey() + OrgInitTaskModel.cacheKey);
        if (!TextUtils.isEmpty(temp)) {
            try {
                OrgInitTaskModel model = JsonUtils.parseString(temp, OrgInitTaskModel.class);
                refreshOrgInitTaskModel(model);
            } catch (Exception e) {
                e.printStackTrace();
                DiskCache.delete(App.getInstance().getUserKey() + OrgInitTaskModel.cacheKey);
            }
        }
        // Runs after the cache is applied so the server reply, when it arrives, overwrites the
        // cached view.
        getOrgInitTaskMsg();
    }

    /**
     * Expects tabView to contain the shared title, sign text and sign icon ids; the icon's
     * selected state carries the completed look.
     */
    private void refreshTabStatus(View tabView, String tabTitle, boolean isCompleted) {
        TextView tabTitleTv = (TextView) tabView.findViewById(R.id.org_init_task_tab_title_tv);
        TextView tabSignTv = (TextView) tabView.findViewById(R.id.org_init_task_tab_sign_tv);
        ImageView tabSignIv = (ImageView) tabView.findViewById(R.id.org_init_task_tab_sign_iv);
        tabTitleTv.setText(tabTitle);
        if (isCompleted) {
            tabSignTv.setText(getString(R.string.org_init_task_complete));
            tabSignIv.setSelected(true);
        } else {
            tabSignTv.setText(getString(R.string.org_init_task_no_complete));
            tabSignIv.setSelected(false);
        }
    }

    /**
     * On success the model is drawn first and then stored, so the next launch starts from this
     * reply; a failure only shows an error and keeps whatever the cache drew.
     */
    private void getOrgInitTaskMsg() {
        IHttpResponse<OrgInitTaskModel> listener = new AsyncHttpInterface<OrgInitTaskModel>() {
            @Override
            public void onSuccess(OrgInitTaskModel orgInitTaskModel, Object param) {
                refreshOrgInitTaskModel(orgInitTaskModel);
                DiskCache.put(App.getInstance().getUserKey() + OrgInitTaskModel
                        .cacheKey, JsonUtils.toString(orgInitTaskModel));
            }

            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(OrgInitTaskActivity.this, error);
            }
        };
        OrgConfigApi.getInitTaskMsg(this, App.getInstance().getUserToken(), listener);
    }

    private void setOrgInitTaskMsg() {
        // Snapshot taken at tap time; an upload finishing afterwards does not change the id in
        // this request.
        long logoStorageId = mLogoStorageId;
        String desc = mOrgInitTaskDesc.getText().toString();
        String tag = mOrgInitTaskTag.getText().toString();

        // An empty description is allowed; otherwise it must be 10 to 50 characters, so 9 is
        // rejected and 50 accepted.
        if (!TextUtils.isEmpty(desc) && (desc.length() < 10 || desc.length() > 50)) {
            ToastUtils.showMessage(this, getString(R.string.org_init_task_desc_illegitimate_hint));
        } else {
            if (!TextUtils.isEmpty(tag)) {
                // Splitting on single whitespace characters means "ab  cd" yields three parts
                // including an empty one, and that empty part counts toward the limit of five;
                // trailing empty parts are dropped by split.
                String[] tagArray = tag.split("\\s");
                // More than five parts, or any part longer than five characters, shows the hint
                // and returns without sending anything.
                if (tagArray.length > 5) {
                    ToastUtils.showMessage(this, getString(R.string.org_init_task_tag_illegitimate_hint));
                    return;
                }
                for (String s : tagArray) {
                    if (s.length() > 5) {
                        ToastUtils.showMessage(this, getString(R.string.org_init_task_tag_illegitimate_hint));
                        return;
                    }
                }
            }
            IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
                @Override
                public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                    // Closing only on success keeps the user's edits on screen when the request
                    // fails.
                    finish();
                }

                public void onFailed(HttpResponseError error, Object param) {
                    ApiErrorUtils.showSimpleApiErrorMsg(OrgInitTaskActivity.this, error);
                }
            };
            OrgConfigApi.setInitTaskMsg(this, App.getInstance().getUserToken(), logoStorageId, desc, tag, listener);
        }
    }

    /**
     * Called for both the cached and the fetched model, so it may run twice in a row; a null data
     * block leaves the screen unchanged.
     */
    private void refreshOrgInitTaskModel(OrgInitTaskModel model) {
        OrgInitTaskModel.Result d = model.data;
        if (d != null) {
            // The storage id is taken only when the logo also has a URL, so a logo entry without a
            // URL leaves any earlier id in place.
            if (d.logo != null && !TextUtils.isEmpty(d.logo.url)) {
                mLogoStorageId = d.logo.storageId;
                ImageLoader.displayImage(d.logo.url, mOrgInitTaskLogo, ImageOptionsFactory.getBigImageOptions());
                refreshTabStatus(mOrgInitTaskLogoLayout, getString(R.string.org_init_task_logo), true);
            } else {
                refreshTabStatus(mOrgInitTaskLogoLayout, getString(R.string.org_init_task_logo), false);
            }
            // Empty text is still written so the field is cleared; the cursor is moved after the
            // last character only when there is text.
            if (TextUtils.isEmpty(d.jianJie)) {
                refreshTabStatus(mOrgInitTaskDescLayout, getString(R.string.org_init_task_desc), false);
                mOrgInitTaskDesc.setText(d.jianJie);
            } else {
                refreshTabStatus(mOrgInitTaskDescLayout, getString(R.string.org_init_task_desc), true);
                mOrgInitTaskDesc.setText(d.jianJie);
                mOrgInitTaskDesc.setSelection(d.jianJie.length());
            }
            if (TextUtils.isEmpty(d.biaoQian)) {
                refreshTabStatus(mOrgInitTaskTagLayout, getString(R.string.org_init_task_tag), false);
                mOrgInitTaskTag.setText(d.biaoQian);
            } else {
                refreshTabStatus(mOrgInitTaskTagLayout, getString(R.string.org_init_task_tag), true);
                mOrgInitTaskTag.setText(d.biaoQian);
                mOrgInitTaskTag.setSelection(d.biaoQian.length());
            }
            // The invite tab's state comes from the server flag, not from the teacher list; when
            // the flag is set, both the invite form and the invited list are hidden.
            if (!d.inviteTeacher) {
                refreshTabStatus(mOrgInitTaskInviteLayout, getString(R.string.org_init_task_invite), false);
                mOrgInitTaskInviteLayout.setVisibility(View.VISIBLE);
                buildBeInvitedTeacherLayout(mOrgInitTaskBeInvitedTeacherLayout, d.teachers);
            } else {
                refreshTabStatus(mOrgInitTaskInviteLayout, getString(R.string.org_init_task_invite), true);
                mOrgInitTaskInviteTeacherLayout.setVisibility(View.GONE);
                mOrgInitTaskBeInvitedTeacherLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views are removed first so a second call, from cache and then network, does not append
     * duplicates; a null or empty array hides the list, and null entries are skipped.
     */
    private void buildBeInvitedTeacherLayout(LinearLayout layout, OrgInitTaskModel.TeacherModel[] teachers) {
        layout.removeAllViews();
        if (null == teachers || teachers.length == 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            for (OrgInitTaskModel.TeacherModel model : teachers) {
                if (model != null) {
                    View v = LayoutInflater.from(this).inflate(R.layout.layout_be_invited_teacher, null, false);
                    CircleImageView avatar = (CircleImageView) v.findViewById(R.id.org_init_task_be_invited_teacher_avatar);
                    TextView name = (TextView) v.findViewById(R.id.org_init_task_be_invited_teacher_name);
                    TextView telephone = (TextView) v.findViewById(R.id.org_init_task_be_invited_teacher_telephone);
                    TextView status = (TextView) v.findViewById(R.id.org_init_task_be_invited_teacher_status);
                    // The avatar is loaded only for a non-empty URL; otherwise the view keeps what
                    // the inflated layout shows.
                    if (!TextUtils.isEmpty(model.imgUrl)) {
                        ImageLoader.displayImage(model.imgUrl, avatar, ImageOptionsFactory.getUserHeadOptions());
                    }
                    name.setText(model.name);
                    telephone.setText(model.mobile);
                    // Status text comes from Constants.OrgTeacherStatus mapping the raw status
                    // value.
                    status.setText(Constants.OrgTeacherStatus.getStatus(model.status));
                    layout.addView(v);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.org_init_task_logo_iv:
                // The timestamp suffix gives each pick a distinct file name in the cache
                // directory.
                mTempPicPath = FileUtils.tryGetGoodDiskCacheDir(this) + File.separator + "temp_choose_file" + System.currentTimeMillis();
                Intent intent = UploadImageActivity.createIntent(OrgInitTaskActivity.this, mTempPicPath, false);
                startActivityForResult(intent, CODE_UPLOAD_IMAGE);
                // 选图片
                break;
            case R.id.org_init_task_add_teacher_fast:
                // Opens the URL passed to launch, with empty strings for the remaining two
                // arguments.
                WebViewWithJockeyActivity.launch(this, mAddTeacherUrl, "", "");
                break;
            case R.id.org_init_task_invite_teacher:
                buildInviteTeacherView();
                break;
        }
    }

    /**
     * The builder gets setCancelable(false), and in this class only a successful invite calls
     * dismiss; the two fields are read only when the confirm text is tapped.
     */
    private void buildInviteTeacherView() {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_org_init_task_invite_teacher, null, false);
        mInviteTeacherDialog = new CommonDialog.Builder(this)
                .setCancelable(false)
                .setDialogMode(CommonDialog.DialogMode.MODE_CUSTOM)
                .setCustomView(v)
                .build();
        mInviteTeacherDialog.show(getSupportFragmentManager(), TAG);

        final EditText inviteTeacherName = (EditText) v.findViewById(R.id.org_init_task_invite_teacher_name_et);
        final EditText inviteTeacherTelephone = (EditText) v.findViewById(R.id.org_init_task_invite_teacher_telephone_et);
        TextView inviteTeacher = (TextView) v.findViewById(R.id.org_init_task_invite_teacher_confirm_invite_tv);
        inviteTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteTeacher(inviteTeacherName.getText().toString(), inviteTeacherTelephone.getText().toString());
            }
        });
    }

    /**
     * Name is checked before telephone, so with both empty only the name message shows; the
     * telephone gets no format check here.
     */
    private void inviteTeacher(String name, String telephone) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showMessage(this, getString(R.string.org_init_task_invite_teacher_name_not_null));
        } else if (TextUtils.isEmpty(telephone)) {
            ToastUtils.showMessage(this, getString(R.string.org_init_task_invite_teacher_telephone_not_null));
        } else {
            IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
                @Override
                public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                    ToastUtils.showMessage(OrgInitTaskActivity.this, OrgInitTaskActivity.this.getString(R.string
                            .org_init_task_invite_teacher_invite_success));
                    // Goes through the field, so this dismisses the most recently built dialog.
                    mInviteTeacherDialog.dismiss();
                }

                public void onFailed(HttpResponseError error, Object param) {
                    ApiErrorUtils.showSimpleApiErrorMsg(OrgInitTaskActivity.this, error);
                }
            };
            OrgConfigApi.inviteTeacher(this, App.getInstance().getUserToken(), name, telephone, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for CODE_UPLOAD_IMAGE is handled; any other result leaves the
        // logo and id unchanged.
        if (resultCode == RESULT_OK && requestCode == CODE_UPLOAD_IMAGE) {
            // The upload screen returns the stored image's id and URL, and an absent id becomes 0;
            // the logo tab's completed mark is not changed here.
            long id = data.getLongExtra("id", 0);
            String url = data.getStringExtra("url");
            mLogoStorageId = id;
            ImageLoader.displayImage(url, mOrgInitTaskLogo, ImageOptionsFactory.getBigImageOptions());
        }
    }

    /**
     * Static, so it holds no implicit activity reference beyond the context passed in; it restores
     * the previous text when newly inserted text fails the check.
     */
    static class RejectEmojiWatcher implements TextWatcher {
        private Context mContext;
        private EditText mEditText;
        /**
         * Text as it was before the latest edit, used to undo that edit.
         */
        private String mBeforeText;
        /**
         * Set while the watcher rewrites the field itself, so the callbacks that setText fires
         * skip the snapshot and the check and clear the flag.
         */
        private boolean isResetText;

        public RejectEmojiWatcher(Context context, EditText editText) {
            mContext = context;
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.v(TAG, "CharSequence:" + s + " start:" + start + " count:" + count + " after:" + after);
            // During a reset the snapshot is kept, so the restored text is not replaced by the
            // text being rejected.
            if (!isResetText) {
                mBeforeText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v(TAG, "CharSequence:" + s + " start: " + start + " before: " + before + " count: " + count);
            if (!isResetText) {
                // Only the newly inserted span is examined, so text already accepted is never
                // checked again.
                CharSequence input = s.subSequence(start, start + count);
                // Inserts shorter than two chars skip the check; a character outside the Basic
                // Multilingual Plane takes two chars, so typing one letter never triggers it while
                // pasting a letter plus such a character does.
                if (input.length() >= 2 && containsEmoji(input.toString())) {
                    ToastUtils.showMessage(mContext, mContext.getString(R.string.org_init_task_input_emoji_illegitimate));
                    isResetText = true;
                    // setText calls this watcher again synchronously; isResetText sends that
                    // nested onTextChanged into the else branch, which clears the flag.
                    mEditText.setText(mBeforeText);
                    mEditText.invalidate();
                    CharSequence c = mEditText.getText();
                    if (c instanceof Spannable) {
                        Spannable spannableText = (Spannable) c;
                        // Puts the cursor at the end of the restored text.
                        Selection.setSelection(spannableText, mBeforeText.length());
                    }
                }
            } else {
                isResetText = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.v(TAG, "s: " + s.toString());
        }

        /**
         * Returns true at the first char that isEmojiCharacter rejects and false for an empty
         * string; a surrogate half fails every accepted range, so any supplementary character
         * makes this true.
         */
        public boolean containsEmoji(String source) {
            int len = source.length();
            boolean z;
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                    z = true;
                    return z;
                }
            }
            z = false;
            return z;
        }

        /**
         * Returns true for NUL, tab, LF, CR, space through U+D7FF and U+E000 through U+FFFD;
         * surrogates U+D800 to U+DFFF, other characters below space, U+FFFE and U+FFFF return
         * false.
         */
        private boolean isEmojiCharacter(char codePoint) {
            return (codePoint == '\0') || // Dalvik VM的char等同于Unicode的code unit，因此emoji字符是占两个char的
                    (codePoint == '\t') ||
                    (codePoint == '\n') ||
                    (codePoint == '\r') ||
                    ((codePoint >= ' ') && (codePoint <= '\uD7FF')) ||
                    ((codePoint >= '\uE000') && (codePoint <= '\uFFFD')) ||
                    ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
        }
    }
}
