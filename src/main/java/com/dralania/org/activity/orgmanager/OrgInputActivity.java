/*
 * Single text-entry screen that edits either the organisation's short name or its one-line
 * summary, chosen by the type extra. onCreate reads the title, hint, prefilled text, placeholder
 * and record id from the launching intent and shapes the field for that type. onClick trims the
 * text, rejects empty input and sends it to the matching OrgManagerApi update. Only on success
 * does it hand the trimmed text back under the extra "content" with RESULT_OK and finish.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.OrgManagerApi;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;

/*
 * 通用输入界面，机构名称、简介
 */
public class OrgInputActivity extends BaseActivity implements View.OnClickListener {

    private TextView hintView, contentView;
    private EditText editView;
    private Button btn;
    private LoadingDialog dialog;
    /**名字*/
    public static final int TYPE_NAME = 1;
    /**简介*/
    public static final int TYPE_SUMMARY = 2;
    /**
     * type selects which update call onClick makes, and id is the server record that call updates,
     * passed through unchanged.
     */
    private int type, id;
    //点击时空白提示语
    private String nullHint;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_name_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化数据
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String hint = intent.getStringExtra("hint");
        String inputText = intent.getStringExtra("input");
        String inputTextHint = intent.getStringExtra("inputTextHint");
        nullHint = intent.getStringExtra("clickNullHint");
        String content = intent.getStringExtra("content");
        // Without these extras the screen behaves as the name editor with id 0.
        type = intent.getIntExtra("type", TYPE_NAME);
        id = intent.getIntExtra("id", 0);

        setTitle(title);
        setBack();

        dialog = LoadingDialog.getInstance();
        hintView = (TextView) findViewById(R.id.activity_org_input_hint);
        editView = (EditText) findViewById(R.id.activity_org_input_input);
        contentView = (TextView) findViewById(R.id.activity_org_input_content);
        btn = (Button) findViewById(R.id.activity_org_input_btn);
        btn.setOnClickListener(this);

        // The hint row, which callers use for a rejection reason, is visible only when the hint
        // text is non-empty.
        if (!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }

        editView.setText(inputText);
        editView.setHint(inputTextHint);
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
            contentView.setVisibility(View.GONE);
        }
        // Names stay on one line and summaries get a fixed five-line box. Any other type value
        // leaves the field as laid out, and onClick then does nothing for it.
        switch (type) {
            case TYPE_NAME:
                editView.setSingleLine(true);
                break;
            case TYPE_SUMMARY:
                editView.setMaxLines(5);
                editView.setMinLines(5);
                break;
            default:
                break;
        }

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btn)) {
            // Because of the trim, whitespace-only input such as three spaces becomes empty and is
            // rejected with a toast instead of reaching the server.
            final String content = editView.getText().toString().trim();
            switch (type) {
                case TYPE_NAME:
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showMessage(this, "请输入机构名称!");
                    } else {
                        // The dialog is dismissed on both success and failure of the update call.
                        dialog.show(getSupportFragmentManager(), "", "请稍候");
                        OrgManagerApi.updateShortName(this, id, content, new
                            AbsHttpResponse<BooleanResultModel>() {
                                @Override
                                public void onSuccess(@NonNull BooleanResultModel response,
                                    Object param) {
                                    OrgInputActivity.this.dialog.dismiss();
                                    // The result carries the exact trimmed text the server
                                    // accepted, which the caller writes into its cached model and
                                    // view.
                                    Intent intent = new Intent();
                                    intent.putExtra("content", content);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    ToastUtils.showMessage(OrgInputActivity.this, "机构名称设置成功!");
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, Object
                                    param) {
                                    OrgInputActivity.this.dialog.dismiss();
                                    // On failure the screen stays open with the typed text intact,
                                    // so the user can retry.
                                    ToastUtils.showMessage(OrgInputActivity.this, error.getReason());
                                }
                            });
                    }
                    break;
                case TYPE_SUMMARY:
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showMessage(this, "请输一句话简介内容!");
                    } else {
                        dialog.show(getSupportFragmentManager(), "", "请稍候");
                        // Same flow as the name branch, but it calls updateSummery and returns the
                        // text under the same content extra.
                        OrgManagerApi.updateSummery(this, id, content, new
                            AbsHttpResponse<BooleanResultModel>() {
                                @Override
                                public void onSuccess(@NonNull BooleanResultModel response,
                                    Object param) {
                                    OrgInputActivity.this.dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("content", content);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    ToastUtils.showMessage(OrgInputActivity.this, "一句话简介设置成功!");
                                }

                                @Override
                                public void onFailed(@NonNull HttpResponseError error, Object
                                    param) {
                                    OrgInputActivity.this.dialog.dismiss();
                                    ToastUtils.showMessage(OrgInputActivity.this, error.getReason());
                                }
                            });
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
