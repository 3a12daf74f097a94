/*
 * Result of creating a group notice: the new id at data.notice_id, plus ts.
 */
package com.baijiahulian.hermes.engine.models;

public class CreateGroupNoticeModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public long notice_id;
    }
}
