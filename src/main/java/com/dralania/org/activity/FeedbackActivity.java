/*
 * Sends free-text feedback. A counter under the text box is rewritten on every edit. The "发送"
 * title button rejects empty or whitespace-only text, otherwise posts it with the user token
 * through UserInfoApi.setSendAdvise. Success toasts the server's message and closes the screen;
 * failure shows the error and keeps the text for another try.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity {
	private EditText edt;
	private TextView txt;
	private TextView btn;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_feedback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("问题与建议");
		setBack();
		txt = (TextView) findViewById(R.id.activity_feedback_txt);
		edt = (EditText) findViewById(R.id.activity_feedback_edt);
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts every character including spaces, so "hello " shows "6/255"; this code
				// only displays the count and does not enforce it.
				txt.setText(s.toString().length() + "/255");
			}
		});

		setRight("发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming is used only for this emptiness check. The text sent at setSendAdvise
				// is the untrimmed original, so surrounding spaces go to the server.
				if (edt.getText().toString().trim().length() < 1) {
					ToastUtils.showMessage(FeedbackActivity.this, "反馈内容不能为空");
				} else {
					IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
						@Override
						public void onSuccess(BooleanResultModel baseResultModel, Object param) {
							// The toast text is whatever msg the server returned; the activity
							// then finishes.
							ToastUtils.showMessage(FeedbackActivity.this, baseResultModel.msg);
							finish();
						}

						@Override
						public void onFailed(HttpResponseError error, Object param) {
							// On failure the activity stays open, so the typed text is kept for
							// another attempt.
							ApiErrorUtils.showSimpleApiErrorMsg(FeedbackActivity.this, error);
						}
					};
					UserInfoApi.setSendAdvise(FeedbackActivity.this, App.getInstance().getUserToken(), "11", edt.getText().toString(), listener);
				}
			}
		});
	}

	/**
	 * No extras are needed; the screen starts with an empty text box.
	 */
	public static void start(Context context) {
		Intent starter = new Intent(context, FeedbackActivity.class);
		context.startActivity(starter);
	}
}
