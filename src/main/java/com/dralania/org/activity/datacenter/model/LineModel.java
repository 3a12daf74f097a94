/*
 * Line-chart data: int values, date labels, and daily and yesterday totals as text.
 */
package com.dralania.org.activity.datacenter.model;

import java.io.Serializable;

public class LineModel implements Serializable {
    public int[] value;
    public String daily;//日值
    public String yesterday;//昨日值
    public String[] date;
}
