/*
 * Screen where a user writes and publishes an announcement for the group whose id arrives in the
 * intent. onCreate configures the publish button, reads the group id, binds the views, attaches
 * the text watcher and fills the counter label. The views must be found before the watcher and
 * counter can use them. The watcher keeps the remaining-character label current and trims input to
 * 250 characters. Tapping the right button sends the text through BJIMManager. On success the
 * screen finishes with RESULT_OK so the caller can reload.
 */
package com.baijiahulian.hermes.kit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.hermes.kit.widget.formedittext.widget.FormEditText;

public class AddGroupAnnouncementActivity extends BaseActivity {
    private final static String TAG = AddGroupAnnouncementActivity.class.getSimpleName();
    private final static String INTENT_IN_GROUP_ID = "group_id";

    private FormEditText mEtContent;
    private TextView mTvCount;
    /**
     * Limit enforced by the watcher and shown in the counter label.
     */
    private final static int MAX_LENGTH = 250;
    private int mGroupId = 0;

    public static void launch(Context context, int groupId) {
        Intent i = createIntent(context, groupId);
        context.startActivity(i);
    }

    public static Intent createIntent(Context context, int groupId) {
        Intent i = new Intent(context, AddGroupAnnouncementActivity.class);
        i.putExtra(INTENT_IN_GROUP_ID, groupId);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_add_group_announcement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.activity_add_group_announcement_publish));

        mRightBtn.setText(R.string.activity_add_group_announcement_publish_button);
        mRightBtn.setTextColor(getResources().getColor(R.color.hermes_orange));
        // Falls back to 0 when the intent carries no group id, for example when the screen is
        // started without createIntent.
        mGroupId = getIntent().getIntExtra(INTENT_IN_GROUP_ID, 0);
        initView();
        registerListener();
        initData();
    }

    private void initView() {
        mEtContent = (FormEditText) findViewById(R.id.activity_add_group_content_et);
        mTvCount = (TextView) findViewById(R.id.activity_add_group_count_tv);
    }

    private void registerListener() {
        mEtContent.addTextChangedListener(textWatcher);
    }

    private void initData() {
        mTvCount.setText("剩余" + MAX_LENGTH + "个字");
    }

    @Override
    public void onClick(View view) {
        // Only an exactly empty string is rejected; text made only of spaces still goes on to
        // publish.
        if (view.getId() == mRightBtn.getId()) {
            if (mEtContent.getText().toString().equals("")) {
                BJToast.makeToastAndShow(mActivity, "请输入内容");
            } else {
                startPublish();
            }
        }
    }

    private void startPublish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

        // The button stays disabled while the request is running so repeated taps cannot publish
        // twice. Both callback branches re-enable it.
        mRightBtn.setEnabled(false);
        BJIMManager.getInstance().createGroupNotice(mGroupId, mEtContent.getText().toString(), new BJIMManager.CreateGroupNoticeListener() {
            @Override
            public void OnCreateGroupNoticeFinished(boolean result, String msg) {
                if (result) {
                    BJToast.makeToastAndShow(AddGroupAnnouncementActivity.this, getString(R.string.activity_add_group_announcement_publish_success));
                    mRightBtn.setEnabled(true);
                    // GroupAnnouncementListActivity waits for RESULT_OK to mark its data as
                    // changed and reload the list.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    mRightBtn.setEnabled(true);
                    BJToast.makeToastAndShow(AddGroupAnnouncementActivity.this, msg);
                }
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the field's text, not s. While over the limit this briefly shows a negative
            // number (253 characters give -3) until the trim in afterTextChanged changes the text
            // again and the label is recomputed.
            int leftCount = MAX_LENGTH - mEtContent.getText().length();
            mTvCount.setText("剩余" + leftCount + "个字");
        }

        @Override
        public void afterTextChanged(Editable s) {
            int nSelStart;//定义光标位置
            int nSelEnd;
            nSelStart = mEtContent.getSelectionStart();
            nSelEnd = mEtContent.getSelectionEnd();
            boolean nOverMaxLength = false;
            // Over the limit, the excess characters just before the cursor are removed in one
            // step, bringing the length back to 250.
            if (s.length() > MAX_LENGTH) {
                nOverMaxLength = true;
            }
            if (nOverMaxLength) {
                // If fewer characters than the excess lie before the cursor, the tail is trimmed
                // instead.
                int nExcess = s.length() - MAX_LENGTH;
                if (nExcess <= nSelEnd) {
                    s.delete(nSelEnd - nExcess, nSelEnd);
                } else {
                    s.delete(MAX_LENGTH, s.length());
                }
                // Reapplying the text runs this watcher again, but at exactly 250 characters the
                // over-limit branch is skipped, so the watcher does not loop.
                mEtContent.setTextKeepState(s);
            }

        }
    };
}
