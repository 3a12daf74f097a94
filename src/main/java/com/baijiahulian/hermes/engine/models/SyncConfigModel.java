/*
 * Synced configuration: system accounts under sys_user, polling_delta values, close_polling, and
 * heartbeat settings per client under heart_beat.app and heart_beat.pc.
 */
package com.baijiahulian.hermes.engine.models;

public class SyncConfigModel extends BaseResultModel {

    public Data data;

    public static class UserInfo {
        public long number;
        public int role;
    }

    /**
     * kefu, sys and admin each resolve to a number and role pair.
     */
    public static class SystemUser {
        public UserInfo kefu;
        public UserInfo sys;
        public UserInfo admin;
    }

    public static class HeartConfig {
        public int status;
        public int delta;
    }

    public static class Data {
        public SystemUser sys_user;
        public int[] polling_delta;
        public int close_polling;
        public Heart_beat heart_beat;
    }

    public static class Heart_beat {

        public HeartConfig app;
        public HeartConfig pc;
    }
}
