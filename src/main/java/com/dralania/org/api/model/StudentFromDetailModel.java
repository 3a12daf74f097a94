/*
 * Lead detail reply: getResult gives Result, which wraps a single Detail holding every field of
 * the lead. The type field picks which of the other fields matter, as the class note says, and
 * typeName and statusName arrive ready to show. All fields are read-only, since only getters
 * exist.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;

/**
 * Detail of one student lead. type 1 is a phone call, 2 a left message, 3 a posted demand.
 */
public class StudentFromDetailModel extends BaseResultModel {

    private Result data;

    @Override
    public Result getResult() {
        return data;
    }

    public static class Result {
        private Detail detail;

        public Detail getDetail() {
            return detail;
        }
    }

    public static class Detail {
        /**
         * Identifier of the lead, the same kind of key the lead list items carry.
         */
        private String key;
        private int type;
        private String typeName;
        private String sourcePage;
        private String name;
        private String mobile;
        /**
         * Time of the call, as a long in the reply's own unit; zero when absent.
         */
        private long callTime;
        private long recommendTime;
        private String studentMsg;
        /**
         * Price arrives as text, so any number formatting is the caller's job.
         */
        private String price;
        private String lessonWay;
        private String lessonAddress;
        private String lessonTime;
        private String description;
        private String statusName;
        /**
         * Long rather than int, so the full value from the reply is kept without truncation.
         */
        private long imNumber;
        /**
         * Read through isRegest(), whose name matches the field's spelling.
         */
        private boolean isRegest;

        public String getKey() {
            return key;
        }

        public int getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getSourcePage() {
            return sourcePage;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public long getCallTime() {
            return callTime;
        }

        public long getRecommendTime() {
            return recommendTime;
        }

        public String getStudentMsg() {
            return studentMsg;
        }

        public String getPrice() {
            return price;
        }

        public String getLessonWay() {
            return lessonWay;
        }

        public String getLessonAddress() {
            return lessonAddress;
        }

        public String getLessonTime() {
            return lessonTime;
        }

        public String getDescription() {
            return description;
        }

        public String getStatusName() {
            return statusName;
        }

        public long getImNumber() {
            return imNumber;
        }

        public boolean isRegest() {
            return isRegest;
        }
    }
}
