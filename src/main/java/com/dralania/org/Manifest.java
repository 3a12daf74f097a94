/*
 * Holds the string names of the app's two custom permissions, each tied to a push-message service.
 */
package com.dralania.org;

public final class Manifest {
  public static final class permission {
    /**
     * 极光推送
     */
    public static final String JPUSH_MESSAGE="com.dralania.org.permission.JPUSH_MESSAGE";
    /**
     * 小米推送权限
     */
    public static final String MIPUSH_RECEIVE="com.dralania.org.permission.MIPUSH_RECEIVE";
  }
}
