package com.baijiahulian.common.network;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;

/**
 * Everything a request made by {@link BJNetworkUtil} needs: URL, method, headers, form fields and
 * files.
 */
public class RequestParams {

    public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    public static final MediaType MEDIA_TYPE_AUDIO = MediaType.parse("audio/*");
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    public enum HttpMethod {
        GET,
        POST
    }

    public static class FileWrapper {
        public File file;
        public MediaType contentType;

        public FileWrapper(File file, MediaType contentType) {
            this.file = file;
            this.contentType = contentType;
        }
    }

    private String mUrl;
    private HttpMethod mMethod = HttpMethod.POST;
    private Map<String, String> mHeaders = new HashMap<>();
    private Map<String, String> mUrlParams = new LinkedHashMap<>();
    private ConcurrentHashMap<String, FileWrapper> mFileParams = new ConcurrentHashMap<>();
    private long mStartTime;
    private long mFinishTime;

    public RequestParams() {
    }

    public RequestParams(String url) {
        this.mUrl = url;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setHttpMethod(HttpMethod method) {
        this.mMethod = method;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            mUrlParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        put(key, file, MEDIA_TYPE_STREAM);
    }

    public void put(String key, File file, MediaType contentType) {
        if (key != null && file != null) {
            mFileParams.put(key, new FileWrapper(file, contentType));
        }
    }

    public Map<String, String> getUrlParams() {
        return mUrlParams;
    }

    /**
     * The URL with the form fields appended as its query string.
     */
    public String getUrlWithParams() {
        if (mUrlParams.isEmpty()) {
            return mUrl;
        }
        StringBuilder builder = new StringBuilder(mUrl);
        builder.append(mUrl.contains("?") ? '&' : '?');
        boolean first = true;
        try {
            for (Map.Entry<String, String> entry : mUrlParams.entrySet()) {
                if (!first) {
                    builder.append('&');
                }
                first = false;
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public void addRequestHeader(String name, String value) {
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
    }

    public void removeRequestHeader(String name) {
        mHeaders.remove(name);
    }

    public Map<String, String> getRequestHeaders() {
        return mHeaders;
    }

    public boolean isMultipart() {
        return !mFileParams.isEmpty();
    }

    public Map<String, FileWrapper> getFileParams() {
        return mFileParams;
    }

    public ConcurrentHashMap<String, FileWrapper> getFileList() {
        return mFileParams;
    }

    public void markStartRequest() {
        mStartTime = System.currentTimeMillis();
    }

    public void markFinishRequest() {
        mFinishTime = System.currentTimeMillis();
    }

}
