/*
 * Applies a contacts snapshot from the server to the local database. doInBackground rewrites the
 * owner's groups and membership rows, then replaces teacher, student and institution contacts role
 * by role through saveDBBatch, posts a contacts-changed notice to the main looper, and finally
 * clears and rewrites the black list. saveDBBatch writes users in batches of 100, pausing after
 * each, and on a first install posts extra refreshes every four batches. isFirstInstall and
 * mHandler are shared between these methods, and onPostExecute removes the task and notifies once
 * more.
 */
package com.baijiahulian.hermes.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.models.GroupModel;
import com.baijiahulian.hermes.engine.models.MyContactsModel;
import com.baijiahulian.hermes.engine.models.UserModel;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.Date;

public class HandleContactsTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    private MyContactsModel model;
    /**
     * Users per batch; the batch count is the ceiling of list size over this, e.g. 250 users give
     * 3 batches of 100, 100 and 50.
     */
    private final int SYNC_CONTACT_BATCH_COUNT = 100;
    /**
     * Milliseconds slept after every batch, including the last one.
     */
    private final int BATCH_SLEEP = 200;
    /**
     * On a first install a refresh is posted after every fourth batch, e.g. after batches 4 and 8
     * of 10.
     */
    private final int SYNC_BATCH_NUMBER = 4;
    /**
     * Bound to the main looper at construction, so posted notices run there whatever thread posts
     * them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Decided once at the start of doInBackground, before any contact is written, and read by
     * saveDBBatch.
     */
    private boolean isFirstInstall = false;

    public HandleContactsTask(MyContactsModel model) {
        this.model = model;
    }

    @Override
    protected BJIMServiceV2 doInBackground(final BJIMServiceV2... params) {
        final BJIMServiceV2 imService = params[0];
        long time = System.currentTimeMillis();
        Log.d("HandleContactsTask", "start time " + time);
        final User owner = IMEnvironment.getInstance().getOwner();
        // Must be computed before the writes below, since they fill the contact store and would
        // make it non-empty.
        isFirstInstall = imService.getDBStorage().getContactDao().isEmptyContacts(owner);
        // Runs before the loop, so whatever it removes is restored only for groups present in
        // group_list.
        imService.getDBStorage().getGroupMemberDao().deleteGroups(owner);
        if (model.data.group_list != null && model.data.group_list.length > 0) {
            for (int i = 0; i < model.data.group_list.length; i++) {
                GroupModel _group = model.data.group_list[i];
                // Reusing a stored group keeps any fields this loop does not set.
                Group group = imService.getDBStorage().getGroupDao().queryGroup(_group.group_id);
                if (group == null) {
                    group = new Group();
                }
                group.setGroup_id(_group.group_id);
                group.setGroup_name(_group.group_name);
                group.setAvatar(_group.avatar);
                group.setOwner_id(_group.owner_id);
                group.setOwner_role(IMConstants.IMMessageUserRole.valueOf(_group.owner_role));
                group.setMembercount(_group.membercount);
                group.setRemark_name(_group.remark_name);
                group.setRemark_header(_group.remark_header);
                group.setDescription(_group.description);
                group.setName_header(_group.name_header);
                group.setPush_status(_group.push_status);
                imService.getDBStorage().getGroupDao().insertOrUpdateGroup(group);
                // Only the owner's own membership row is written for each group; other members are
                // not touched here.
                GroupMember member = imService.getDBStorage().getGroupMemberDao().queryGroupMember(group.getGroup_id(), owner.getUser_id(), owner.getRole());
                if (member == null) {
                    member = new GroupMember();
                }
                member.setGroup_id(group.getGroup_id());
                member.setUser_id(owner.getUser_id());
                member.setUser_role(owner.getRole());
                member.setRemark_header(_group.remark_header);
                member.setRemark_name(_group.remark_name);
                member.setPush_status(_group.push_status);
                // Date(long) reads join_time as milliseconds since the epoch.
                member.setJoin_time(new Date(_group.join_time));
                imService.getDBStorage().getGroupMemberDao().insertOrUpdateGroupMember(member);
                // Only groups set to no-disturb update their conversation, loaded with the TEACHER
                // role, to relation 2; other groups' conversations keep their relation.
                if (member.getPush_status() == IMConstants.IMMessageNoDisturbPolicy.OPEN_NO_DISTURB.value()) {
                    Conversation conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(), group.getGroup_id(), IMConstants.IMMessageUserRole.TEACHER, IMConstants.IMChatType.GroupChat);
                    if (conversation != null) {
                        conversation.setRelation(2);
                        imService.getDBStorage().getConversationDao().update(conversation);
                    }
                }
            }
        }
        Log.d("HandleContactsTask", "will teacher");
        // A null or empty list skips saveDBBatch entirely, so stored contacts of that role are not
        // deleted.
        if (model.data.teacher_list != null && model.data.teacher_list.length > 0) {
            saveDBBatch(imService, owner, model.data.teacher_list, IMConstants.IMMessageUserRole.TEACHER, IMConstants.IMUserRelation.Normal);
            Log.d("HandleContactsTask", "teacher");
        }
        Log.d("HandleContactsTask", "will student");
        if (model.data.student_list != null && model.data.student_list.length > 0) {
            saveDBBatch(imService, owner, model.data.student_list, IMConstants.IMMessageUserRole.STUDENT, IMConstants.IMUserRelation.Normal);
            Log.d("HandleContactsTask", "student");
        }
        Log.d("HandleContactsTask", "will org");
        if (model.data.organization_list != null && model.data.organization_list.length > 0) {
            saveDBBatch(imService, owner, model.data.organization_list, IMConstants.IMMessageUserRole.INSTITUTION, IMConstants.IMUserRelation.Normal);
            Log.d("HandleContactsTask", "org");
        }
        Log.d("HandleContactsTask", "WriteContacts time:" + (System.currentTimeMillis() - time));
        // Posted before the black list step so listeners see the new contacts without waiting for
        // it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                imService.notifyMyContactsChanged();
            }
        });
        // Unlike the role lists, old black-list entries are cleared even when black_list is null
        // or empty.
        imService.getDBStorage().getContactDao().deleteAllBlack(owner);
        if (model.data.black_list != null && model.data.black_list.length > 0) {
            // A null role makes saveDBBatch skip its delete step, since deleteAllBlack already
            // ran.
            saveDBBatch(imService, owner, model.data.black_list, null, IMConstants.IMUserRelation.Black_Active);
        }
        return imService;
    }

    /**
     * Writes one list as contacts of the given relation. Each user is upserted into the user store
     * one by one, then the batch is written as contacts, with remark names and headers in parallel
     * arrays that share its indexes. The role argument only picks which stored contacts to delete
     * first; each user's own role comes from user_role in the model.
     */
    private void saveDBBatch(final BJIMServiceV2 service, User owner, UserModel[] user_list, IMConstants.IMMessageUserRole role, IMConstants.IMUserRelation relation) {
        int size = user_list.length;
        int batchcount;
        if (size % SYNC_CONTACT_BATCH_COUNT == 0) {
            batchcount = size / SYNC_CONTACT_BATCH_COUNT;
        } else {
            batchcount = size / SYNC_CONTACT_BATCH_COUNT + 1;
        }
        // The delete runs even for an empty list, though callers here only pass non-empty ones.
        if (role != null) {
            service.getDBStorage().getContactDao().deleteContacts(owner, role);
        }
        for (int index = 0; index < batchcount; index++) {
            long startbatch = System.currentTimeMillis();
            Log.d("HandleContactsTask", "start batch " + index + "time " + startbatch);
            int start = index * SYNC_CONTACT_BATCH_COUNT;
            // The last batch takes the remainder, e.g. start 200 of 250 gives len 50.
            int len = Math.min(SYNC_CONTACT_BATCH_COUNT, size - start);
            User[] batch_list = new User[len];
            String[] remark_name_list = new String[len];
            String[] remark_header_list = new String[len];
            for (int i = 0; i < len; i++) {
                User user = new User();
                UserModel model = user_list[start + i];
                user.setUser_id(model.user_number);
                user.setAvatar(model.avatar);
                user.setName(model.user_name);
                user.setRole(IMConstants.IMMessageUserRole.valueOf(model.user_role));
                user.setName_header(model.name_header);
                user.setOnlineStatus(IMConstants.IMUserStatus.from(model.online_status));
                batch_list[i] = user;
                remark_name_list[i] = model.remark_name;
                remark_header_list[i] = model.remark_header;
                service.getDBStorage().getUserDao().insertOrUpdateUser(user);
            }
            service.getDBStorage().getContactDao().insertOrUpdateContactBatch(owner, batch_list, remark_name_list, remark_header_list, relation);
            Log.d("HandleContactsTask", "end batch " + index + "time " + (System.currentTimeMillis() - startbatch));
            // On interrupt the stack trace is printed and the loop goes on with the next batch;
            // the throw has already cleared the thread's interrupt flag.
            try {
                Thread.sleep(BATCH_SLEEP);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // On first install, refresh the contact list every few batches
            if (isFirstInstall && ((index + 1) % SYNC_BATCH_NUMBER == 0)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        service.notifyMyContactsChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        // Removes the task from the service before the final notice, which covers the black list
        // and everything else written.
        imService.removeTask(this);
        imService.notifyMyContactsChanged();
    }

    /**
     * Upserts users from a list in batches of 100 with the same ceiling count as saveDBBatch, but
     * writes no contact rows, does not sleep and posts no notices.
     */
    private void saveBatchSocialContacts(UserModel[] user_list, BJIMServiceV2 imService) {
        User owner = IMEnvironment.getInstance().getOwner();
        int size = user_list.length;
        int batchcount;
        if (size % SYNC_CONTACT_BATCH_COUNT == 0) batchcount = size / SYNC_CONTACT_BATCH_COUNT;
        else batchcount = size / SYNC_CONTACT_BATCH_COUNT + 1;
        for (int index = 0; index < batchcount; ++index) {
            int start = index * SYNC_CONTACT_BATCH_COUNT;
            int len = Math.min(SYNC_CONTACT_BATCH_COUNT, size - start);
            User[] users = new User[len];
            for (int i = 0; i < len; ++i) {
                User user = new User();
                UserModel model = user_list[start + i];
                user.setUser_id(model.user_number);
                user.setAvatar(model.avatar);
                user.setName(model.user_name);
                user.setRole(IMConstants.IMMessageUserRole.valueOf(model.user_role));
                user.setName_header(model.name_header);
                imService.getDBStorage().getUserDao().insertOrUpdateUser(user);
            }
        }
    }
}
