/*
 * Declares static native MP3 encoder calls that take left and right 16-bit sample buffers and fill
 * byte output buffers; initWithQuality forwards its settings to init.
 */
package com.dralania.common.app.mp3rec;

public class SimpleLame {

    public static void initWithQuality(int inChannel, int inSampleRate, int outSampleRate, int bitRate) {
        // quality is fixed at 7
        init(inChannel, inSampleRate, outSampleRate, bitRate, 7);
    }

    public static native void init(int inChannel, int inSampleRate, int outSampleRate, int bitRate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
