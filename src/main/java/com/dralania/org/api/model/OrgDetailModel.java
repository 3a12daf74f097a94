/*
 * Holds an organization's profile in Result. It includes user id and number, home page, avatar,
 * name, hotline, mobile and short name. It also holds the sys_msg_dnd int with start and end
 * strings, a vipLevel int and an integral string. getResult returns data typed as Object.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgDetailModel extends BaseResultModel {
    public static final String CACHE_KEY = "org_detail";

    public static class Result {

        public long user_id;
        public long user_number;
        public String home_page;
        public String avatar;
        public String name;
        public String hotline;
        public String mobile;
        public String short_name;
        public int sys_msg_dnd;
        /**
         * Start and end are kept as raw strings, and this class does no parsing or format check on
         * them.
         */
        public String sys_msg_dnd_start;
        public String sys_msg_dnd_end;
        public int vipLevel;
        public String integral;

    }

    /**
     * Two int constants, 2 and 1, are declared on the outer class rather than on Result.
     */
    public static final int SYS_MSG_CLOSE = 2;
    public static final int SYS_MSG_OPEN = 1;

    public Result data;

    @Override
    public Object getResult() {
        return data;
    }


}
