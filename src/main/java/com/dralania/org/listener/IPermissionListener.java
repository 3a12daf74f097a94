/*
 * Delivers the outcome of a permission check as one boolean.
 */
package com.dralania.org.listener;

public interface IPermissionListener {
    void onCheckPermission(boolean hasPermission);
}
