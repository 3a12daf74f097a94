/*
 * Plain holder that pairs a searched keyword with a long time value; it has no base class and no
 * behaviour.
 */
package com.dralania.org.api.model;

public class SearchHistoryModel {
    public String keyword;
    public long time;
}
