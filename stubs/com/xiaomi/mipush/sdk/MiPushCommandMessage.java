/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (not served by Maven Central).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    /**
     * Unlike the SDK, these stay null, empty and 0.
     */
    private String command;
    private List<String> commandArguments = new ArrayList<String>();
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
