/*
 * Models a paged list of groups, each row holding a small group summary, a header string, the
 * group id and a creation time; getResult returns data or null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class GroupListModel extends BaseResultModel {

    public static final String CACHE_KEY = "group_list";

    public Result data;

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public static class Data extends BaseListResultDataModel {
        public GroupInfo EasemobGroup;
        public String header;
        public String im_group_id;
        public long ctime;
    }

    /**
     * A lighter type than GroupInfoModel.GroupInfo, holding only avatar, name and msg_status.
     */
    public static class GroupInfo{
        public String avatar_url;
        public String groupname;
        public int msg_status;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
