/*
 * Reply model for one voice clip, returned by VoiceApi add and search. getResult gives its id,
 * URL, length string and update time, or null when data is absent.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class AudioModel extends BaseResultModel {
    public Result data;

    @Override
    public Object getResult() {
        return data;
    }

    public static class Result {
        public String audioId;
        public String audioUrl;
        public String audioLength;
        public long updateTime;
    }
}
