/*
 * Response model whose Result carries a purchaseId string and a double payMoney; getData and
 * getResult both return the same private data field, and setData replaces it.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class SmsChargeModel extends BaseResultModel {

    private Result data;

    public Result getData(){
        return this.data;
    }

    public void setData(Result data){
        this.data = data;
    }


    @Override
    public Object getResult(){
        return data;
    }
    public static class Result {
        private String purchaseId;
        /**
         * A double, so an amount such as 0.1 is stored only approximately and needs rounding
         * before display or comparison.
         */
        private double payMoney;

        public String getpurchaseId(){
            return this.purchaseId;
        }

        public void setpurchaseId(String purchaseId){
            this.purchaseId = purchaseId;
        }

        public double getpayMoney(){
            return this.payMoney;
        }

        public void setpayMoney(double payMoney){
            this.payMoney = payMoney;
        }


    }

}
