/*
 * Handles command messages whose body carries a JSON payload with an "action" field. The public
 * entry point runs the worker and prints and swallows any exception, so a malformed command never
 * reaches the caller. For "contact_info_change" the user is copied into a User row and upserted.
 * For "update_contact" a full contact sync runs on the service. For "new_group_notice" the newest
 * announcement for each group is kept in a lazily created file-backed LightModelCache keyed by
 * group id, and a group-announcement event is posted on the service handler. Any other action is
 * ignored.
 */
package com.baijiahulian.hermes.utils;

import com.baijiahulian.common.cache.modelcache.IBaseCacheModel;
import com.baijiahulian.common.cache.modelcache.LightModelCache;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.models.UserModel;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.models.IMCmdMessageBody;
import com.baijiahulian.hermes.service.BJIMServiceV2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class IMInnerCMDProcessor {

    private static final String ACTION_CMD_ANNOUNCEMENT = "new_group_notice";
    private static final String ACTION_CMD_UPDATE_CONTACT = "update_contact";
    private static final String ACTION_CMD_CONTACT_INFO_CHANGE = "contact_info_change";

    private static final String ACTION_CMD_NEW_FANS = "new_fans";
    private static final String ACTION_CMD_REMOVE_FANS = "remove_fans";


    public static void processorIMCMDMessage(BJIMServiceV2 imService, IMMessage msg) {
        // Catches everything the worker throws, including a ClassCastException when the body is
        // not an IMCmdMessageBody and a NullPointerException from a missing field.
        try {
            processorIMCMDMessageException(imService, msg);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void processorIMCMDMessageException(BJIMServiceV2 imService, IMMessage msg) throws Exception{
        IMCmdMessageBody bodyCmd = (IMCmdMessageBody) msg.getMessageBody();
        String action = null;
        JsonObject object = null;
        // getAsJsonObject also throws when the payload is valid JSON but not an object, and that
        // case likewise leaves object null and returns below.
        try {
            JsonParser parser = new JsonParser();
            object = parser.parse(bodyCmd.getPayload()).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (object == null) {
            return;
        }

        // A payload without "action" makes get return null, so getAsString throws and the outer
        // wrapper absorbs it.
        action = object.get("action").getAsString();

        if (!StringUtils.isEmpty(action)) {
            if (ACTION_CMD_CONTACT_INFO_CHANGE.equals(action)) {
                JsonElement jsonObject = object.get("user");
                // The "user" element is mapped to UserModel with the shared Gson, then copied
                // field by field into the database entity.
                UserModel userModel = IMEnvironment.getInstance().getGson().fromJson(jsonObject, UserModel.class);
                User user = new User();
                user.setUser_id(userModel.user_number);
                user.setName(userModel.user_name);
                user.setAvatar(userModel.avatar);
                user.setRole(IMConstants.IMMessageUserRole.valueOf(userModel.user_role));
                user.setName_header(userModel.name_header);
                user.setRemark_name(userModel.remark_name);
                user.setRemark_header(userModel.remark_header);
                imService.getDBStorage().getUserDao().insertOrUpdateUser(user);
            } else if (ACTION_CMD_UPDATE_CONTACT.equals(action)) {
                // This action carries no data, so the whole contact list is synced again.
                imService.syncContacts();
            } else if (ACTION_CMD_ANNOUNCEMENT.equals(action)) {
                boolean needNotice = true;
                JsonElement jsonObject = object.get("notice");
                // The "notice" field holds a JSON string rather than an object, so it is read as a
                // string and parsed a second time.
                CMDNoticeInfo info = IMEnvironment.getInstance().getGson().fromJson(jsonObject.getAsString(), CMDNoticeInfo.class);
                // An announcement with empty content is cached with isShow already true and posts
                // no event.
                if (StringUtils.isEmpty(info.content)) {
                    info.isShow = true;
                    getLightModelCache().putModel(String.valueOf(info.group_id), info);
                } else {
                    CMDNoticeInfo lastCacheInfo = getLightModelCache().getModel(String.valueOf(info.group_id), CMDNoticeInfo.class);
                    // The incoming notice replaces the cache if it is the first for the group or
                    // its id is equal or higher. With cached id 5, an incoming 7 replaces it and
                    // fires the event, while an incoming 3 takes the else branch.
                    if (lastCacheInfo == null || info.id >= lastCacheInfo.id) {
                        getLightModelCache().putModel(String.valueOf(info.group_id), info);

                        if (needNotice) {
                            // Posting through the service handler makes notifyEvent run on that
                            // handler's thread, not on the thread that parsed the message.
                            imService.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BJIMEvent event = new BJIMEvent();
                                    event.event = BJIMEvent.Event.EventCMDMessage_GroupAnnouncement;
                                    BJIMManager.getInstance().notifyEvent(event);
                                }
                            });
                        }
                    } else { //info.id < lastCacheInfo.id
                        if (!lastCacheInfo.isShow) {//上一条公告尚未查看
                        }
                        // An older notice still overwrites the cached entry, but it is marked as
                        // shown and raises no event.
                        info.isShow = true;
                        getLightModelCache().putModel(String.valueOf(info.group_id), info);
                    }
                }


            }
        }
    }

    public static final String LightModelCache_file_name = "cmd_group_announcement";
    /**
     * Created on first use by getLightModelCache, which reads IMEnvironment's context and Gson, so
     * IMEnvironment must already be set up.
     */
    private static LightModelCache lightModelCache = null;

    public static LightModelCache getLightModelCache() {
        if (lightModelCache == null) {
            lightModelCache = new LightModelCache(IMEnvironment.getInstance().getContext(), LightModelCache_file_name);
            lightModelCache.setGson(IMEnvironment.getInstance().getGson());
        }
        return lightModelCache;
    }


    /**
     * Cached form of one group announcement. id orders announcements within a group, and isShow
     * marks one that needs no further display.
     */
    public static class CMDNoticeInfo implements IBaseCacheModel {
        public long id;
        public String content;
        public String create_time;
        public long group_id;
        public long user_number;
        public String user_name;
        public String user_role;
        public boolean isShow = false;
    }


}
