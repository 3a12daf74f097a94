/*
 * New-student count reply: getData and getResult both return the same Data holder of a count and a
 * server time. The time is the point to ask from on the next request.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Number of new students since the given time, and the server time to ask from next.
 */
public class GetNewStudentCountModel extends BaseResultModel {

    private Data data;

    public Data getData() {
        return data;
    }

    @Override
    public Object getResult() {
        return data;
    }

    public static class Data {
        private int count;
        /**
         * Server time in the reply's own unit, to be sent back as the start of the next count
         * request.
         */
        private long time;

        public int getCount() {
            return count;
        }

        public long getTime() {
            return time;
        }
    }
}
