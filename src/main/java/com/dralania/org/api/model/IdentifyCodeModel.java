/*
 * Holds request codes for sending verification codes, send type 1 or 10 and purpose 0 or 1, and
 * adds no fields to BooleanResultModel.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.ext.BooleanResultModel;

public class IdentifyCodeModel extends BooleanResultModel {

    /**
     * 验证码的发送类型. 1为普通验证码, 10为语音验证码
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SOUND = 10;

    /**
     * 发送验证码接口调用目的. 0 提款验证码, 1 解绑验证码
     */
    public static final int CATEGORY_DRAW = 0;
    public static final int CATEGORY_UNBIND = 1;
}
