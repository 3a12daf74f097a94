/*
 * Applies a fetched GroupProfileModel. doInBackground copies its fields onto the stored group and
 * saves it, updates the owner's own membership row when one exists, and keeps the message policy
 * and the quit and dismiss flags in fields. onPostExecute passes these, the group and the caller's
 * hashCode to notifyGetGroupProfile, then removes the task.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.engine.models.GroupProfileModel;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.Date;

public class UpdateGroupProfileTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private Group group;
    private IMConstants.IMReceiveGroupMessagePolicy policy;
    private int canLeave;
    private int canDel;
    private GroupProfileModel model;
    private int hashCode;

    UpdateGroupProfileTask(GroupProfileModel model, int hashCode) {
        this.model = model;
        this.hashCode = hashCode;
    }


    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        // The group returned for model.data.group_id is used without a null check, so the lookup
        // must yield a group.
        group = imService.getGroupByGroupId(model.data.group_id, null);
        // Date(long) reads create_time as milliseconds since the epoch.
        group.setCreate_time(new Date(model.data.create_time));
        group.setAvatar(model.data.avatar);
        group.setDescription(model.data.description);
        group.setGroup_name(model.data.group_name);
        group.setMaxusers(model.data.maxusers);
        group.setMembercount(model.data.membercount);
        group.setOwner_id(model.data.user_id);
        group.setStatus(model.data.status);
        group.setPush_status(model.data.push_status);
        group.setOwner_role(IMConstants.IMMessageUserRole.valueOf(model.data.user_role));
        imService.getDBStorage().getGroupDao().insertOrUpdateGroup(group);

        GroupMember groupMember = imService.getDBStorage().getGroupMemberDao().queryGroupMember(model.data.group_id, IMEnvironment.getInstance().getOwner().getUser_id(), IMEnvironment.getInstance().getOwner().getRole());
        // Only the owner's own row is touched, and only if it already exists; no new membership
        // row is created here.
        if (groupMember != null) {
            groupMember.setStatus(model.data.msg_status);
            groupMember.setPush_status(model.data.push_status);
            imService.getDBStorage().getGroupMemberDao().insertOrUpdateGroupMember(groupMember);
        }

        policy = IMConstants.IMReceiveGroupMessagePolicy.valueOf(model.data.msg_status);
        canLeave = model.data.can_quit;
        canDel = model.data.can_dismiss;
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        if (imService != null) {
            // can_quit and can_dismiss become true only when equal to 1; 0 or any other value
            // gives false.
            imService.notifyGetGroupProfile(group, policy, canLeave == 1, canDel == 1, hashCode);
            imService.removeTask(this);
        }
    }
}
