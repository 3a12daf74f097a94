/*
 * Wraps the voice-recording endpoints as static calls that post through ApiUtils.doPost under the
 * caller's user token. Each method builds its form fields, picks an endpoint constant and names
 * the model class the reply is parsed into. Every method returns void, so the outcome reaches the
 * caller only through the IHttpResponse callback. Add and search answer with AudioModel, while
 * update and delete answer with BooleanResultModel.
 */
package com.dralania.org.api;

import android.content.Context;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.AudioModel;

public class VoiceApi {

    public static void addVoice(Context context, String userToken, String audioUrl, String audioLength, IHttpResponse<AudioModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("audio_url", audioUrl);
        // The length goes out as a string, so the caller decides its format and unit.
        params.put("audio_length", audioLength);

        ApiUtils.doPost(context, Constants.ADD_VOICE, userToken, params, AudioModel.class, response);
    }

    public static void updateVoice(Context context, String userToken, String audioId, String audioUrl, String audioLength, IHttpResponse<BooleanResultModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Update sends the same two fields as addVoice and adds audio_id, which picks the record
        // to change.
        params.put("audio_id", audioId);
        params.put("audio_url", audioUrl);
        params.put("audio_length", audioLength);

        ApiUtils.doPost(context, Constants.UPDATE_VOICE, userToken, params, BooleanResultModel.class, response);
    }

    public static void searchVoice(Context context, String userToken, IHttpResponse<AudioModel> response) {
        // No fields are built here, so the lookup rests only on the user token handed to doPost.
        IHttpParams params = null;
        ApiUtils.doPost(context, Constants.SEARCH_VOICE, userToken, params, AudioModel.class, response);
    }

    public static void deleteVoice(Context context, String userToken, String audioId, IHttpResponse<BooleanResultModel> response) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("audio_id", audioId);

        ApiUtils.doPost(context, Constants.DELETE_VOICE, userToken, params, BooleanResultModel.class, response);
    }
}
