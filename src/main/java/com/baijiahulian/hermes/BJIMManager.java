/*
 * Fronts an instant-messaging SDK as one process-wide object that checks session state and hands
 * each request to a BJIMServiceV2 instance. A host first calls initialize, which stores the
 * application context in IMEnvironment, builds the service and routes app foreground and
 * background changes into it. loginWithUser then records the token and owner in IMEnvironment and
 * starts the service, and logout clears both and stops it. Almost every other public method reads
 * the login state from IMEnvironment before delegating to the service, and results come back
 * either as return values or through the callback interfaces declared at the bottom. Events raised
 * elsewhere reach app code through notifyEvent, which fans them out to the registered
 * BJIMEventListener set.
 */
package com.baijiahulian.hermes;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.BJApplicationStateCallbacks;
import com.baijiahulian.hermes.engine.models.AddGroupFileModel;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.GetGroupNoticeModel;
import com.baijiahulian.hermes.engine.models.GroupDetailModel;
import com.baijiahulian.hermes.engine.models.GroupFilesModel;
import com.baijiahulian.hermes.engine.models.GroupMemberProfileModel;
import com.baijiahulian.hermes.engine.models.GroupMembersModel;
import com.baijiahulian.hermes.engine.models.IsAdminModel;
import com.baijiahulian.hermes.engine.models.PostAchiveModel;
import com.baijiahulian.hermes.engine.models.PreviewGroupFileModel;
import com.baijiahulian.hermes.engine.models.SearchResultModel;
import com.baijiahulian.hermes.engine.models.UploadFileModel;
import com.baijiahulian.hermes.engine.models.UserInfoModel;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.exceptions.AuthErrorException;
import com.baijiahulian.hermes.listeners.OnAddAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnDelAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnEditAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnGetAutoResponseListListener;
import com.baijiahulian.hermes.listeners.OnSetAutoResponseListener;
import com.baijiahulian.hermes.models.GroupProfile;
import com.baijiahulian.hermes.service.BJIMServiceV2;
import com.baijiahulian.hermes.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Methods differ in how they handle a missing login. Most throw AuthErrorException.
 * deleteConversation returns false and getBlackList returns an empty list. The blacklist, forbid,
 * member search, member profile and admin queries pass a text reason to their listener, and
 * addRecentContact passes null. Calls such as getUser, leaveGroup, the receive-all and
 * teacher-only setters and the auto-response methods forward with no login check at all.
 */
public class BJIMManager {
    /**
     * Lazily created single instance; it stays null until the first getInstance call and is
     * assigned only in initInstance.
     */
    private static BJIMManager mInstance = null;

    /**
     * Built by initialize; a method that dereferences it before initialize has run fails with
     * NullPointerException, and each further initialize call replaces it with a new service.
     */
    private BJIMServiceV2 mIMServiceV2 = null;

    /**
     * Registered event listeners. Because this is a set, registering the same listener twice keeps
     * one entry, so it is notified once per event. Adds, removes and the copy taken for dispatch
     * all happen under the instance lock.
     */
    private Set<BJIMEventListener> mIMEventListeners = new HashSet<>();

    /**
     * Owner of the current session: set by the fresh-login branch of loginWithUser and cleared by
     * logout. Several methods pass this field to the service, while others read the owner from
     * IMEnvironment instead.
     */
    private User mOwner;

    /**
     * Private, so instances come only from initInstance.
     */
    private BJIMManager() {
    }

    /**
     * Synchronized and rechecks null, so two threads that both pass the unlocked check in
     * getInstance still create only one manager.
     */
    private static synchronized void initInstance() {
        if (mInstance == null) {
            mInstance = new BJIMManager();
        }
    }

    /**
     * Checks without the lock first and enters the synchronized initInstance only while no
     * instance exists, so later calls skip locking entirely.
     */
    public static BJIMManager getInstance() {
        if (mInstance == null) {
            BJIMManager.initInstance();
        }

        return mInstance;
    }

