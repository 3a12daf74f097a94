/*
 * Result of adding an auto-response; data holds the created entry as an AutoResponseModel.
 */
package com.baijiahulian.hermes.engine.models;

public class AddResponseResult extends BaseResultModel{

    public AutoResponseModel data;
}
