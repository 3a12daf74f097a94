/*
 * Same shape as SmsDeleteModel minus freezeCount: getResult returns the private data field set
 * through setResult, a Result wrapping an Account that holds a remaining count and an update time.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class SmsGiftModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult(){
        return data;
    }
    public void setResult(Result result){
        this.data = result;
    }

    public static class Result {
        /**
         * leftCount : 200000
         * updateTime : 0
         */

        private Account account;

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public static class Account {
            private int leftCount;
            /**
             * A String although the sample above lists 0; nothing in this class converts it.
             */
            private String updateTime;

            public String getupdateTime(){
                return this.updateTime;
            }

            public void setupdateTime(String updateTime){
                this.updateTime = updateTime;
            }

            public int getleftCount(){
                return this.leftCount;
            }

            public void setleftCount(int leftCount){
                this.leftCount = leftCount;
            }

        }

    }

}
