package com.baijiahulian.common.network;

import com.baijiahulian.common.network.model.IBaseModel;

public interface INetRequestProgressListener<T extends IBaseModel> extends INetRequestListener<T> {

    void onProgress(long progress, long total);
}
