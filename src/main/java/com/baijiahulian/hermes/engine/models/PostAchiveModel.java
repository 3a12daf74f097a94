/*
 * Upload result with String url and id in data; Data is a non-static inner class, and filepath
 * sits at the top level.
 */
package com.baijiahulian.hermes.engine.models;

public class PostAchiveModel extends BaseResultModel {
    public Data data;
    public String filepath;

    public class Data {
        public String url;
        public String id;
    }
}
