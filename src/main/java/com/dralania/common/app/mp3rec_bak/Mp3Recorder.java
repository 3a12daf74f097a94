/*
 * Drives one recording at a time: start() launches a worker thread at urgent-audio priority that
 * opens the output file, reads PCM blocks from the microphone, has SimpleLame turn each block into
 * MP3 bytes and appends them, until the volatile mIsRecording flag is cleared. stop() and
 * release() only clear that flag; the worker then flushes the encoder and closes everything. The
 * encoder state lives behind static SimpleLame calls, so only one worker may use it at a time,
 * which start() ensures by joining the previous worker.
 */
package com.dralania.common.app.mp3rec_bak;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.dralania.common.app.mp3rec.SimpleLame;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records mono 16-bit audio from the microphone into an MP3 file, encoded by SimpleLame (native
 * library "lamer"). start() records on a worker thread until stop(); the callback hears each state.
 */
public class Mp3Recorder {

    private static final String TAG = Mp3Recorder.class.getSimpleName();

    /**
     * Every run ends with exactly one STATUS_STOPPED or STATUS_ERROR, and STATUS_STARTED comes
     * before it only when capture actually began.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int STATUS_ERROR = 3;

    static {
        // Loaded when the class is first used, before any SimpleLame call from this class can run.
        System.loadLibrary("lamer");
    }

    /**
     * Told of each state of the recording, on the recording thread.
     */
    public interface Callback {
        void onStatus(int status);
    }

    private String mFilePath;
    private int mSampleRate;
    private Callback mCallback;
    /**
     * Cleared by stop(), and by the worker thread once the encoder is closed.
     */
    private volatile boolean mIsRecording = false;
    private Thread mWorker;

    /**
     * The sample rate is used for capture and, unchanged, as the encoder's input and output rate;
     * each recording overwrites the file at filePath.
     */
    public Mp3Recorder(String filePath, int sampleRate) {
        this.mFilePath = filePath;
        this.mSampleRate = sampleRate;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void start() {
        // A second start() while recording does nothing, so repeated clicks cannot start two
        // workers.
        if (mIsRecording) {
            return;
        }
        if (mWorker != null) {
            try {
                // the last recording still flushes the shared encoder and closes the file
                mWorker.join();
            } catch (InterruptedException e) {
                // Interrupted while waiting: nothing is started and no status is reported.
                return;
            }
        }
        // Set before the worker starts, so isRecording() and a repeated start() see the recording
        // at once, and the worker's loop runs until stop().
        mIsRecording = true;
        mWorker = new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                record();
            }
        };
        mWorker.start();
    }

    /**
     * Ends the recording; the worker thread then flushes the encoder and closes the file.
     */
    public void stop() {
        // The worker sees the cleared flag at its next loop check, after the read in progress
        // returns, so the final status follows shortly after.
        mIsRecording = false;
    }

    /**
     * Ends the recording and tells nobody of it any more.
     */
    public void release() {
        // The callback is dropped first, so the worker's closing status is never delivered to it.
        mCallback = null;
        stop();
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    private void record() {
        // Negative when the device does not support this rate and format; the run then ends with
        // STATUS_ERROR before any file is touched.
        final int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 0) {
            mIsRecording = false;
            notifyStatus(STATUS_ERROR);
            return;
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(mFilePath);
        } catch (IOException e) {
            Log.e(TAG, "create file error, e:" + e.getLocalizedMessage());
            mIsRecording = false;
            notifyStatus(STATUS_ERROR);
            return;
        }
        // The capture buffer holds twice the minimum in bytes, and one read asks for minBufferSize
        // samples, which is the same number of bytes.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        // For example a minimum of 3584 bytes gives 3584 samples per read and an MP3 buffer of
        // 7200 + 3584 * 2 * 1.25 = 16160 bytes.
        short[] buffer = new short[minBufferSize];
        // worst case of the MP3 output: 1.25 times the samples plus 7200 bytes
        byte[] mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
        // Stays STATUS_STOPPED unless a read, encode, flush or close fails.
        int status = STATUS_STOPPED;

        SimpleLame.initWithQuality(1, mSampleRate, mSampleRate, 32);
        try {
            // startRecording may throw IllegalStateException; it is caught below, so such a run
            // reports only STATUS_ERROR.
            audioRecord.startRecording();
            notifyStatus(STATUS_STARTED);
            try {
                while (mIsRecording) {
                    int readSize = audioRecord.read(buffer, 0, buffer.length);
                    // A negative count is one of AudioRecord's error codes; throwing leaves the
                    // loop and skips the flush.
                    if (readSize < 0) {
                        throw new IOException("read error " + readSize);
                    }
                    // mono: the same samples are both channels
                    int encoded = SimpleLame.encode(buffer, buffer, readSize, mp3buffer);
                    if (encoded < 0) {
                        throw new IOException("encode error " + encoded);
                    }
                    output.write(mp3buffer, 0, encoded);
                }
                // Writes out what the encoder still holds so the last samples reach the file; this
                // runs only after a normal stop.
                int flushed = SimpleLame.flush(mp3buffer);
                if (flushed < 0) {
                    throw new IOException("flush error " + flushed);
                }
                output.write(mp3buffer, 0, flushed);
            } finally {
                // Capture stops even when encoding or writing failed; an IllegalStateException
                // thrown here is caught like the others.
                audioRecord.stop();
            }
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "record error, e:" + e.getLocalizedMessage());
            status = STATUS_ERROR;
        } finally {
            // Runs on every path once the file is open: the recorder, the shared encoder and the
            // file are closed before the flag is cleared.
            audioRecord.release();
            SimpleLame.close();
            try {
                output.close();
            } catch (IOException e) {
                status = STATUS_ERROR;
            }
            // Cleared last, so a start() that joins this thread or checks isRecording() finds the
            // encoder closed and the file complete.
            mIsRecording = false;
        }
        // Reported after all cleanup, so the file is complete when STATUS_STOPPED arrives.
        notifyStatus(status);
    }

    private void notifyStatus(int status) {
        // Read once into a local, so a release() on another thread between the null check and the
        // call cannot cause a NullPointerException.
        Callback callback = mCallback;
        if (callback != null) {
            callback.onStatus(status);
        }
    }
}
