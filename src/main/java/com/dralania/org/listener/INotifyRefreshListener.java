/*
 * Asks a listener to refresh, passing any number of untyped values.
 */
package com.dralania.org.listener;

public interface INotifyRefreshListener {
    public void onRefresh(Object... data);
}
