/*
 * Builds a pull request on the background thread from three values: the newest one-to-one id, a
 * JSON list of joined groups with the newest id of others' messages in each, and the owner's own
 * later messages as ids to exclude. After a 300 ms pause, the main thread raises the one-to-one id
 * to the service's command maximum if that is larger. It then posts the pull with the current
 * group chat and unregisters the task. Nothing is sent when the owner is not logged in.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PrePollingTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private String max_msg_id = "";
    private String groups_last_msg_id = "";
    private String exclude_msg_ids = ""; //need exclude
    private final int THREAD_SLEEP = 300;

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        if (!IMEnvironment.getInstance().isLogin()) {
            imService.removeTask(this);
            return null;
        }
        User owner = IMEnvironment.getInstance().getOwner();

        //chat聊天
        max_msg_id = imService.getDBStorage().queryConversationChatLastMsgId(
                IMEnvironment.getInstance().getOwner().getUser_id(), IMEnvironment.getInstance().getOwner().getRole());

        List<IMMessage> __msgs = imService.getDBStorage().queryMyMessageAfterLastMsgId(
                owner.getUser_id(), owner.getRole(), max_msg_id);
        if (__msgs != null && __msgs.size() > 0) {
            for (IMMessage _msg : __msgs) {
                // The cast drops any fractional part and each id gets a trailing comma; for
                // example, values 12.0 and 15.0 give "12,15,".
                exclude_msg_ids += ((long) (CommonUtils.messageIdDoubleValue(_msg.getMsg_id()))) + ",";
            }
        }

        //获取当前同组  我加入的 queryGroups
        List<Group> list = imService.getDBStorage().getGroupDao().queryGroups(owner);

        List<GroupMessageModel> models = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GroupMessageModel model = new GroupMessageModel();
                model.group_id = list.get(i).getGroup_id();
                // The group's point is its newest id not sent by the owner. The owner's later
                // messages there are then added to the exclusions, with the id padded to 11
                // digits; for example, 120 becomes "00000000120".
                model.last_msg_id = (long) CommonUtils.messageIdDoubleValue(imService.getDBStorage().queryGroupConversationLastMsgIdWithoutSender(
                        model.group_id, owner.getUser_id(), owner.getRole()));
                //获取比groups_last_msg_id大的所有消息+exclud_msg_ids 排除自己的
                __msgs = imService.getDBStorage().queryMyMessageAfterLastMsgIdInGroup(model.group_id,
                        owner.getUser_id(), owner.getRole(), String.format("%011d", model.last_msg_id));
                if (__msgs != null && __msgs.size() > 0) {
                    for (IMMessage __msg : __msgs) {
                        exclude_msg_ids += ((long) (CommonUtils.messageIdDoubleValue(__msg.getMsg_id()))) + ",";
                    }
                }
                models.add(model);
            }
        }

        // Gson writes the field names as keys, e.g. [{"group_id":7,"last_msg_id":120}], and an
        // empty model list gives "[]".
        groups_last_msg_id = IMEnvironment.getInstance().getGson().toJson(models);

        try {
            // An interrupted sleep is only printed, and the collected values are still returned
            // and sent.
            Thread.sleep(THREAD_SLEEP);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (imService == null) return;

        // Both ids must be non-empty to compare. For example, a local "00000000100" with a command
        // maximum of "105" sends "105".
        if (!StringUtils.isEmpty(max_msg_id) && !StringUtils.isEmpty(imService.getCMDMaxMessageId())) {
            double cmd_max_id = Double.valueOf(imService.getCMDMaxMessageId());
            if (Double.valueOf(max_msg_id) < cmd_max_id) {
                max_msg_id = imService.getCMDMaxMessageId();
            }
        }

        imService.getLinkServiceProxy().postPullRequest(max_msg_id, groups_last_msg_id, exclude_msg_ids, IMEnvironment.getInstance().getCurrentChatToGroup());
        imService.removeTask(this);
    }


    private static class GroupMessageModel {
        long group_id;
        long last_msg_id;
    }

}
