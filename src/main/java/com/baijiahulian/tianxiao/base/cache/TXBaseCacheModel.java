package com.baijiahulian.tianxiao.base.cache;

import com.baijiahulian.common.cache.modelcache.IBaseCacheModel;

/**
 * Cache Model
 * 
 **/
public class TXBaseCacheModel implements IBaseCacheModel
{

}
