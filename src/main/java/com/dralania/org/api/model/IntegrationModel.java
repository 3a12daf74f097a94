/*
 * Models a points history: Result lists detail rows with total_number, an Additional block with
 * the balance and a link, and has_more.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class IntegrationModel extends BaseResultModel {

    public static final String cacheKey ="org_integration_detail";
    public Result data;

    public static class Result {
        public IntegrationDetailModel[] list;
        public long total_number;

        public Additional additional;
        /**
         * An int rather than a boolean, so it must be compared to a number.
         */
        public int has_more;
    }

    public static class IntegrationDetailModel {

        public String opIntegral;
        public String opType;
        public long opTime;
    }

    public static class Additional{
        public long orgIntegral;
        public String integralURL;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
