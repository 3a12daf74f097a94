/*
 * Model carrying just an auth token, parsed through TXDataModel like the others.
 */
package com.baijiahulian.tianxiao.model;

/**
 * 匿名登录参数
 */
public class TXAnonymousModel extends TXDataModel {

    public String authToken;

}
