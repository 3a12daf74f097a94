/*
 * Lets the user attach a note to a student order, either typed text or a hold-to-record voice
 * clip, then posts it and claims the order. Confirm leads to checkAndSendMsg, with a one-time
 * dialog first. That method picks the voice path when the listen panel is visible: sendVoice
 * uploads the clip, then sendMsg carries its URL, storage id and length. Otherwise it sends the
 * text alone. A successful sendMsg chains into getStudent, which posts an event, returns RESULT_OK
 * and finishes. Recording is driven by PressToSpeakListen; RecMicToMp3 reports volume and errors
 * to micImageHandler, and mHandler updates the overlay and the two-minute limit. The single voice
 * file path, mVoiceLen, mMsg, the loading dialog and the confirm button's enabled flag are shared
 * across these steps.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.mp3rec.RecMicToMp3;
import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.common.utils.StringUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.CommonApi;
import com.dralania.common.api.model.UploadModel;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.GetStudentApi;
import com.dralania.org.api.model.CheckGetStudentAuthModel;
import com.dralania.org.api.model.GetStudentListModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.GetStudentSuccessEvent;
import com.dralania.org.utils.ToastUtils;

import java.io.File;

import rx.functions.Action1;

/**
 * Handles clicks for the two mode buttons, play, cancel and confirm in one switch on the view id.
 */
