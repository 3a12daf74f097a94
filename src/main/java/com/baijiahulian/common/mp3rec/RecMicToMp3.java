/*
 * Records mono 16-bit PCM from the microphone on a background thread and encodes it through Lame
 * into an MP3 file at mFilePath. start spawns the worker, which opens the file and initializes the
 * encoder. It then loops read, encode and write until mIsRecording is cleared by stop,
 * discardRecording or an error, and finally flushes, closes the file and releases the recorder and
 * encoder. Progress, errors and optional volume levels reach the caller as Handler messages using
 * the MSG_ constants. The recording flag and worker are static, so one recording runs at a time
 * across all instances, matching the single shared encoder.
 */
package com.baijiahulian.common.mp3rec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用麦克风录制mp3文件 </br>
 * <pre class="prettyprint">
 * RecMicToMp3 mic = new RecMicToMp3(filePath, sampleRate);
 * mic.start();
 * mic.stop();
 * mic.setHandle(mMp3ServiceHandler);
 * </pre>
 */
public class RecMicToMp3 {

    /**
     * Message what codes sent to the Handler; MSG_VOICE_VOLUME carries the level in arg1, the
     * others are sent as empty messages.
     */
    public static final int MSG_REC_STARTED             = 0;
    public static final int MSG_REC_STOPPED             = 1;
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE= 2;
    public static final int MSG_ERROR_CREATE_FILE       = 3;
    public static final int MSG_ERROR_REC_START         = 4;
    public static final int MSG_ERROR_AUDIO_RECORD      = 5;
    public static final int MSG_ERROR_AUDIO_ENCODE      = 6;
    public static final int MSG_ERROR_WRITE_FILE        = 7;
    public static final int MSG_ERROR_CLOSE_FILE        = 8;
    public static final int MSG_VOICE_VOLUME            = 9;

    private String mFilePath;
    private int mSampleRate;
    private boolean mIfSendVolume = false;
    /**
     * Whole seconds recorded, counted by the Timer and returned by stop.
     */
    private int mVoiceLen = 0;
    /**
     * Volatile because discardRecording sets it on the caller's thread while the worker reads it
     * after closing the file.
     */
    private volatile boolean mDiscarded = false;

    static {
        // Loaded in the class initializer, before any worker can call Lame's native methods.
        System.loadLibrary("lamer");
    }

    private static boolean mIsRecording = false;
    /**
     * Last worker thread started by any instance; start joins it so a new recording never overlaps
     * the previous one's flush and close.
     */
    private static Thread mWorker;

    private Handler mHandler;
    private Timer mTimer;

    public RecMicToMp3(String filePath, int sampleRate) {
        this(filePath, sampleRate, false);
    }

    public RecMicToMp3(String filePath, int sampleRate, boolean ifSendVolume) {
        // A non-positive rate would give the worker an empty or negative-sized sample buffer.
        if (sampleRate <= 0)
            throw new InvalidParameterException("Invalid sample rate specified.");
        this.mFilePath = filePath;
        this.mSampleRate = sampleRate;
        this.mIfSendVolume = ifSendVolume;
    }

