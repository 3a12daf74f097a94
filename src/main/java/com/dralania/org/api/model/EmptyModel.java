/*
 * Wraps replies that carry only status and message; getResult returns an empty string, never null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

// 为一些返回status，msg，但是无data的接口提供数据封装
public class EmptyModel extends BaseResultModel {

    @Override
    public Object getResult() {
        return "";
    }
}
