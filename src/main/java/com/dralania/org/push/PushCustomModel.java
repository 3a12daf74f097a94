/*
 * Serializable push payload held in public fields; BJPushModel carries it as custom_content.
 */
package com.dralania.org.push;

import java.io.Serializable;

/**
 * 推送携带的信息(字符串)
 */
public class PushCustomModel implements Serializable {
    /**
     * 推送携带的内容
     */
    public String c;
    /**
     * schemes 配置的路由
     */
    public String s;

    /**
     * 推送路径
     */
    public String p;
    /**
     * 推送类型
     */
    public int t;

    public String cc;

}
