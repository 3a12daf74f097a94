/*
 * Lets an implementer hand back its data as an untyped Object.
 */
package com.dralania.org.listener;

public interface IGetDataListener {
     Object getData();
}
