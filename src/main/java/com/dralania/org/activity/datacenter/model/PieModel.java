/*
 * Pie-chart data as three arrays: counts, source labels and rates as text.
 */
package com.dralania.org.activity.datacenter.model;

import java.io.Serializable;

public class PieModel implements Serializable {
    public int[] value;
    public String[] origin;//来源描述
    public String[] order_rate;//转化率
}
