/*
 * One page of group files: paging counters in data and the files in data.list, each with extra
 * fields for local upload tracking.
 */
package com.baijiahulian.hermes.engine.models;

public class GroupFilesModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public long total;
        public long page;
        public long page_size;
        public FileModel[] list;
    }

    public static class FileModel {
        public String file_url;
        public String file_type;
        public String info;
        public long user_id;
        public long user_role;
        public String create_time;
        public String filename;
        public long id;
        public long filesize;
        public long storage_id;
        public boolean support_preview;
        public boolean show_delete;

        /**
         * The fields from here down have construction defaults, so a new FileModel starts at
         * loacl_type 1, progress 0, status 0 and an empty filePath; status 0 is none of the listed
         * codes.
         */
        public int loacl_type = 1;  // 1正常 2未上传成功 3删除

        public int progress = 0;    // 0-100
        public int status = 0;      // 1正在上传 2上传成功 3上传失败 4暂停
        public String filePath = "";
    }
}
