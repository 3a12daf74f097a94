/*
 * Records microphone audio into a new mp3 file under "/audio/" named by the current time,
 * reporting progress through a Handler the caller supplies. A Runnable posted every second counts
 * seconds in mLength, sends CODE_HINT at 50, CODE_COUNT_DOWN with the seconds left from 51 to 59,
 * and CODE_MAX at 60, where it stops the recorder. stopRecording returns the counted seconds and
 * resets the counter, while discardRecording also deletes the file.
 */
package com.baijiahulian.hermes.kit.audio;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baijiahulian.common.mp3rec.RecMicToMp3;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.utils.BJToast;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制，管理接口和封装类
 */
public class AudioRecorder {
    public static final int CODE_MAX = 0;//到MAX最大时长
    public static final int CODE_HINT = 1;//到HINT提示时长
    public static final int CODE_COUNT_DOWN = 2;//倒计时，最后10秒前显示倒计时
    public static final int CODE_SHORT = 3;//短录制
    public static final int CODE_FAIL = 4;//开始录制失败
    public static final int CODE_START = 5;//开始录制
    public static final int MAX_LENGTH = 60;//最大时长
    public static final int HINT_LENGTH = 50; //提示时长

    private static final String FILE_SYTLE = ".mp3";
    private File mAudioFile;
    private long mStartTime;
    private int mLength;
    private RecMicToMp3 mRecorder;
    private Handler mHandler;
    /**
     * Example: at mLength 55 it sends CODE_COUNT_DOWN with arg1 = 60 - 55 = 5; at 60 it sends
     * CODE_MAX and stops both timer and recorder.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mLength++;
            if (mLength == HINT_LENGTH) {
                mHandler.sendEmptyMessage(CODE_HINT);
            } else if (mLength == MAX_LENGTH) {
                mHandler.sendEmptyMessage(CODE_MAX);
                stopRunnable();
                return;
            } else if (mLength > HINT_LENGTH) {
                Message msg = Message.obtain(mHandler, CODE_COUNT_DOWN, MAX_LENGTH - mLength, 0);
                mHandler.sendMessage(msg);
            }
            // Posts the next tick; at 60 the tick returns above and does not post itself again.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A start less than 1000 ms after the last one is refused with CODE_SHORT, sent through the
     * handler stored by the last successful start, plus a toast. mStartTime is reset there, so
     * rapid repeated taps keep being refused. On the first call mStartTime is 0, so the check
     * passes.
     */
    public void startRecording(Activity act, Handler handler, Handler mic) {
        if (System.currentTimeMillis() - mStartTime < 1000) {
            mHandler.sendEmptyMessage(CODE_SHORT);
            mStartTime = System.currentTimeMillis();
            BJToast.makeToastAndShow(act, act.getString(R.string.hermes_audio_interval_short));
        } else {
            mHandler = handler;
            BJFileManager fileManager = BJFileManager.getInstance(act);
            try {
                mAudioFile = fileManager.createNewFile("/audio/" + System.currentTimeMillis() + FILE_SYTLE);
            } catch (IOException e) {
                e.printStackTrace();
                mAudioFile = null;
                mHandler.sendEmptyMessage(CODE_FAIL);
                return;
            }
            // Reached only when createNewFile has given a new file.
            mRecorder = new RecMicToMp3(mAudioFile.getAbsolutePath(), 8000);
            mRecorder.setHandle(mic);
            mRecorder.start();

            mLength = 0;
            mStartTime = System.currentTimeMillis();
            // The first tick comes one second after recording starts, so mLength counts whole
            // seconds.
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    /**
     * Returns the seconds counted so far, e.g. 7 after seven ticks, and resets the counter to 0.
     */
    public int stopRecording() {
        stopRunnable();
        int len = mLength;
        mLength = 0;
        return len;
    }

    public void discardRecording() {
        stopRunnable();
        if (mAudioFile != null && mAudioFile.exists()) {
            mAudioFile.delete();
        }
    }

    public boolean isRecording() {
        return mRecorder == null ? false : mRecorder.isRecording();
    }

    public void stopRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    /**
     * mAudioFile is set only by a successful startRecording, so this needs such a call first.
     */
    public String getFile() {
        return mAudioFile.getAbsolutePath();
    }

}
