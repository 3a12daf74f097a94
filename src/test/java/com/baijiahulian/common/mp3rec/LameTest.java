package com.baijiahulian.common.mp3rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Encodes one second of a 440 Hz tone through Lame and the native library "lamer". It runs in
 * Robolectric's sandbox like the recording screens' tests, since a JVM loads a native library
 * into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class LameTest {

    @Test
    public void encodesPcmToMp3Frames() {
        System.loadLibrary("lamer");
        int rate = 16000;
        short[] pcm = new short[rate];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        byte[] buffer = new byte[(int) (7200 + pcm.length * 2 * 1.25)];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();

        Lame.init(rate, 1, rate, 32);
        try {
            int n = Lame.encode(pcm, pcm, pcm.length, buffer);
            assertTrue("encode result " + n, n >= 0);
            mp3.write(buffer, 0, n);
            n = Lame.flush(buffer);
            assertTrue("flush result " + n, n > 0);
            mp3.write(buffer, 0, n);
        } finally {
            Lame.close();
        }

        byte[] out = mp3.toByteArray();
        // one second at 32 kbit/s is about 4000 bytes
        assertTrue("size " + out.length, out.length > 3000 && out.length < 6000);
        // MPEG-2 layer III frame header: sync, version 2, layer III; 32 kbit/s; 16 kHz; mono
        assertEquals(0xFF, out[0] & 0xFF);
        assertEquals(0xF2, out[1] & 0xFE);
        assertEquals(0x4, (out[2] & 0xF0) >> 4);
        assertEquals(0x2, (out[2] & 0x0C) >> 2);
        assertEquals(0x3, (out[3] & 0xC0) >> 6);
    }
}