    /**
     * 初始化IM SDK
     *
     * @param context
     */
    public void initialize(Context context) {
        // Fails fast on null. Only context.getApplicationContext() is stored, so an Activity
        // passed here is not kept alive by the SDK.
        if (context == null) {
            throw new NullPointerException("context must not be Null.");
        }

        IMEnvironment.getInstance().setContext(context.getApplicationContext());
        IMEnvironment.configureLog();

        mIMServiceV2 = new BJIMServiceV2();
        // registerActivityLifecycleCallbacks exists only from API level 14 (ICE_CREAM_SANDWICH),
        // so older devices get no foreground/background forwarding to the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifeCycleCallback();
        }
    }

    /**
     * 注册IM事件监听器
     *
     * @param listener
     */
    public void registerEventListener(BJIMEventListener listener) {
        // Null listeners are ignored rather than stored, so the dispatch loop in notifyEvent never
        // meets a null entry.
        if (listener == null) {
            return;
        }

        // Same lock as unregisterEventListener and the copy in notifyEvent, so the set is never
        // changed while it is being copied.
        synchronized (this) {
            mIMEventListeners.add(listener);
        }
    }

    /**
     * 取消IM事件监听器
     *
     * @param listener
     */
    public void unregisterEventListener(BJIMEventListener listener) {
        // Null is a no-op; removing a listener that was never registered also leaves the set
        // unchanged.
        if (listener == null) {
            return;
        }

        synchronized (this) {
            mIMEventListeners.remove(listener);
        }
    }

    /**
     * 触发IM事件
     *
     * @param event
     */
    public void notifyEvent(BJIMEvent event) {
        // Returns early when nobody is registered, skipping the copy and the loop.
        if (mIMEventListeners == null || mIMEventListeners.size() <= 0) {
            return;
        }

        List<BJIMEventListener> listeners;
        // Copies the set under the lock and dispatches outside it. A listener can therefore
        // register or unregister from inside onEvent without a ConcurrentModificationException,
        // and a slow listener does not block registration. A listener removed during dispatch
        // still receives the event being delivered.
        synchronized (this) {
            listeners = new ArrayList<>(mIMEventListeners);
        }
        // Listeners run synchronously on the calling thread in HashSet iteration order, which is
        // unspecified. An exception thrown by one listener propagates out and stops delivery to
        // the rest.
        for (BJIMEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * 通知打开H5链接
     *
     * @param url
     */
    public void notifyOpenUrlH5(BJIMEvent.IMUrl url) {
        // Wraps the URL in an EventOpenUrl event whose data field carries the IMUrl, so listeners
        // must check the event type before casting data back.
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventOpenUrl;
        event.data = url;

        // Dispatches through the singleton, which is this same object whenever the method is
        // called on the result of getInstance.
        getInstance().notifyEvent(event);
    }

    /**
     * 登录IM SDK
     *
     * @param imOauthToken
     * @param userId
     * @param userName
     * @param userAvatar
     * @param userRole
     */
    public void loginWithUser(String imOauthToken, long userId, String userName, String userAvatar, IMConstants.IMMessageUserRole userRole) {
        // Throws RuntimeException when initialize was never called, before the token is even
        // looked at.
        assertInited();
        // An empty token is rejected; userName, userAvatar and userRole are not validated here.
        if (StringUtils.isEmpty(imOauthToken)) {
            throw new IllegalArgumentException("ImOauthToken must not be empty.");
        }

        // A full restart happens when any of these hold: the token differs from the stored one, no
        // owner is stored, the owner's user id or role differs, or the service is no longer alive.
        // Example: calling again with the same token, user 1001 and role STUDENT while the service
        // runs takes the else branch. Switching the role to TEACHER, or passing any new token,
        // tears the session down and starts a new one.
        if (!imOauthToken.equals(IMEnvironment.getInstance().getOauthToken()) ||
                IMEnvironment.getInstance().getOwner() == null || IMEnvironment.getInstance().getOwner().getUser_id() != userId
                || IMEnvironment.getInstance().getOwner().getRole() != userRole ||
                !mIMServiceV2.isServiceAlive()) {
            // logout clears token, owner and service first, so the new session starts from an
            // empty state; it also nulls mOwner just before it is reassigned below.
            logout();
            IMEnvironment.getInstance().setOauthToken(imOauthToken);
            mOwner = new User(userId, userName, userAvatar, userRole);
            // Token and owner are stored in IMEnvironment before startService runs with the same
            // owner object.
            IMEnvironment.getInstance().setOwner(mOwner);
            mIMServiceV2.startService(mOwner);
            // The token is masked in the log, while id, name, avatar and role are written as
            // given.
            LogHelper.info(getClass(), "[User Login][authToken=***][userId=" + userId + "][userName=" + userName +
                    "][avatar=" + userAvatar + "][role=" + userRole + "]");
        } else {
            // Same identity and a live service: only the display name and avatar on the stored
            // owner are refreshed, and startService is not called again.
            IMEnvironment.getInstance().getOwner().setName(userName);
            IMEnvironment.getInstance().getOwner().setAvatar(userAvatar);
            LogHelper.info(getClass(), "[User ReLogin][authToken=***][userId=" + userId + "][userName=" + userName +
                    "][avatar=" + userAvatar + "][role=" + userRole + "]");
        }
    }

    /**
     * 登出IM SDK
     */
    public void logout() {
        // Requires initialize just like loginWithUser; without it this throws before any state is
        // touched.
        assertInited();
        // Logs user id 0 when no owner is set, as on the logout that loginWithUser runs before the
        // very first login.
        LogHelper.info(getClass(), "[User Logout][userId=" + (mOwner == null ? 0L : mOwner.getUser_id()) + "]");

        IMEnvironment.getInstance().setOauthToken(null);
        IMEnvironment.getInstance().setOwner(null);
        // Runs even when nothing was logged in, because loginWithUser calls logout on every fresh
        // login.
        mIMServiceV2.stopService();
        mOwner = null;
    }

    /**
     * 发送消息
     *
     * @param message
     * @param listener
     */
    public void sendMessage(IMMessage message, SendMessageListener listener) {
        // Checks the login state, not initialization; a logged-out caller gets AuthErrorException
        // before the message is inspected.
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }

        // A receiver of 0 counts as not set and is rejected; a null message fails here with
        // NullPointerException.
        if (message.getReceiver() == 0L) {
            throw new IllegalArgumentException("请设置消息接受者");
        }

        // Stamps the session owner as sender, overwriting any sender the caller set, before the
        // service sends and reports the outcome through the listener.
        message.setSendUser(mOwner);
        mIMServiceV2.sendMessage(message, listener);
    }

    /**
     * 重新发送消息
     *
     * @param message
     * @param listener
     */
    public void retryMessage(IMMessage message, SendMessageListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // The message goes to the service as is; unlike sendMessage, its sender and receiver are
        // not touched here.
        mIMServiceV2.retryMessage(message, listener);
    }

    /**
     * 标记当前处于聊天界面（聊天对象为个人）
     *
     * @param user_id
     * @param userRole
     */
    public void startChatTo(long user_id, IMConstants.IMMessageUserRole userRole) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // -1 as the group id marks this as a one-to-one chat target.
        IMEnvironment.getInstance().setCurrentChatTo(user_id, userRole, -1);
    }

    /**
     * 标记当前处于聊天界面（聊天对象为群）
     *
     * @param group_Id
     */
    public void startChatTo(long group_Id) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // For a group target the user id is -1 and TEACHER is passed as the role, because
        // setCurrentChatTo takes all three; the group id identifies the chat.
        IMEnvironment.getInstance().setCurrentChatTo(-1, IMConstants.IMMessageUserRole.TEACHER, group_Id);
    }

    /**
     * 退出当前聊天界面
     */
    public void stopChatTo() {
        // Resets user and group to the same -1 values used for no target and drops the chat
        // listeners held by the service. There is no login check, so this also works after logout
        // as long as initialize ran.
        IMEnvironment.getInstance().setCurrentChatTo(-1, IMConstants.IMMessageUserRole.TEACHER, -1);
        mIMServiceV2.clearChatListeners();
    }

    /**
     * 加载更多用户聊天记录
     *
     * @param chatToUser
     * @param minMsgId
     * @param listener
     */
    public void loadMoreMessages(User chatToUser, String minMsgId, LoadMoreMessagesListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // A null user is silently ignored and the listener is never called, so a caller waiting on
        // that callback must not pass null.
        if (chatToUser != null) {
            // The user overload passes a null group, while the group overload below passes a null
            // user; minMsgId goes through unchanged.
            mIMServiceV2.loadMoreMessage(chatToUser, null, minMsgId, listener);
        }
    }

    /**
     * 加载更多群聊天记录
     *
     * @param chatToGroup
     * @param minMsgId
     * @param listener
     */
    public void loadMoreMessages(Group chatToGroup, String minMsgId, LoadMoreMessagesListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Same null handling as the user overload: nothing happens and no callback fires.
        if (chatToGroup != null) {
            mIMServiceV2.loadMoreMessage(null, chatToGroup, minMsgId, listener);
        }
    }

    /**
     * 更新备注名
     *
     * @param userNumber
     * @param role
     * @param name
     * @param listener
     */
    public void changeRemarkName(long userNumber, IMConstants.IMMessageUserRole role, String name, ChangeRemarkNameListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // The new name and the result flow entirely through the service; the outcome arrives via
        // onChangeRemarkName.
        mIMServiceV2.changeRemarkName(userNumber, role, name, listener);
    }

    /**
     * 获取所有会话列表
     *
     * @return
     */
    public List<Conversation> getAllConversation() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Uses the mOwner field rather than the owner kept in IMEnvironment.
        return mIMServiceV2.getAllConversation(mOwner);
    }

    /**
     * 获取指定conversationId 的会话
     *
     * @param converationId
     * @return
     */
    public Conversation getConversationById(int converationId) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Reads from the service's local DB storage by primary key, widening the int id to long;
        // no network call is made from here.
        return mIMServiceV2.getDBStorage().getConversationDao().load((long) converationId);
    }

    /**
     * 获取所有会话未读条数
     *
     * @return
     */
    public int getAllUnreadNum() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Unlike getAllConversation, this reads the owner from IMEnvironment rather than mOwner.
        return mIMServiceV2.getAllConversationUnreadNum(IMEnvironment.getInstance().getOwner());
    }

    /**
     * 获取所有未读数据，包括被隐藏的群消息未读
     *
     * @return
     */
    public int[] getUnreadNumInfo() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Both counts are queried from local storage using the current owner's user id and role.
        int allUnReadNum = mIMServiceV2.getDBStorage().queryAllConversationUnreadNum(IMEnvironment.getInstance().getOwner().getUser_id(),
                IMEnvironment.getInstance().getOwner().getRole());
        int otherUnReadNum = mIMServiceV2.getDBStorage().querySumOfUnreadNumBeenHiden(IMEnvironment.getInstance().getOwner().getUser_id(),
                IMEnvironment.getInstance().getOwner().getRole());
        // Index 0 holds the result of the all-conversations query and index 1 the unread sum of
        // hidden conversations; for example {12, 3} means 12 from the first query and 3 from the
        // hidden ones.
        int[] data = {allUnReadNum, otherUnReadNum};
        return data;
    }

    /**
     * 获取单人会话
     *
     * @param userId
     * @param userRole
     * @return
     */
    public Conversation getUserConversation(long userId, IMConstants.IMMessageUserRole userRole) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // One-to-one lookup keyed by owner, peer id, peer role and the Chat type.
        return mIMServiceV2.getConversation(mOwner, userId, userRole, IMConstants.IMChatType.Chat);
    }

    /**
     * 获取群聊会话
     *
     * @param groupId
     * @return
     */
    public Conversation getGroupConversation(long groupId) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Group chats reuse the same lookup with the group id in the id slot, TEACHER as the role
        // and GroupChat as the type.
        return mIMServiceV2.getConversation(mOwner, groupId, IMConstants.IMMessageUserRole.TEACHER, IMConstants.IMChatType.GroupChat);
    }

    /**
     * 删除会话记录
     *
     * @return
     */
    public boolean deleteConversation(Conversation conversation) {
        // Returns false instead of throwing when logged out, unlike most methods here.
        if (!IMEnvironment.getInstance().isLogin()) {
            return false;
        }
        return mIMServiceV2.deleteConversation(conversation);
    }

    /**
     * 添加最近联系人
     *
     * @param userId
     * @param userRole
     * @param listener
     */
    public void addRecentContact(long userId, IMConstants.IMMessageUserRole userRole, AddRecentContactListener listener) {
        // When logged out, the listener, if given, receives null instead of an exception being
        // thrown.
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onAddRecentContact(null);
            }
            return;
        }
        mIMServiceV2.addRecentContact(IMEnvironment.getInstance().getOwner(), userId, userRole, listener);
    }

    /**
     * 添加用户到黑名单
     *
     * @param userId
     * @param userRole
     * @param listener
     */
    public void addBlack(long userId, IMConstants.IMMessageUserRole userRole, BlackOperationListener listener) {
        // A missing login is reported through onBlackOperationFailure with a text reason rather
        // than thrown; removeBlack does the same.
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBlackOperationFailure("IM SDK Not Login!");
            }
            return;
        }
        mIMServiceV2.addBlack(IMEnvironment.getInstance().getOwner(), userId, userRole, listener);
    }

    /**
     * 从黑名单移除用户
     *
     * @param userId
     * @param userRole
     * @param listener
     */
    public void removeBlack(long userId, IMConstants.IMMessageUserRole userRole, BlackOperationListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onBlackOperationFailure("IM SDK Not Login");
            }
            return;
        }
        mIMServiceV2.removeBlack(IMEnvironment.getInstance().getOwner(), userId, userRole, listener);
    }

    /**
     * 获取黑名单
     *
     * @return
     */
    public List<User> getBlackList() {
        // Logged-out callers get a fresh empty list, so the result is never null from this branch.
        if (!IMEnvironment.getInstance().isLogin()) {
            return new ArrayList<>();
        }
        return mIMServiceV2.getBlackList(IMEnvironment.getInstance().getOwner());
    }

    /**
     * 设置禁言状态
     *
     * @param groupId
     * @param userNumber
     * @param userRole
     * @param status
     * @param listener
     */
    public void setForbidStatus(long groupId, long userNumber, IMConstants.IMMessageUserRole userRole, int status, ForbidOperationListener listener) {
        // Not-logged-in goes to onForbidOperationFailure; status is forwarded unchanged to the
        // service.
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onForbidOperationFailure("IM SDK Not Login");
            }
            return;
        }
        mIMServiceV2.setForbidStatus(groupId, userNumber, userRole, status, listener);
    }

    /**
     * 群搜索成员
     *
     * @param groupId
     * @param keyWord
     * @param listener
     */
    public void searchGroupMember(long groupId, String keyWord, OnSearchGroupMemberListener listener) {
        // Reports a missing login as a text reason, the same pattern as the member profile and
        // admin queries below.
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onSearchGroupMemberFailed("IM SDK Not Login");
            }
            return;
        }
        mIMServiceV2.searchGroupMember(groupId, keyWord, listener);
    }

    /**
     * 获取群成员档案
     *
     * @param groupId
     * @param userNumber
     * @param userRole
     * @param listener
     */
    public void getGroupMemberProfile(long groupId, long userNumber, IMConstants.IMMessageUserRole userRole, OnGetGroupMemberProfileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onGetGroupMemberProfileFailed("IM SDK Not Login");
            }
            return;
        }
        mIMServiceV2.getGroupMemberProfile(groupId, userNumber, userRole, listener);
    }

    /**
     * Reports a missing login through onGetIsAdminFailed, matching the neighbouring group queries.
     */
    public void getIsAdminInfo(long groupId, OnGetIsAdminListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            if (listener != null) {
                listener.onGetIsAdminFailed("IM SDK NOT LOGIN");
            }
            return;
        }
        mIMServiceV2.getIsAdminInfo(groupId, listener);
    }

    /**
     * 获取我加入的群
     *
     * @return
     */
    public List<Group> getMyGroups() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Groups are looked up for mOwner.
        return mIMServiceV2.getGroupsWithUser(mOwner);
    }

    /**
     * 获取系统秘书
     *
     * @return
     */
    public User getSystemSecretary() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.getSystemSecretary();
    }

    /**
     * 获取客服
     *
     * @return
     */
    public User getCustomWaiter() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.getCustomWaiter();
    }

    /**
     * 获取用户信息
     *
     * @param user_id
     * @param userRole
     * @param listener
     * @return
     */
    public User getUser(long user_id, IMConstants.IMMessageUserRole userRole, GetUserInfoListener listener) {
        // No login check: the lookup goes straight to the service, and this returns whatever the
        // service returns while also handing it the listener.
        return mIMServiceV2.getUser(user_id, userRole, listener);
    }

    /**
     * 获取用户在线状态
     *
     * @param user_id
     * @param userRole
     * @param listener
     */
    public void getUserOnlineStatus(long user_id, IMConstants.IMMessageUserRole userRole, GetUserOnlineStatus listener) {
        // No login check; the status is delivered only through the listener.
        mIMServiceV2.getUserOnlineStatus(user_id, userRole, listener);
    }

    /**
     * Hands the user object to the service with no login check.
     */
    public void setUser(User user) {
        mIMServiceV2.setUser(user);
    }

    /**
     * 获取群信息
     *
     * @param groupId
     * @param listener
     * @return
     */
    public Group getGroup(long groupId, GetGroupInfoListener listener) {
        // No login check; returns the service's result and also passes the listener on.
        return mIMServiceV2.getGroupByGroupId(groupId, listener);
    }

    /**
     * 刷新全部联系人信息
     */
    public void refreshAllContacts() {
        // Starts a contact sync with no login check.
        mIMServiceV2.syncContacts();
    }

    /**
     * 获取我的老师
     *
     * @return
     */
    public List<User> getMyTeacherContacts() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Returns null, not an empty list, when the owner is a teacher, so callers must
        // null-check. The student and institution variants below follow the same rule for their
        // own role.
        if (mOwner.getRole() == IMConstants.IMMessageUserRole.TEACHER) {
            return null;
        }
        return mIMServiceV2.getTeacherContacts(mOwner);
    }

    /**
     * 获取我的学生
     *
     * @return
     */
    public List<User> getMyStudentContacts() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Null when the owner is a student.
        if (mOwner.getRole() == IMConstants.IMMessageUserRole.STUDENT) {
            return null;
        }
        return mIMServiceV2.getStudentContacts(mOwner);
    }

    /**
     * 获取我的机构
     *
     * @return
     */
    public List<User> getMyInstitutionContacts() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Null when the owner is an institution.
        if (mOwner.getRole() == IMConstants.IMMessageUserRole.INSTITUTION) {
            return null;
        }
        return mIMServiceV2.getInstitutionContacts(mOwner);
    }

    /**
     * 根据群id和群成员数量，获取群成员老师
     *
     * @param group_id
     * @param limit
     * @return
     */
    public List<User> getTeachersInGroup(long group_id, int limit) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // limit is forwarded unchanged; no range check happens here, so zero or negative values
        // reach the service as given.
        return mIMServiceV2.getTeachersInGroup(group_id, limit);
    }

    /**
     * 根据群id和群成员数量，获取群成员学生
     *
     * @param group_id
     * @param limit
     * @return
     */
    public List<User> getStudentsInGroup(long group_id, int limit) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.getStudentsInGroup(group_id, limit);
    }

    /**
     * 根据群id和群成员数量，获取群成员机构
     *
     * @param group_id
     * @param limit
     * @return
     */
    public List<User> getInstitutionsInGroup(long group_id, int limit) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.getInstitutionsInGroup(group_id, limit);
    }

    /**
     * 判断是否是我的机构
     *
     * @param institutionId
     * @return
     */
    public boolean isMyInstitution(long institutionId) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // The owner from IMEnvironment is passed so the service can check the relation for this
        // session's user.
        return mIMServiceV2.hasInstitutionOfUser(institutionId, IMEnvironment.getInstance().getOwner());
    }

    /**
     * 判读我是否和用户有联系人关系
     *
     * @param userId
     * @param role
     * @return
     */
    public boolean hasContactRelation(long userId, IMConstants.IMMessageUserRole role) {
        // No login check; after logout IMEnvironment holds no owner, so the service receives null
        // as the owner.
        return mIMServiceV2.hasContact(userId, role, IMEnvironment.getInstance().getOwner());
    }

    /**
     * 是否我的老师
     *
     * @param teacherId
     * @return
     */
    public boolean isMyTeacher(long teacherId) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.hasTeacherOfUser(teacherId, IMEnvironment.getInstance().getOwner());
    }

    /**
     * 是否我的群
     *
     * @param groupId
     * @return
     */
    public boolean isMyGroup(long groupId) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Being a member means the service finds a non-null member record for the owner in that
        // group.
        return mIMServiceV2.getGroupMemberOfUser(groupId, IMEnvironment.getInstance().getOwner()) != null;
    }

    /**
     * 我的群状态
     *
     * @param groupId
     * @return
     */
    public Integer getGroupStatus(long groupId) {
        // isMyGroup also checks login, so a logged-out caller gets the login AuthErrorException
        // from there, while a logged-in non-member gets this one.
        if (!isMyGroup(groupId)) {
            throw new AuthErrorException("你不在该群组中，无权限获取该群的状态");
        }
        // Looks the member up a second time to read its message status; the Integer is returned as
        // stored.
        GroupMember member = mIMServiceV2.getGroupMemberOfUser(groupId, IMEnvironment.getInstance().getOwner());
        return member.getMsg_status();
    }

    /**
     * 获取群档案
     *
     * @param group_id
     * @param needGroupAuth
     * @param listener
     */
    public void getGroupProfile(long group_id, boolean needGroupAuth, GetGroupProfileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // needGroupAuth is forwarded unchanged; the profile arrives through onGetGroupProfile.
        mIMServiceV2.getGroupProfile(group_id, needGroupAuth, listener);
    }

    /**
     * 删除某群
     *
     * @param groupId
     * @param listener
     */
    public void deleteGroup(long groupId, DeleteGroupListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.deleteGroup(groupId, listener);
    }

    /**
     * 退出某个群
     *
     * @param groupId
     * @param listener
     */
    public void leaveGroup(long groupId, LeaveGroupListener listener) {
        // No login check, unlike deleteGroup above.
        mIMServiceV2.leaveGroup(groupId, listener);
    }

    /**
     * 重置单个会话未读数
     *
     * @param conversation
     */
    public void resetConversationUnreadnum(Conversation conversation) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // A null conversation is ignored after the login check has passed.
        if (conversation != null) {
            mIMServiceV2.resetConversationUnreadNum(conversation);
        }
    }

    /**
     * 重置全部未读数
     */
    public void resetAllUnreadNum() {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.resetAllUnreadNum(IMEnvironment.getInstance().getOwner());
    }

    public void getGroupMembers(long group_id, int page, int page_size, GetGroupMembersListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Passes null for the role; the overload below passes the caller's role instead. page and
        // page_size are forwarded unchanged.
        mIMServiceV2.getGroupMembers(group_id, null, page, page_size, listener);
    }

    public void getGroupMembers(long group_id, IMConstants.IMMessageUserRole role, int page, int page_size, GetGroupMembersListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.getGroupMembers(group_id, role, page, page_size, listener);
    }

    /**
     * 屏蔽某个群的信息
     *
     * @param group_id
     * @param listener
     */
    public void setShieldGroupMessage(long group_id, SetReceiveGroupMessagePolicyListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Shielding means the RECV_NONE policy. The RECV_ALL and RECV_TEACHER setters below and
        // setGroupMessageStatus use the same service call.
        mIMServiceV2.setReceiveGroupMessagePolicy(group_id, IMConstants.IMReceiveGroupMessagePolicy.RECV_NONE, listener);
    }

    /**
     * 设置群不提醒的模式
     *
     * @param group_id
     * @param policy
     * @param listener
     */
    public void setMessageNoDisturbPolicy(long group_id, IMConstants.IMMessageNoDisturbPolicy policy, SetMessageNoDisturbPolicyListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.setMessageNoDisturbPolicy(group_id, policy, listener);
    }

    /**
     * 接受某个群的全部信息
     *
     * @param group_id
     * @param listener
     */
    public void setReceiveGroupMessage(long group_id, SetReceiveGroupMessagePolicyListener listener) {
        // No login check, unlike setShieldGroupMessage.
        mIMServiceV2.setReceiveGroupMessagePolicy(group_id, IMConstants.IMReceiveGroupMessagePolicy.RECV_ALL, listener);
    }

    /**
     * 只接受老师消息
     *
     * @param group_id
     * @param listener
     */
    public void setOnlyReceiveTeachersMessage(long group_id, SetReceiveGroupMessagePolicyListener listener) {
        // Same service call with RECV_TEACHER, also without a login check.
        mIMServiceV2.setReceiveGroupMessagePolicy(group_id, IMConstants.IMReceiveGroupMessagePolicy.RECV_TEACHER, listener);
    }

    /**
     * 设置用户头像无效监听器
     *
     * @param listener
     */
    public void setOnUserAvatarInvaildListener(OnUserAvatarInvalidListner listener) {
        // Replaces the service's avatar listener; needs initialize to have run because it
        // dereferences the service.
        mIMServiceV2.setOnUserAvatarInvaildListener(listener);
    }

    /**
     * 设置IM SDK 环境
     *
     * @param mode
     */
    public void setDebugMode(IMConstants.IMSERVER_ENVIRONMENT mode) {
        // Only stored in IMEnvironment; no service is rebuilt here.
        IMEnvironment.getInstance().setDebugMode(mode);
    }

    /**
     * 获取IM SDK 环境
     *
     * @return
     */
    public IMConstants.IMSERVER_ENVIRONMENT getDebugMode() {
        return IMEnvironment.getInstance().getDebugMode();
    }

    /**
     * 获取初始化本IM SDK 的Context
     *
     * @return
     */
    public Context getContext() {
        // Returns the application context kept by initialize, or null before initialize has run.
        return IMEnvironment.getInstance().getContext();
    }

    /**
     * Uses the stored context as the initialized flag, because initialize sets it before anything
     * else.
     */
    private void assertInited() {
        if (IMEnvironment.getInstance().getContext() == null) {
            throw new RuntimeException("BJIMManager 尚未初始化，请先调用 init(context) 方法");
        }
    }

    /**
     * The annotation matches the SDK_INT guard in initialize, which is the only caller.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerActivityLifeCycleCallback() {
        // The stored context is the application context, which this cast expects to be the
        // Application; a context of any other type would throw ClassCastException.
        Application app = (Application) IMEnvironment.getInstance().getContext();
        // The anonymous listener reads the mIMServiceV2 field on each callback, so after another
        // initialize call it forwards to the newest service.
        BJApplicationStateCallbacks.BJApplicationStateListener listener = new BJApplicationStateCallbacks.BJApplicationStateListener() {
            @Override
            public void applicationDidEnterForeground() {
                mIMServiceV2.applicationDidEnterForeground();
            }

            @Override
            public void applicationDidEnterBackground() {
                mIMServiceV2.applicationDidEnterBackground();
            }
        };
        BJApplicationStateCallbacks callbacks = new BJApplicationStateCallbacks(listener);
        // Registered once per initialize call and never unregistered here, so repeated initialize
        // calls add further callbacks, and each one forwards the same transitions.
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Returns the service's BJNetCall for the upload so the caller holds the request handle;
     * progress and the result arrive via UploadFileListener.
     */
    public BJNetCall upLoadFile(String filePath, UploadFileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.uploadFile(filePath, listener);
    }

    /**
     * Downloads url into the given file, with the same handle and listener pattern as the upload.
     */
    public BJNetCall downLoadFile(String url, File file, DownloadFileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        return mIMServiceV2.downloadFile(url,file,listener);
    }

    public void createGroupNotice(long groupId, String content, CreateGroupNoticeListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // content is forwarded as given; the result arrives through OnCreateGroupNoticeFinished.
        mIMServiceV2.createGroupNotice(groupId, content, listener);
    }

    public void getGroupNotice(long groupId, int last_id, int page_size, GetGroupNoticeListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Paging values last_id and page_size are passed through unchanged.
        mIMServiceV2.getGroupNotice(groupId, last_id, page_size, listener);
    }

    public void removeGroupNotice(long group_id, long noticeId, RemoveGroupNoticeListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Identifies the notice by both group id and notice id.
        mIMServiceV2.removeGroupNotice(group_id, noticeId, listener);
    }

    public void setGroupAdmin(long groupId, long user_number, IMConstants.IMMessageUserRole role
            , int status, SetGroupAdminListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // status is forwarded unchanged to the service.
        mIMServiceV2.setGroupAdmin(groupId, user_number, role, status, listener);
    }

    public void removeGroupMember(long groupId, long user_number,
                                  IMConstants.IMMessageUserRole role, RemoveGroupMemberListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.removeGroupMember(groupId, user_number, role, listener);
    }

    public void getGroupDetail(long groupId, boolean needGroupAuth, GetGroupDetailListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Same needGroupAuth forwarding as getGroupProfile, but the result arrives as a
        // GroupDetailModel.
        mIMServiceV2.getGroupDetail(groupId, needGroupAuth, listener);
    }

    public void uploadImage(String filePath, UploadImageListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.uploadImage(filePath, listener);
    }

    public void setGroupAvatar(long groupId, String avatar, SetGroupAvatarListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.setGroupAvatar(groupId, avatar, listener);
    }

    public void setGroupNameAvatar(long groupId, String group_name, String avatar_id, String avatar_url, SetGroupNameListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // Name and avatar id and URL travel in one request, reported through SetGroupNameListener.
        mIMServiceV2.setGroupNameAvatar(groupId, group_name, avatar_id, avatar_url, listener);
    }

    public void transferGroup(long groupId, long transfer_number,
                              IMConstants.IMMessageUserRole transfer_role, TransferGroupListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.transferGroup(groupId, transfer_number, transfer_role, listener);
    }

    public void addGroupFile(long group_id, long storage_id, String fileName, AddGroupFileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.addGroupFile(group_id, storage_id, fileName, listener);
    }

    public void getGroupFiles(long group_id, long last_file_id, GetGroupFilesListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        // last_file_id is forwarded unchanged to the service.
        mIMServiceV2.getGroupFiles(group_id, last_file_id, listener);
    }

    public void deleteGroupFiles(long group_id, long file_id, DeleteGroupFileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.deleteGroupFiles(group_id, file_id, listener);
    }

    public void previewGroupFiles(long group_id, long file_id, PreviewGroupFileListener listener) {
        if (!IMEnvironment.getInstance().isLogin()) {
            throw new AuthErrorException("请先登录 IM SDK");
        }
        mIMServiceV2.previewGroupFiles(group_id, file_id, listener);
    }

    /**
     * Accepts any receive policy, including the three fixed by the named setters, and makes no
     * login check.
     */
    public void setGroupMessageStatus(long group_id, IMConstants.IMReceiveGroupMessagePolicy status,
                                      SetReceiveGroupMessagePolicyListener listener) {
        mIMServiceV2.setReceiveGroupMessagePolicy(group_id, status, listener);
    }

    /**
     * This and the other auto-response methods below forward straight to the service without any
     * login check.
     */
    public void addAutoResponse(String content, OnAddAutoResponseListener listener) {
        mIMServiceV2.addAutoResponse(content, listener);
    }

    public void setEnableAutoResponse(boolean enable, OnSetAutoResponseListener listener) {
        mIMServiceV2.setEnableAutoResponse(enable, listener);
    }

    public void setSelectAutoResponse(long contentId, OnSetAutoResponseListener listener) {
        mIMServiceV2.setSelectAutoResponse(contentId, listener);
    }

    public void deleteAutoResponse(long contentId, OnDelAutoResponseListener listener) {
        mIMServiceV2.deleteAutoResponse(contentId, listener);
    }

    public void getAutoResponseList(OnGetAutoResponseListListener listener) {
        mIMServiceV2.getAutoResponseList(listener);
    }

    public void editAutoResponseList(long contentId, String content, OnEditAutoResponseListener listener) {
        mIMServiceV2.editAutoResponseList(contentId, content, listener);
    }

    /**
     * 上传文件事件监听器
     */
    public interface UploadFileListener extends OnHermesListener {
        /**
         * 上传进度事件
         *
         * @param numBytes
         * @param totalBytes
         */
        void OnProgress(long numBytes, long totalBytes);

        /**
         * 上传完成事件
         *
         * @param success
         * @param model
         * @param info
         */
        void OnFinished(boolean success, UploadFileModel model, String info);
    }

    /**
     * 下载文件事件监听器
     */
    public interface DownloadFileListener extends OnHermesListener {
        /**
         * 下载进度事件
         *
         * @param receivedBytes
         * @param totalBytes
         */
        void OnProgress(long receivedBytes, long totalBytes);

        /**
         * 下载完成事件
         *
         * @param success
         * @param info
         */
        void OnFinished(boolean success, String info);
    }

    /**
     * A single callback reports both outcomes through a boolean and an info text.
     */
    public interface CreateGroupNoticeListener extends OnHermesListener {
        /**
         * 创建群公告事件
         *
         * @param success
         * @param info
         */
        void OnCreateGroupNoticeFinished(boolean success, String info);
    }

    /**
     * Success and failure are separate methods, and failure carries a numeric code alongside the
     * text.
     */
    public interface GetGroupNoticeListener extends OnHermesListener {
        /**
         * 获取群公告成功
         *
         * @param model
         */
        void OnGetGroupNoticeSuccess(GetGroupNoticeModel model);

        /**
         * 获取群公告失败
         *
         * @param info
         */
        void OnGetGroupNoticeFailed(int code, String info);
    }

    public interface RemoveGroupNoticeListener extends OnHermesListener {
        /**
         * 删除群公告
         *
         * @param success
         * @param info
         */
        void OnRemoveGroupNoticeFinished(boolean success, String info);
    }

    public interface SetGroupAdminListener extends OnHermesListener {
        /**
         * 设置群管理员
         *
         * @param success
         * @param info
         */
        void OnSetGroupAdminFinished(boolean success, String info);
    }

    public interface RemoveGroupMemberListener extends OnHermesListener {
        /**
         * 删除群成员
         *
         * @param success
         * @param info
         */
        void OnRemoveGroupMemberFinished(boolean success, String info);
    }

    public interface GetGroupDetailListener extends OnHermesListener {
        /**
         * 获取群详情
         *
         * @param model
         */
        void OnGetGroupDetailSuccess(GroupDetailModel model);

        /**
         * 获取群详情失败事件
         *
         * @param info
         */
        void OnGetGroupDetailFailed(int code, String info);
    }

    public interface UploadImageListener extends OnHermesListener {
        /**
         * 上传图片失败事件
         *
         * @param info
         */
        void OnUploadImageFailed(int code, String info);

        /**
         * 上传图片成功事件
         *
         * @param model
         */
        void OnUploadImageSuccess(PostAchiveModel model);
    }

    /**
     * Separate success and failure methods; failure gets a code and an info text.
     */
    public interface SetGroupAvatarListener extends OnHermesListener {
        void OnSetGroupAvatarSucc(BaseResultModel model);

        void OnSetGroupAvatarFail(int code, String info);
    }

    public interface SetGroupNameListener extends OnHermesListener {
        void OnSetGroupNameSucc(BaseResultModel model);

        void OnSetGroupNameFail(int code, String info);
    }

    public interface TransferGroupListener extends OnHermesListener {
        void OnTransferGroupSucc(BaseResultModel model);

        void OnTransferGroupFail(int code, String info);
    }

    public interface AddGroupFileListener extends OnHermesListener {
        void OnAddGroupFileSucc(AddGroupFileModel model);

        void OnAddGroupFileFail(int code, String info);
    }

    public interface GetGroupFilesListener extends OnHermesListener {
        void OnGetGroupFilesSucc(GroupFilesModel model);

        void OnGetGroupFilesFail(int code, String info);
    }

    public interface DeleteGroupFileListener extends OnHermesListener {
        void OnDeleteGroupFileSucc(BaseResultModel model);

        void OnDeleteGroupFileFail(int code, String info);
    }

    public interface PreviewGroupFileListener extends OnHermesListener {
        void OnPreviewGroupFileSucc(PreviewGroupFileModel model);

        void OnPreviewGroupFileFail(int code, String info);
    }

    /**
     * 禁言事件监听器
     */
    public interface ForbidOperationListener extends OnHermesListener {
        /**
         * 禁言事件成功
         */
        void onForbidOperationSuccess();

        /**
         * 禁言失败
         *
         * @param reason
         */
        void onForbidOperationFailure(String reason);
    }

    /**
     * 黑名单操作事件监听器
     */
    public interface BlackOperationListener extends OnHermesListener {
        /**
         * 黑名单操作成功事件
         */
        void onBlackOperationSuccess();

        /**
         * 黑名单操作失败事件
         *
         * @param reason
         */
        void onBlackOperationFailure(String reason);
    }

    /**
     * Failure is only a text reason, which is exactly what the not-logged-in path of
     * getIsAdminInfo passes.
     */
    public interface OnGetIsAdminListener extends OnHermesListener {
        void onGetIsAdminSuccess(IsAdminModel model);

        void onGetIsAdminFailed(String reason);
    }

    /**
     * Failure text comes from getGroupMemberProfile when no one is logged in.
     */
    public interface OnGetGroupMemberProfileListener extends OnHermesListener {
        void onGetGroupMemberProfileSuccess(GroupMemberProfileModel model);

        void onGetGroupMemberProfileFailed(String reason);
    }

    /**
     * Failure text comes from searchGroupMember when no one is logged in.
     */
    public interface OnSearchGroupMemberListener extends OnHermesListener {
        void onSearchGroupMemberSuccess(SearchResultModel model);

        void onSearchGroupMemberFailed(String reason);
    }

    /**
     * Marker with no methods; most callback types here extend it so they share one supertype.
     */
    public interface OnHermesListener {
    }

    /**
     * Does not extend OnHermesListener; it is installed through setOnUserAvatarInvaildListener.
     */
    public interface OnUserAvatarInvalidListner {
        void onUserAvatarInvalid(User user);
    }

    /**
     * Receives null from addRecentContact when no one is logged in.
     */
    public interface AddRecentContactListener extends OnHermesListener {
        void onAddRecentContact(UserInfoModel user);
    }

    /**
     * Serves both sendMessage and retryMessage, reporting a numeric code and a message.
     */
    public interface SendMessageListener extends OnHermesListener {
        void onSendMessage(int code, String message);
    }

    /**
     * Callback for deleteGroup, with a numeric code and message.
     */
    public interface DeleteGroupListener extends OnHermesListener {
        void onDelGroupFinish(int code, String message);
    }

    /**
     * Callback for leaveGroup, with a numeric code and message.
     */
    public interface LeaveGroupListener extends OnHermesListener {
        void onLeaveGroupFinish(int code, String message);
    }

    public interface GetGroupProfileListener extends OnHermesListener {
        void onGetGroupProfile(GroupProfile groupProfile);
    }

    public interface GetGroupInfoListener extends OnHermesListener {
        void onGetGroupInfo(Group group);
    }

    public interface GetUserOnlineStatus extends OnHermesListener {
        void onGetUserOnlieStatus(User status);
    }

    public interface GetUserInfoListener extends OnHermesListener {
        void onGetUserInfo(User user);
    }

    public interface ChangeRemarkNameListener extends OnHermesListener {
        void onChangeRemarkName(boolean success, String message);
    }

    /**
     * Receives the group together with the code and message.
     */
    public interface SetMessageNoDisturbPolicyListener extends OnHermesListener {
        void onSetMessageNoDisturbPolicyFinish(Group group, int code, String message);
    }

    /**
     * Shared by every receive-policy setter, including setGroupMessageStatus.
     */
    public interface SetReceiveGroupMessagePolicyListener extends OnHermesListener {
        void onSetReceiveGroupMessagePolicyFinish(Group group, int code, String message);
    }

    public interface GetGroupMembersListener extends OnHermesListener {
        void onGetGroupMembersListener(GroupMembersModel model);

    }

    public interface DeleteGroupMemberListener extends OnHermesListener {
        void onDelGroupMemberFinish(int code, String message);
    }

    /**
     * Neither method fires when loadMoreMessages is given a null user or group.
     */
    public interface LoadMoreMessagesListener extends OnHermesListener {
        /**
         * 获得聊天内容后的预加载回调
         *
         * @param conversation
         * @param messages
         */
        void onPreLoadMessages(Conversation conversation, List<IMMessage> messages);

        /**
         * 加载更多聊天记录时触发
         *
         * @param conversation
         * @param messages
         * @param success
         */
        void onLoadMoreMessages(Conversation conversation, List<IMMessage> messages, boolean success);

    }

    /**
     * IM事件监听器
     */
    public interface BJIMEventListener {
        /**
         * 收到IM事件的回调
         *
         * @param event
         */
        void onEvent(BJIMEvent event);
    }


}
