/*
 * Serializable row of the lead list. Every field except pointVisibility comes from the reply and
 * has only a getter. pointVisibility has a setter, so the screen can flip a row's marker locally.
 */
package com.dralania.org.api.model;

import java.io.Serializable;

/**
 * One student lead of the lead list. pointVisibility is kept on the device only.
 */
public class StudentFromModel implements Serializable {
    private String key;
    private String name;
    private String mobile;
    private long time;
    private String typeName;
    private String status;
    /**
     * Read through getIsHistory rather than isHistory.
     */
    private boolean isHistory;
    /**
     * The only field with a setter; it starts false and is changed only by the screen.
     */
    private boolean pointVisibility;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public long getTime() {
        return time;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getStatus() {
        return status;
    }

    public boolean getIsHistory() {
        return isHistory;
    }

    public boolean getPointVisibility() {
        return pointVisibility;
    }

    public void setPointVisibility(boolean pointVisibility) {
        this.pointVisibility = pointVisibility;
    }
}
