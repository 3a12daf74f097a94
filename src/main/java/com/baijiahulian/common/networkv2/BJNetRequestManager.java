package com.baijiahulian.common.networkv2;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Makes the calls of one {@link BJNetworkClient} and cancels them by the tag they were started with.
 */
public class BJNetRequestManager {

    private OkHttpClient mOkHttpClient;

    public BJNetRequestManager(BJNetworkClient networkClient) {
        this.mOkHttpClient = networkClient.getOkHttpClient();
    }

    public BJNetCall newGetCall(String url, Map<String, String> headers) {
        return new BJNetCall(mOkHttpClient, request(url, headers).get(), null);
    }

    public BJNetCall newPostCall(String url, BJRequestBody body) {
        return newPostCall(url, body, null);
    }

    public BJNetCall newPostCall(String url, BJRequestBody body, Map<String, String> headers) {
        return new BJNetCall(mOkHttpClient, request(url, headers).post(body.getRequestBody()), null);
    }

    public BJNetCall newDownloadCall(String url, File file) {
        return newDownloadCall(url, file, null);
    }

    public BJNetCall newDownloadCall(String url, File file, Map<String, String> headers) {
        return new BJNetCall(mOkHttpClient, request(url, headers).get(), file);
    }

    /**
     * Cancels the running and waiting calls started with this tag; a null tag cancels them all.
     */
    public void cancelCalls(Object tag) {
        if (tag == null) {
            mOkHttpClient.dispatcher().cancelAll();
            return;
        }
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return builder;
    }
}
