/*
 * One page of SMS records: Result groups the account header, the rows and a Pager. The header
 * reuses SmsRestModel.Result, so the list screen and the account screen read the same fields.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

import java.util.List;

/**
 * One page of the SMS record list, with the SMS account shown in the list header.
 */
public class SmsListModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result {
        /**
         * Same type as the SMS account reply's data, so code that shows the account header works
         * on both replies.
         */
        private SmsRestModel.Result info;
        private List<SmsCenterModel> list;
        private Pager pager;

        public SmsRestModel.Result getInfo() {
            return info;
        }

        public List<SmsCenterModel> getList() {
            return list;
        }

        public Pager getPager() {
            return pager;
        }
    }

    public static class Pager {
        /**
         * Raw int from the reply, returned unchanged by getHas_more; no flag meaning is applied
         * here.
         */
        private int has_more;
        private int next_page;

        public int getHas_more() {
            return has_more;
        }

        public int getNext_page() {
            return next_page;
        }
    }
}
