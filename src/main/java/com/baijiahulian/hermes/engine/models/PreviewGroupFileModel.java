/*
 * Group file preview result; the only payload is data.url, with ts at the top level.
 */
package com.baijiahulian.hermes.engine.models;

public class PreviewGroupFileModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public String url;
    }
}
