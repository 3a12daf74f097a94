/*
 * Parsed source response; getResult returns the PieModel held in data.
 */
package com.dralania.org.activity.datacenter.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgSourceModel extends BaseResultModel {

    public PieModel data;

    @Override
    public PieModel getResult() {
        return data;
    }
}
