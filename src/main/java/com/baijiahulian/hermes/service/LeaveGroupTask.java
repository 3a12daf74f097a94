/*
 * Removes the owner from a group locally. The membership row is deleted, and the owner's
 * conversation for the group is deleted too if one is found. On the main thread the task
 * unregisters, reports the leave under hashCode and signals a contacts change. It also signals a
 * conversation change with no list, but only when a conversation was removed.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.IMAsyncTask;

public class LeaveGroupTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private long group_id;
    private boolean hasConversationChanged = false;
    private int hashCode;

    public LeaveGroupTask(long group_id, int hashCode) {
        this.group_id = group_id;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];

        User owner = IMEnvironment.getInstance().getOwner();
        imService.getDBStorage().getGroupMemberDao().deleteMyGroup(owner, group_id);

        Conversation conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(),
                group_id, IMConstants.IMMessageUserRole.ANONYMOUS, IMConstants.IMChatType.GroupChat);
        // hasConversationChanged is set only when this lookup finds a row, so the conversation
        // notice in onPostExecute fires only then.
        if (conversation != null) {
            imService.deleteConversation(conversation, false);
            hasConversationChanged = true;
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        imService.removeTask(this);
        imService.notifyLeaveGroup(hashCode);
        imService.notifyMyContactsChanged();
        if (hasConversationChanged) {
            imService.notifyConversationChanged(null);
        }
    }
}
