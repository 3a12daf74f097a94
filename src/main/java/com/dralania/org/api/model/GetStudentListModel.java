/*
 * Models a paged list of student leads; each Data row pairs a teacher with a student, their
 * request details, an optional voice note and a status code. Result exposes the rows through
 * getList, and getResult returns data, possibly null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

import java.io.Serializable;

public class GetStudentListModel extends BaseResultModel {

    // 新消息
    public static final int STATUS_NEW = 0;
    // 已给家长发送信息
    public static final int STATUS_SEND_MSG = 1;
    // 已约学生
    public static final int STATUS_CALL_STUDENT = 2;
    // 学生选择其他教师
    public static final int STATUS_STUDENT_CHOOSE_OTHER = 3;
    // 已拨打学生电话,但教师已有token(即其他机构老师已与该学生建立联系)
    public static final int STATUS_OTHER_TEACHER_TOKEN = -1;
    // 信息已发送
    public static final int STATUS_SENT_MSG = -2;

    /**
     * A separate code set from the STATUS_ values; TYPE_NEW and STATUS_NEW are both 0, so keep
     * type and status apart.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_HAS_TOKEN = 1;

    public static final String CACHE_KEY = "get_student_list";

    public Result data;

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    /**
     * Serializable so one row can be handed on whole through Java serialization.
     */
    public static class Data extends BaseListResultDataModel implements Serializable{

        public long teacherId;
        public String teacherName;
        public long teacherNumber;

        // 0:新消息 1:已给家长发送信息 2:已约学生 3:学生选择其他教师 -1:已拨打学生电话(机构老师无token) -2:信息已发送
        public int status;
        public String studentName;
        public String studentTel;
        public String subject;
        public String lessonWay;
        public long subjectId;
        public long studentId;
        public long studentNumber;
        public String note;
        public String price;
        public String address;
        public String studentMsg;
        public boolean needTry;
        public String studentAvatar;
        /**
         * voiceId, voiceLen and voiceUrl describe one voice note; a row without one keeps 0 and
         * null.
         */
        public long voiceId;
        public int voiceLen;
        public String voiceUrl;
        public long time;
        /**
         * Ids are long, so values above the int range stay exact.
         */
        public long purchaseNumber;
        public long purchaseId;
    }

    @Override
    public Result getResult() {
        return data;
    }
}
