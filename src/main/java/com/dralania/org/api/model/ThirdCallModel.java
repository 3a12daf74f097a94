/*
 * Call-back reply whose getResult never returns null: a missing data gives an empty string.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Reply to a platform call-back request.
 */
public class ThirdCallModel extends BaseResultModel {

    public Object data;

    @Override
    public Object getResult() {
        return data == null ? "" : data;
    }
}
