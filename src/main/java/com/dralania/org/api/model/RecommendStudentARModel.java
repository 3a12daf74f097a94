/*
 * Accept or refuse reply whose getResult never returns null: a missing data gives an empty string.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Reply to accepting or refusing a recommended student.
 */
public class RecommendStudentARModel extends BaseResultModel {

    public Object data;

    @Override
    public Object getResult() {
        return data == null ? "" : data;
    }
}
