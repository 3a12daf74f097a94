/*
 * Manages the organization's message settings: whether students may start consultations, whether
 * order notifications are sent and whether a message sound plays, plus shortcuts to the blacklist,
 * auto reply and quick reply screens. consultState and orderNotification mirror the last value
 * confirmed through SettingApi and decide which value a tap requests. The switch icons change only
 * after the server accepts the change. The sound switch is local and is read from and written to
 * App. The auto reply summary is fetched from BJIMManager on every onResume, so it reflects edits
 * made in the auto reply screen.
 */
package com.dralania.org.activity.orgmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.engine.models.AutoResponseList;
import com.baijiahulian.hermes.engine.models.AutoResponseModel;
import com.baijiahulian.hermes.listeners.OnGetAutoResponseListListener;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.FollowsActivity;
import com.dralania.org.api.SettingApi;
import com.dralania.org.api.model.OrgPermitChatModel;
import com.dralania.org.api.model.RecommendStudentPhoneModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.ToastUtils;

public class OrgMessageSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlBlackList;

    private ImageView switchOrderNotification;
    private ImageView switchStudentConsult;
    private ImageView switchMessageSound;
    private TextView messageSoundTip;

    /**
     * Last consultation-permission state confirmed by the server. It stays false until
     * loadPermitChatStatusFromNet or setPermitChatStatus succeeds, so a tap before the first load
     * requests turning it on.
     */
    private boolean consultState = false;
    /**
     * Plays the same role for order notifications: it stays false until
     * getTeacherOrderNotification or setTeacherOrderNotification succeeds.
     */
    private boolean orderNotification = false;
    /**
     * Loaded from App in initData and written back to App on every toggle.
     */
    private boolean soundSwitch;
    private TextView autoReplyContent;

    public static void start(Context context) {
        Intent starter = new Intent(context, OrgMessageSettingActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_message_setting;
    }


    /**
     * Reads the current permit-chat status with the user's token. Success hands the model to
     * refreshPermitChatStatus, while failure shows the API error message and leaves the switch as
     * it is.
     */
    private void loadPermitChatStatusFromNet() {
        IHttpResponse<OrgPermitChatModel> listener = new AsyncHttpInterface<OrgPermitChatModel>() {
            @Override
            public void onSuccess(OrgPermitChatModel result, Object tag) {
                refreshPermitChatStatus(result);
            }

            @Override
            public void onFailed(HttpResponseError error, Object tag) {
                ApiErrorUtils.showSimpleApiErrorMsg(OrgMessageSettingActivity.this, error);
            }
        };
        SettingApi.getPermitChatStatus(this, App.getInstance().getUserToken(), listener);
    }

    /**
     * 根据服务器数据刷新UI
     *
     * @param model 服务器返回数据
     */
    private void refreshPermitChatStatus(OrgPermitChatModel model) {
        // The switch starts off and only orgPermit 1 turns it on. A null model, null data,
        // orgPermit 0 or any other value such as 2 all end in the off icon with consultState
        // false.
        boolean switchOn = false;
        if (model != null && model.data != null) {
            switch (model.data.orgPermit) {
                case 0:
                    switchOn = false;
                    break;
                case 1:
                    switchOn = true;
                    break;
            }
        }
        if (switchOn) {
            consultState = true;
            switchStudentConsult.setImageResource(R.drawable.ic_switch_open);
        } else {
            consultState = false;
            switchStudentConsult.setImageResource(R.drawable.ic_switch_turnoff);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // initData must run before initView, because initView picks the sound icon and tip from
        // soundSwitch. initView must run before the two requests, because their callbacks set
        // icons on the views it binds.
        initData();
        initView();
        loadPermitChatStatusFromNet();
        getTeacherOrderNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is refetched on every resume, not only at create, so returning from the auto
        // reply screen shows the current setting. A failure is ignored and keeps the previous
        // text.
        BJIMManager.getInstance().getAutoResponseList(new OnGetAutoResponseListListener() {
            @Override
            public void onGetAutoResponseListFail(int i, String s) {

            }
            @Override
            public void onGetAutoResponseList(AutoResponseList autoResponseList) {
                // When auto reply is enabled, the first selected entry's content is shown and the
                // loop stops; if no entry is selected, the label keeps its previous text. When
                // auto reply is disabled, a fixed closed string is shown instead.
                if (autoResponseList.data.setting.enable) {
                    for (AutoResponseModel model : autoResponseList.data.list) {
                        if (model.selected) {
                            autoReplyContent.setText(model.content);
                            return;
                        }
                    }
                } else {
                    autoReplyContent.setText(R.string.message_setting_auto_reply_close);
                }
            }
        });
    }

    private void initTitle() {
        setTitle("消息设置");
        setBack();
    }

    private void initData() {
        soundSwitch = App.getInstance().getMessageSound();
    }

    /**
     * The requested state is applied to consultState and the icon only in onSuccess. A failed
     * request leaves both unchanged, so the user can tap again.
     */
    private void setPermitChatStatus(final boolean isOpen) {
        IHttpResponse<OrgPermitChatModel> listener = new AsyncHttpInterface<OrgPermitChatModel>() {
            @Override
            public void onSuccess(OrgPermitChatModel result, Object tag) {
                consultState = isOpen;
                if (consultState) {
                    switchStudentConsult.setImageResource(R.drawable.ic_switch_open);
                } else {
                    switchStudentConsult.setImageResource(R.drawable.ic_switch_turnoff);
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object tag) {
                ApiErrorUtils.showSimpleApiErrorMsg(OrgMessageSettingActivity.this, error);
            }
        };
        // The server takes an int: true is sent as 1 and false as 0, matching the orgPermit values
        // that refreshPermitChatStatus reads back.
        int orgPermitChat = 0;
        if (isOpen) {
            orgPermitChat = 1;
        }
        SettingApi.setPermitChatStatus(this, App.getInstance().getUserToken(), orgPermitChat, listener);
    }

    private void initView() {
        rlBlackList = (RelativeLayout) findViewById(R.id.activity_org_message_setting_rl_blackList);
        switchOrderNotification = (ImageView) findViewById(R.id.activity_org_message_setting_switch_orderNotifycation);
        switchStudentConsult = (ImageView) findViewById(R.id.activity_org_message_setting_switch_studentConsult);
        switchMessageSound = (ImageView) findViewById(R.id.activity_org_message_setting_switch_sound);
        messageSoundTip = (TextView) findViewById(R.id.activity_org_message_setting_switch_sound_tip);
        autoReplyContent = (TextView) findViewById(R.id.activity_org_message_setting_auto_reply_content);

        findViewById(R.id.activity_org_message_setting_rl_auto_reply).setOnClickListener(this);
        findViewById(R.id.activity_org_message_setting_rl_quick_reply).setOnClickListener(this);

        rlBlackList.setOnClickListener(this);
        switchOrderNotification.setOnClickListener(this);
        switchStudentConsult.setOnClickListener(this);
        switchMessageSound.setOnClickListener(this);
        if (soundSwitch) {
            messageSoundTip.setText(R.string.message_setting_sound_on_tip);
            switchMessageSound.setImageResource(R.drawable.ic_switch_open);
        } else {
            messageSoundTip.setText(R.string.message_setting_sound_off_tip);
            switchMessageSound.setImageResource(R.drawable.ic_switch_turnoff);
        }
    }


    /**
     * The config value is a string: "0" means off and any other value, for example "1", means on.
     * A failure shows the error reason as a toast and leaves the switch unchanged.
     */
    private void getTeacherOrderNotification() {
        SettingApi.getMsgSendConfig(App.getInstance(), App.getInstance().getUserToken(),
                new AsyncHttpInterface<RecommendStudentPhoneModel>() {
                    @Override
                    public void onSuccess(RecommendStudentPhoneModel result, Object tag) {
                        if (result.data.value.equals("0")) {
                            orderNotification = false;
                            switchOrderNotification.setImageResource(R.drawable.ic_switch_turnoff);
                        } else {
                            orderNotification = true;
                            switchOrderNotification.setImageResource(R.drawable.ic_switch_open);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object tag) {
                        ToastUtils.showMessage(OrgMessageSettingActivity.this, error.getReason());
                    }
                });
    }


    /**
     * onClick passes "0" or "1". As in setPermitChatStatus, the state and icon change only after
     * success, and they follow the value that was sent rather than anything in the response.
     */
    private void setTeacherOrderNotification(final String value) {
        SettingApi.msgSendConfig(App.getInstance(), App.getInstance().getUserToken(), value,
                new AsyncHttpInterface<BooleanResultModel>() {
                    @Override
                    public void onSuccess(BooleanResultModel result, Object tag) {
                        if (value.equals("0")) {
                            orderNotification = false;
                            switchOrderNotification.setImageResource(R.drawable.ic_switch_turnoff);
                        } else {
                            orderNotification = true;
                            switchOrderNotification.setImageResource(R.drawable.ic_switch_open);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object tag) {
                        ToastUtils.showMessage(OrgMessageSettingActivity.this, error.getReason());
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_org_message_setting_rl_blackList://黑名单
                FollowsActivity.launch(OrgMessageSettingActivity.this, 5);
                break;
            case R.id.activity_org_message_setting_switch_orderNotifycation://接收用户订单通知
                // A tap requests the opposite of the last confirmed state: on sends "0" and off
                // sends "1".
                if (orderNotification) {
                    setTeacherOrderNotification("0");
                } else {
                    setTeacherOrderNotification("1");
                }
                break;
            case R.id.activity_org_message_setting_switch_studentConsult://学生咨询
                // Turning consultation off needs confirmation in a non-cancelable dialog, so the
                // user must pick a button. Turning it on is sent at once.
                if (consultState) {
                    new CommonDialog.Builder(this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                            .setCancelable(false)
                            .setTitle(getString(R.string.setting_student_consult_hint))
                            .setMessage(getString(R.string.setting_student_consult_switch_button_close_hint))
                            .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    // 0 is cancel, 1 is confirm
                                    if (buttonIndex == 1) {
                                        setPermitChatStatus(false);
                                    }
                                    return false;
                                }
                            }).build().show(getSupportFragmentManager(), null);
                } else {
                    setPermitChatStatus(true);
                }
                break;
            case R.id.activity_org_message_setting_switch_sound:
                // The sound setting is flipped locally with no request: the icon, the tip and the
                // stored App value all change immediately.
                soundSwitch = !soundSwitch;
                switchMessageSound.setImageResource(soundSwitch ? R.drawable.ic_switch_open : R.drawable.ic_switch_turnoff);
                messageSoundTip.setText(soundSwitch ? R.string.message_setting_sound_on_tip : R.string.message_setting_sound_off_tip);
                App.getInstance().setMessageSound(soundSwitch);
                break;
            case R.id.activity_org_message_setting_rl_auto_reply:
                ActivityJumper.intoAutoReplySetting(this);
                break;
            case R.id.activity_org_message_setting_rl_quick_reply:
                ActivityJumper.intoQuickReplySetting(this);
                break;
        }
    }
}
