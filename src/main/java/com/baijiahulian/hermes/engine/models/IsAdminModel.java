/*
 * Admin check result; the single value is the int data.is_admin.
 */
package com.baijiahulian.hermes.engine.models;

public class IsAdminModel extends BaseResultModel{

    public Data data;

    public static class Data {
        public int is_admin;
    }
}
