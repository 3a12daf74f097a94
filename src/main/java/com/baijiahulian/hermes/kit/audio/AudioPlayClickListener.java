/*
 * Plays a voice chat message when its bubble is clicked, downloading the audio first when only a
 * URL is known, and runs a bubble icon animation while it plays. The static fields isPlaying,
 * mCurrentListener and mCurrentMessage are shared by every instance, so a click on any bubble
 * first stops whichever one is playing. onClick either plays the local file through playAudio, or
 * marks the message DOWN_ING and downloads into an "/audio/" file, whose success callback calls
 * onClick again to play it. During playback a proximity sensor listener switches between speaker
 * and earpiece. stopPlayAudio undoes the player, the sensor registration and the audio mode.
 */
package com.baijiahulian.hermes.kit.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.baijiahulian.common.network.INetRequestListener;
import com.baijiahulian.common.network.NetResponseError;
import com.baijiahulian.common.network.RequestParams;
import com.baijiahulian.common.network.model.IBaseModel;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.Utils;
import com.baijiahulian.hermes.models.IMAudioMessageBody;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AudioPlayClickListener implements View.OnClickListener, SensorEventListener {

    /**
     * Shared by all instances; set true in playAudio only after prepare succeeds, and cleared by
     * stopPlayAudio or the playAudio error path.
     */
    public static boolean isPlaying = false;
    /**
     * Instance whose playback is current, so a click on another bubble can stop it through this
     * reference.
     */
    public static AudioPlayClickListener mCurrentListener = null;
    /**
     * Compared by hashCode in onClick to tell a second click on the same bubble (stop only) from a
     * click on another one (stop, then play).
     */
    public static IMMessage mCurrentMessage = null;

    /**
     * Direction codes from getMsgDirect; they choose the recv or send icons and decide whether
     * playback marks the message as played.
     */
    private static final int SEND = 0;
    private static final int RECV = 1;

    private IMMessage mMessage;
    private IMAudioMessageBody mBody;
    private Activity mAct;

    private MediaPlayer mPlayer = null;
    private AudioManager mAudioManager;
    private ImageView mIconView;
    private AnimationDrawable mIconAnim;
    private ImageView mStatusView;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private BaseAdapter mAdapter;

    /**
     * The icon view's context is cast to Activity, and the message body is cast to
     * IMAudioMessageBody, so both must hold for construction to succeed.
     */
    public AudioPlayClickListener(IMMessage message, ImageView iv, ImageView iv_read_status, BaseAdapter adapter) {
        mMessage = message;
        mIconView = iv;
        mStatusView = iv_read_status;
        mAdapter = adapter;
        mAct = (Activity) mIconView.getContext();
        mBody = (IMAudioMessageBody) mMessage.getMessageBody();
    }

    /**
     * Does nothing when filepath does not exist. isTing true routes sound to the earpiece through
     * the voice-call stream; false uses the speaker and the music stream. The proximity listener
     * is registered before playback so covering the phone can reroute it.
     */
    private void playAudio(String filepath, boolean isTing) {
        if (new File(filepath).exists()) {
            mAudioManager = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
            mSensorManager = (SensorManager) mAct.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            // A new player is made on each call; the previous one has already been released by
            // stopPlayAudio, completion or the sensor handler.
            mPlayer = new MediaPlayer();

            if (isTing) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);// 设置成听筒模式
                mAudioManager.setSpeakerphoneOn(false);// 关闭扬声器
                mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);// 把声音设定成Earpiece（听筒）出来，设定为正在通话中
                mAct.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setSpeakerphoneOn(true);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mAct.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }

            try {
                mPlayer.setDataSource(filepath);
                // prepare is synchronous; if it or setDataSource throws, the catch releases the
                // player, clears isPlaying, restores normal mode and unregisters the sensor.
                mPlayer.prepare();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player is released and nulled before stopPlayAudio, so stopPlayAudio
                        // skips its own stop and release for this finished player and only stops
                        // the animation and restores state.
                        mPlayer.release();
                        mPlayer = null;
                        stopPlayAudio(); // stop animation
                    }

                });
                isPlaying = true;
                mCurrentListener = this;
                mCurrentMessage = mMessage;
                mPlayer.start();
                showAnim();

                // Only a received message with played == 0 is marked, its unread dot hidden and
                // the list refreshed; sent messages and replays leave it alone.
                int played = mMessage.getPlayed();
                if (getMsgDirect() == RECV && played == 0) {
                    // 设置为已读
                    mMessage.markPlayed();
                    if (mStatusView != null && mStatusView.getVisibility() == View.VISIBLE) {
                        mStatusView.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                isPlaying = false;
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mSensorManager.unregisterListener(this);
            }
        }
    }

    /**
     * Called on completion and, through mCurrentListener, from onClick on any bubble. stopAnim
     * uses the drawable stored by showAnim, so showAnim must have run for this instance first.
     */
    public void stopPlayAudio() {
        stopAnim();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        isPlaying = false;
        // These managers are set only once playAudio found the file, so the checks cover instances
        // that never started playback.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    // show the play animation
    private void showAnim() {
        if (getMsgDirect() == RECV) {
            mIconView.setImageResource(R.drawable.hermes_anim_audio_recv);
        } else {
            mIconView.setImageResource(R.drawable.hermes_anim_audio_send);
        }
        // The cast relies on both anim resources being animation drawables.
        mIconAnim = (AnimationDrawable) mIconView.getDrawable();
        mIconAnim.start();
    }

    // stop the play animation
    private void stopAnim() {
        mIconAnim.stop();
        if (getMsgDirect() == RECV) {
            // Restores the static last frame of the animation once playback ends.
            mIconView.setImageResource(R.mipmap.hermes_ic_chat_audio_recv_playing_f3);
        } else {
            mIconView.setImageResource(R.mipmap.hermes_ic_chat_audio_send_playing_f3);
        }
    }

    /**
     * 获取消息发送接收的状态
     *
     * @return int (RECV 或 SEND)
     */
    private int getMsgDirect() {
        // Equal owner id and sender id means the current user sent the message, giving SEND; any
        // other sender gives RECV.
        return (IMEnvironment.getInstance().getOwner().getUser_id() == mMessage.getSender()) ? SEND : RECV;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Whatever bubble is playing is stopped first, so only one voice plays at a time.
            mCurrentListener.stopPlayAudio();
            // 再次点击的是同一个语音则停止播放
            if (mCurrentMessage != null && mCurrentMessage.hashCode() == mMessage.hashCode()) {
                // Cleared so a third click on the same bubble finds nothing playing and starts
                // again.
                mCurrentMessage = null;
                return;
            }
        }
        try {
            String file = mBody.getFile();
            if (new File(file).exists()) {// 如果本地有录音文件则播放本地文件
                playAudio(file, false);
            } else {
                if (TextUtils.isEmpty(mBody.getUrl())) {
                    Toast.makeText(mAct, "文件不存在", Toast.LENGTH_SHORT).show();
                    return; // 本地没有，网络地址为空，不能下载
                }
                // 判断有没有在下载,若下载中,不能进行其他操作
                IMConstants.IMMessageStatus status = mMessage.getStatus();
                // DOWN_SUCC without a file means the file was lost; DOWN_ING blocks repeat clicks;
                // every other status, including DOWN_FAIL, starts a download.
                switch (status) {
                    case DOWN_SUCC:
                        //已下载成功，但本地文件不存在
                        Toast.makeText(mAct, "文件不存在", Toast.LENGTH_SHORT).show();
                        return;
                    case DOWN_ING:
                        //正在下载，不能进行其他操作
                        Toast.makeText(mAct, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
                        return;
                    default://未下载或下载失败，尝试下载
                        // The status is saved before the request starts, so a click during the
                        // download lands in the DOWN_ING branch.
                        mMessage.setStatus(IMConstants.IMMessageStatus.DOWN_ING);
                        mMessage.update();
                        mAdapter.notifyDataSetChanged();
                        //下载语音文件文件,并刷新页面
                        final File downFile = BJFileManager.getInstance(v.getContext()).createNewFile("/audio/" + Utils.generatorNameFromUrl(mBody.getUrl()));
                        RequestParams requestParams = new RequestParams();
                        requestParams.setUrl(mBody.getUrl());
                        IMEnvironment.getInstance().getNetWorkUtil().doDownloadResource(requestParams, new INetRequestListener() {
                            @Override
                            public void onSuccess(IBaseModel iBaseModel, Map map, RequestParams requestParams) {
                                ((IMAudioMessageBody) mMessage.getMessageBody()).setFile(downFile.getAbsolutePath());
                                mMessage.setStatus(IMConstants.IMMessageStatus.DOWN_SUCC);
                                mMessage.update();
                                mAdapter.notifyDataSetChanged();
                                //开始播放语音
                                onClick(null);
                            }

                            @Override
                            public void onFailure(NetResponseError netResponseError, RequestParams requestParams) {
                                // The partial file is removed and the status set to DOWN_FAIL, so
                                // the next click retries through the default branch.
                                downFile.delete();
                                mMessage.setStatus(IMConstants.IMMessageStatus.DOWN_FAIL);
                                mMessage.update();
                                mAdapter.notifyDataSetChanged();
                            }
                        }, downFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        if (distance >= mSensor.getMaximumRange()) {   //没有遮挡的情况
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(true);
        } else {                                       //遮挡的状态
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            mAudioManager.setSpeakerphoneOn(false);

            // When the phone is covered, playback is stopped and restarted from the beginning in
            // earpiece mode, using the local file or the file path derived from the URL.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                isPlaying = false;
            }
            try {
                // The local file is replayed when present; otherwise messages with no URL keep
                // stopped playback here, because the earpiece replay needs the URL-derived path.
                String localFile = mBody.getFile();
                if (new File(localFile).exists()) {
                    playAudio(localFile, true);
                } else if (!TextUtils.isEmpty(mBody.getUrl())) {
                    // Rebuilds the same "/audio/" path the download in onClick writes to;
                    // playAudio then does nothing if that file is absent.
                    File file = BJFileManager.getInstance(mAct)
                            .getFile("/audio/" + Utils.generatorNameFromUrl(mBody.getUrl()), false);
                    playAudio(file.getAbsolutePath(),true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