public class GetStudentSendMsgActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GetStudentSendMsgActivity.class.getSimpleName();

    /**
     * 发送数据
     */
    private GetStudentListModel.Data mOrder;
    /**
     * Opaque int from the caller, default 0, echoed back unchanged in the result intent when the
     * order is claimed.
     */
    private int mParam;
    private static final String INTENT_IN_SERIAL_ORDER = "order";
    /**
     * Same key string as INTENT_OUT_INT_PARAM, so the value goes out under the key it came in
     * with.
     */
    private static final String INTENT_IN_INT_PARAM = "param";
    /**
     * Callers read the echoed param from the RESULT_OK data under this key.
     */
    public static final String INTENT_OUT_INT_PARAM = "param";

    /**
     * Disabled while a send or upload is in flight; each failure path and the end of getStudent
     * enable it again.
     */
    private TextView mBtConfirm;
    private Button mBtTextMsg;
    private Button mBtVoiceMsg;
    private EditText mEtText;
    private View mEtView;
    private LinearLayout mLlPressTalk;
    private View mRecordingContainer;
    private ImageView mIvMicRecord;
    private TextView mTvRecord;

    private View mListenVoice;
    private View mPlayVoice;
    private ImageView mCancelVoice;
    private ImageView mPlayVoiceImage;

    /**
     * One loading dialog is reused: sendVoice and sendMsg show it, and their callbacks or
     * getStudent dismiss it.
     */
    private LoadingDialog mDialog = LoadingDialog.getInstance();

    private MediaPlayer mediaPlayer;
    /**
     * Set just before playback starts and cleared on completion or stopPlayVoice; playVoice
     * returns early while it is true.
     */
    private boolean isPlaying = false;
    private AnimationDrawable voiceAnimation = null;

    /**
     * One fixed file is reused: the recorder writes it, playVoice reads it, and sendVoice uploads
     * it, so a new recording overwrites the last.
     */
    private String mVoiceFilePath; // 本地录音存放的路径
    /**
     * Filled from the upload result and then passed to sendMsg together with the storage id.
     */
    private String mVoiceUrl;
    private long mVoiceStorageId;
    /**
     * Set from the value RecMicToMp3.stop returns, and reset to 0 when a recording is too short or
     * is discarded.
     */
    private int mVoiceLen;   // 本地录音文件的长度
    /**
     * Captured in checkAndSendMsg so the voice path can still send any typed text once the upload
     * finishes.
     */
    private String mMsg;

    /**
     * Limit in the units of StringUtils.getStringLen, enforced by the text watcher set up in
     * onCreate.
     */
    private static final int TEXT_MAX_LENGTH = 120;

    /**
     * 录音相关
     **/
    private static final int HANDLE_START_RECORD = 1;
    /**
     * HANDLE_STOP_RECORD hides the recording overlay and cancels the pending timeout.
     */
    private static final int HANDLE_STOP_RECORD = 2;
    /**
     * Posted with a VOICE_MAX_LENGTH delay (120000 ms, two minutes) each time recording starts.
     */
    private static final int HANDLE_CHECK_RECORD_TIMEOUT = 3;

    // 录音允许的最大长度为2分钟
    private static final int VOICE_MAX_LENGTH = 120000; // 录音长度超过120s需要提示
    /**
     * Stays null until RECORD_AUDIO is granted, and is replaced each time initMp3Recorder runs.
     */
    private RecMicToMp3 mRecMicToMp3;
    /**
     * Six mic frames; the volume reported by the recorder picks one of them.
     */
    private Drawable[] mMicImages;
    /**
     * Held from finger down until release, cancel or a failed start, and released only if isHeld
     * says it is held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Receives recorder status through setHandle; codes 0 and 1 are only logged.
     */
    private Handler micImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 开始录音
                    Log.v(TAG, "start record");
                    break;
                case 1:// 停止录音
                    Log.v(TAG, "stop record");
                    break;

                case 9:
                    int volume = msg.arg1;
                    Log.v(TAG, "record volume:" + volume);
                    // Halves the volume and clamps it to the last frame; volume 5 gives index 2,
                    // and volume 20 gives 10, clamped to 5.
                    mIvMicRecord.setImageDrawable(mMicImages[Math.min(volume / 2, mMicImages.length - 1)]);
                    break;
                // Codes 2 through 8 are all treated as recorder errors, and the overlay is closed
                // through mHandler.
                case 2: // 录音发生错误
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    Log.v(TAG, "error when record");
                    mHandler.sendEmptyMessage(HANDLE_STOP_RECORD);
                    break;
            }
        }
    };


    /**
     * Runs on the main thread and drives the recording overlay and the two-minute limit.
     */
    private Handler mHandler = new Handler() {
        //由于属于同一线程可以不用synchronized
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_START_RECORD:// 开始录音
                    mRecordingContainer.setVisibility(View.VISIBLE);
                    mTvRecord.setText(getString(R.string.chat_up_cancel));
                    mTvRecord.setBackgroundColor(Color.TRANSPARENT);
                    // Arms the two-minute limit; if it fires, a release is simulated.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_RECORD_TIMEOUT, VOICE_MAX_LENGTH);
                    break;
                case HANDLE_STOP_RECORD:// 停止录音
                    // Removing the pending timeout matters, or a finished recording would later
                    // get a synthetic release and a stray toast.
                    mRecordingContainer.setVisibility(View.INVISIBLE);
                    // 记得删除
                    mHandler.removeMessages(HANDLE_CHECK_RECORD_TIMEOUT);
                    break;

                case HANDLE_CHECK_RECORD_TIMEOUT:// 过了两分钟，主动提交发送，提示用户上传最多两分钟以内
                    ToastUtils.showMessage(GetStudentSendMsgActivity.this, getString(R.string.get_student_send_msg_voice_too_long));
                    // Builds an ACTION_UP (action 1) at y = 0 and sends it to the press-to-talk
                    // view. Since y is not below 0, the listener calls stopRecord and keeps the
                    // clip. If the finger is lifted later, the isUp guard ignores that second
                    // release.
                    MotionEvent motionEvent = MotionEvent.obtain(0, 0, 1, 0, 0, 0);
                    mLlPressTalk.dispatchTouchEvent(motionEvent);
                    break;
            }
        }
    };

    /**
     * The order is required: onCreate reads its note, and the send calls read purchaseId,
     * teacherId and teacherNumber.
     */
    public static Intent createIntent(Context context, GetStudentListModel.Data order, int param) {
        Intent intent = new Intent(context, GetStudentSendMsgActivity.class);
        intent.putExtra(INTENT_IN_SERIAL_ORDER, order);
        intent.putExtra(INTENT_IN_INT_PARAM, param);
        return intent;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_get_student_send_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.get_student_send_msg_title));

        // The order comes in as a Serializable extra; the param defaults to 0 when absent.
        mOrder = (GetStudentListModel.Data) getIntent().getSerializableExtra(INTENT_IN_SERIAL_ORDER);
        mParam = getIntent().getIntExtra(INTENT_IN_INT_PARAM, 0);

        mBtVoiceMsg = (Button) findViewById(R.id.activity_get_student_sign_btn_set_mode_voice);
        mBtVoiceMsg.setOnClickListener(this);
        mBtTextMsg = (Button) findViewById(R.id.activity_get_student_sign_btn_set_mode_keyboard);
        mBtTextMsg.setOnClickListener(this);
        mLlPressTalk = (LinearLayout) findViewById(R.id.activity_get_student_sign_btn_press_to_speak);
        mLlPressTalk.setOnTouchListener(new PressToSpeakListen());

        mEtText = (EditText) findViewById(R.id.activity_get_student_sign_et_send_msg);
        mEtView = findViewById(R.id.activity_get_student_sign_rl_edit);

        mRecordingContainer = findViewById(R.id.activity_get_student_sign_recording_container);
        mIvMicRecord = (ImageView) findViewById(R.id.activity_get_student_sign_mic_image);
        mTvRecord = (TextView) findViewById(R.id.activity_get_student_sign_recording_hint);

        mBtConfirm = (TextView) findViewById(R.id.activity_get_student_sign_confirm);
        mBtConfirm.setOnClickListener(this);

        mListenVoice = findViewById(R.id.activity_get_student_sign_listen);
        mPlayVoice = findViewById(R.id.activity_get_student_sign_listen_start);
        mPlayVoice.setOnClickListener(this);
        mPlayVoiceImage = (ImageView) findViewById(R.id.activity_get_student_sign_listen_image);
        mCancelVoice = (ImageView) findViewById(R.id.activity_get_student_sign_listen_cancle);
        mCancelVoice.setOnClickListener(this);

        // Uses the cache directory if it can be created, otherwise falls back to the external
        // storage root.
        File dir = FileUtils.tryGetGoodDiskCacheDir(this);
        dir = FileUtils.createDirIfNotExists(dir);
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        // Fixed file name, so every recording overwrites the previous one at this path.
        mVoiceFilePath = dir.getAbsolutePath() + File.separator + "get_student.mp3";
        try {
            // Only schedules deletion for when the VM exits; any exception is ignored.
            new File(mVoiceFilePath).deleteOnExit();
        } catch (Exception e) {
        }

        mMicImages = new Drawable[]{
                getResources().getDrawable(R.drawable.ic_record_animate_01),
                getResources().getDrawable(R.drawable.ic_record_animate_02),
                getResources().getDrawable(R.drawable.ic_record_animate_03),
                getResources().getDrawable(R.drawable.ic_record_animate_04),
                getResources().getDrawable(R.drawable.ic_record_animate_05),
                getResources().getDrawable(R.drawable.ic_record_animate_06)};

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock, acquired on finger down so the screen stays on while recording.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);

        // Prefills the field with the order's existing note and puts the caret at its end.
        if (!TextUtils.isEmpty(mOrder.note)) {
            mEtText.setText(mOrder.note);
            mEtText.setSelection(mOrder.note.length());
        }

        mEtText.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mEtText.getSelectionStart();
                editEnd = mEtText.getSelectionEnd();
                // Detaches itself before trimming so the deletions below don't call
                // afterTextChanged again; it is attached again at the end.
                mEtText.removeTextChangedListener(this);
                if (StringUtils.getStringLen(s.toString()) > TEXT_MAX_LENGTH) {
                    ToastUtils.showMessage(GetStudentSendMsgActivity.this, getString(R.string.get_student_send_msg_text_too_many));
                }
                // Removes characters just before the caret until getStringLen is back within 120.
                // With a collapsed selection each pass deletes one character and moves the caret
                // back one, so the excess is cut from the newly typed or pasted part.
                while (StringUtils.getStringLen(s.toString()) > TEXT_MAX_LENGTH) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                mEtText.setSelection(editStart);
                mEtText.addTextChangedListener(this);
            }
        });

        // If the permission is already granted, the recorder is created now; otherwise it is
        // created when voice mode is chosen.
        if (AppPermissions.newPermissions(this).isGranted("android.permission.RECORD_AUDIO")) {
            initMp3Recorder();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases any player and discards an unfinished recording before teardown.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        if (mRecMicToMp3 != null) {
            mRecMicToMp3.discardRecording();
        }
        super.onDestroy();
    }

    private void initMp3Recorder() {
        // Writes to the shared voice path, and reports volume and errors to micImageHandler.
        mRecMicToMp3 = new RecMicToMp3(mVoiceFilePath, 8000, true);
        mRecMicToMp3.setHandle(micImageHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_get_student_sign_btn_set_mode_voice:
                // Hides the keyboard, then swaps to press-to-talk only if RECORD_AUDIO is granted;
                // otherwise it shows a toast.
                hideInputMethod(this);
                AppPermissions.newPermissions(this).request("android.permission.RECORD_AUDIO")
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    initMp3Recorder();
                                    mEtView.setVisibility(View.GONE);
                                    mBtTextMsg.setVisibility(View.VISIBLE);
                                    mBtVoiceMsg.setVisibility(View.GONE);
                                    mLlPressTalk.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showMessage(GetStudentSendMsgActivity.this,
                                            getString(R.string.permission_record_audio_failed));
                                }
                            }
                        });
                break;
            case R.id.activity_get_student_sign_btn_set_mode_keyboard:
                // Keyboard mode also hides the listen panel, so a later confirm sends text even if
                // a clip was recorded.
                mEtView.setVisibility(View.VISIBLE);
                mLlPressTalk.setVisibility(View.GONE);
                mListenVoice.setVisibility(View.GONE);
                mBtVoiceMsg.setVisibility(View.VISIBLE);
                mBtTextMsg.setVisibility(View.GONE);
                break;

            case R.id.activity_get_student_sign_listen_cancle:
                // stopPlayVoice also hides the listen panel and shows press-to-talk again, so the
                // next confirm takes the text path.
                stopPlayVoice();
                try {
                    new File(mVoiceFilePath).deleteOnExit();
                } catch (Exception e) {
                }
                break;
            case R.id.activity_get_student_sign_listen_start:
                playVoice(mVoiceFilePath);
                break;

            case R.id.activity_get_student_sign_confirm:
                // The first-use flag lives in a private preferences file named after TAG, so the
                // explanation dialog appears only until its button is pressed once.
                final SharedPreferences sp = getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
                boolean isFirst = sp.getBoolean("isFirstUse", true);
                if (isFirst) {
                    CommonDialog dialog = new CommonDialog.Builder(this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                            .setTitle(R.string.get_student_send_msg_dialog_title)
                            .setMessage(R.string.get_student_send_msg_dialog_content)
                            .setButtons(new String[]{
                                    getString(R.string.get_student_send_msg_dialog_btn)})
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    // Stores the flag before sending, so later confirms skip the
                                    // dialog; sending is then posted 500 ms later on a new
                                    // Handler.
                                    sp.edit().putBoolean("isFirstUse", false).commit();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkAndSendMsg();
                                        }
                                    }, 500);
                                    return false;
                                }
                            }).build();
                    dialog.show(getSupportFragmentManager(), TAG + "_dialog");
                } else {
                    checkAndSendMsg();
                }
                break;
        }
    }

    /**
     * The mode is chosen by the listen panel's visibility, not by whether a file exists. A visible
     * panel means voice, which also requires the file; otherwise a non-empty text is required.
     */
    private void checkAndSendMsg() {
        mMsg = mEtText.getText().toString();
        File voiceFile = new File(mVoiceFilePath);
        if (mListenVoice.getVisibility() == View.VISIBLE) {
            // 语音提取
            if (voiceFile.exists()) {
                Log.v(TAG, "send voice file, f:" + mVoiceFilePath);
                sendVoice(mVoiceFilePath);
            } else {
                ToastUtils.showMessage(this, getString(R.string.get_student_send_msg_voice_empty));
            }
        } else {
            // 文字提取
            if (TextUtils.isEmpty(mMsg)) {
                ToastUtils.showMessage(this, getString(R.string.get_student_sign_msg_empty));
            } else {
                // A text-only send passes null for the voice URL and 0 for the voice length and
                // storage id.
                sendMsg(mMsg, null, 0, 0);
            }
        }
    }

    private void getStudent() {
        // Runs only after sendMsg succeeds and claims the order by purchaseId and teacherId; the
        // dialog is dismissed on every outcome.
        GetStudentApi.getStudentOrder(this, App.getInstance().getUserToken(), mOrder.purchaseId, mOrder.teacherId, new AsyncHttpInterface<CheckGetStudentAuthModel>() {
            @Override
            public void onSuccess(CheckGetStudentAuthModel baseModel, Object param) {
                // A false result shows the server's msg text and leaves the screen open so the
                // user can retry.
                if (baseModel.data.result) {
                    mDialog.dismiss();
                    mBtConfirm.setEnabled(true);
                    ToastUtils.showMessage(GetStudentSendMsgActivity.this, getString(R.string.get_student_get_order_success));
                    EventUtils.postEvent(new GetStudentSuccessEvent());
                    Intent data = new Intent();
                    // Returns the caller's param with RESULT_OK so the caller can identify which
                    // order was claimed.
                    data.putExtra(INTENT_OUT_INT_PARAM, mParam);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    mDialog.dismiss();
                    mBtConfirm.setEnabled(true);
                    ToastUtils.showMessage(GetStudentSendMsgActivity.this, baseModel.msg);
                }
            }

            @Override
            public void onFailed(HttpResponseError errorModel, Object param) {
                mDialog.dismiss();
                mBtConfirm.setEnabled(true);
                ApiErrorUtils.showSimpleApiErrorMsg(GetStudentSendMsgActivity.this, errorModel);
            }
        });
    }

    /**
     * Shows the dialog and locks confirm. On success the dialog stays up while getStudent runs;
     * only a failure here dismisses it.
     */
    private void sendMsg(String msg, String voiceUrl, int voiceLength, long voiceStorageId) {
        mDialog.show(getSupportFragmentManager(), TAG);
        mBtConfirm.setEnabled(false);
        GetStudentApi.sendMsg(this, App.getInstance().getUserToken(),
                mOrder.purchaseId, mOrder.teacherId, msg, voiceUrl, voiceLength, voiceStorageId,
                new AsyncHttpInterface<BooleanResultModel>() {
                    @Override
                    public void onSuccess(BooleanResultModel baseModel, Object param) {
                        getStudent();
                    }

                    @Override
                    public void onFailed(HttpResponseError errorModel, Object param) {
                        mDialog.dismiss();
                        mBtConfirm.setEnabled(true);
                        ApiErrorUtils.showSimpleApiErrorMsg(GetStudentSendMsgActivity.this, errorModel);
                    }
                });
    }

    /*
    录音使用方法
     */
    private void stopRecord() {
        // Stops the recorder and uses the returned length. A positive length swaps press-to-talk
        // for the listen panel; zero or less counts as too short and leaves the panel hidden.
        Log.v(TAG, "stopRecord");
        String noPermissionMsg = getResources().getString(R.string.chat_no_permission_record);
        String timeTooShortMsg = getResources().getString(R.string.chat_record_time_too_short);
        String sendFailedMsg = getResources().getString(R.string.chat_send_failed);


        try {
            // A throw from stop shows the send-failed toast and keeps the current panels and
            // mVoiceLen.
            int len = mRecMicToMp3.stop();
            if (len > 0) {
                mListenVoice.setVisibility(View.VISIBLE);
                mLlPressTalk.setVisibility(View.GONE);
                // 录音长度
                mVoiceLen = len;
            } else {
                mVoiceLen = 0;
                ToastUtils.showMessage(this, timeTooShortMsg);
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception when stop recoding, e:" + e.getMessage());
            ToastUtils.showMessage(this, sendFailedMsg);
        }
    }

    /**
     * Uploads the clip under the order's teacherNumber, then sends it with any typed text through
     * sendMsg.
     */
    private void sendVoice(String path) {
        mBtConfirm.setEnabled(false);
        try {
            // Any exception thrown while starting the upload is only logged, and the confirm
            // button stays disabled.
            mDialog.show(getSupportFragmentManager(), TAG, getString(R.string.get_student_send_msg_sending_voice));
            CommonApi.upload(this, App.getInstance().getUserToken(), mOrder.teacherNumber, false, false, path,
                    new AsyncHttpInterface<UploadModel>() {
                        @Override
                        public void onSuccess(final UploadModel uploadModel, Object object) {
                            // The dialog is dismissed and confirm enabled before sendMsg, which
                            // shows and locks them again right away.
                            mDialog.dismiss();
                            mBtConfirm.setEnabled(true);
                            // Success needs code 1 and a non-null result; otherwise the server
                            // message is shown, or a generic error if that message is empty.
                            if (uploadModel.code == 1 && uploadModel.result != null) {
                                mVoiceStorageId = uploadModel.result.id;
                                mVoiceUrl = uploadModel.result.url;
                                sendMsg(mMsg, mVoiceUrl, mVoiceLen, mVoiceStorageId);
                            } else {
                                if (!TextUtils.isEmpty(uploadModel.message)) {
                                    ToastUtils.showMessage(GetStudentSendMsgActivity.this, uploadModel.message);
                                } else {
                                    ToastUtils.showMessage(GetStudentSendMsgActivity.this, getString(R.string.get_student_send_msg_error_voice));
                                }
                            }
                        }

                        @Override
                        public void onFailed(HttpResponseError errorModel, Object object) {
                            mDialog.dismiss();
                            ToastUtils.showMessage(GetStudentSendMsgActivity.this, getString(R.string.get_student_send_msg_error_voice));
                            mBtConfirm.setEnabled(true);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "catch exception when send voice, e:" + e.getMessage());
        }
    }


    /**
     * 播放声音
     *
     * @param path
     */
    public void playVoice(String path) {
        // Plays the local clip if the file exists and nothing is playing. A new MediaPlayer is
        // prepared synchronously, and its completion callback releases it and resets the icon and
        // flag.
        File voiceFile = new File(path);
        if (!voiceFile.exists()) {
            Log.v(TAG, "voice file not exist, f:" + path);
            ToastUtils.showMessage(this, getString(R.string.chat_can_not_find_voice));
            return;
        }
        Log.v(TAG, "voice file exist, f:" + path);
        if (isPlaying) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            this.mediaPlayer.setDataSource(path);
            this.mediaPlayer.prepare();

            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    voiceAnimation.stop();
                    mPlayVoiceImage.setImageResource(R.drawable.chatfrom_voice_playing_f3);
                    isPlaying = false;
                }

            });

            // The flag is set before start, so taps during playback are ignored until completion
            // or stopPlayVoice.
            isPlaying = true;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            Log.e(TAG, "catch exception when play voice, e:" + e.getLocalizedMessage());
            ToastUtils.showMessage(this, getString(R.string.chat_can_play_voice_err));
        }
    }

    /**
     * Besides stopping playback, this discards the clip from view by hiding the listen panel and
     * showing press-to-talk.
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null)
            voiceAnimation.stop();
        mPlayVoiceImage.setImageResource(R.drawable.chatfrom_voice_playing_f3);
        // stop play voice
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        mListenVoice.setVisibility(View.GONE);
        mLlPressTalk.setVisibility(View.VISIBLE);
    }

    public void showAnimation() {
        mPlayVoiceImage.setImageResource(R.drawable.ani_voice_from_icon);
        // Relies on the ani_voice_from_icon resource being an AnimationDrawable; stopPlayVoice and
        // onCompletion stop it.
        voiceAnimation = (AnimationDrawable) mPlayVoiceImage.getDrawable();
        voiceAnimation.start();
    }


    /**
     * 按住说话监听器
     */
    class PressToSpeakListen implements View.OnTouchListener {
        /**
         * Guards against a second ACTION_UP, such as a real lift after the timeout's synthetic
         * one; it is reset only after a successful start.
         */
        private boolean isUp = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Recording needs external storage; without it a toast is shown and false is
                    // returned, so later events of the gesture are not delivered here.
                    if (!FileUtils.isExitsSdcard()) {
                        String st4 = getResources().getString(R.string.chat_need_sdcard_send_voice);
                        ToastUtils.showMessage(GetStudentSendMsgActivity.this, st4);
                        return false;
                    }

                    // If start fails, every step is undone: press state, wake lock, partial
                    // recording, then a toast and the overlay is closed.
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        mRecMicToMp3.start();
                        mHandler.sendEmptyMessage(HANDLE_START_RECORD);
                    } catch (Exception e) {
                        Log.e(TAG, "catch exception when record e:" + e.getMessage());
                        v.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (mRecMicToMp3 != null) {
                            mRecMicToMp3.discardRecording();
                        }
                        ToastUtils.showMessage(GetStudentSendMsgActivity.this, getString(R.string.chat_voice_record_failed));
                        mHandler.sendEmptyMessage(HANDLE_STOP_RECORD);
                        return false;
                    }
                    isUp = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger is above the view's top edge, so the hint
                    // switches to release-to-cancel.
                    if (event.getY() < 0) {
                        // 手指往上移动，提示取消
                        mTvRecord.setText(getString(R.string.chat_release_cancel));
                        mTvRecord.setBackgroundResource(R.drawable.shape_chat_recording_hint_bg);
                    } else {
                        mTvRecord.setText(getString(R.string.chat_up_cancel));
                        mTvRecord.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (isUp) {
                        Log.v(TAG, "has action_up");
                        return true;
                    }
                    isUp = true;
                    v.setPressed(false);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    // Releasing above the view discards the clip; releasing anywhere else keeps it
                    // through stopRecord.
                    if (event.getY() < 0) {
                        // 手指往上移动，取消发送
                        mRecMicToMp3.discardRecording();
                        mVoiceLen = 0;
                    } else {
                        stopRecord();
                    }
                    mHandler.sendEmptyMessage(HANDLE_STOP_RECORD);
                    return true;
                // Any other action, such as ACTION_CANCEL, releases the wake lock, closes the
                // overlay and discards the recording.
                default:
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    mHandler.sendEmptyMessage(HANDLE_STOP_RECORD);
                    if (mRecMicToMp3 != null) {
                        mRecMicToMp3.discardRecording();

                    }
                    return false;
            }
        }
    }
}
