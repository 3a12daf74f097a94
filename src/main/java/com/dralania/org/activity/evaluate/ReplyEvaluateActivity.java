/*
 * Lets the user write a reply to the comment whose id arrives in the "comment_id" intent extra (0
 * when absent), then sends it through CommentApi. A text watcher keeps the send button disabled
 * below 15 characters and rolls back any edit that goes past 500. When the send succeeds, the
 * activity returns RESULT_OK with the reply text and comment id, then finishes. The cancel button
 * and the back key both go through cancel(), which asks before throwing away typed text.
 */
package com.dralania.org.activity.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.CommentApi;
import com.dralania.org.api.model.EmptyModel;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.BJDialog;

public class ReplyEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private BJDialog mDialog;
    private TextView mSend;
    private EditText mContent;
    private String mContentStr;
    /**
     * Set once in onCreate, used for the request and echoed back in the result intent.
     */
    private int mCommentId;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reply_evaluate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommentId = getIntent().getIntExtra("comment_id", 0);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_reply_evaluate_cancel:
                cancel();
                break;
            case R.id.activity_reply_evaluate_send:
                final String content = mContent.getEditableText().toString();
                // A second length guard at send time: 501 characters shows a toast and sends
                // nothing.
                if (content.length() > 500) {
                    ToastUtils.showMessage(ReplyEvaluateActivity.this,"输入内容超长");
                    break;
                }
                CommentApi.sendComment(this, mCommentId,mContent.getEditableText().toString(), new IHttpResponse<EmptyModel>() {
                    @Override
                    public void onSuccess(@NonNull EmptyModel baseResultModel, Object param) {
                        Intent intent = new Intent();
                        // Uses the text captured when send was clicked, so the caller gets exactly
                        // what was read for this request.
                        intent.putExtra("info",content);
                        intent.putExtra("comment_id",mCommentId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        // Falls back to a generic failure toast when the error carries no reason;
                        // the activity stays open so the user can try again.
                        if (error != null && !TextUtils.isEmpty(error.getReason())) {
                            ToastUtils.showMessage(ReplyEvaluateActivity.this, error.getReason());
                        } else {
                            ToastUtils.showMessage(ReplyEvaluateActivity.this, "回复发送失败");
                        }
                    }

                    @Override
                    public void onProgress(int donebytes, int totalbytes) {
                    }
                });
                break;
        }

    }

    private void initView() {
        findViewById(R.id.activity_reply_evaluate_cancel).setOnClickListener(this);

        mContent = (EditText) findViewById(R.id.activity_reply_evaluate_content);
        mSend = (TextView) findViewById(R.id.activity_reply_evaluate_send);
        mContent.addTextChangedListener(mContentTextWatcher);
        mSend.setOnClickListener(this);

    }

    private void cancel() {

        // An empty field closes at once with no prompt.
        if (mContent.length() == 0) {
            finish();
        } else {

            mDialog = new BJDialog.Builder(this).setDialogMode(BJDialog.BJDialogMode.MODE_ITEMS)
                    .setButtons(new String[] {"放弃编辑", "取消"}).setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {

                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            // Index 0 is the first button, the discard choice; any other index
                            // leaves the activity open with its text.
                            if (buttonIndex == 0) {
                                finish();
                            }
                            return false;
                        }
                    }).build();
            mDialog.show();
        }
    }

    private TextWatcher mContentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before each edit; afterTextChanged uses it to undo an edit that
            // makes the text longer than 500 characters.
            mContentStr = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sending is allowed only from 15 characters up: 14 leaves the button disabled, 15
            // enables it.
            if (s == null || s.length() < 15) {
                mSend.setEnabled(false);
            } else {
                mSend.setEnabled(true);
            }
            // Over the limit: restore the text from before this change
            if(s.length() > 500) {
                // setText runs this watcher again with the restored text, so the button state is
                // recomputed for it.
                mContent.setText(mContentStr);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm path as the cancel button instead of closing straight
        // away.
        cancel();
    }
}
