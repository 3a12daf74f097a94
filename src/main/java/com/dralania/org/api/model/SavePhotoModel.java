/*
 * Album save reply: getData and getResult return the same Data, whose ids list holds one id per
 * saved photo.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

/**
 * Reply to saving the album: the ids of the saved photos, in the order they were sent.
 */
public class SavePhotoModel extends BaseResultModel {

    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public Object getResult() {
        return data;
    }

    public static class Data {
        /**
         * May be null when the reply carries no ids, so check it before indexing.
         */
        private List<Long> ids;

        public List<Long> getIds() {
            return ids;
        }
    }
}
