/*
 * Builds absolute URLs for the IM server's HTTP endpoints by joining a base host with a fixed path
 * for each operation. The host is resolved again on every call: a JVM system property wins if set;
 * otherwise the debug mode of the IMEnvironment singleton picks an entry from a three-entry host
 * table. Nothing is cached, so a change to the debug mode or the property applies to the next URL
 * built. The class holds only constants and static methods, with no mutable state.
 */
package com.baijiahulian.hermes.engine;

import com.baijiahulian.hermes.IMEnvironment;

public class NetworkUtil {
    /**
     * Indexed by the debug mode's value(), so that value must fall in 0 to 2; any other value
     * throws ArrayIndexOutOfBoundsException inside getHost. Entry order must match the debug-mode
     * values.
     */
    private static final String[] mHost = {
            "https://dev01.im-service.example",
            "https://beta.im-service.example",
            "https://im-service.example"
    };

    /**
     * Paths start with a slash and are appended to the host as is, so the host must not end with
     * one or the URL gets a double slash. Most paths are under /hermes, and later blocks use
     * /group and /storage.
     */
    private static final String API_SYNC_CONFIG = "/hermes/syncConfig";
    private static final String API_HERMES_SEND = "/hermes/sendMsg";
    private static final String API_HERMES_POLLING = "/hermes/polling";

    private static final String API_SYNC_CONTACTS = "/hermes/getMyContacts";
    private static final String API_HERMES_GET_MSG = "/hermes/getMsg";
    private static final String API_HERMES_RECENT_CONTACT = "/hermes/addRecentContact";

    private static final String API_GET_GROUP_PROFILE = "/hermes/getGroupProfile";
    private static final String API_DEL_GROUP = "/hermes/dissolveGroup";
    private static final String API_LEAVE_GROUP = "/hermes/quitGroup";
    private static final String API_TRANSFER_GROUP = "/hermes/transferGroup";
    private static final String API_GET_GROUP_MEMBERS = "/hermes/getGroupMembers";
    private static final String API_CHANGE_REMARK_NAME = "/hermes/setRemarkName"; // 修改群昵称，群成员名称
    private static final String API_SET_MSG_STATUS = "/hermes/setMsgStatus";//修改消息接收策略
    private static final String API_SET_PUSH_STATUS = "/hermes/setPushStatus";//修改消息免打扰策略
    private static final String API_SET_USER_INFO = "/hermes/setUserInfo";//设置用户IM信息
    private static final String API_ADD_BLACK = "/hermes/addBlack";//黑名单
    private static final String API_REMOVE_BLACK = "/hermes/removeBlack";
    private static final String API_CREATE_GROUP_NOTICE = "/hermes/createGroupNotice";//文本(公告)
    private static final String API_GET_GROUP_NOTICE = "/hermes/getGroupNotice";
    private static final String API_REMOVE_GROUP_NOTICE = "/hermes/removeGroupNotice";

    /**
     * Group management paths are under /group, except API_GET_GROUP_Detail, which is a /hermes
     * path distinct from API_GET_GROUP_PROFILE.
     */
    private static final String API_SET_ADMIN = "/group/setAdmin";
    private static final String API_SET_GROUP_NAME = "/group/setNameAvatar";
    private static final String API_SET_GROUP_AVATATOR = "/group/setGroupAvatar";
    private static final String API_ADD_GROUP_FILE = "/group/addFile";
    private static final String API_GET_GROUP_FILES = "/group/listFile";
    private static final String API_DELETE_GROUP_FILE = "/group/deleteFile";
    private static final String API_PREVIEW_GROUP_FILE = "/group/previewFile";
    private static final String API_REMOVE_MEMBER = "/group/removeMember";
    private static final String API_GET_GROUP_Detail = "/hermes/getGroupProfile2";

    /**
     * Upload paths are under /storage; the debug database upload maps to the uploadDebug path.
     */
    private static final String API_STORAGE_UPLOAD_IMAGE = "/storage/uploadImage";
    private static final String API_STORAGE_UPLOAD_AUDIO = "/storage/uploadAudio";
    private static final String API_STORAGE_UPLOAD_DBFile = "/storage/uploadDebug";
    private static final String API_STORAGE_UPLOAD_FILE = "/storage/uploadFile";

    private static final String API_GET_USER_INFO = "/hermes/getUserInfo";
    private static final String API_GET_USER_ONLINE_STATUS = "/hermes/getUserOnlineStatus";

    /**
     * Five auto-response paths, each exposed by its own getter near the end of the class.
     */
    private static final String API_ADD_AUTO_RESPONSE = "/hermes/addAutoResponse";
    private static final String API_SET_AUTO_RESPONSE = "/hermes/setAutoResponse";
    private static final String API_DELETE_AUTO_RESPONSE = "/hermes/deleteAutoResponse";
    private static final String API_GET_AUTO_RESPONSE_LIST = "/hermes/getAutoResponseList";
    private static final String API_UPDATE_AUTO_RESPONSE = "/hermes/updateAutoResponse";

    private static final String API_FORBID_STATUS = "/group/setForbid";//群禁言
	private static final String API_SEARCH_GROUP_MEMBERS = "/group/searchMember";
    private static final String API_GET_GROUP_MEMBER_PROFILE = "/group/memberProfile";
    private static final String API_IS_ADMIN = "/group/isAdmin";

    /**
     * System.getProperty returns the property value if it is set, else the default. The default
     * argument is evaluated first, so IMEnvironment.getInstance() runs and the table index is
     * checked even when the property is set. Example: with no property and a debug-mode value of
     * 1, the second table entry is returned.
     */
    public static String getHost() {
        return System.getProperty("standin.url", mHost[IMEnvironment.getInstance().getDebugMode().value()]);
    }

