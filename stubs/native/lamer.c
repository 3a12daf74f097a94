/*
 * The native library "lamer" that com.baijiahulian.common.mp3rec.Lame binds to (the project's
 * own JNI library was not given): MP3 encoding of 16-bit PCM with LAME (Debian libmp3lame-dev).
 * One encoder for the whole process, as Lame's callers expect: init, encode..., flush, close.
 * com.dralania.common.app.mp3rec.SimpleLame (loaded by Mp3Recorder) binds to the same encoder.
 * Built by the Maven build into target/native/liblamer.so.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_baijiahulian_common_mp3rec_Lame_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint outChannel, jint outSamplerate, jint outBitrate, jint quality)
{
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_num_channels(lame, outChannel);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    if (outChannel == 1) {
        lame_set_mode(lame, MONO);
    }
    lame_init_params(lame);
}

/* Returns the number of MP3 bytes written to mp3buf, or a negative LAME error code. */
JNIEXPORT jint JNICALL Java_com_baijiahulian_common_mp3rec_Lame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
    if (lame == NULL) {
        return -1;
    }
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    jsize outSize = (*env)->GetArrayLength(env, mp3buf);

    int result = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, outSize);

    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_baijiahulian_common_mp3rec_Lame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    if (lame == NULL) {
        return -1;
    }
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    jsize outSize = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_flush(lame, (unsigned char *) out, outSize);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_baijiahulian_common_mp3rec_Lame_close(JNIEnv *env, jclass cls)
{
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}

/* com.dralania.common.app.mp3rec.SimpleLame: the same calls, init taking the channel count first. */
JNIEXPORT void JNICALL Java_com_dralania_common_app_mp3rec_SimpleLame_init(JNIEnv *env, jclass cls,
        jint inChannel, jint inSampleRate, jint outSampleRate, jint bitRate, jint quality)
{
    Java_com_baijiahulian_common_mp3rec_Lame_init(env, cls, inSampleRate, inChannel, outSampleRate, bitRate, quality);
}

JNIEXPORT jint JNICALL Java_com_dralania_common_app_mp3rec_SimpleLame_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
    return Java_com_baijiahulian_common_mp3rec_Lame_encode(env, cls, bufferLeft, bufferRight, samples, mp3buf);
}

JNIEXPORT jint JNICALL Java_com_dralania_common_app_mp3rec_SimpleLame_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    return Java_com_baijiahulian_common_mp3rec_Lame_flush(env, cls, mp3buf);
}

JNIEXPORT void JNICALL Java_com_dralania_common_app_mp3rec_SimpleLame_close(JNIEnv *env, jclass cls)
{
    Java_com_baijiahulian_common_mp3rec_Lame_close(env, cls);
}
