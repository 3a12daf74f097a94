/*
 * Parsed traffic response whose getResult returns the LineModel stored in data, or null when data
 * was not set.
 */
package com.dralania.org.activity.datacenter.model;

import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

/**
 * 流量
 */
public class OrgPVUVModel extends BaseResultModel implements Serializable {
    public LineModel data;

    @Override
    public LineModel getResult() {
        return data;
    }
}
