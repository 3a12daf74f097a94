/*
 * Records a voice message of up to 60 seconds into one per-user MP3 file in the disk cache, plays
 * it back, uploads it and registers it with the server. On open it asks VoiceApi whether a voice
 * already exists and, if it does, downloads it into the same file. The int mStatus is the shared
 * state: each transition assigns it and then calls refreshSatus, which sets the visibility and
 * text of every panel for that state. Three Handlers run timers on the main thread: handler for
 * the one-second recording tick, pbHandler for the playback ring every 100 ms, and showHandler for
 * the playback countdown. constructTheAudioFile must run before the recorder is built, because it
 * is what sets the file path.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.mp3rec.RecMicToMp3;
import com.baijiahulian.common.utils.FileUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.CommonApi;
import com.dralania.org.api.VoiceApi;
import com.dralania.org.api.model.AudioModel;
import com.dralania.org.api.model.UploadResultModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpeakToStudentActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SpeakToStudentActivity.class.getSimpleName();
    /**
     * Extra key under which launch stores the url it is given.
     */
    public static final String INTENT_IN_STRING_URL = "url";

    /**
     * 音视频文件本地存放的路径
     */
    public static final String AUDIO_FILE_DIC = "audio";
    /**
     * Extension appended to the user key to form the single recording file name in
     * constructTheAudioFile.
     */
    public static final String AUDIO_FILE_TYPE = ".mp3";

    /**
     * Extra key used as scratch storage on this activity's own Intent for the formatted update
     * time. initVoiceStatus and a successful upload write it, and refreshSatus reads it into
     * mTv_info.
     */
    public static final String AUDIO_UPDATE_TIME_KEY = "AUDIO_UPDATE_TIME_KEY";  //上次更新录音的时间
    public static final String INTENT_IN_STRING_AUDIO_LENGTH = "audio_length";


    /**
     * mStatus holds one of these values. It starts at 0, which matches no case in refreshSatus, so
     * the layout keeps its initial look until the server query answers.
     */
    private static final int STATUS_RECORD_PREPARE = 1;   //录音准备
    private static final int STATUS_RECORDING = 2;        //正在录音
    private static final int STATUS_RECORD_FINISHED = 3;  //录音结束
    private static final int STATUS_UPLOADING = 4;        //正在上传
    private static final int STATUS_UPLOAD_FINISHED = 5;  //上传完毕

    /**
     * Counted in seconds, since runnable ticks once per second. It is also the ring maximum while
     * recording, so each tick advances the ring by one step.
     */
    private static final int RECORD_MAX_LENGTH = 60;  //最大录音时长

    /**
     * Built as <disk cache dir>/audio/<userKey>.mp3. The recorder writes this one file, the player
     * reads it, the upload sends it, and the download overwrites it.
     */
    private String mAudioFilePath;  //录音文件路径
    private File mAudioFile;

    /**
     * The cancel button only clears this flag. The upload keeps running, and the flag only hides
     * the success toast.
     */
    private boolean mIsShowUploadSuccessMsg = true;

    private View mTv_top;
    private TextView mTv_info;
    private TextView mTv_record_status;
    private TextView mTv_show_time;

    private View mRl_recording;
    private RoundProgressBar mPb_record;
    private TextView mTv_record_time;
    private ImageView mIv_voice;

    private Button mBtn_start_play;
    private Button mBtn_stop_play;

    private TextView mTv_upload_progress;
    private Button mBtn_upload_cancel;

    private View mRl_bottom_btn;
    private Button mBtn_left;
    private Button mBtn_right;

    private View mRl_click_record;

    private RecMicToMp3 mRecorder = null;
    private AnimationDrawable mVoiceAnimation;

    /**
     * These are kept separate so that each timer can be removed on its own with removeCallbacks.
     */
    private Handler handler = new Handler();
    private Handler pbHandler = new Handler();
    private Handler showHandler = new Handler();
    /**
     * Holds two units. While recording it counts seconds. During playback startPlayVoice
     * overwrites it with the player duration in milliseconds. finishRecordVoice copies it to
     * mLength only when it is above 0.
     */
    private int mDuration = 0;
    private int mStatus = 0;    //状态
    private String mAudioId;
    /**
     * Length of the voice in seconds. It is shown as the time label and sent to addVoice. A parsed
     * server length of 0 means there is no usable voice.
     */
    private int mLength = 0;

    private MediaPlayer mPlayer;

    /**
     * Receives recorder events by msg.what. Codes 2 to 8 are all treated as errors and stop the
     * recording with tips=false, so no "too short" toast appears.
     */
    private Handler micImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:     //开始录音
                    Log.v(TAG, "start record");
                    break;

                case 1:     //停止录音
                    Log.v(TAG, "stop record");
                    break;

                case 2:     //录音出错
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    Log.v(TAG, "error when record");
                    finishRecordVoice(false);
                    break;

                case 9:     //音量
                    // The volume level in arg1 is only logged. The mic animation does not follow
                    // it.
                    int volume_mask = msg.arg1;
                    Log.v(TAG, "record volume:" + volume_mask);
                    break;

            }
        }
    };

    /**
     * The title-bar back button goes through onBackPressed, so it gets the same leave-confirmation
     * dialog as the system back key.
     */
    View.OnClickListener onLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Attached to the title-bar right button, which refreshSatus shows only in
     * STATUS_UPLOAD_FINISHED.
     */
    View.OnClickListener onRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onDeleteVoice();
        }
    };


    /**
     * Stores the url extra and starts this activity from any Context.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, SpeakToStudentActivity.class);
        intent.putExtra(INTENT_IN_STRING_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.speak_to_stu));

        setBack(onLeftClickListener);

        initView();

        // This must come after initView, because initView calls constructTheAudioFile, which sets
        // mAudioFilePath. Built earlier, the recorder would get a null path.
        mRecorder = new RecMicToMp3(mAudioFilePath, 8000, true);
        mRecorder.setHandle(micImageHandler);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_speak_to_stu;
    }

    private void initView() {
        mTv_top = findViewById(R.id.speak_to_stu_tv_top);
        mTv_info = (TextView) findViewById(R.id.speak_to_stu_tv_info);
        mTv_record_status = (TextView) findViewById(R.id.speak_to_stu_tv_record_status);
        mTv_show_time = (TextView) findViewById(R.id.speak_to_stu_tv_show_time);

        mRl_recording = findViewById(R.id.speak_to_stu_rl_recording);
        mPb_record = (RoundProgressBar) findViewById(R.id.speak_to_stu_pb_record);
        mTv_record_time = (TextView) findViewById(R.id.speak_to_stu_tv_record_time);
        mIv_voice = (ImageView) findViewById(R.id.speak_to_stu_iv_voice);

        mBtn_start_play = (Button) findViewById(R.id.speak_to_stu_btn_start_play);
        mBtn_stop_play = (Button) findViewById(R.id.speak_to_stu_btn_stop_play);

        mTv_upload_progress = (TextView) findViewById(R.id.speak_to_stu_tv_upload_progress);
        mBtn_upload_cancel = (Button) findViewById(R.id.speak_to_stu_btn_upload_cancel);

        mRl_bottom_btn = findViewById(R.id.speak_to_stu_rl_bottom_btn);
        mBtn_left = (Button) findViewById(R.id.speak_to_stu_btn_left);
        mBtn_right = (Button) findViewById(R.id.speak_to_stu_btn_right);

        mRl_click_record = findViewById(R.id.speak_to_stu_rl_click_record);


        mPb_record.setStartPosition(-90);   //设置进度条开始的位置

        mBtn_start_play.setOnClickListener(this);
        mBtn_stop_play.setOnClickListener(this);
        mBtn_upload_cancel.setOnClickListener(this);
        mBtn_left.setOnClickListener(this);
        mBtn_right.setOnClickListener(this);

        findViewById(R.id.speak_to_stu_btn_record).setOnClickListener(this);


        // The target file is built before the server query, so getAudioFromUrl already has
        // mAudioFile to write into.
        constructTheAudioFile();

        // If this query fails, only a toast appears. mStatus stays 0 and refreshSatus is never
        // called.
        searchVoiceFromNet();
    }

    private void searchVoiceFromNet() {//查询网络上是否存在录音
        final LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.show(getSupportFragmentManager(), TAG);

        VoiceApi.searchVoice(this, App.getInstance().getUserToken(), new AbsHttpResponse<AudioModel>() {
            @Override
            public void onSuccess(@NonNull AudioModel resultModel, Object param) {
                dialog.dismiss();
                initVoiceStatus(resultModel);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dialog.dismiss();
                ApiErrorUtils.showSimpleApiErrorMsg(SpeakToStudentActivity.this, error);
            }
        });

    }


    /**
     * Any exception from the pattern or the format leaves the empty string, so the info label
     * shows blank instead of crashing.
     */
    private String formatVoiceTime(Date date) {
        String str = "";
        try {
            str = new SimpleDateFormat(getString(R.string.speak_to_student_time_format), Locale.CHINA).format(date);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * A null getResult means nothing is stored, so the screen goes to prepare. Otherwise the
     * length must parse to a non-zero value and the url must be non-empty. For example, "12" gives
     * 12 and STATUS_UPLOAD_FINISHED, while "abc" or "0" gives 0 and STATUS_RECORD_PREPARE.
     */
    private void initVoiceStatus(AudioModel audioModel) {
        if (audioModel.getResult() == null) {
            mStatus = STATUS_RECORD_PREPARE;
            refreshSatus();
            return;
        }
        mAudioId = audioModel.data.audioId;
        try {
            mLength = Integer.parseInt(audioModel.data.audioLength);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mLength = 0;
        }
        if (!TextUtils.isEmpty(audioModel.data.audioUrl) && !TextUtils.isEmpty(audioModel.data.audioLength) && mLength != 0) {
            mStatus = STATUS_UPLOAD_FINISHED;
            // updateTime goes to the Date(long) constructor, which reads it as milliseconds since
            // the epoch.
            Date date = new Date(audioModel.data.updateTime);
            // Stashed on the Intent so that refreshSatus and later calls can read it back.
            getIntent().putExtra(AUDIO_UPDATE_TIME_KEY, formatVoiceTime(date));
            // The download is asynchronous. The status and UI switch now, before the file arrives.
            getAudioFromUrl(audioModel.data.audioUrl);
        } else {
            mStatus = STATUS_RECORD_PREPARE;
        }

        refreshSatus();
    }

    private void constructTheAudioFile() {//建立录音文件夹
        // If the parent directory cannot be created, the method returns with mAudioFile set but no
        // file created.
        mAudioFilePath = FileUtils.tryGetGoodDiskCacheDir(this) + File.separator + AUDIO_FILE_DIC + File.separator + App.getInstance().getUserKey() + AUDIO_FILE_TYPE;
        if (!TextUtils.isEmpty(mAudioFilePath)) {
            mAudioFile = new File(mAudioFilePath);
            if (!mAudioFile.exists()) {
                File file = mAudioFile.getParentFile();
                // mkdirs also returns false when the directory already exists, so isDirectory
                // separates "already there" from "could not create".
                if (!file.mkdirs()) {
                    if (!file.isDirectory()) {
                        return;
                    }
                }
                try {
                    // An IOException here is only logged, and the path is still used by the
                    // recorder and the player.
                    mAudioFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    //下载网络上的录音文件
    public void getAudioFromUrl(String downloadUrl) {
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(getSupportFragmentManager(), TAG, getString(R.string.loading));
        // The server copy is written into mAudioFile, replacing any local recording. On success
        // the code only dismisses the dialog. On failure it shows the error reason.
        HttpWorker.download(this, downloadUrl, null, mAudioFile, null, new AsyncHttpInterface<File>() {
            @Override
            public void onSuccess(File result, Object param) {
                loadingDialog.dismiss();

            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                loadingDialog.dismiss();
                ToastUtils.showMessage(SpeakToStudentActivity.this, error.getReason());
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speak_to_stu_btn_start_play:  //开始播放
                startPlayVoice();
                break;
            case R.id.speak_to_stu_btn_stop_play:   //停止播放
                stopPlayVoice();
                break;
            case R.id.speak_to_stu_btn_upload_cancel:   //取消上传
                mIsShowUploadSuccessMsg = false;
                break;

            // The left button reads "again record" in both the recording and finished states, and
            // always goes through the reset confirmation.
            case R.id.speak_to_stu_btn_left:  //左侧按钮
                onResetRecord();
                break;
            // The right button's meaning depends on the state: finish while recording, upload once
            // finished. Clicks in any other state are ignored.
            case R.id.speak_to_stu_btn_right: //右侧按钮
                if (mStatus == STATUS_RECORDING) {
                    finishRecordVoice(true);
                } else if (mStatus == STATUS_RECORD_FINISHED) {
                    onUpload();
                }
                break;
            case R.id.speak_to_stu_btn_record:  //开始录音
                startRecordVoice();
                break;
        }
    }

    private void refreshSatus() {
        // Clears the title-bar right button on every refresh. Only STATUS_UPLOAD_FINISHED adds it
        // back.
        setRight(null, null);
        switch (mStatus) {
            case STATUS_RECORD_PREPARE: //开始录音
                mTv_top.setVisibility(View.VISIBLE);
                mTv_info.setVisibility(View.INVISIBLE);
                mTv_record_status.setVisibility(View.INVISIBLE);
                mTv_show_time.setVisibility(View.INVISIBLE);

                mRl_recording.setVisibility(View.INVISIBLE);

                mBtn_upload_cancel.setVisibility(View.INVISIBLE);

                mRl_bottom_btn.setVisibility(View.INVISIBLE);

                mRl_click_record.setVisibility(View.VISIBLE);

                break;
            case STATUS_RECORDING:  //正在录音
                mTv_top.setVisibility(View.INVISIBLE);
                mTv_info.setVisibility(View.INVISIBLE);
                mTv_record_status.setVisibility(View.VISIBLE);
                mTv_show_time.setVisibility(View.INVISIBLE);

                mRl_recording.setVisibility(View.VISIBLE);
                mTv_record_time.setVisibility(View.VISIBLE);
                mIv_voice.setVisibility(View.VISIBLE);
                mBtn_start_play.setVisibility(View.INVISIBLE);
                mBtn_stop_play.setVisibility(View.INVISIBLE);
                mTv_upload_progress.setVisibility(View.INVISIBLE);
                mBtn_upload_cancel.setVisibility(View.INVISIBLE);

                mRl_bottom_btn.setVisibility(View.VISIBLE);

                mRl_click_record.setVisibility(View.INVISIBLE);

                mTv_record_status.setText(getString(R.string.record_ing));

                mBtn_left.setText(getString(R.string.again_record));
                mBtn_right.setText(getString(R.string.record_finish));

                // Max 60 with progress reset to 0, so the ring fills one step per recorded second.
                mPb_record.setMax(RECORD_MAX_LENGTH);
                mPb_record.setProgress(0);
                mTv_record_time.setText("0s");
                break;
            case STATUS_RECORD_FINISHED:    //录音结束
                // This state has two sub-layouts chosen by isPlaying. startPlayVoice,
                // stopPlayVoice and the completion listener call refreshSatus again to swap the
                // play and stop buttons.
                if (isPlaying()) {
                    mBtn_start_play.setVisibility(View.INVISIBLE);
                    mBtn_stop_play.setVisibility(View.VISIBLE);
                    mTv_record_status.setText(getString(R.string.record_playing));
                } else {
                    mBtn_start_play.setVisibility(View.VISIBLE);
                    mBtn_stop_play.setVisibility(View.INVISIBLE);
                    mTv_record_status.setText(getString(R.string.record_finish));
                }
                mTv_top.setVisibility(View.INVISIBLE);
                mTv_info.setVisibility(View.INVISIBLE);
                mTv_record_status.setVisibility(View.VISIBLE);
                mTv_show_time.setVisibility(View.VISIBLE);

                mRl_recording.setVisibility(View.VISIBLE);
                mTv_record_time.setVisibility(View.INVISIBLE);
                mIv_voice.setVisibility(View.INVISIBLE);
                mTv_upload_progress.setVisibility(View.INVISIBLE);
                mBtn_upload_cancel.setVisibility(View.INVISIBLE);

                mRl_bottom_btn.setVisibility(View.VISIBLE);

                mRl_click_record.setVisibility(View.INVISIBLE);

                // Shows mLength. During playback, showRunnable counts this same label down.
                mTv_show_time.setText(String.format(getString(R.string.format_second), mLength));

                mBtn_left.setText(getString(R.string.again_record));
                mBtn_right.setText(getString(R.string.upload));

                // Fills the ring to whatever max is current. After playback that max is the player
                // duration in milliseconds.
                mPb_record.setProgress(mPb_record.getMax());

                break;
            case STATUS_UPLOADING:  //上传中
                mTv_top.setVisibility(View.INVISIBLE);
                mTv_info.setVisibility(View.INVISIBLE);
                mTv_record_status.setVisibility(View.VISIBLE);
                mTv_show_time.setVisibility(View.VISIBLE);

                mRl_recording.setVisibility(View.VISIBLE);
                mTv_record_time.setVisibility(View.INVISIBLE);
                mIv_voice.setVisibility(View.INVISIBLE);
                mBtn_start_play.setVisibility(View.INVISIBLE);
                mBtn_stop_play.setVisibility(View.INVISIBLE);
                mTv_upload_progress.setVisibility(View.VISIBLE);
                mBtn_upload_cancel.setVisibility(View.VISIBLE);

                mRl_bottom_btn.setVisibility(View.INVISIBLE);

                mRl_click_record.setVisibility(View.INVISIBLE);

                mTv_record_status.setText(getString(R.string.record_finish));
                mTv_show_time.setText(String.format(getString(R.string.format_second), mLength));

                // Switches the ring to a 0 to 100 scale so that onProgress can set percentages
                // directly.
                mPb_record.setMax(100);
                mPb_record.setProgress(0);
                mTv_upload_progress.setText("0%");
                break;
            case STATUS_UPLOAD_FINISHED:
                if (isPlaying()) {
                    mTv_top.setVisibility(View.INVISIBLE);
                    mTv_info.setVisibility(View.INVISIBLE);
                    mTv_record_status.setVisibility(View.VISIBLE);
                    mTv_show_time.setVisibility(View.VISIBLE);
                    mBtn_start_play.setVisibility(View.INVISIBLE);
                    mBtn_stop_play.setVisibility(View.VISIBLE);
                    mTv_record_status.setText(getString(R.string.record_playing));
                    mTv_show_time.setText(String.format(getString(R.string.format_second), mLength));
                } else {
                    mTv_top.setVisibility(View.VISIBLE);
                    mTv_info.setVisibility(View.VISIBLE);
                    mTv_record_status.setVisibility(View.INVISIBLE);
                    mTv_show_time.setVisibility(View.INVISIBLE);
                    mBtn_start_play.setVisibility(View.VISIBLE);
                    mBtn_stop_play.setVisibility(View.INVISIBLE);
                }
                mRl_recording.setVisibility(View.VISIBLE);
                mTv_record_time.setVisibility(View.INVISIBLE);
                mIv_voice.setVisibility(View.INVISIBLE);
                mTv_upload_progress.setVisibility(View.INVISIBLE);
                mBtn_upload_cancel.setVisibility(View.INVISIBLE);

                mRl_bottom_btn.setVisibility(View.INVISIBLE);

                mRl_click_record.setVisibility(View.INVISIBLE);

                setRight(getString(R.string.again_record), onRightClickListener);
                // Reads the time stored by initVoiceStatus or by the upload success path.
                mTv_info.setText(getIntent().getStringExtra(AUDIO_UPDATE_TIME_KEY));

                mPb_record.setProgress(mPb_record.getMax());
                break;
        }

    }


    private void onUpload() {
        // Reset on each upload, so a cancel during an earlier upload does not hide this one's
        // success toast.
        mIsShowUploadSuccessMsg = true;
        if (isPlaying()) {
            // Stopped first so the player is not reading the file while it is sent.
            stopPlayVoice();
        }

        mStatus = STATUS_UPLOADING;
        refreshSatus();

        CommonApi.uploadAudio(this, App.getInstance().getUserToken(), mAudioFilePath, new AsyncHttpInterface<UploadResultModel>() {
            @Override
            public void onSuccess(UploadResultModel resultModel, Object param) {
                // The uploaded file's URL and mLength are then bound to the user through addVoice.
                // The bind result changes only mAudioId, which onDeleteVoice later uses. The
                // screen below moves to STATUS_UPLOAD_FINISHED without waiting for it.
                VoiceApi.addVoice(SpeakToStudentActivity.this, App.getInstance().getUserToken(), resultModel.data.url, String.valueOf(mLength), new AbsHttpResponse<AudioModel>() {
                    @Override
                    public void onSuccess(@NonNull AudioModel audioModel, Object param) {
                        Log.v(TAG, "bind voice success");
                        mAudioId = audioModel.data.audioId;
                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object param) {
                        Log.v(TAG, "bind voice failure");
                        ApiErrorUtils.showSimpleApiErrorMsg(SpeakToStudentActivity.this, error);
                    }
                });

                if (mIsShowUploadSuccessMsg) {
                    ToastUtils.showMessage(SpeakToStudentActivity.this, getString(R.string.upload_voice_success_instruction));
                }

                mStatus = STATUS_UPLOAD_FINISHED;
                // The device's current time is used as the displayed update time.
                getIntent().putExtra(AUDIO_UPDATE_TIME_KEY, formatVoiceTime(new Date()));
                refreshSatus();
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                // Returns to the finished state, so the right button offers upload again for a
                // retry.
                mStatus = STATUS_RECORD_FINISHED;
                ToastUtils.showMessage(SpeakToStudentActivity.this, error.getReason());
                refreshSatus();
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
                super.onProgress(donebytes, totalbytes);
                // For example, 512 of 2048 bytes gives 25. Equal counts give 100, which is clamped
                // to 99, so 100% is never shown here. If both counts are 0, the float division
                // yields NaN and the cast gives 0, but the equality check then forces 100 and the
                // clamp gives 99.
                int progress = (int) ((float) donebytes / (float) totalbytes * 100);
                if (donebytes == totalbytes) {
                    progress = 100;
                }
                if (progress >= 100) {
                    progress = 99;
                }
                mPb_record.setProgress(progress);
                mTv_upload_progress.setText(progress + "%");
            }
        });
    }


    /**
     * After confirmation it deletes the stored voice by mAudioId on the server. The local state
     * resets to prepare at once, without waiting for the delete reply.
     */
    private void onDeleteVoice() {//再次录音
        new CommonDialog.Builder(this)
                .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                .setTitle(getString(R.string.again_record))
                .setMessage(getString(R.string.again_record_will_delete_tips))
                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                .setCancelable(true)
                .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        // Index 1 is the second entry of the cancel_or_confirm button array. Any
                        // other button only closes the dialog.
                        if (buttonIndex == 1) {

                            if (isPlaying()) {
                                stopPlayVoice();
                            }
                            VoiceApi.deleteVoice(SpeakToStudentActivity.this, App.getInstance().getUserToken(), mAudioId, new AbsHttpResponse<BooleanResultModel>() {
                                        @Override
                                        public void onSuccess(@NonNull BooleanResultModel booleanResultModel, Object param) {
                                            Log.v(TAG, "delete voice success");
                                        }

                                        @Override
                                        public void onFailed(@NonNull HttpResponseError error, Object param) {
                                            Log.v(TAG, "delete voice failure");
                                            ApiErrorUtils.showSimpleApiErrorMsg(SpeakToStudentActivity.this, error);
                                        }
                                    }
                            );

                            mStatus = STATUS_RECORD_PREPARE;
                            refreshSatus();

                        }
                        return false;
                    }
                }).build().show(getSupportFragmentManager(), TAG);
    }


    private void startRecordVoice() {//开始录音
        try {
            // The counter is reset before starting. If start throws, mStatus and the timer stay
            // unchanged and only a toast appears.
            mDuration = 0;
            mRecorder.start();
            startAnimation();
            // The first tick comes one second after start, so stopping within that second leaves
            // mDuration at 0.
            handler.postDelayed(runnable, 1000);
            mStatus = STATUS_RECORDING;
            refreshSatus();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage(this, getString(R.string.record_voice_failed));
        }
    }

    /**
     * tips is true only when the user presses finish. Auto-stop at the limit, recorder errors and
     * the two confirmation dialogs pass false, so they never show the too-short toast.
     */
    private void finishRecordVoice(boolean tips) {//结束录音

        // This is set before the duration check. For example, stopping at 0.8 s leaves mDuration
        // 0, so the state falls back to prepare and mLength keeps its old value.
        mStatus = STATUS_RECORD_FINISHED;
        // The tick is removed before stopping, so the counter cannot advance after the recorder
        // halts.
        handler.removeCallbacks(runnable);
        mRecorder.stop();
        stopAnimation();
        if (mDuration > 0) {
            mLength = mDuration;
            mDuration = 0;
        } else {
            mStatus = STATUS_RECORD_PREPARE;
            if (tips) {
                ToastUtils.showMessage(this, getString(R.string.record_voice_too_short_tip));
            }
        }
        refreshSatus();
    }

    /**
     * Each run adds one second. After 59 runs the label reads "59s". The 60th run sets the ring to
     * 60 and calls finishRecordVoice, so mLength becomes 60.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mDuration++;
            mPb_record.setProgress(mDuration);    //进度条
            if (mDuration < RECORD_MAX_LENGTH) {
                mTv_record_time.setText(mDuration + "s");
                handler.postDelayed(this, 1000);
            } else {
                finishRecordVoice(false);
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback and its two timers whenever the activity leaves the foreground.
        stopPlayVoice();
    }

    @Override
    public void onBackPressed() {
        // The message is chosen by state. Prepare, uploading, upload finished and the initial 0
        // all exit at once without a dialog.
        String msg = null;
        if (mStatus == STATUS_RECORDING) {
            msg = getString(R.string.record_voice_tips1);
        } else if (mStatus == STATUS_RECORD_FINISHED && isPlaying()) {
            msg = getString(R.string.record_voice_tips2);
        } else if (mStatus == STATUS_RECORD_FINISHED) {
            msg = getString(R.string.record_voice_tips3);
        }

        if (msg == null) {
            finish();
            return;
        }

        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.leave_or_no))
                .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                .setMessage(msg)
                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm_leave))
                .setCancelable(true)
                .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 1) {
                            // On confirm, finishRecordVoice runs whatever the state, stopping the
                            // recorder before playback is stopped and the activity closes.
                            finishRecordVoice(false);
                            stopPlayVoice();
                            finish();
                        }
                        return false;
                    }
                }).build().show(getSupportFragmentManager(), TAG);
    }

    /**
     * Reached from the left button while recording or finished. After confirmation it forces
     * prepare, overriding whatever state finishRecordVoice set.
     */
    private void onResetRecord() {
        new CommonDialog.Builder(this)
                .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                .setTitle(getString(R.string.again_record))
                .setMessage(getString(R.string.again_record_will_delete_tips2))
                .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                .setCancelable(true)
                .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public boolean onClick(View button, int buttonIndex, EditText editText) {
                        if (buttonIndex == 1) {
                            finishRecordVoice(false);
                            stopPlayVoice();
                            mStatus = STATUS_RECORD_PREPARE;
                            refreshSatus();
                        }
                        return false;
                    }
                }).build().show(getSupportFragmentManager(), TAG);
    }


    public void startPlayVoice() {
        // A new player is created for each play and is released either on completion or in
        // stopPlayVoice. prepare is synchronous, which suits a local file.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            mPlayer.setDataSource(mAudioFilePath);
            mPlayer.prepare();
            mPlayer.start();
            // The duration is in milliseconds and becomes the ring max, so pbRunnable can pass
            // player positions straight to setProgress.
            mDuration = mPlayer.getDuration();
            mPb_record.setMax(mDuration);
            mPb_record.setProgress(0);
            pbHandler.postDelayed(pbRunnable, 100);
            // The countdown of the time label starts one second after playback begins.
            showHandler.postDelayed(showRunnable, 1000);
            // Called after start, so isPlaying is true and the stop button replaces the play
            // button.
            refreshSatus();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    pbHandler.removeCallbacks(pbRunnable);
                    showHandler.removeCallbacks(showRunnable);
                    // The player is released and set to null before the refresh, so isPlaying
                    // reports false and the play button returns.
                    mPlayer.release();
                    mPlayer = null;
                    refreshSatus();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage(this, getString(R.string.play_failed));
        }
    }

    private void stopPlayVoice() {
        if (isPlaying()) {
            pbHandler.removeCallbacks(pbRunnable);
            showHandler.removeCallbacks(showRunnable);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            refreshSatus();
        }
    }

    /**
     * Null-checked because mPlayer is null before the first play and after every release.
     */
    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }



    private void startAnimation() {
        // 播放录音的动画
        mVoiceAnimation = (AnimationDrawable) this.getResources().getDrawable(R.drawable.ani_voice_record_icon);
        mIv_voice.setBackgroundDrawable(mVoiceAnimation);
        mVoiceAnimation.start();
    }

    private void stopAnimation() {
        mVoiceAnimation.stop();
    }

    /**
     * Every 100 ms it moves the ring to the player position while that position advances. When the
     * position has stopped and equals the duration, it sets the ring to full.
     */
    Runnable pbRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.getCurrentPosition() > beforePosition) {
                mPb_record.setProgress(mPlayer.getCurrentPosition());
            } else if (mPlayer.getCurrentPosition() == beforePosition && mPlayer.getCurrentPosition() == mPlayer.getDuration()) {
                mPb_record.setProgress(mPlayer.getDuration());
                pbHandler.removeCallbacks(this);
            }
            // Remembers this pass's position, so the next pass can tell whether playback has
            // moved.
            beforePosition = mPlayer.getCurrentPosition();
            pbHandler.postDelayed(this, 100);
        }
    };


    /**
     * Last player position seen by pbRunnable, compared on each 100 ms pass.
     */
    private int beforePosition = 0;

    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops the label's final character and parses the rest, so a label such as "12s"
            // gives 12. If parsing fails, second stays 0 and the countdown stops.
            Integer second = 0;
            try {
                String text = mTv_show_time.getText().toString();
                second = Integer.valueOf(text.substring(0, text.length() - 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Decrements the shown seconds once per second. For example, 12 becomes 11 and so on
            // down to 0, where the runnable stops reposting.
            if (second > 0) {
                mTv_show_time.setText(String.format(getString(R.string.format_second), second - 1));
                showHandler.postDelayed(this, 1000);
            } else {
                showHandler.removeCallbacks(this);
            }
        }
    };


}
