/*
 * Response model whose payload is a single card record nested as data.info; getResult hands that
 * data object to the shared base result handling.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class CardInfoModel extends BaseResultModel {

    public static class Info {

        public int type;
        public String title;
        public String content;
        public String number;
        public String thumb;
        public String url;
    }

    public static class Result {

        public Info info;
    }

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }
}
