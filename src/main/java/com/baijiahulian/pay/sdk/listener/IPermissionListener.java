/*
 * Callback reporting whether a permission check succeeded or failed.
 */
package com.baijiahulian.pay.sdk.listener;

public interface IPermissionListener {
    void onCheckPermission(boolean success);
}
