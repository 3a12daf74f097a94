/*
 * Removes a group locally: deletes its member rows and group row, then deletes the owner's
 * group-chat conversation if one exists. The completion step reports the deletion with the stored
 * hashCode, removes the task from the service and sends a contacts notice, plus a conversation
 * notice when one was removed.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.IMAsyncTask;

public class DelGroupMemberTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {

    private long group_id;
    private int hashCode;
    /**
     * Set in doInBackground and read in onPostExecute to decide whether a conversation notice is
     * needed.
     */
    private boolean hasConversationChanged = false;

    public DelGroupMemberTask(long group_id, int hashcode) {
        this.group_id = group_id;
        this.hashCode = hashcode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        imService.getDBStorage().getGroupMemberDao().deleteAllGroupMembers(this.group_id);
        imService.getDBStorage().getGroupDao().deleteGroup(this.group_id);
        User owner = IMEnvironment.getInstance().getOwner();
        // Needs an owner from IMEnvironment; the conversation is looked up with the ANONYMOUS role
        // and GroupChat type.
        Conversation conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(), group_id, IMConstants.IMMessageUserRole.ANONYMOUS, IMConstants.IMChatType.GroupChat);
        if (conversation != null) {
            imService.deleteConversation(conversation, false);
            hasConversationChanged = true;
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        imService.notifyDelGroup(hashCode);
        imService.removeTask(this);
        imService.notifyMyContactsChanged();
        if (hasConversationChanged) {
            imService.notifyConversationChanged(null);
        }
    }
}
