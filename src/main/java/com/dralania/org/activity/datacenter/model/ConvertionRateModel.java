/*
 * Holds a parsed conversion-rate response. getResult hands back data, whose two DataCateModel
 * sections each carry the order count, clicks, income and the rate as a string.
 */
package com.dralania.org.activity.datacenter.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 转化率 model
 */
public class ConvertionRateModel extends BaseResultModel implements Serializable {

    public DataModel data;

    @Override
    public DataModel getResult() {
        return data;
    }

    public static class DataModel implements Serializable {
        /**
         * Gson fills weekData from the JSON key "14" and totalData from the key "total".
         */
        @SerializedName("14")
        public DataCateModel weekData;
        @SerializedName("total")
        public DataCateModel totalData;
    }

    public static class DataCateModel implements Serializable {
        public int order_count;//下单数
        public int pv;//点击
        public float income; //收入
        public String order_rate;//转化率

    }


}
