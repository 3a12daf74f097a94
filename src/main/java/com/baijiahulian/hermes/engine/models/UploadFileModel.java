/*
 * Upload result; id is a long here, whereas the Post models use String ids.
 */
package com.baijiahulian.hermes.engine.models;

public class UploadFileModel extends BaseResultModel {

    public Data data;

    public class Data {
        public String url;
        public long id;
    }
}
