/*
 * Replaces the stored member list of one group with the list in a GroupMembersModel. All existing
 * member rows for the group are deleted first. Each entry is then saved both as a User and as a
 * GroupMember row that links that user to the group.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.models.GroupMembersModel;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroupMembersTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private long group_id;
    private int hashCode;
    private Group group;
    private List<User> mGroupMember;
    private boolean mHasMore;
    private GroupMembersModel model;

    UpdateGroupMembersTask(long group_id, GroupMembersModel model, int hashCode) {
        this.group_id = group_id;
        this.model = model;
        this.hashCode = hashCode;
        mGroupMember = new ArrayList<>();
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        group = imService.getGroupByGroupId(group_id, null);
        // Deleting first means members missing from the model do not survive, and an empty list
        // leaves the group with no member rows.
        imService.getDBStorage().getGroupMemberDao().deleteAllGroupMembers(group_id);
        for (GroupMembersModel.GroupMemberInfo gmi : model.data.list) {
            User user = new User();
            user.setAvatar(gmi.avatar);
            user.setName(gmi.user_name);
            user.setUser_id(gmi.user_number);
            // The same user_role value sets the role on both the User and the GroupMember, so the
            // two rows agree.
            user.setRole(IMConstants.IMMessageUserRole.valueOf(gmi.user_role));
            user.setOnlineStatus(IMConstants.IMUserStatus.from(gmi.online_status));
            imService.getDBStorage().getUserDao().insertOrUpdateUser(user);

            mGroupMember.add(user);

            GroupMember gm = new GroupMember();
            gm.setUser_role(IMConstants.IMMessageUserRole.valueOf(gmi.user_role));
            gm.setIs_admin(gmi.is_major);

            gm.setGroup_id(group_id);
            gm.setUser_id(gmi.user_number);
            imService.getDBStorage().getGroupMemberDao().insertOrUpdateGroupMember(gm);
        }
        mHasMore = model.data.has_more == 1;

        return imService;
    }


    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        // The null check guards removeTask; doInBackground returns the service it was given.
        if (imService != null)
            imService.removeTask(this);
    }
}
