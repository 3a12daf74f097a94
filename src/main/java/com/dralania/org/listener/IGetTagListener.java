/*
 * Lets an implementer report a string tag through getTAG.
 */
package com.dralania.org.listener;

public interface IGetTagListener {
    String getTAG();
}
