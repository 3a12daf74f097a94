/*
 * Deletes a group from local storage in the same steps as DelGroupMemberTask: member rows, then
 * the group row, then the owner's group conversation if present. onPostExecute passes hashCode to
 * notifyDelGroup, removes this task from the service, announces a contacts change and announces a
 * conversation change only when one was deleted.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.IMAsyncTask;

public class DelGroupTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {

    private long group_id;
    /**
     * Caller-supplied value handed back unchanged to notifyDelGroup; it is a field, separate from
     * the hashCode() method.
     */
    private int hashCode;
    private boolean hasConversationChanged = false;

    public DelGroupTask(long group_id,int hashCode) {
        this.group_id = group_id;
        this.hashCode = hashCode;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        imService.getDBStorage().getGroupMemberDao().deleteAllGroupMembers(this.group_id);
        imService.getDBStorage().getGroupDao().deleteGroup(this.group_id);
        User owner = IMEnvironment.getInstance().getOwner();
        Conversation conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(), group_id, IMConstants.IMMessageUserRole.ANONYMOUS, IMConstants.IMChatType.GroupChat);
        // A null result means no conversation existed, so no conversation notice is sent later.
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
