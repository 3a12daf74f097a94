/*
 * Sends one database file to the server as a multipart form and reports the outcome once through a
 * DetectListener. detect either fails at once when the file is missing or hands the upload to a
 * lazily built shared request manager. The network callbacks parse the reply, and every outcome,
 * including the early failure, goes through notify, so the listener always runs on the main
 * thread.
 */
package com.baijiahulian.hermes.engine;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.engine.models.PostDBFileModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the local IM database, with the phone number and platform of the user it belongs to,
 * to the IM server's debug storage (/storage/uploadDebug) for checking there.
 */
public class DetectEngine {

    /**
     * Bound to the main looper so posted results run on the UI thread, whatever thread the network
     * callback uses.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static BJNetRequestManager mNetRequestManager;

    /**
     * Builds the manager on first use with 30-second connect, read and write timeouts;
     * synchronized so that concurrent first calls share one instance.
     */
    private static synchronized BJNetRequestManager getNetRequestManager() {
        if (mNetRequestManager == null) {
            mNetRequestManager = new BJNetRequestManager(new BJNetworkClient.Builder()
                    .setConnectTimeoutAtSeconds(30)
                    .setReadTimeoutAtSeconds(30)
                    .setWriteTimeoutAtSeconds(30)
                    .build());
        }
        return mNetRequestManager;
    }

    public static void detect(String phone, String platform, File dbFile, final DetectListener listener) {
        // Even this immediate failure is posted, so the listener runs only after detect has
        // returned.
        if (dbFile == null || !dbFile.exists()) {
            notify(listener, false, "没有找到本地消息数据");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("platform", platform);
        // The token is added only when it is non-empty; otherwise the form carries just phone and
        // platform.
        if (StringUtils.isNotEmpty(IMEnvironment.getInstance().getOauthToken())) {
            params.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        }
        // The file goes under the form field "attachment", alongside the params.
        getNetRequestManager().newPostCall(NetworkUtil.getApiStorageUploadDBFile(),
                BJRequestBody.createWithMultiForm(params, "attachment", dbFile, null))
                .executeAsync(null, new BJNetCallback() {
                    @Override
                    public void onFailure(HttpException e) {
                        DetectEngine.notify(listener, false, e.getMessage());
                    }

                    @Override
                    public void onResponse(BJResponse bjResponse) {
                        try {
                            PostDBFileModel model = IMEnvironment.getInstance().getGson().fromJson(bjResponse.getResponseString(), PostDBFileModel.class);
                            // Success means the reply parsed and its code is 0; a reply that
                            // parses to null is a failure with an empty message.
                            DetectEngine.notify(listener, model != null && model.code == 0, model == null ? "" : model.msg);
                        } catch (Exception e) {
                            // A reply that cannot be parsed is reported as a failure carrying the
                            // exception message, which may be null.
                            DetectEngine.notify(listener, false, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Posts the result instead of calling the listener directly; with a null listener the posted
     * task does nothing.
     */
    private static void notify(final DetectListener listener, final boolean success, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDetectFinished(success, message);
                }
            }
        });
    }
}
