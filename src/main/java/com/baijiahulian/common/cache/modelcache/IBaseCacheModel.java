package com.baijiahulian.common.cache.modelcache;

/**
 * Marker of the models a {@link LightModelCache} keeps.
 */
public interface IBaseCacheModel {
}
