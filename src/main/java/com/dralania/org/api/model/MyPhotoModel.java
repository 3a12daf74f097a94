/*
 * Models a user's photo album: Data holds a list of PhotoItem entries and an Additional block with
 * a maximum count and how many show on the home page. Each PhotoItem tracks its id, url, local
 * file path, audit result and a local status code. getCacheKey prefixes the user key so each
 * user's album caches apart, and getResult and getData both return the same private data field.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseResultModel;
import com.dralania.org.App;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyPhotoModel extends BaseResultModel implements Serializable {

    /**
     * Built from the user key current at each call, so each user has an entry of their own.
     */
    public static String getCacheKey() {
        // With user key "u42" the key is "u42_my_photo"; a null user key gives "null_my_photo"
        // under string concatenation.
        return App.getInstance().getUserKey() + "_my_photo";
    }

    public static class Data {
        private List<PhotoItem> list;
        private Additional additional;

        public Additional getAdditional() {
            return additional;
        }

        public void setAdditional(Additional additional) {
            this.additional = additional;
        }

        public static class Additional {
            /**
             * Gson maps max_count and number_displayed_on_home to these camel-case fields.
             */
            @SerializedName("max_count")
            private int maxCount;
            @SerializedName("number_displayed_on_home")
            private int numberDisplayedOnHome;

            public int getMaxCount() {
                return maxCount;
            }

            public void setMaxCount(int max_count) {
                this.maxCount = max_count;
            }

            public int getNumberDisplayedOnHome() {
                return numberDisplayedOnHome;
            }

            public void setNumberDisplayedOnHome(int numberDisplayedOnHome) {
                this.numberDisplayedOnHome = numberDisplayedOnHome;
            }
        }

        public List<PhotoItem> getList() {
            return list;
        }

        public void setList(List<PhotoItem> list) {
            this.list = list;
        }

        public static class PhotoItem {
            /**
             * AUDIT_SUCCESS and STATUS_UPLOADING share the value 1 but test different fields,
             * auditFailed and status.
             */
            public static final int AUDIT_SUCCESS = 1;
            public static final int STATUS_UPLOADING = 1;// 正在上传
            public static final int STATUS_UPLOAD_COMPLETED = 2;// 已上传完毕
            public static final int STATUS_UPLOAD_FAILED = 3;// 上传失败
            public static final int STATUS_SAVE_COMPLETED = 4;// 保存完毕
            public static final int STATUS_SAVE_FAILED = 5;// 保存失败
            public static final int STATUS_GET_FROM_SERVER = 6;// 从服务器获取的
            /**
             * Private fields with getters and setters; keep the SerializedName annotations when
             * renaming, or the keys no longer bind.
             */
            private long id;
            private String url;
            @SerializedName("file_path")
            private String filePath;
            @SerializedName("audit_failed")
            private int auditFailed = 1;
            @SerializedName("reason_text")
            private String reasonText;
            /**
             * -1 lies outside the 1 to 6 STATUS_ range and marks an item whose status was never
             * set.
             */
            private int status = -1;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            public int getAuditFailed() {
                return auditFailed;
            }

            public void setAuditFailed(int audit_failed) {
                this.auditFailed = audit_failed;
            }

            public String getReasonText() {
                return reasonText;
            }

            public void setReasonText(String reason_text) {
                this.reasonText = reason_text;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * Any value other than 1 is a failure: 0 or 2 both give true.
             */
            public boolean isAuditFailed() {
                return AUDIT_SUCCESS != auditFailed;
            }
        }
    }

    private Data data;

    @Override
    public Data getResult() {
        return data;
    }

    /**
     * Same field as getResult; setData replaces it for both.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

}