    /**
     * Each getter follows this pattern: a fresh getHost() call plus one path constant, so with
     * host H this yields H + "/hermes/syncConfig". Adding an endpoint means adding a constant and
     * a getter of this form.
     */
    public static String getApiSyncConfig() {
        return getHost() + API_SYNC_CONFIG;
    }

    public static String getApiHermesSend() {
        return getHost() + API_HERMES_SEND;
    }

    public static String getApiHermesPolling() {
        return getHost() + API_HERMES_POLLING;
    }

    public static String getApiSyncContacts() {
        return getHost() + API_SYNC_CONTACTS;
    }

    public static String getApiHermesGetMsg() {
        return getHost() + API_HERMES_GET_MSG;
    }

    public static String getApiGetGroupProfile() {
        return getHost() + API_GET_GROUP_PROFILE;
    }

    public static String getApiDelGroup() {
        return getHost() + API_DEL_GROUP;
    }

    public static String getApiLeaveGroup() {
        return getHost() + API_LEAVE_GROUP;
    }

    public static String getApiGetGroupMembers() {
        return getHost() + API_GET_GROUP_MEMBERS;
    }

    public static String getApiStorageUploadImage() {
        return getHost() + API_STORAGE_UPLOAD_IMAGE;
    }

    public static String getApiStorageUploadAudio() {
        return getHost() + API_STORAGE_UPLOAD_AUDIO;
    }

    public static String getApiStorageUploadDBFile() {
        return getHost() + API_STORAGE_UPLOAD_DBFile;
    }

    public static String getApiSetMsgStatus() {
        return getHost() + API_SET_MSG_STATUS;
    }

    public static String getApiChangeRemarkName() {
        return getHost() + API_CHANGE_REMARK_NAME;
    }

    public static String getApiSetPushStatus() {
        return getHost() + API_SET_PUSH_STATUS;
    }

    public static String getApiGetUserInfo() {
        return getHost() + API_GET_USER_INFO;
    }

    public static String getApiAddRecentContact() {
        return getHost() + API_HERMES_RECENT_CONTACT;
    }

    public static String getApiCreateGroupNotice() {
        return getHost() + API_CREATE_GROUP_NOTICE;
    }

    public static String getApiGetGroupNotice() {
        return getHost() + API_GET_GROUP_NOTICE;
    }

    public static String getApiRemoveGroupNotice() {
        return getHost() + API_REMOVE_GROUP_NOTICE;
    }

    public static String getApiSetAdmin() {
        return getHost() + API_SET_ADMIN;
    }

    public static String getApiSetGroupAvatar() {
        return getHost() + API_SET_GROUP_AVATATOR;
    }

    /**
     * Uses the setNameAvatar path, while getApiSetGroupAvatar uses a separate setGroupAvatar path.
     */
    public static String getApiSetGroupName() {
        return getHost() + API_SET_GROUP_NAME;
    }

    public static String getApiTransferGroup() {
        return getHost() + API_TRANSFER_GROUP;
    }

    public static String getApiAddGroupFile() {
        return getHost() + API_ADD_GROUP_FILE;
    }

    public static String getApiGetGroupFiles() {
        return getHost() + API_GET_GROUP_FILES;
    }

    public static String getApiDeleteGroupFiles() {
        return getHost() + API_DELETE_GROUP_FILE;
    }

    public static String getApiPreviewGroupFiles() {
        return getHost() + API_PREVIEW_GROUP_FILE;
    }

    public static String getApiRemoveMember() {
        return getHost() + API_REMOVE_MEMBER;
    }

    /**
     * Points at getGroupProfile2, not the path returned by getApiGetGroupProfile, so the two must
     * not be swapped.
     */
    public static String getApiGetGroupDetail() {
        return getHost() + API_GET_GROUP_Detail;
    }

    public static String getApiStorageUploadFile() {
        return getHost() + API_STORAGE_UPLOAD_FILE;
    }

    public static String getApiAddBlack() {
        return getHost() + API_ADD_BLACK;
    }

    public static String getApiRemoveBlack() {
        return getHost() + API_REMOVE_BLACK;
    }

    public static String getApiSetUserInfo() {
        return getHost() + API_SET_USER_INFO;
    }

    public static String getApiGetUserOnlineStatus() {
        return getHost() + API_GET_USER_ONLINE_STATUS;
    }

    public static String getApiAddAutoResponse() {
        return getHost() + API_ADD_AUTO_RESPONSE;
    }

    public static String getApiSetAutoResponse() {
        return getHost() + API_SET_AUTO_RESPONSE;
    }

    public static String getApiDeleteAutoResponse() {
        return getHost() + API_DELETE_AUTO_RESPONSE;
    }

    public static String getApiGetAutoResponseList() {
        return getHost() + API_GET_AUTO_RESPONSE_LIST;
    }

    public static String getApiUpdateAutoResponse() {
        return getHost() + API_UPDATE_AUTO_RESPONSE;
    }

    public static String getApiSetForbidStatus() {
        return getHost() + API_FORBID_STATUS;
    }

    /**
     * Member search, like the member profile and admin check below it, is a /group path, whereas
     * the member list from getApiGetGroupMembers is a /hermes path.
     */
    public static String getApiSearchGroupMembers() {
        return getHost() + API_SEARCH_GROUP_MEMBERS;
    }

    public static String getApiGetGroupMemberProfile() {
        return getHost() + API_GET_GROUP_MEMBER_PROFILE;
    }

    public static String getApiIsAdmin() {
        return getHost() + API_IS_ADMIN;
    }
}
