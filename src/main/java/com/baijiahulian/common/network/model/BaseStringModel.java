package com.baijiahulian.common.network.model;

/**
 * A response kept as its raw text.
 */
public class BaseStringModel implements IBaseModel {

    private String result;

    public BaseStringModel(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
