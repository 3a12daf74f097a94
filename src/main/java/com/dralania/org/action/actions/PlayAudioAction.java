/*
 * Plays the audio at the URL sent by the page through VoiceUtils, using the web view activity as
 * context.
 */
package com.dralania.org.action.actions;

import com.dralania.org.action.data.PlayAudioData;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.utils.VoiceUtils;

public class PlayAudioAction {
    public static void doAction(final WebViewWithJockeyActivity appActivity, final PlayAudioData data) {
        VoiceUtils.playVoice(appActivity, data.url);
    }
}
