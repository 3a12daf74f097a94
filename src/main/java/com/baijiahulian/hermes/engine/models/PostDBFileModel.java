/*
 * Same Data shape as PostAchiveModel, but ts here is an int rather than a long.
 */
package com.baijiahulian.hermes.engine.models;

public class PostDBFileModel extends BaseResultModel {

    public Data data;
    public int ts;

    public class Data {
        public String url;
        public String id;
    }
}
