/*
 * Turns the 7, 30 and 90 day flags of a response into picker labels and records which one is
 * selected.
 */
package com.dralania.org.activity.datacenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 角标
 */
public class UnitsModel implements Serializable {
    /**
     * -1 means the period is not offered and 1 means it is the selected one.
     */
    @SerializedName("7")
    public int unit7 = -1;
    @SerializedName("30")
    public int unit30 = -1;
    @SerializedName("90")
    public int unit90 = -1;

    /**
     * Set only by getArray, so call it before getIndex or getSelect; if no flag equals 1, index
     * and selectStr keep their old values.
     */
    public int index;
    public String selectStr;


    // 列出可用的时间段, 并记下被选中项的文字和位置
    public List<String> getArray() {

        // Counts each label's position in the list; for example, unit7=0, unit30=1 and unit90=-1
        // give two labels and index 1.
        int index = 0;
        List<String> uArray = new ArrayList<String>();
        if (unit7 != -1) {
            uArray.add("近7天");
            if (unit7 == 1) {
                selectStr = "近7天";
                this.index = index;
            }
            index++;
        }
        if (unit30 != -1) {
            uArray.add("近30天");
            if (unit30 == 1) {
                selectStr = "近30天";
                this.index = index;
            }
            index++;
        }
        if (unit90 != -1) {
            uArray.add("近90天");
            if (unit90 == 1) {
                selectStr = "近90天";
                this.index = index;
            }
        }
        return uArray;
    }

    public String getSelect() {
        return selectStr;
    }

    public int getIndex() {
        return index;
    }

}
