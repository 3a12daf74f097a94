/*
 * Contact lookup result whose data is an array of UserModel, not a wrapper object.
 */
package com.baijiahulian.hermes.engine.models;

public class GetContactModel extends BaseResultModel {

    public UserModel[] data;
}
