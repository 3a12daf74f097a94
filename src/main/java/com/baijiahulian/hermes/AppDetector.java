/*
 * Screen for sending a phone number and a platform choice to DetectEngine. initViews binds the
 * views after onCreate sets the layout. A click on submit validates the number, then submitDetect
 * passes it, with platformName and the app's "bjhl-hermes-db" database file, to detect. detect
 * wraps the DetectCallback in a DetectResultCallback. A click on the back view finishes the
 * activity.
 */
package com.baijiahulian.hermes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.engine.DetectListener;
import com.baijiahulian.hermes.engine.DetectEngine;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测APP端数据
 */
public class AppDetector extends Activity implements View.OnClickListener {

    private EditText phoneEdit;
    private Button submitButton;
    private TextView backView;
    private RadioGroup platformGroup;
    /**
     * Starts empty and is read when the user submits, so whatever value it holds at that moment is
     * what detect receives.
     */
    String platformName = "";


    /**
     * Requires 13 plus any digit, 15 plus a digit other than 4, or 18 plus 0 or 5 to 9, followed
     * by eight digits. For example, 13812345678 passes and 15412345678 fails. The pattern is
     * compiled on every call, and a null phone throws.
     */
    public static boolean isValidPhone(String phone) {
        String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }


    /**
     * The database path is resolved through the app context's getDatabasePath; it is not opened
     * here.
     */
    private void submitDetect() {
        File db = getDatabasePath("bjhl-hermes-db");
        detect(phoneEdit.getText().toString(), platformName, db, new DetectCallback(this));
    }


    public void initViews() {
        backView = (TextView) this.findViewById(R.id.back_tv);
        backView.setOnClickListener(this);
        phoneEdit = (EditText) this.findViewById(R.id.phone_number);
        platformGroup = (RadioGroup) this.findViewById(R.id.select_platform_rg);
        platformGroup.setOnCheckedChangeListener(new PlatformCheckListener(this));
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }


    public void detect(String phone, String platform, File dbfile, DetectListener listener) {
        DetectEngine.detect(phone, platform, dbfile, new DetectResultCallback(this, listener));
    }


    @Override
    public void onClick(View v) {
        // The emptiness check runs first, so a blank field gets its own prompt instead of the
        // format error.
        if (v.getId() == submitButton.getId()) {
            if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else if (!isValidPhone(phoneEdit.getText().toString())) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                submitDetect();
            }
        } else if (v.getId() == backView.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hermes_detecotr);
        // initViews must follow setContentView, because findViewById needs the inflated layout.
        initViews();
    }
}
