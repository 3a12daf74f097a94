/*
 * Holds organization setup data. It has a logo with a storage id and url, the strings jianJie and
 * biaoQian, an inviteTeacher flag, and an array of teachers. Each teacher has a name, an image
 * url, a mobile and an int status.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

public class OrgInitTaskModel extends BaseResultModel {
    /**
     * This key is static but not final, so any code can reassign it, and the new value is seen
     * everywhere the class is used.
     */
    public static String cacheKey = "org_init_task";

    public Result data;

    public static class LogoModel {
        public long storageId;
        public String url;
    }

    public static class TeacherModel {
        public String name;
        public String imgUrl;
        public String mobile;
        public int status;
    }

    public static class Result {
        public LogoModel logo;
        public String jianJie;
        public String biaoQian;

        public boolean inviteTeacher;

        public TeacherModel[] teachers;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
