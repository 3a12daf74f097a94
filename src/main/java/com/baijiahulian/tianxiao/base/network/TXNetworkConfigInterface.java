package com.baijiahulian.tianxiao.base.network;

/**
 * An empty class with no members.
 */
public class TXNetworkConfigInterface {
}
