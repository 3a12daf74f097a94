/*
 * Holds a parsed data-center response. getResult returns data, which groups the uv and pv line
 * charts, a source pie chart and a per-region list, each paired with a UnitsModel that lists which
 * time periods apply.
 */
package com.dralania.org.activity.datacenter.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

/**
 * 数据中心
 */
public class DataCenterModel extends BaseResultModel implements Serializable {

    public DataModel data;

    @Override
    public DataModel getResult() {
        return data;
    }

    public static class DataModel implements Serializable {
        public LineChartModel uv;//流量
        public LineChartModel pv;//流量
        public PieChartModel origin_analysis;//来源
        public AreaModel area;//地域
        /**
         * Fields without an annotation are matched to JSON keys by name, so isVip is read from the
         * key "isVip".
         */
        public boolean isVip;
    }

    public static class LineChartModel implements Serializable {
        public LineModel data;
        public UnitsModel units;
    }


    public static class AreaDataModel implements Serializable {
        public String name;
        public String proportion;//比率
        public int value;//数据
        public String hc_key;
    }

    public static class AreaModel implements Serializable {
        /**
         * Each entry carries a region name, its count and its share as text.
         */
        public AreaDataModel[] data;//数据
        public UnitsModel units;//角标
    }

    public static class PieChartModel implements Serializable {
        public PieModel data;
        public UnitsModel units;
    }
}
