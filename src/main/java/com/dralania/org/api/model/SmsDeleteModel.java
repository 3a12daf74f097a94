/*
 * Response model whose Result wraps one Account holding frozen and remaining int counts plus an
 * update time; getResult and setResult read and write the same private data field, so getResult
 * returns null until data is set.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class SmsDeleteModel extends BaseResultModel {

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
         * freezeCount : 0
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
            /**
             * Plain int counts with no range checks; negative values are kept exactly as given.
             */
            private int freezeCount;
            private int leftCount;
            /**
             * A String even though the sample above shows the number 0, so the value is passed
             * through unparsed.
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

            public int getfreezeCount(){
                return this.freezeCount;
            }

            public void setfreezeCount(int freezeCount){
                this.freezeCount = freezeCount;
            }

        }

    }

}
