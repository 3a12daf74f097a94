package com.baijiahulian.common.networkv2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * The answer to a call. The body is read once, on the first {@link #getResponseString()}.
 */
public class BJResponse {

    private Response mResponse;
    private String mBody;

    public BJResponse(Response response) {
        this.mResponse = response;
    }

    public boolean isSuccessful() {
        return mResponse.isSuccessful();
    }

    public int code() {
        return mResponse.code();
    }

    public String message() {
        return mResponse.message();
    }

    public synchronized String getResponseString() throws IOException {
        if (mBody == null) {
            mBody = mResponse.body() == null ? "" : mResponse.body().string();
        }
        return mBody;
    }

    public Map<String, List<String>> headers() {
        return mResponse.headers().toMultimap();
    }

    public Response getResponse() {
        return mResponse;
    }
}
