/*
 * Empty model implementing IBaseModel; it declares no fields or methods.
 */
package com.baijiahulian.common.network.model;

public class UploadLogFileModel implements IBaseModel {
}
