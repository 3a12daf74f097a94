/*
 * Base for callback payloads, carrying a numeric code and a token.
 */
package com.dralania.org.action.data;

public abstract class BaseCallBack {
    public int code;
    public String token;
}
