/*
 * Shows a captcha image loaded from a file path with an input box, and reports what the user does
 * through onGraphListener. The path and listener come in through the constructor. onCreate
 * inflates the layout, loads the image through setDialogImg, keeps the soft keyboard visible and
 * wires the clicks. Tapping the image or the change text asks the listener for a new captcha, and
 * setDialogImg can then be called again. The left text dismisses and cancels, and the right text
 * passes non-empty input to confimDialog.
 */
package com.dralania.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.utils.ToastUtils;

public class GraphCodeDialog extends Dialog implements View.OnClickListener{
	private Context context=null;

	private TextView txtChage;
	private TextView txtLeft;
	private TextView txtRight;
	private ImageView imgGraphCode;
	private EditText editCode;
	private InputMethodManager imm;

	private String imgPath;
	private onGraphListener listener;
	public GraphCodeDialog(Context context, int theme,String path,onGraphListener listener) {
		super(context, theme);
		this.context=context;
		this.imgPath=path;
		this.listener=listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_graph_code);
		initView();
		imm=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		registerListener();
	}

	private void initView() {
		txtChage=(TextView) findViewById(R.id.dialog_graph_code_txt_change);
		txtLeft=(TextView) findViewById(R.id.dialog_graph_code_txt_left);
		txtRight=(TextView) findViewById(R.id.dialog_graph_code_txt_right);
		imgGraphCode=(ImageView) findViewById(R.id.dialog_graph_code_img_code);
		editCode=(EditText) findViewById(R.id.dialog_graph_code_edit);

		setDialogImg(imgPath);
	}
	/**
	 * 动态设置验证码的图片
	 * @param imgPath 图片的路径
	 */
	public void setDialogImg(String imgPath){
		Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
		imgGraphCode.setImageBitmap(myBitmap);
		// Any code typed earlier is cleared, so each new image starts with an empty box.
		if(!TextUtils.isEmpty(editCode.getText().toString())){
			editCode.setText("");
		}
	}

	private void registerListener() {
		txtRight.setOnClickListener(this);
		txtLeft.setOnClickListener(this);
		txtChage.setOnClickListener(this);
		imgGraphCode.setOnClickListener(this);
	}

	public interface onGraphListener{
		void confimDialog(String code);
		void cancelDialog();
		void getNextCaptcha();

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The keyboard is hidden after super.dismiss(). imm is only set in onCreate, so dismiss
		// expects the dialog to have been created.
		imm.hideSoftInputFromWindow(editCode.getWindowToken(),0);
	}

	@Override
	public void show() {
		// The dialog shows only if a context was passed to the constructor.
		if(context!=null){
			super.show();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.dialog_graph_code_img_code:
			case R.id.dialog_graph_code_txt_change:
				listener.getNextCaptcha();
				break;
			case R.id.dialog_graph_code_txt_left:
				// The dialog is dismissed before the listener is told, so the keyboard is already
				// hidden when cancelDialog runs.
				this.dismiss();
				listener.cancelDialog();
					break;
			case R.id.dialog_graph_code_txt_right:
				// Empty input shows a toast and leaves the dialog open. Non-empty input is passed
				// on, and this method does not dismiss the dialog.
				if(editCode.getText().toString().length()==0){
					ToastUtils.showMessage(context,"请输入正确图形验证码",0);
				}else{
					listener.confimDialog(editCode.getText().toString());
				}
				break;
		}

	}
}
