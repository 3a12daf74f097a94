/*
 * Lets an implementer react to a back press and return a boolean.
 */
package com.dralania.org.listener;

public interface IProcessBackBtn {
    boolean onBackPressed();
}
