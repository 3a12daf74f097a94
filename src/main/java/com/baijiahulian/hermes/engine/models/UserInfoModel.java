/*
 * Single-user result; data is the UserModel itself.
 */
package com.baijiahulian.hermes.engine.models;

public class UserInfoModel extends BaseResultModel {

    public UserModel data;
}
