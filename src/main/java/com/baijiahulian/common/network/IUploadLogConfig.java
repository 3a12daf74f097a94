package com.baijiahulian.common.network;

public interface IUploadLogConfig {

    boolean isDebug();

    boolean shouldUpload();

    long getUserId();

    int getUserRole();
}
