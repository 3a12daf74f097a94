/*
 * Parsed paged-list response. getResult returns data, which carries total_page, the current page,
 * that page's rows and the period units for it.
 */
package com.dralania.org.activity.datacenter.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;
import java.util.List;

public class SegModel extends BaseResultModel {
    public DataModel data;

    @Override
    public DataModel getResult() {
        return data;
    }

    public static class DataModel implements Serializable {
        public int total_page;
        public int page;
        public List<SegItem> rows;
        public UnitsModel units;
    }

    /**
     * Every figure in a row, pv included, is kept as text.
     */
    public static class SegItem implements Serializable {
        public String proportion;
        public String wastage_rate;
        public String pv;
        public String name;
    }
}
