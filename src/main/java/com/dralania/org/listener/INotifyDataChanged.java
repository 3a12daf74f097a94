/*
 * Receives changed data as any number of untyped arguments.
 */
package com.dralania.org.listener;

public interface INotifyDataChanged {
     void onDataChanged(Object... datas);
}
