package com.baijiahulian.common.networkv2;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The configured HTTP client shared by the calls of a {@link BJNetRequestManager}.
 */
public class BJNetworkClient {

    private static final String TAG = BJNetworkClient.class.getSimpleName();
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private OkHttpClient mOkHttpClient;

    private BJNetworkClient(Builder builder) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS);
        if (builder.cacheDir != null) {
            okBuilder.cache(new Cache(new File(builder.cacheDir, "bjnetwork"), CACHE_SIZE));
        }
        if (builder.enableLog || builder.hubbleListener != null) {
            final boolean enableLog = builder.enableLog;
            final NetworkHubbleListener hubbleListener = builder.hubbleListener;
            okBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    long start = System.currentTimeMillis();
                    Response response = chain.proceed(request);
                    long cost = System.currentTimeMillis() - start;
                    if (enableLog) {
                        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + cost + "ms)");
                    }
                    if (hubbleListener != null) {
                        hubbleListener.onCallFinished(request.url().toString(), response.code(), cost);
                    }
                    return response;
                }
            });
        }
        mOkHttpClient = okBuilder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static class Builder {
        private boolean enableLog;
        private int connectTimeout = 60;
        private int readTimeout = 60;
        private int writeTimeout = 60;
        private NetworkHubbleListener hubbleListener;
        private File cacheDir;

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public Builder setConnectTimeoutAtSeconds(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder setReadTimeoutAtSeconds(int seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Builder setWriteTimeoutAtSeconds(int seconds) {
            this.writeTimeout = seconds;
            return this;
        }

        /**
         * Only the default, certificates checked, is supported.
         */
        public Builder setUnCheckCertificate(boolean unCheckCertificate) {
            return this;
        }

        public Builder setEnableHubble(NetworkHubbleListener listener) {
            this.hubbleListener = listener;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public BJNetworkClient build() {
            return new BJNetworkClient(this);
        }
    }
}