    private void startRecordTime() {
        // Ticks on the Timer's own thread; the first tick is at one second, so a recording stopped
        // at 2.5 s reports 2.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mVoiceLen++;
            }
        }, 1000, 1000);
    }

    private void stopRecordTime() {
        // Tolerates being called when no timer is running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void start() {
        // Already recording in this or any other instance, so the call is ignored.
        if (mIsRecording)
            return;
        if (mWorker != null) {
            try {
                // the last recording still flushes the shared encoder and closes its file
                mWorker.join();
            } catch (InterruptedException e) {
                // Interrupted while waiting: no new recording is started.
                return;
            }
        }
        // Set before the thread starts so an immediate stop() or isRecording() already sees the
        // recording.
        mIsRecording = true;
        mDiscarded = false;
        mVoiceLen = 0;

        mWorker = new Thread() {
            int mVolume = 0;

            @Override
            public void run() {
                // Audio priority reduces the chance of the worker falling behind the recorder's
                // buffer.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                final int channel = 1; // 单声道
                // A negative value is an error code from getMinBufferSize, for example an
                // unsupported rate.
                final int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (minBufferSize < 0) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
                    }
                    mIsRecording = false;
                    return;
                }
                // Twice the minimum gives the recorder slack while the worker is busy encoding and
                // writing.
                final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
                // Sized as sampleRate*2*channel*5 elements: at 16000 Hz that is 160000 shorts, of
                // which each read fills only the front.
                final short[] buffer = new short[mSampleRate * (16 / 8) * channel * 5];
                // LAME's worst-case bound of 1.25 bytes per sample plus 7200, applied to
                // buffer.length*2: at 16000 Hz, 7200 + 160000*2*1.25 = 407200 bytes.
                final byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];
                FileOutputStream output = null;
                try {
                    // Creates or truncates the file before the encoder is initialized.
                    output = new FileOutputStream(new File(mFilePath));
                } catch (FileNotFoundException e) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
                    }
                    // Returns before Lame.init, so Lame.close is not called for this path; the
                    // recording flag is cleared here instead.
                    mIsRecording = false;
                    return;
                }

                // Mono at the input rate, bitrate 32, default quality 7; from here on the outer
                // finally always calls Lame.close.
                Lame.init(mSampleRate, channel, mSampleRate, 32);
                try {

                    try {
                        audioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
                        }
                        // Leaves through the outer finally, which closes the encoder and clears
                        // the flag; MSG_REC_STOPPED is not sent on this path.
                        return;
                    }

                    try {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_REC_STARTED);
                        }
                        // Started only after the recorder runs, so mVoiceLen excludes setup time.
                        startRecordTime();

                        // Re-checked after every read, so stop() takes effect after at most one
                        // more buffer is read and encoded.
                        while (mIsRecording) {
                            // 阻塞直到读满 minBufferSize 或出错
                            final int readSize = audioRecord.read(buffer, 0, minBufferSize);
                            if (readSize < 0) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
                                }
                                break;
                            } else if (readSize == 0) {
                                // No samples this time; read again.
                                ;
                            } else {
                                if (mIfSendVolume) {
                                    calculateRealVolume(buffer, readSize);
                                }

                                // Mono input, so the same buffer serves as left and right channel;
                                // a positive result is the number of MP3 bytes in mp3buffer, zero
                                // means the encoder is still collecting samples for a frame.
                                final int encResult = Lame.encode(
                                        buffer, buffer, readSize, mp3buffer);
                                if (encResult < 0) {
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
                                    }
                                    break;
                                } else if (encResult == 0) {
                                    ;
                                } else {
                                    try {
                                        output.write(mp3buffer, 0, encResult);
                                    } catch (IOException e) {
                                        if (mHandler != null) {
                                            mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        // Reached after stop or any break above; drains the samples the encoder
                        // still holds so they reach the file.
                        final int flushResult = Lame.flush(mp3buffer);
                        if (flushResult < 0) {

                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
                            }
                        }
                        // Only a positive flush result is written.
                        if (flushResult > 0) {
                            try {
                                output.write(mp3buffer, 0, flushResult);
                            } catch (IOException e) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
                                }
                            }
                        }

                        try {
                            output.close();
                        } catch (IOException e) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
                            }
                        }

                        // Checked only after close, so a discard during recording still removes
                        // the finished file.
                        if (mDiscarded) {
                            new File(mFilePath).delete();
                        }

                        stopRecordTime();
                    } finally {
                        // tell the audio recoder to stop
                        audioRecord.stop();
                        // tell the audio recoder to release resources.
                        audioRecord.release();
                    }
                } finally {

                    // Runs on every exit after Lame.init, including the startRecording failure, so
                    // the shared encoder is closed before the next start's init.
                    Lame.close();
                    mIsRecording = false;
                }

                // Sent only when the recording loop ran; the early returns report just their error
                // code.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_REC_STOPPED);
                }

            }

            // Sends the root mean square of the samples as arg1 = RMS/100. With every sample at
            // 1000: sum = n*1000000, mean 1000000, RMS 1000, arg1 10. The mean uses long division,
            // so its fraction is dropped before the square root.
            private void calculateRealVolume(short[] buffer, int readSize) {
                long sum = 0;
                for (int i = 0; i < readSize; i ++) {
                    // Each square fits in an int (at most 32768*32768 = 1073741824); the long sum
                    // holds many of them.
                    sum += buffer[i] * buffer[i];
                }
                if (readSize > 0) {
                    double amplitude = sum / readSize;
                    mVolume = (int) Math.sqrt(amplitude);
                }

                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_VOICE_VOLUME,mVolume/100,0));
                }
            }
        };
        mWorker.start();
    }

    /**
     * Only signals the worker and returns at once, before the file is flushed and closed, which
     * MSG_REC_STOPPED later reports; the value is whole seconds counted so far.
     */
    public int stop() {
        mIsRecording = false;
        return mVoiceLen;
    }

    /**
     * Stops the worker like stop() and marks the file for deletion.
     */
    public void discardRecording() {
        mDiscarded = true;
        mIsRecording = false;
        try {
            File file = new File(mFilePath);
            // The file is removed now, and again by the worker once it has closed the file.
            file.delete();
        } catch (Exception ex) {
        }
    }

    public boolean isRecording() {
        // Reads the static flag, so it is true while any instance records.
        return mIsRecording;
    }

    public void setHandle(Handler handle) {
        // Read by the worker on every message; set it before start to receive MSG_REC_STARTED.
        mHandler = handle;
    }
}
