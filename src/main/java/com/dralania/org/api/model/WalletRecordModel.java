/*
 * Serializable wallet record list built on the pay SDK's BaseResultModel: data is a Result holding
 * a sum string and an array of Data records, each describing one money operation with display
 * colors and a status.
 */
package com.dralania.org.api.model;

import com.baijiahulian.pay.sdk.api.model.BaseResultModel;
import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;

import java.io.Serializable;

public class WalletRecordModel extends BaseResultModel implements Serializable{

    public static final String CACHE_KEY = "wallet_record_info";
    public Result data;

    public static class Data extends BaseListResultDataModel implements Serializable {

        public String income;
        public String op_desc;
        public String op_info_original;
        public String op_money;
        public String op_money_color;
        public String op_status_color;
        public String op_type;
        public String op_type_name;
        public String purchase_id;
        public String record_id;
        public String settlement;
        public String url;
        public String create_time;
    }

    public static class Result extends BaseListResultModel implements Serializable{

        public String sum;
        public Data[] records;

        /**
         * Returns the records array because this Result has no list field; it is null until
         * records is set.
         */
        @Override
        public Data[] getList() {
            return records;
        }
    }
}
