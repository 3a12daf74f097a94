/*
 * Final step of sign-up: the user sets a password and an optional invite code for a phone number
 * passed in by the previous screen, and the account is registered. A text watcher cuts the
 * password to 20 characters and brightens or dims the next button as it becomes valid or invalid,
 * and a checkbox toggles masking. On a successful register call the response is handed to the app
 * session, IM login, account manager and push service, and a login event is posted. Organisation
 * details are fetched and cached in the background, and the success screen replaces this one.
 * Failures show the server's reason.
 */
package com.dralania.org.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.network.RequestCall;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.baijiahulian.tianxiao.base.log.Logger;
import com.baijiahulian.tianxiao.manager.TXAuthManager;
import com.baijiahulian.tianxiao.model.TXUserAccountModel;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.api.RegisterApi;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.LoginModel;
import com.dralania.org.api.model.OrgDetailModel;
import com.dralania.org.event.UserLoginEvent;
import com.dralania.org.push.PushManager;

public class GetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Handler mHandler = new Handler();
    private RequestCall mRegisterCall;

    private TextView mLabelTextView;
    private EditText mInputPasswordEditText;
    private CheckBox mShowPasswordFlagCheckBox;
    private Button mNextStepBtn;
    private String mPhoneNum;
    private String mVerifyCode;
    private EditText mInputInviteCodeEditText;
    private String mAuthToken;
    private String mImToken;

    private String countryCode;
    private String countryItem;
    private String symbol;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_get_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because init attaches listeners to the views it looks up.
        initView();
        init();
    }

    public void initView() {
        mLabelTextView = (TextView) findViewById(R.id.label_textView);
        mInputPasswordEditText = (EditText) findViewById(R.id.input_password_editText);
        mInputInviteCodeEditText = (EditText) findViewById(R.id.input_invite_code_editText);
        mShowPasswordFlagCheckBox = (CheckBox) findViewById(R.id.is_show_password_checkBox);
        mNextStepBtn = (Button) findViewById(R.id.next_step_btn);
        mNextStepBtn.setOnClickListener(this);
    }


    public void init() {
        // These extras are read as given. A missing key leaves the field null, and it is passed on
        // that way to the register call.
        mPhoneNum = getIntent().getStringExtra("mobile");
        mVerifyCode = getIntent().getStringExtra("code");
        countryCode = getIntent().getStringExtra("countryCode");
        symbol = getIntent().getStringExtra("symbol");
        // Caps the password field at 20 characters and refreshes the next button on every edit.
        // The limit matches the upper bound checkPassword enforces, so truncated input never fails
        // for being too long.
        mInputPasswordEditText.addTextChangedListener(new EditChangedListener(mInputPasswordEditText, 20));
        // default: the keyboard displays
        mInputPasswordEditText.requestFocus();

        setBack();
        setTitle("注册                                         ");

        // Each toggle swaps the transformation method and then puts the cursor at the end of the
        // text, so typing continues after the last character.
        mShowPasswordFlagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // show password
                    mInputPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // hide password
                    mInputPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                CharSequence charSequence = mInputPasswordEditText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // Starts with the show-password box cleared. The listener above fires only if this call
        // actually changes the state.
        mShowPasswordFlagCheckBox.setChecked(false);
    }

    /**
     * Returns true only for a password of 6 to 20 characters inclusive. For example, 5 characters
     * fail, 6 pass and 21 fail. The flag decides whether a failing check shows a toast: the button
     * refresh passes false and the next click passes true.
     */
    private boolean checkPassword(boolean isNeedToast) {
        boolean result = false;
        String password = mInputPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            if (isNeedToast)
                BJToast.makeToastAndShow(this, "请输入需要设置的密码");
        } else {
            if (password.length() < 6 || password.length() > 20) {
                if (isNeedToast)
                    BJToast.makeToastAndShow(this, "密码为6~20位");
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the next button is registered with this listener, so other views never reach here.
        if (mNextStepBtn.equals(v)) {
            onNextClicked();
        }
    }

    /**
     * The colour reflects validity only. The button stays clickable, and onNextClicked checks
     * again with toasts.
     */
    private void setNextBtnState() {
        if (checkPassword(false)) {
            mNextStepBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            mNextStepBtn.setTextColor(getResources().getColor(R.color.transment_white_40));
        }
    }

    private void onNextClicked() {
        if (checkPassword(true)) {
            // The invite code is sent as typed, or empty if left blank.
            String inviteCode = mInputInviteCodeEditText.getText().toString();
            String password = mInputPasswordEditText.getText().toString();

            // The request carries the app's current user token with the phone, password, invite
            // code, country code and symbol. All follow-up work happens only inside the success
            // callback.
            RegisterApi.regist(this, App.getInstance().getUserToken(),
                    mPhoneNum, password, inviteCode, countryCode, symbol, new AbsHttpResponse<LoginModel >() {
                        @Override
                        public void onSuccess(@NonNull LoginModel model, Object tag) {
                            BJToast.makeToastAndShow(GetPasswordActivity.this, "注册成功");

                            final UserLoginEvent event = new UserLoginEvent();
                            event.activity = GetPasswordActivity.this;
                            event.model = model;

                            App.getInstance().setIsRoot();

                            //读取机构名称和头像
                            UserInfoApi.getOrgDetail(GetPasswordActivity.this, model.data.auth_token, model.data.user_number, new AsyncHttpInterface<OrgDetailModel>() {
                                @Override
                                public void onSuccess(OrgDetailModel orgDetailModel, Object tag) {
                                    App.getInstance().setUserAvatar(orgDetailModel.data.avatar);
                                    App.getInstance().setUserName(orgDetailModel.data.short_name);
                                    App.getInstance().setHomePage(orgDetailModel.data.home_page);
                                    String jsonStr = JsonUtils.toString(orgDetailModel);
                                    DiskCache.put(App.getInstance().getUserKey() + "org_detail", jsonStr);
                                }

                                @Override
                                public void onFailed(HttpResponseError e, Object tag) {
                                }
                            });

                            String imToken = model.data.im_token;
                            // Logs into IM with the new token and identity in the institution
                            // role. Then it gives the customer-service and system users local
                            // avatar names and writes them back through setUser.
                            BJIMManager.getInstance().loginWithUser(imToken, model.data.user_number, model.data.name,
                                    model.data.avatar, IMConstants.IMMessageUserRole.INSTITUTION);
                            User customUser = BJIMManager.getInstance().getCustomWaiter();
                            customUser.setAvatar("ic_default_custom_head");
                            BJIMManager.getInstance().setUser(customUser);
                            User system = BJIMManager.getInstance().getSystemSecretary();
                            system.setAvatar("ic_system");
                            BJIMManager.getInstance().setUser(system);
                            // The event carries this activity and the raw response model, so
                            // subscribers can act on the new login.
                            EventUtils.postEvent(event);

                            // Copies the registration response into the account model. Push is
                            // started only after setUserAccount, so it sees the new account.
                            TXUserAccountModel accountModel = new TXUserAccountModel();
                            accountModel.userId = model.data.user_id;
                            accountModel.userNumber = model.data.user_number;
                            accountModel.authToken = model.data.auth_token;
                            accountModel.imToken = model.data.im_token;
                            accountModel.avatar = model.data.avatar;
                            accountModel.homePage = model.data.home_page;
                            accountModel.name = model.data.name;
                            accountModel.hotline = model.data.hotline;
                            accountModel.shortName = model.data.short_name;
                            accountModel.msg = model.data.msg;
                            accountModel.step = model.data.step;
                            accountModel.url = model.data.url;

                            TXAuthManager.getInstance().setUserAccount(accountModel);
                            App.getInstance().startPushService(GetPasswordActivity.this);

                            // The success screen replaces this one, so going back does not return
                            // to the password form.
                            Intent intent = new Intent(GetPasswordActivity.this, RegisterSuccessActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        @Override
                        public void onFailed(@NonNull HttpResponseError e, Object tag) {
                            // Shows the server's reason as it is. The form keeps its input so the
                            // user can retry.
                            BJToast.makeToastAndShow(GetPasswordActivity.this, e.getReason());
                        }
                    });
        }
    }

    /**
     * Watches one EditText, trims it to mMaxLenth characters and refreshes the next button. It
     * does all of this only when that field is the password field.
     */
    class EditChangedListener implements TextWatcher {
        public static final String TAG = "INPUT_PHONE_FOR_REGISTER";
        private CharSequence temp; //监听前的文本
        private int editStart;   //光标开始位置
        private int editEnd;   //光标结束位置
        /**
         * The constructor always overwrites this, so Integer.MAX_VALUE never takes effect.
         */
        private int mMaxLenth = Integer.MAX_VALUE;
        private EditText mEditext;

        public EditChangedListener(EditText editText, int maxLength) {
            mEditext = editText;
            mMaxLenth = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Logger.i(TAG, "输入文本之前的状态");
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Logger.i(TAG, "输入文字中的状态，count是一次性输入字符数");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.i(TAG, "输入文字后的状态");
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            editStart = mEditext.getSelectionStart();
            editEnd = mEditext.getSelectionEnd();
            if(mInputPasswordEditText.equals(mEditext)){

                Editable editable = mEditext.getText();
                int len = editable.length();

                // Input past the limit, for example a paste, is cut to the first mMaxLenth
                // characters. With a limit of 20, 25 characters and the cursor at 25 become 20
                // characters with the cursor at 20, while a cursor at 10 stays at 10. setText
                // re-enters this watcher, but that pass is within the limit and only refreshes the
                // button.
                if (len > mMaxLenth) {
                    int selectionIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取从零开始到maxLen位置，
                    String newStr = str.substring(0, mMaxLenth);
                    mEditext.setText(newStr);
                    editable = mEditext.getText();
                    // 新字符串的长度
                    int newLen = editable.length();
                    // 旧光标位置超过字符串长度
                    if (selectionIndex > newLen) {
                        selectionIndex = editable.length();
                    }
                    // 设置新光标所在的位置
                    Selection.setSelection(editable, selectionIndex);
                }

                // Runs after every edit, trimmed or not, so the button colour always follows the
                // current length.
                GetPasswordActivity.this.setNextBtnState();
            }
        }

    }
}
