/*
 * Applies the result of setting whether the owner receives a group's messages. The group is always
 * looked up, but only a zero code writes the policy value into the owner's member row for that
 * group. On the main thread, the listener stored on the service gets the group, code and text once
 * and is then cleared, and the task unregisters itself.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.utils.IMAsyncTask;

public class HandleSetMsgStatusTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private long group_id;
    private Group group;
    private IMConstants.IMReceiveGroupMessagePolicy policy;
    int code;
    String msg;

    public HandleSetMsgStatusTask(long group_id, IMConstants.IMReceiveGroupMessagePolicy policy, int code, String msg) {
        this.group_id = group_id;
        this.policy = policy;
        this.code = code;
        this.msg = msg;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        group = imService.getGroupByGroupId(group_id,null);
        // A non-zero code leaves all local data as it is and is only passed on to the listener.
        if(code == 0) {
            GroupMember groupMember = imService.getDBStorage().getGroupMemberDao().queryGroupMember(group_id
                    , IMEnvironment.getInstance().getOwner().getUser_id(), IMEnvironment.getInstance().getOwner().getRole());
            if(groupMember != null) {
                groupMember.setMsg_status(policy.value());
                imService.getDBStorage().getGroupMemberDao().insertOrUpdateGroupMember(groupMember);
            }
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (imService.mSetReceiveGroupMsgListener != null) {
            imService.mSetReceiveGroupMsgListener.onSetReceiveGroupMessagePolicyFinish(group,code,msg);
        }
        imService.mSetReceiveGroupMsgListener = null;
        imService.removeTask(this);}
}
