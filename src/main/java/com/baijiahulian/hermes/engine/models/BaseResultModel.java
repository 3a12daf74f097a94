/*
 * Common envelope for results; subclasses inherit code and msg.
 */
package com.baijiahulian.hermes.engine.models;

import com.baijiahulian.common.network.model.IBaseModel;

public class BaseResultModel implements IBaseModel {
    /**
     * Plain int constants for comparing against code and has_more values.
     */
    public static final int RESULT_CODE_SUCC = 0;
    public static final int HAS_MORE = 1;

    public int code;
    public String msg;

}
