/*
 * Upload result model built on HttpResponseResult rather than BaseResultModel, with its own
 * status, error, message and data fields; getResult returns data, which holds a storage id and a
 * url.
 */
package com.dralania.org.api.model;

import com.dralania.common.network.HttpResponseResult;

/**
 * 长文本上传的图片结果model
 */
public class UploadResultModel extends HttpResponseResult {
    public static final String CACHE_KEY = "upload_result";

    /**
     * The success status value, for comparison with status.
     */
    public static final int SUCCESS = 200;

    public static class Error {
        public int code;
        public String message;
    }

    public static class Result {
        public long storageId;
        public String url;
    }

    public int status;
    public Error error;
    public String message;
    public Result data;

    public Object getResult() {
        return data;
    }
}
