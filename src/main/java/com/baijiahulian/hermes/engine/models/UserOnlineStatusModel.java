/*
 * Online status result that implements IBaseModel directly, so it has code but no msg field.
 */
package com.baijiahulian.hermes.engine.models;

import com.baijiahulian.common.network.model.IBaseModel;

public class UserOnlineStatusModel implements IBaseModel {

    public int code;
    public Data data;

    public static class Data {
        public int online_status;
    }
}
