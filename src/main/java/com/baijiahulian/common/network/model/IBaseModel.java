package com.baijiahulian.common.network.model;

/**
 * Marker of the result models that the network layer parses responses into.
 */
public interface IBaseModel {
}
