/*
 * Empty IBaseModel type that every typed result passed through HttpWorker must extend.
 */
package com.dralania.common.network;

import com.baijiahulian.common.network.model.IBaseModel;

public class HttpResponseResult implements IBaseModel {
}
