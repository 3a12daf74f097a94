/*
 * Applies the result of setting the owner's no-disturb policy for a group. With a zero code it
 * writes the policy value to the owner's member row and to the group, then adjusts the owner's
 * conversation for that group. The main-thread step hands group, code and text to the listener
 * held on the service and clears it so it fires once. It then unregisters the task.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.IMAsyncTask;

public class HandleSetPushStatusTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private long group_id;
    private Group group;
    private IMConstants.IMMessageNoDisturbPolicy policy;
    int code;
    String msg;

    public HandleSetPushStatusTask(long group_id, IMConstants.IMMessageNoDisturbPolicy policy, int code, String msg) {
        this.group_id = group_id;
        this.policy = policy;
        this.code = code;
        this.msg = msg;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        group = imService.getGroupByGroupId( group_id,null);
        if(code == 0) {
            GroupMember groupMember = imService.getDBStorage().getGroupMemberDao().queryGroupMember(
                    group_id, IMEnvironment.getInstance().getOwner().getUser_id()
                    , IMEnvironment.getInstance().getOwner().getRole());
            // The group and the conversation are changed only when the owner still has a member
            // row for this group. Without one, nothing is written.
            if(groupMember != null) {
                groupMember.setPush_status(policy.value());
                imService.getDBStorage().getGroupMemberDao().insertOrUpdateGroupMember(groupMember);
                group.setPush_status(policy.value());
                imService.getDBStorage().getGroupDao().updateGroup(group);
                User owner = IMEnvironment.getInstance().getOwner();
                // The conversation key uses the group id with the TEACHER role as the receiver,
                // the same key LoadMoreMessageTask builds for group chats.
                Conversation conversation = imService.getDBStorage().getConversationDao()
                        .load(owner.getUser_id(), owner.getRole(), group_id, IMConstants.IMMessageUserRole.TEACHER,
                                IMConstants.IMChatType.GroupChat);
                if(conversation != null) {
                    // OPEN_NO_DISTURB sets the relation to 2 and CLOSE_NO_DISTURB sets it to 0.
                    // Any other policy saves the conversation with its relation unchanged.
                    if (policy == IMConstants.IMMessageNoDisturbPolicy.OPEN_NO_DISTURB) { // open no disturb
                        conversation.setRelation(2);
                    } else if (policy == IMConstants.IMMessageNoDisturbPolicy.CLOSE_NO_DISTURB) {
                        conversation.setRelation(0);
                    }
                    imService.getDBStorage().getConversationDao().update(conversation);
                }
            }
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (imService.mMessageNoDisturbPolicyListener != null) {
            imService.mMessageNoDisturbPolicyListener.onSetMessageNoDisturbPolicyFinish(group,code,msg);
        }
        imService.mMessageNoDisturbPolicyListener = null;
        imService.removeTask(this);}
}
