/*
 * POS payment info: purchase id, organization name, teacher number and course type, all returned
 * together by getResult.
 */
package com.baijiahulian.pay.sdk.api.model;

public class PosPayInfoModel extends BaseResultModel {


    public static class Data {
        public long purchase_id;
        public String org_name;
        public String teacher_number;
        public int course_type; //1 : 大课, 2 : 一对一课
    }

    public Data data;

    @Override
    public Object getResult() {
        return data;
    }
}
