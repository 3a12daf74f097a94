/*
 * Plays a remote voice clip, caching it on disk first. The public playVoice maps the URL to a file
 * in a voice subfolder of the disk cache directory, named after the URL's last path segment. If
 * that file exists it plays at once; otherwise a loading dialog shows while HttpWorker downloads
 * it, and then the clip plays or a toast shows the error. mPlayer and voicePath are static and
 * shared by every call.
 */
package com.dralania.org.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.utils.FileUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.dralania.org.R;
import com.dralania.org.dialog.LoadingDialog;

import java.io.File;

public class VoiceUtils {

    private static final String TAG = VoiceUtils.class.getSimpleName();
    private static MediaPlayer mPlayer;
    private static String voicePath;

    public static void stopPlaying() {
        try {
            // Only a player that is currently playing gets stopped and released, and any exception
            // is logged instead of propagated.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "stop audio error, e:" + e.getLocalizedMessage());
        }
    }

    public static void playVoice(final FragmentActivity context, String remoteUrl) {

        // voicePath is computed on the first call and reused on every call after that.
        if (TextUtils.isEmpty(voicePath)) {
            voicePath = FileUtils.tryGetGoodDiskCacheDir(context) + "/voice/";
        }

        String path = getLocalFilePath(remoteUrl);

        final File voice = new File(path);

        // The file name is the only cache key, so two URLs ending in the same name share one
        // cached file.
        if (voice.exists()) {
            playVoice(voice);
        } else {
            final LoadingDialog dialog = LoadingDialog.getInstance();
            dialog.show(context.getSupportFragmentManager(), TAG);
            HttpWorker.download(context, remoteUrl, null, voice, null, new AsyncHttpInterface<File>() {
                @Override
                public void onSuccess(File file, Object o) {
                    dialog.dismiss();
                    VoiceUtils.playVoice(voice);
                }

                @Override
                public void onFailed(HttpResponseError error, Object o) {
                    dialog.dismiss();
                    String err = error.getReason();
                    // If the error carries no reason, a generic server error string is shown
                    // instead.
                    if (TextUtils.isEmpty(err)) {
                        err = context.getString(R.string.server_api_error);
                    }
                    ToastUtils.showMessage(context, err);
                }
            }, null);
        }
    }

    private static String getLocalFilePath(String remoteUrl) {
        String localPath;
        if (remoteUrl.contains("/")) {
            localPath = voicePath + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
        } else {
            localPath = voicePath + remoteUrl;
        }
        return localPath;
    }

    private static void playVoice(File file) {
        // Each call creates a new player and stores it in mPlayer, so stopPlaying only reaches the
        // most recent one.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player releases itself when playback ends, with no separate stop call
                    // needed.
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
