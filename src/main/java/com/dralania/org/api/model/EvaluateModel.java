/*
 * Models a page of course reviews: Result carries navigation tabs, paging fields, the comment list
 * and an Addition block of aggregate scores. Gson's SerializedName binds each annotated field to a
 * differently named JSON key; getResult returns data unchanged, possibly null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EvaluateModel extends BaseResultModel {
    public Result data;

    public static class Result {
        @SerializedName("navigation")
        public List<NavigationItem> navigationList;


        @SerializedName("pre_time")
        public long preTime;
        /**
         * Primitive paging fields default to 0 or false when the key is absent, so a missing
         * has_more reads as false.
         */
        @SerializedName("next_cursor")
        public int nextCursor;

        @SerializedName("has_more")
        public boolean hasMore;

        @SerializedName("comment_list")
        public List<CommentItem> commentList;

        public Addition addition;
    }

    /**
     * Aggregates arrive as strings (total, totalScore, greateRate) while FaceType holds int
     * counts; parse the strings before doing arithmetic on them.
     */
    public static class Addition {
        public String total;

        @SerializedName("total_score")
        public String totalScore;

        @SerializedName("greate_rate")
        public String greateRate;

        @SerializedName("face_type")
        public FaceType faceType;

    }

    public static class FaceType {
        public int total;
        public int great;
        public int middle;
        public int lower;
    }

    public static class NavigationItem {
        public String name;
        public int type;
    }

    public static class CommentItem {
        @SerializedName("comment_id")
        public int commentId;
        public int fr;

        public EvaluateUser user;
        public String course;

        @SerializedName("total_score_desc")
        public String totalScoreDesc;
        /**
         * An int here, unlike the String Addition.totalScore, so the two cannot be compared
         * without conversion.
         */
        @SerializedName("total_score")
        public int totalScore;

        public String info;

        @SerializedName("photo_list")
        public List<String> photoList;

        public List<AdditionItem> additional;

        /**
         * Both flags come from if_can_ keys and default to false when absent.
         */
        @SerializedName("if_can_delete")
        public boolean canDelete;
        @SerializedName("if_can_reply")
        public boolean canReply;

        @SerializedName("create_time")
        public String createTime;

    }

    public static class AdditionItem {
        public int type;
        public String info;
    }

    public static class EvaluateUser {

        @SerializedName("avatar_url")
        public String avateUrl;

        @SerializedName("display_name")
        public String displayName;

        @SerializedName("detail_url")
        public String detailUrl;
    }

    @Override
    public Object getResult() {
        return data;
    }
}
