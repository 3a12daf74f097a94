/*
 * Gson-mapped update-check result; @SerializedName binds the snake_case keys, while notice and url
 * bind by their own names.
 */
package com.valravia.hubble.sdk.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * 检测更新结果（apk/upgrade 的 data）；布尔值以 0/1 传
 */
public class AppUpdateModel {
    @SerializedName("has_update")
    public boolean hasUpdate;//是否有新版本
    @SerializedName("is_force")
    public boolean isForce;//是否强制更新
    @SerializedName("new_version")
    public String newVersion;//新版本号
    public String notice;//更新说明
    public String url;//下载地址
}
