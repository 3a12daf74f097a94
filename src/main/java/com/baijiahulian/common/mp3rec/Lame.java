/*
 * Static JNI entry points to a native MP3 encoder. No handle is passed, so all callers share one
 * encoder state: init configures it, encode and flush return bytes written to mp3buf, and close
 * ends it.
 */
package com.baijiahulian.common.mp3rec;

public class Lame {
    public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
        init(inSamplerate, outChannel, outSamplerate, outBitrate, 7);
    }

    public native static void close();

    public native static int encode(short[] buffer_left, short[] buffer_right, int samples, byte[] mp3buf);

    public native static int flush(byte[] mp3buf);

    public native static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality);
}
