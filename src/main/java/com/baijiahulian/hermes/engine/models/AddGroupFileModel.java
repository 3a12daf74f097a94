/*
 * Response for adding a group file: the created file sits at data.file, with ts beside data at the
 * top level.
 */
package com.baijiahulian.hermes.engine.models;

public class AddGroupFileModel extends BaseResultModel {

    public Data data;
    public long ts;

    public static class Data {
        public FileModel file;
    }

    /**
     * Same fields as GroupFilesModel.FileModel, except filesize and its local upload-state fields.
     */
    public static class FileModel {
        public String file_url;
        public String file_type;
        public String info;
        public long user_id;
        public long user_role;
        public String create_time;
        public String filename;
        public long id;
        public long storage_id;
        public boolean support_preview;
        public boolean show_delete;
    }
}
