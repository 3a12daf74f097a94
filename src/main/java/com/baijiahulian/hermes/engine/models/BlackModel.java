/*
 * Result of a black-list query: data.black_status and data.time, with ts at the top level.
 */
package com.baijiahulian.hermes.engine.models;

public class BlackModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public int black_status;
        public long time;
    }
}
