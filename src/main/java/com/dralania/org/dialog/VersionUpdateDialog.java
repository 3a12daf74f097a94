/*
 * An update prompt dialog that shows a version string and scrollable notice text. Its close button
 * dismisses it, and the confirm button's click goes to the caller. show(model, listener) has to
 * call show() first, because onCreate runs during the first show() and that is where the views are
 * looked up. Before that, initData would touch null views.
 */
package com.dralania.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valravia.hubble.sdk.upgrade.AppUpdateModel;
import com.dralania.org.R;

public class VersionUpdateDialog extends Dialog {
    private Button btnClose;
    private Button btnOk;
    private TextView txtVersion;
    private TextView txtContent;

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    protected VersionUpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public VersionUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void show(AppUpdateModel appUpdateModel, View.OnClickListener listener) {
        show();
        initData(appUpdateModel.newVersion, appUpdateModel.notice, listener);
    }

    private void initView() {
        btnClose = (Button) findViewById(R.id.dialog_update_btn_close);
        btnOk = (Button) findViewById(R.id.dialog_update_btn_ok);
        txtContent = (TextView) findViewById(R.id.dialog_update_txt_content);
        txtVersion = (TextView) findViewById(R.id.dialog_update_txt_version);


        // Lets long notice text scroll inside its TextView.
        txtContent.setMovementMethod(new ScrollingMovementMethod());

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog.this.dismiss();
            }
        });
    }

    public void initData(String version, String content, View.OnClickListener listener) {
        // Null or empty values keep the layout's existing text. For example, version "2.1" is
        // shown as 版本号:2.1.
        if (!TextUtils.isEmpty(version)) {
            txtVersion.setText("版本号:" + version);
        }
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
        }
        // A null listener leaves whatever listener the OK button already had, or none.
        if (listener != null) {
            btnOk.setOnClickListener(listener);
        }
    }
}
