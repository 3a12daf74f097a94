/*
 * SMS account reply: getResult is narrowed to Result, which holds the account's message, count
 * left, price, status and send count. The string fields have setters, so a screen can change them
 * locally after parsing; status and smsCount can only be read.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * SMS account of the institution: messages left, price of one message, notice and switch status.
 * Counts and price arrive as strings.
 */
public class SmsRestModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result {
        /**
         * Notice text; its setter lets a caller replace it locally after the reply is read.
         */
        private String message;
        private String leftCount;
        private String smsValue;
        /**
         * Plain int with no setter; any meaning of its values is up to the caller.
         */
        private int status;
        private int smsCount;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /**
         * Getter and setter keep the lowercase "left" spelling, so callers must use getleftCount
         * and setleftCount exactly.
         */
        public String getleftCount() {
            return leftCount;
        }

        public void setleftCount(String leftCount) {
            this.leftCount = leftCount;
        }

        public String getSmsValue() {
            return smsValue;
        }

        public void setSmsValue(String smsValue) {
            this.smsValue = smsValue;
        }

        public int getStatus() {
            return status;
        }

        public int getSmsCount() {
            return smsCount;
        }
    }
}
