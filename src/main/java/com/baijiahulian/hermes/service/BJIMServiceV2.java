/*
 * Runs the instant-messaging client service. It owns the local storage helper, the HTTP manager
 * and the long-link proxy, and it is itself the listener for every engine callback it implements.
 * Public methods either read storage directly, or register the caller's listener (in a
 * hashCode-keyed map or a single field) and start a request that carries the shared tag object.
 * The matching callback then either hands work to an IMAsyncTask on one of five single-thread
 * executors or answers the listener directly. Results reach the wider app as BJIMEvent objects
 * posted through the BJIMManager singleton. startService must run before any request because it
 * builds the task list and the HTTP manager; stopService clears the alive flag that many callbacks
 * check, then cancels tasks and tagged calls and tears down the link.
 */
package com.baijiahulian.hermes.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.common.utils.AppUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.Group;
import com.baijiahulian.hermes.dao.GroupMember;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.IMStorageHelper;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.BJIMEngineInterface;
import com.baijiahulian.hermes.engine.http.BJIMHttpManger;
import com.baijiahulian.hermes.engine.link.LinkServiceProxy;
import com.baijiahulian.hermes.engine.models.AddGroupFileModel;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.BlackModel;
import com.baijiahulian.hermes.engine.models.CreateGroupNoticeModel;
import com.baijiahulian.hermes.engine.models.GetGroupNoticeModel;
import com.baijiahulian.hermes.engine.models.GroupDetailModel;
import com.baijiahulian.hermes.engine.models.GroupFilesModel;
import com.baijiahulian.hermes.engine.models.GroupMemberProfileModel;
import com.baijiahulian.hermes.engine.models.GroupMembersModel;
import com.baijiahulian.hermes.engine.models.GroupProfileModel;
import com.baijiahulian.hermes.engine.models.IsAdminModel;
import com.baijiahulian.hermes.engine.models.MyContactsModel;
import com.baijiahulian.hermes.engine.models.PollingResultModel;
import com.baijiahulian.hermes.engine.models.PostAchiveModel;
import com.baijiahulian.hermes.engine.models.PreviewGroupFileModel;
import com.baijiahulian.hermes.engine.models.SearchResultModel;
import com.baijiahulian.hermes.engine.models.SendMsgModel;
import com.baijiahulian.hermes.engine.models.SyncConfigModel;
import com.baijiahulian.hermes.engine.models.UploadFileModel;
import com.baijiahulian.hermes.engine.models.UserInfoModel;
import com.baijiahulian.hermes.event.BJIMEvent;
import com.baijiahulian.hermes.listeners.OnAddAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnDelAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnEditAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnGetAutoResponseListListener;
import com.baijiahulian.hermes.listeners.OnSetAutoResponseListener;
import com.baijiahulian.hermes.models.GroupProfile;
import com.baijiahulian.hermes.models.IMAudioMessageBody;
import com.baijiahulian.hermes.models.IMImgMessageBody;
import com.baijiahulian.hermes.utils.IMAsyncTask;
import com.baijiahulian.hermes.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements each engine listener interface itself, so this one object is passed as the callback
 * for all of those requests. Answers to different requests of the same kind are told apart either
 * by the hashCode argument, where a map exists, or not at all, where only one listener field
 * exists for that kind.
 */
public class BJIMServiceV2 implements
        BJIMEngineInterface.OnSyncContactsListener,
        BJIMEngineInterface.OnPostMessageListener,
        BJIMEngineInterface.OnGetMessageListener,
        BJIMEngineInterface.OnGetGroupProfileListener,
        BJIMEngineInterface.OnGetGroupMembersListener,
        BJIMEngineInterface.OnSetMsgStatusListener,
        BJIMEngineInterface.OnChangeRemarkNameListener,
        BJIMEngineInterface.OnDelGroupListener,
        BJIMEngineInterface.OnLeaveGroupListener,
        BJIMEngineInterface.OnSyncConfigListener,
        BJIMEngineInterface.OnSetPushStatusListener,
        BJIMEngineInterface.OnUploadFileListener,
        BJIMEngineInterface.OnDownloadFileListener,
        BJIMEngineInterface.OnCreateGroupNoticeListener,
        BJIMEngineInterface.OnGetGroupNoticeListener,
        BJIMEngineInterface.OnRemoveGroupNoticeListener,
        BJIMEngineInterface.OnSetGroupAdminListener,
        BJIMEngineInterface.OnRemoveGroupMemberListener,
        BJIMEngineInterface.OnGetGroupDetailListener,
        BJIMEngineInterface.OnUploadImageListener,
        BJIMEngineInterface.OnSetGroupAvatarListener,
        BJIMEngineInterface.OnSetGroupNameListener,
        BJIMEngineInterface.OnTransferGroupListener,
        BJIMEngineInterface.OnAddGroupFileListener,
        BJIMEngineInterface.OnGetGroupFilesListener,
        BJIMEngineInterface.OnDeleteGroupFileListener,
        BJIMEngineInterface.OnPreviewGroupFileListener,
        BJIMEngineInterface.OnAddBlackListener,
        BJIMEngineInterface.OnRemoveBlackListener,
        BJIMEngineInterface.OnPollingManagerListener,
        BJIMEngineInterface.OnSetForbidListener,
        BJIMEngineInterface.OnSearchGroupMembers,
        BJIMEngineInterface.OnGetGroupMemberProfileListener,
        BJIMEngineInterface.OnIsAdminListener {
    // Records every IMAsyncTask started here so stopService can cancel it. It is null until
    // startService and again after stopService. It is a plain ArrayList; the adds from
    // sendMessage, retryMessage and the post-result callbacks are made inside synchronized(this).
    private List<IMAsyncTask> taskList = null;
    // Single-slot listeners: each request method overwrites its field and the matching callbacks
    // call it, so only the most recent caller of a given request hears back.
    BJIMManager.UploadFileListener mUploadListener;
    BJIMManager.DownloadFileListener mDownloadListener;
    BJIMManager.CreateGroupNoticeListener mCreateGroupNoticeListener;
    BJIMManager.GetGroupNoticeListener mGetGroupNoticeListener;
    BJIMManager.RemoveGroupNoticeListener mRemoveGroupNoticeListener;
    BJIMManager.SetGroupAdminListener mSetGroupAdminListener;
    BJIMManager.RemoveGroupMemberListener mRemoveGroupMemberListener;
    BJIMManager.GetGroupDetailListener mGetGroupDetailListener;
    BJIMManager.UploadImageListener mUploadImageListener;
    BJIMManager.SetGroupAvatarListener mSetGroupAvatarListener;
    BJIMManager.TransferGroupListener mTransferGroupListener;
    BJIMManager.SetGroupNameListener mSetGroupNameListener;
    BJIMManager.AddGroupFileListener mAddGroupFileListener;
    BJIMManager.GetGroupFilesListener mGetGroupFilesListener;
    BJIMManager.DeleteGroupFileListener mDeleteGroupFileListener;
    BJIMManager.PreviewGroupFileListener mPreviewGroupFileListener;
    BJIMManager.BlackOperationListener mOnAddBlackListener;
    BJIMManager.BlackOperationListener mOnRemoveBlackListener;
    BJIMManager.ForbidOperationListener mOnSetForbidListener;
    BJIMManager.OnSearchGroupMemberListener mOnSearchGroupMemberListener;
    BJIMManager.OnGetGroupMemberProfileListener mOnGetGroupMemberProfileListener;
    BJIMManager.OnGetIsAdminListener mOnGetIsAdminListener;

    // Built lazily by getSystemSecretary and getCustomWaiter and kept for the life of this object.
    // onSyncConfig rewrites their ids in place, and getUser compares incoming ids and roles
    // against them.
    private User customWaiter;
    private User systemScretary;

    // Pending listeners keyed by an int: the message's hashCode for sends, and the listener's own
    // hashCode for the others. The key travels with the request and comes back in the callback,
    // and the final callback removes the entry. For the listener-keyed maps, a null listener is
    // sent as key 0 and no entry is stored.
    ConcurrentHashMap<Integer, BJIMManager.SendMessageListener> mSendMsgListeners;
    ConcurrentHashMap<Integer, BJIMManager.LoadMoreMessagesListener> mLoadMoreListeners;
    ConcurrentHashMap<Integer, BJIMManager.GetGroupProfileListener> mGetGroupProfileListener;
    ConcurrentHashMap<Integer, BJIMManager.GetGroupMembersListener> mGetGroupMembersListener;
    ConcurrentHashMap<Integer, BJIMManager.DeleteGroupListener> mDelGroupListener;
    ConcurrentHashMap<Integer, BJIMManager.DeleteGroupMemberListener> mDelGroupMemberListener;
    ConcurrentHashMap<Integer, BJIMManager.LeaveGroupListener> mLeaveGroupListener;
    private BJIMHttpManger mHttpManger;
    // Default preferences of the app context; in this class they hold only the per-owner CMD
    // message id.
    public SharedPreferences setting_SharedPreference = null;
    BJIMManager.SetReceiveGroupMessagePolicyListener mSetReceiveGroupMsgListener;
    BJIMManager.SetMessageNoDisturbPolicyListener mMessageNoDisturbPolicyListener;
    BJIMManager.ChangeRemarkNameListener mOnChangeRemarkNameListener;
    BJIMManager.OnUserAvatarInvalidListner mOnUserAvatarInvalidListner;

    // Identity token passed with HTTP requests, so stopService can cancel every call that carries
    // it with one cancelCalls(tag).
    private Object tag = new Object();

    // Each executor is single-threaded, so tasks given to the same one run one at a time in
    // submission order. Sends and their post results stay ordered on the send pool, polling and
    // load-more results share the receive pool, and contact syncs never overlap one another.
    private Executor mWriteTaskThreadPool = Executors.newSingleThreadExecutor();
    private Executor mSendMessagesThreadPool = Executors.newSingleThreadExecutor();
    private Executor mReceiveMessagesThreadPool = Executors.newSingleThreadExecutor();
    private Executor mReadTaskThreadPool = Executors.newSingleThreadExecutor();
    private Executor mSyncContactThreadPool = Executors.newSingleThreadExecutor();

    // Bound to the main looper, so anything posted to it runs on the UI thread.
    public Handler mHandler = new Handler(Looper.getMainLooper());

    private LinkServiceProxy mLinkServiceProxy;
    private IMStorageHelper mImStorage;
    // False until startService has attached every listener, and false again from the first line of
    // stopService. Callbacks check it before touching storage or queuing tasks.
    private AtomicBoolean mServiceAlive;
    // Registered with both the HTTP manager and the link proxy. Returns true only for code 510005,
    // after posting a login-conflict event that carries the server's message; every other code
    // returns false.
    private BJIMHttpManger.ErrCodeFilter mErrCodeFilter = new BJIMHttpManger.ErrCodeFilter() {
        @Override
        public boolean filter(int code, String msg) {
            boolean ret = false;
            // 510005: the account is logged in elsewhere
            if (code == 510005) {
                ret = true;
                BJIMEvent event = new BJIMEvent();
                event.event = BJIMEvent.Event.EventLoginConflict;
                event.msg = msg;
                BJIMManager.getInstance().notifyEvent(event);
            }
            return ret;
        }
    };

    // Allocates the listener maps, the storage helper and the link proxy once; across stop and
    // start cycles they are cleared rather than rebuilt. IMEnvironment must already hold a
    // context, because the default preferences are read here. The service starts out not alive.
    public BJIMServiceV2() {
        mServiceAlive = new AtomicBoolean(false);
        mSendMsgListeners = new ConcurrentHashMap<>();
        mLoadMoreListeners = new ConcurrentHashMap<>();
        mGetGroupProfileListener = new ConcurrentHashMap<>();
        mGetGroupMembersListener = new ConcurrentHashMap<>();
        mDelGroupListener = new ConcurrentHashMap<>();
        mDelGroupMemberListener = new ConcurrentHashMap<>();
        mLeaveGroupListener = new ConcurrentHashMap<>();
        mImStorage = new IMStorageHelper();
        mLinkServiceProxy = new LinkServiceProxy();
        setting_SharedPreference = PreferenceManager.getDefaultSharedPreferences(IMEnvironment.getInstance().getContext());
    }

    // Brings the service up for the given owner. taskList is created first because every later
    // step records tasks in it. The HTTP manager is built only when absent, so a restart after
    // stopService gets a fresh one with the error filter registered again.
    public void startService(User owner) {
        taskList = new ArrayList<>();
        if (mHttpManger == null) {
            mHttpManger = new BJIMHttpManger();
            mHttpManger.initialize(IMEnvironment.getInstance().getContext());
            mHttpManger.registerErrCodeFilter(mErrCodeFilter);
        }

        // ServiceInitTask is the first task on the receive pool, so it finishes before any polling
        // result later queued on that same pool is handled.
        IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new ServiceInitTask(owner).executeOnExecutor(mReceiveMessagesThreadPool, this);
        taskList.add(task);

        // data stored by versions before 4.3 needs cleaning
        SharePreferenceUtil sp = new SharePreferenceUtil(IMEnvironment.getInstance().getContext(), "BJHL_IM");
        // The stored version defaults to 0 when nothing has been saved, so the clean task also
        // runs then. Writing the current version straight afterwards means the next start compares
        // against that value instead.
        float v = sp.getFloatValue("IM_VERSION",0);
        if (v < 4.3f) {
            task = new HistoryDirtyDataCleanTask().executeOnExecutor(mReadTaskThreadPool, this);
            taskList.add(task);
        }
        sp.putFloat("IM_VERSION",IMEnvironment.getIMVersionCode());

        // Listeners are attached before syncConfig and syncContacts are sent so their replies have
        // somewhere to go. All three requests carry tag and are cancelled by stopService.
        mHttpManger.setSyncContactListener(this);
        mHttpManger.setSyncConfig(this);
        mHttpManger.syncConfig(tag);
        mHttpManger.syncContacts(tag);
        mHttpManger.setUserInfo(tag, owner.getName(), owner.getAvatar());
        // The link proxy is created and given the same error filter, with this object as its
        // polling listener, before the alive flag is set.
        mLinkServiceProxy.create();
        mLinkServiceProxy.setErrCodeFilter(mErrCodeFilter);
        mLinkServiceProxy.setPollingListener(this);

        // The flag is set only after every listener is attached. The link itself starts only when
        // the app is in the foreground; otherwise applicationDidEnterForeground starts it later.
        mServiceAlive.set(true);
        boolean ret = AppUtils.isRunningForeground(IMEnvironment.getInstance().getContext(), IMEnvironment.getInstance().getContext().getPackageName());
        if (ret) {
            mLinkServiceProxy.startLink();
        }
    }

    // Tears down in an order that stops new work first, then pending work, then the transports.
    public void stopService() {
        // Cleared first, so callbacks still arriving during teardown are ignored from here on.
        mServiceAlive.set(false);
        mImStorage.clear();
        if (taskList != null) {
            for (int i = 0; i < taskList.size(); ++i) {
                // Tasks are cancelled with interruption allowed, and the list is then dropped, so
                // removeTask sees null until startService builds a new one.
                taskList.get(i).cancel(true);
            }
            taskList.clear();
        }
        taskList = null;
        // Pending send, load-more, group-profile and group-member listeners are dropped without
        // being called, as are the remark-name and group-message-policy slots.
        mSendMsgListeners.clear();
        mLoadMoreListeners.clear();
        mGetGroupProfileListener.clear();
        mGetGroupMembersListener.clear();
        mOnChangeRemarkNameListener = null;
        mSetReceiveGroupMsgListener = null;
        if (mHttpManger != null) {
            // Tagged calls are cancelled while the manager still exists, the filter is
            // unregistered from it, and only then is the reference released.
            mHttpManger.cancelCalls(tag);
            mHttpManger.unregisterErrCodeFilter(mErrCodeFilter);
            mHttpManger = null;
        }
        // Counterpart of create in startService; the next startService creates the link again.
        mLinkServiceProxy.destroy();
    }

    // Accessors let tasks and other classes share the same storage, HTTP manager, link proxy and
    // tag. getHttpManger returns null before startService and after stopService.
    public IMStorageHelper getDBStorage() {
        return mImStorage;
    }
    public BJIMHttpManger getHttpManger() {
        return mHttpManger;
    }
    public LinkServiceProxy getLinkServiceProxy() {
        return mLinkServiceProxy;
    }
    public Object getTag() {
        return tag;
    }


    // Reads straight from storage on the caller's thread; conversations are scoped by the owner's
    // id and role.
    public List<Conversation> getAllConversation(User owner) {
        return mImStorage.getConversationDao().loadAll(owner.getUser_id(), owner.getRole());
    }

    public Conversation getConversation(User owner, long id, IMConstants.IMMessageUserRole role, IMConstants.IMChatType chatType) {
        return mImStorage.getConversationDao().load(owner.getUser_id(), owner.getRole(),id, role, chatType);
    }

    // Sums unread counts from storage for one owner; no server request is made.
    public int getAllConversationUnreadNum(User owner) {
        return mImStorage.queryAllConversationUnreadNum(owner.getUser_id(), owner.getRole());
    }

    // The public form always posts a conversation-changed event.
    public boolean deleteConversation(Conversation conversation) {
        return deleteConversation(conversation, true);
    }

    // Soft delete: the row stays in storage, marked with status 1 and zero unread, and is updated
    // in place. Passing false for needNotify lets a caller change several conversations and post
    // one event itself. Always returns true.
    protected boolean deleteConversation(Conversation conversation, boolean needNotify) {
        conversation.setStatus(1);
        conversation.setUnread_num(0);
        conversation.update();
        if (needNotify) notifyConversationChanged(new ArrayList<>(Arrays.asList(conversation)));
        return true;
    }

    // Groups are read from local storage only, so the list reflects the last sync.
    public List<Group> getGroupsWithUser(User user) {
        return mImStorage.getGroupDao().queryGroups(user);
    }

    // Returns the cached group at once when storage has it, and in that case never calls the
    // listener. On a miss it returns a placeholder holding only the id and fetches the profile,
    // excluding members who left and using key 0, which the inline listener ignores. On success
    // the fetched group is stored and handed to the listener as a new object, so the returned
    // placeholder stays bare. On failure the listener gets null.
    public Group getGroupByGroupId(final long group_id, final BJIMManager.GetGroupInfoListener listener) {
        Group group = mImStorage.getGroupDao().queryGroup(group_id);
        if(group == null){
            group = new Group();
            group.setGroup_id(group_id);

            mHttpManger.getGroupProfile(tag, group_id, false, new BJIMEngineInterface.OnGetGroupProfileListener() {
                @Override
                public void onGetGroupProfileSucc(GroupProfileModel groupProfileModel, int hashCode) {
                    Group group = new Group();
                    group.setGroup_id(group_id);
                    group.setAvatar(groupProfileModel.data.avatar);
                    group.setCreate_time(new Date(groupProfileModel.data.create_time));
                    group.setGroup_name(groupProfileModel.data.group_name);
                    group.setDescription(groupProfileModel.data.description);
                    group.setStatus(groupProfileModel.data.status);
                    group.setOwner_id(groupProfileModel.data.user_id);
                    group.setOwner_role(IMConstants.IMMessageUserRole.valueOf(groupProfileModel.data.user_role));
                    mImStorage.getGroupDao().insertOrUpdateGroup(group);
                    if(listener != null)listener.onGetGroupInfo(group);
                }

                @Override
                public void onGetGroupProfileFailed(int hashCode) {
                    if(listener != null)listener.onGetGroupInfo(null);
                }
            }, 0);
        }
        return group;
    }

    // Contact lists by role for the given owner, read synchronously from storage.
    public List<User> getTeacherContacts(User user) {
        return mImStorage.getContactDao().loadAll(user, IMConstants.IMMessageUserRole.TEACHER);
    }

    public List<User> getStudentContacts(User user) {
        return mImStorage.getContactDao().loadAll(user, IMConstants.IMMessageUserRole.STUDENT);
    }

    public List<User> getInstitutionContacts(User user) {
        return mImStorage.getContactDao().loadAll(user, IMConstants.IMMessageUserRole.INSTITUTION);
    }

    // Reads members of one role from locally stored membership. No request is made, so the result
    // reflects the last member sync.
    public List<User> getTeachersInGroup(long group_id, int num) {
        return mImStorage.getGroupMemberDao().loadSomeGroupUsers(group_id, num, IMConstants.IMMessageUserRole.TEACHER);
    }

    public List<User> getStudentsInGroup(long group_id, int num) {
        return mImStorage.getGroupMemberDao().loadSomeGroupUsers(group_id, num, IMConstants.IMMessageUserRole.STUDENT);
    }

    public List<User> getInstitutionsInGroup(long group_id, int num) {
        return mImStorage.getGroupMemberDao().loadSomeGroupUsers(group_id, num, IMConstants.IMMessageUserRole.INSTITUTION);
    }

    // The notify methods wrap a change in a BJIMEvent and post it through the BJIMManager
    // singleton, on whichever thread calls them.
    protected void notifyConversationChanged(List<Conversation> changedList) {
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventConversationListChanged;
        event.data = changedList;
        BJIMManager.getInstance().notifyEvent(event);
    }

    protected void notifyConversationSyncFinsh() {
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventConversationSyncFinished;
        BJIMManager.getInstance().notifyEvent(event);
    }

    // Normal and CMD messages go out as separate event types, so listeners can handle them apart.
    protected void notifyReceiveNewMessage(List<IMMessage> newMessages) {
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventNewMessage;
        event.data = newMessages;
        BJIMManager.getInstance().notifyEvent(event);
    }

    protected void notifyCmdMessage(List<IMMessage> newMessages) {
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventNewCMDMessage;
        event.data = newMessages;
        BJIMManager.getInstance().notifyEvent(event);
    }

    protected void notifyMyContactsChanged() {
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventContactChanged;
        BJIMManager.getInstance().notifyEvent(event);
    }

    // Removes the waiting listener so it is answered once, builds the profile, and swallows any
    // exception the listener throws so that the EventGroupChanged event still goes out. That event
    // is posted even when no listener was waiting, for example when the profile was requested with
    // a null listener.
    protected void notifyGetGroupProfile(Group group, IMConstants.IMReceiveGroupMessagePolicy policy, boolean canLeave, boolean canDel, int hashCode) {
        BJIMManager.GetGroupProfileListener listener = mGetGroupProfileListener.remove(hashCode);
        if (listener != null) {
            try {
                GroupProfile profile = new GroupProfile();
                profile.group = group;
                profile.policy = policy;
                profile.canDel = canDel;
                profile.canLeave = canLeave;
                listener.onGetGroupProfile(profile);
            } catch (Exception e) {
            }
        }
        BJIMEvent event = new BJIMEvent();
        event.event = BJIMEvent.Event.EventGroupChanged;
        BJIMManager.getInstance().notifyEvent(event);
    }

    // Reports success as code 0 with an empty message, then starts a contact sync so stored groups
    // catch up with the deletion.
    protected void notifyDelGroup(int hashCode) {
        BJIMManager.DeleteGroupListener listener = mDelGroupListener.remove(hashCode);
        if (listener != null) {
            try {
                listener.onDelGroupFinish(0, "");
            } catch (Exception e) {
            }
        }
        mHttpManger.syncContacts(tag);
    }

    // Same as notifyDelGroup but for leaving: success is code 0, followed by a contact sync.
    protected void notifyLeaveGroup(int hashCode) {
        BJIMManager.LeaveGroupListener listener = mLeaveGroupListener.remove(hashCode);
        if (listener != null) {
            try {
                listener.onLeaveGroupFinish(0, "");
            } catch (Exception e) {
            }
        }
        mHttpManger.syncContacts(tag);
    }

    // Uses get rather than remove: the listener stays registered after the preloaded messages, so
    // the later notifyGetMessages can still find it and then remove it.
    protected void notifyPreGetMessaes(Conversation conversation, List<IMMessage> preLoadMessages, int hashCode) {
        BJIMManager.LoadMoreMessagesListener listener = mLoadMoreListeners.get(hashCode);
        if (listener != null) {
            try {
                listener.onPreLoadMessages(conversation, preLoadMessages);
            } catch (Exception e) {
            }
        }
    }

    // Final delivery for a load-more request. Removing the entry ends the request, so a second
    // result with the same key finds no listener.
    protected void notifyGetMessages(Conversation conversation, List<IMMessage> moreMessages, boolean hasMore, int hashCode) {
        BJIMManager.LoadMoreMessagesListener listener = mLoadMoreListeners.remove(hashCode);
        if (listener != null) {
            try {
                listener.onLoadMoreMessages(conversation, moreMessages, hasMore);
            } catch (Exception e) {
            }
        }
    }

    // The payload is a two-element int array: index 0 is the total unread count and index 1 is the
    // hidden unread sum, for example {5, 2}.
    protected void notifyUnReadNumChanged(int unreadNum, int hidedNum) {
        BJIMEvent event = new BJIMEvent();
        int data[] = {unreadNum, hidedNum};
        event.data = data;
        event.event = BJIMEvent.Event.EventUnReadNumChanged;
        BJIMManager.getInstance().notifyEvent(event);
    }

    // Moves delivery onto the main thread via Rx. The listener field is read when the action runs,
    // not when this method is called, so whichever listener is set at that moment is used.
    protected void notifyUserAvatarInvalid(final User user) {
        Observable.just(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BJIMServiceV2>() {
            @Override
            public void call(BJIMServiceV2 bjimService) {
                if (null != mOnUserAvatarInvalidListner) {
                    mOnUserAvatarInvalidListner.onUserAvatarInvalid(user);
                }
            }
        });
    }

    // Manual config refresh; the answer arrives in onSyncConfig.
    public void syncCofig() {
        mHttpManger.syncConfig(tag);
    }

    // Applies the server's system accounts, each of the three entries being optional. The admin
    // account is stored as a new user. The customer-service and system users are the cached
    // objects, updated in place, so getUser later matches them against the server's ids rather
    // than the built-in ones. Ignored once the service is stopped.
    public void onSyncConfig(SyncConfigModel configModel) {
        if (isServiceAlive()) {
            if (configModel.data.sys_user != null) {
                if (configModel.data.sys_user.admin != null) {
                    User user = new User();
                    user.setRole(IMConstants.IMMessageUserRole.ADMIN);
                    user.setUser_id(configModel.data.sys_user.admin.number);
                    mImStorage.getUserDao().insertOrUpdateUser(user);
                }
                if (configModel.data.sys_user.kefu != null) {
                    User user = getCustomWaiter();
                    user.setRole(IMConstants.IMMessageUserRole.KEFU);
                    user.setUser_id(configModel.data.sys_user.kefu.number);
                    mImStorage.getUserDao().insertOrUpdateUser(user);
                }
                if (configModel.data.sys_user.sys != null) {
                    User user = getSystemSecretary();
                    user.setRole(IMConstants.IMMessageUserRole.SYS);
                    user.setUser_id(configModel.data.sys_user.sys.number);
                    mImStorage.getUserDao().insertOrUpdateUser(user);
                }
            }
        }
    }

    // Manual contact sync; results come back through onSyncContactsFinish.
    public void syncContacts() {
        mHttpManger.syncContacts(tag);
    }

    @Override
    public void onSyncContactsFinish(final MyContactsModel myContactsModel) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new HandleContactsTask(myContactsModel).executeOnExecutor(mSyncContactThreadPool, this);
            taskList.add(task);
        }
    }

    // Marks the message SENDING and keys its listener by the message's hashCode, which rides along
    // with the request to the post callbacks. The lock is the same one onPostMessageSucc and
    // onPostMessageFail take, so a registration and its task submission are never interleaved with
    // a result's submission.
    public void sendMessage(IMMessage message, BJIMManager.SendMessageListener listener) {
        synchronized (this) {
            message.setStatus(IMConstants.IMMessageStatus.SENDING);
            int hashCode = message.hashCode();
            mSendMsgListeners.put(hashCode, listener);
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new SendMessageTask(message, hashCode).executeOnExecutor(mSendMessagesThreadPool, this);
            taskList.add(task);
        }
    }

    // Called by the link proxy, for which this object is the polling listener. PrePollingTask runs
    // through execute rather than one of the named pools.
    public void onShouldStartPolling() {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new PrePollingTask().execute(BJIMServiceV2.this);
            taskList.add(task);
        }
    }

    // Polling results go to the receive pool, behind ServiceInitTask and in arrival order.
    public void onPollingResult(PollingResultModel resultModel) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new HandlePollingResultTask(resultModel).executeOnExecutor(mReceiveMessagesThreadPool, BJIMServiceV2.this);
            taskList.add(task);
        }
    }

    // dbIndex identifies the stored message row and hashCode identifies the waiting listener. The
    // result is processed on the send pool so that it follows the send task that produced it.
    public void onPostMessageSucc(long dbIndex, SendMsgModel msg, int hashCode) {
        synchronized (this) {
            if (isServiceAlive()) {
                IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new HandlePostMessageSuccTask(dbIndex, msg, hashCode).executeOnExecutor(mSendMessagesThreadPool, this);
                taskList.add(task);
            }
        }
    }

    // Removes a send listener and reports success to it as code 0 with an empty message;
    // exceptions the listener throws are logged, not rethrown.
    public void removeSendListener(int hashCode) {
        BJIMManager.SendMessageListener listener = mSendMsgListeners.remove(hashCode);
        if (listener != null) {
            try {
                listener.onSendMessage(0, "");
            } catch(Exception e){
                LogHelper.error(BJIMServiceV2.class, e);
            }
        }
    }

    // Queued the same way as the success path; the error code and message travel into
    // HandlePostMessageFailTask.
    public void onPostMessageFail(long dbIndex, int error_code, String error_msg, int hashCode) {
        synchronized (this) {
            if (isServiceAlive()) {
                IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new HandlePostMessageFailTask(dbIndex, error_code, error_msg, hashCode);
                task.executeOnExecutor(mSendMessagesThreadPool, this);
                taskList.add(task);
            }
        }
    }

    // Runs after an attachment upload. It reloads the message row by dbIndex, writes the uploaded
    // URL into an image or audio body, saves the row, then posts the message over the link with
    // the original hashCode so the send listener is still found. Other message types are saved and
    // posted unchanged. All of this, including the file copy, runs on the thread that delivers the
    // callback.
    public void onPostMessageAchiveSucc(long dbIndex, PostAchiveModel msg, int hashCode) {
        if (isServiceAlive()) {
            IMMessage message = mImStorage.getMessageDao().load(dbIndex);
            IMConstants.IMMessageType msg_t = message.getMsg_t();
            if (msg_t == IMConstants.IMMessageType.IMG) {
                IMImgMessageBody imgMessageBody = (IMImgMessageBody) message.getMessageBody();
                imgMessageBody.setUrl(msg.data.url);
                message.setMessageBody(imgMessageBody);
            } else if (msg_t == IMConstants.IMMessageType.AUDIO) {
                IMAudioMessageBody audioMessageBody = (IMAudioMessageBody) message.getMessageBody();
                audioMessageBody.setUrl(msg.data.url);
                // The audio file's new name is the URL's last path segment without its extension:
                // for .../voice/ab12.amr the name is ab12. The recording is copied under /audio/
                // with that name, the body points at the copy, and the file at the original
                // filepath is deleted.
                String url = msg.data.url;
                url = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                String destfile = BJFileManager.getInstance(IMEnvironment.getInstance().getContext()).copyFile(msg.filepath, url, "/audio/");
                audioMessageBody.setFile(destfile);
                File file = new File(msg.filepath);
                if (file != null) {
                    file.delete();
                }
                message.setMessageBody(audioMessageBody);
            }
            mImStorage.getMessageDao().update(message);
            mLinkServiceProxy.postIMMessage(message, this, hashCode);
        }
    }

    // Same registration as sendMessage, but RetryMessageTask resends an existing message. A
    // listener already stored under the same key is replaced.
    public void retryMessage(IMMessage message, BJIMManager.SendMessageListener listener) {
        synchronized (this) {
            message.setStatus(IMConstants.IMMessageStatus.SENDING);
            int hashCode = message.hashCode();
            mSendMsgListeners.put(hashCode, listener);
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new RetryMessageTask(message, hashCode).executeOnExecutor(mSendMessagesThreadPool, this);
            taskList.add(task);
        }
    }

    // Registers the listener under its own hashCode, or passes key 0 when there is none, and
    // starts LoadMoreMessageTask on the read pool.
    public void loadMoreMessage(User chat_to_user, Group chat_to_group, String message_min_id, BJIMManager.LoadMoreMessagesListener listener) {
        if (listener != null) {
            mLoadMoreListeners.put(listener.hashCode(), listener);
        }
        IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new LoadMoreMessageTask(chat_to_user, chat_to_group,
                message_min_id, listener == null ? 0 : listener.hashCode()).executeOnExecutor(mReadTaskThreadPool, this);
        taskList.add(task);
    }
    // Success and failure both feed HandleLoadMoreMessageTask on the receive pool, so both
    // outcomes are handled by the same task, with a null model marking failure.
    public void onGetMsgSucc(String minMessageId, long id, IMConstants.IMMessageUserRole role, long group_id, PollingResultModel resultModel, int hashCode) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new HandleLoadMoreMessageTask(minMessageId, group_id, id, role, resultModel, hashCode).executeOnExecutor(mReceiveMessagesThreadPool, this);
            taskList.add(task);
        }
    }

    public void onGetMsgFail(String min_message_id, long id, IMConstants.IMMessageUserRole role, long group_id, int hashCode) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new HandleLoadMoreMessageTask(min_message_id, group_id, id, role, null, hashCode).executeOnExecutor(mReceiveMessagesThreadPool, this);
            taskList.add(task);
        }
    }

    // The listener is keyed by its own hashCode; with no listener the request goes out with key 0
    // and nothing is stored. Success is processed by UpdateGroupProfileTask, and failure answers
    // null in onGetGroupProfileFailed.
    public void getGroupProfile(final long group_id, boolean containsLeaveMember, BJIMManager.GetGroupProfileListener listener) {
        int hashCode = 0;
        if (listener != null) {
            hashCode = listener.hashCode();
            mGetGroupProfileListener.put(hashCode, listener);
        }
        mHttpManger.getGroupProfile(tag, group_id, containsLeaveMember, this, hashCode);
    }

    @Override
    public void onGetGroupProfileSucc(final GroupProfileModel groupProfileModel, int hashCode) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new UpdateGroupProfileTask(groupProfileModel, hashCode).execute(this);
            taskList.add(task);
        }
    }

    @Override
    public void onGetGroupProfileFailed(int hashCode) {
        BJIMManager.GetGroupProfileListener listener = mGetGroupProfileListener.remove(hashCode);
        if (listener != null) {
            try {
                listener.onGetGroupProfile(null);
            } catch (Exception e) {
            }
        }
    }

    // Paged member query for one role, with the same hashCode keying as getGroupProfile.
    public void getGroupMembers(long group_id, IMConstants.IMMessageUserRole role, int page_index, int page_size, BJIMManager.GetGroupMembersListener listener) {
        int hashCode = 0;
        if (listener != null) {
            hashCode = listener.hashCode();
            mGetGroupMembersListener.put(hashCode, listener);
        }
        mHttpManger.getGroupMembers(tag, group_id, role, page_index, page_size, this, hashCode);
    }

    @Override
    public void onGetGroupMembersSucc(final long group_id, final GroupMembersModel groupMembersModel, int hashCode) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new UpdateGroupMembersTask(group_id, groupMembersModel, hashCode).executeOnExecutor(mReadTaskThreadPool, this);
            taskList.add(task);
            BJIMManager.GetGroupMembersListener listener = mGetGroupMembersListener.remove(hashCode);
            if (listener != null) {
                try {
                    listener.onGetGroupMembersListener(groupMembersModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onGetGroupMemberFailed(int hashCode) {
        BJIMManager.GetGroupMembersListener listener = mGetGroupMembersListener.remove(hashCode);
        if (listener != null) {
            try {
                listener.onGetGroupMembersListener(null);
            } catch (Exception e) {
            }
        }
    }


    // Optimistic: the remark is stored on the owner's contact before the server answers. It goes
    // through getUser, which may create a placeholder user and fetch its profile. Only one
    // remark-change listener is held at a time.
    public void changeRemarkName(long user_id, IMConstants.IMMessageUserRole role, String remark_name, BJIMManager.ChangeRemarkNameListener listener) {
        User user = getUser(user_id, role, null);
        user.setRemark_name(remark_name);
        mImStorage.getContactDao().insertOrUpdateContact(IMEnvironment.getInstance().getOwner(), user);
        mOnChangeRemarkNameListener = listener;
        mHttpManger.changeRemarkName(tag, user_id, role, remark_name, this);
    }

    @Override
    public void onChangeSucc(long id, IMConstants.IMMessageUserRole role, String name, String header) {
        if (isServiceAlive()) {
            User contact = getDBStorage().getUserDao().queryUser(id, role);
            if (contact != null) {
                contact.setRemark_name(name);
                contact.setRemark_header(header);
                IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new SetRemarkNameTask(contact).executeOnExecutor(mWriteTaskThreadPool, this);
                taskList.add(task);
                if (mOnChangeRemarkNameListener != null) {
                    mOnChangeRemarkNameListener.onChangeRemarkName(true, header);
                }
                mOnChangeRemarkNameListener = null;
            }
        }
    }

    @Override
    public void onChangeFail(long id, IMConstants.IMMessageUserRole role, String name) {
        if (isServiceAlive()) {
            if (mOnChangeRemarkNameListener != null) {
                mOnChangeRemarkNameListener.onChangeRemarkName(false, "");
            }
            mOnChangeRemarkNameListener = null;
        }
    }

    // Group deletion keys its listener by hashCode in a dedicated map. Success queues DelGroupTask
    // on the write pool, and failure hands the server's code and message to the listener.
    public void deleteGroup(long group_id, BJIMManager.DeleteGroupListener listener) {
        int hashCode = 0;
        if (listener != null) {
            hashCode = listener.hashCode();
            mDelGroupListener.put(hashCode, listener);
        }
        mHttpManger.delGroup(tag, group_id, this, hashCode);
    }

    @Override
    public void onDelGroupSucc(long group_id, int hashCode) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new DelGroupTask(group_id, hashCode).executeOnExecutor(mWriteTaskThreadPool, this);
            taskList.add(task);
        }
    }

    @Override
    public void onDelGroupFailed(int hashCode, int err_code, String err_message) {
        if (isServiceAlive()) {
            BJIMManager.DeleteGroupListener listener = mDelGroupListener.remove(hashCode);
            if (listener != null) {
                try {
                    listener.onDelGroupFinish(err_code, err_message);
                } catch (Exception e) {
                }
            }
        }
    }

    // Same shape as deleteGroup; success runs LeaveGroupTask through execute rather than a named
    // pool.
    public void leaveGroup(long group_id, BJIMManager.LeaveGroupListener listener) {
        int hashCode = 0;
        if (listener != null) {
            hashCode = listener.hashCode();
            mLeaveGroupListener.put(hashCode, listener);
        }
        mHttpManger.leaveGroup(tag, group_id, this, hashCode);
    }

    @Override
    public void onLeaveGroupSucc(final long id, int hashCode) {
        if (isServiceAlive()) {
            IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> task = new LeaveGroupTask(id, hashCode).execute(this);
            taskList.add(task);
        }
    }

    @Override
    public void onLeaveGroupFailed(int hashCode, int err_code, String err_msg) {
        if (isServiceAlive()) {
            BJIMManager.LeaveGroupListener listener = mLeaveGroupListener.remove(hashCode);
            if (listener != null) {
                try {
                    listener.onLeaveGroupFinish(err_code, err_msg);
                } catch (Exception e) {
                }
            }
        }
    }

    // Forwards straight to the HTTP manager with the caller's listener, so no callback passes
    // through this service.
    public void addRecentContact(User owner, long id, IMConstants.IMMessageUserRole role, BJIMManager.AddRecentContactListener listener) {
        mHttpManger.addRecentContact(tag, id, role, listener);
    }

    // Blacklisting keeps one listener slot. On success the local contact is marked as blocked only
    // when the user already exists in the user table, and the listener is answered either way.
    public void addBlack(User owner, final long userId, final IMConstants.IMMessageUserRole userRole, BJIMManager.BlackOperationListener listener) {
        mOnAddBlackListener = listener;
        mHttpManger.addBlack(tag, owner, userId, userRole, this);
    }

    @Override
    public void onAddBlackSucc(BlackModel blackModel, User owner, long userId, IMConstants.IMMessageUserRole userRole) {
        if (isServiceAlive()) {
            User remote = getDBStorage().getUserDao().queryUser(userId, userRole);
            if (remote != null) {
                getDBStorage().getContactDao().addBlack(owner, remote);
            }
            if (mOnAddBlackListener != null) {
                mOnAddBlackListener.onBlackOperationSuccess();
            }
            mOnAddBlackListener = null;
        }
    }

    @Override
    public void onAddBlackFailed(int errCode, String errMsg) {
        if (mOnAddBlackListener != null) {
            mOnAddBlackListener.onBlackOperationFailure(errMsg);
        }
    }

    // Mirror of addBlack, for removal from the blacklist.
    public void removeBlack(User owner, final long userId, final IMConstants.IMMessageUserRole userRole, BJIMManager.BlackOperationListener listener) {
        mOnRemoveBlackListener = listener;
        mHttpManger.removeBlack(tag, owner, userId, userRole, this);
    }

    @Override
    public void onRemoveBlackSucc(BlackModel blackModel, User owner, long userId, IMConstants.IMMessageUserRole userRole) {
        User remote = getDBStorage().getUserDao().queryUser(userId, userRole);
        if (remote != null) {
            getDBStorage().getContactDao().removeBlack(owner, remote);
        }
        if (mOnRemoveBlackListener != null) {
            mOnRemoveBlackListener.onBlackOperationSuccess();
        }

    }

    @Override
    public void onRemoveBlackFailed(int errCode, String errMsg) {
        if (mOnRemoveBlackListener != null) {
            mOnRemoveBlackListener.onBlackOperationFailure(errMsg);
        }
    }

    // Success stores the returned status on the user from getUser. Failure still answers with that
    // user as stored locally, which may be a fresh placeholder holding only id and role.
    public void getUserOnlineStatus(final long user_id, final IMConstants.IMMessageUserRole userRole, final BJIMManager.GetUserOnlineStatus listener) {
        mHttpManger.getUserOnlineStatus(user_id, userRole, new BJIMEngineInterface.OnUserOnlineStatusListener() {
            @Override
            public void onUserOnlineStatus(int onlineStatus) {
                User user = getUser(user_id, userRole, null);
                user.setOnlineStatus(IMConstants.IMUserStatus.from(onlineStatus));
                getDBStorage().getUserDao().insertOrUpdateUser(user);
                if (listener != null) {
                    listener.onGetUserOnlieStatus(user);
                }
            }

            @Override
            public void onGetUserOnlineStatusFail(int err_code, String err_msg) {
                User user = getUser(user_id, userRole, null);
                if (listener != null) {
                    listener.onGetUserOnlieStatus(user);
                }
            }
        });
    }

    // These four requests each use one listener slot that a later call replaces; their answers
    // arrive in the callbacks at the end of the class.
    public void setForbidStatus(long groupId, long userId, IMConstants.IMMessageUserRole role, int status, BJIMManager.ForbidOperationListener listener) {
        mOnSetForbidListener = listener;
        mHttpManger.setForbidStatus(tag, groupId, userId, role, status, this);
    }

    public void searchGroupMember(long groupId, String keyWord, BJIMManager.OnSearchGroupMemberListener listener) {
        mOnSearchGroupMemberListener = listener;
        mHttpManger.searchGroupUsers(tag, groupId, keyWord, this);
    }

    public void getGroupMemberProfile(long groupId, long userId, IMConstants.IMMessageUserRole role, BJIMManager.OnGetGroupMemberProfileListener listener) {
        mOnGetGroupMemberProfileListener = listener;
        mHttpManger.getGroupMemberProfile(tag, groupId, userId, role, this);
    }

    public void getIsAdminInfo(long groupId, BJIMManager.OnGetIsAdminListener listener) {
        mOnGetIsAdminListener = listener;
        mHttpManger.isAdmin(tag, groupId, this);
    }


    // Resolves a user in this order: the cached customer-service user, the cached system user, the
    // current owner, then storage. Each match needs both id and role, so the customer-service id
    // with role STUDENT falls through to storage. On a storage miss it inserts a placeholder with
    // only id and role, returns it at once and fetches the profile. Only that fetch calls the
    // listener, with a newly built user; a failed fetch leaves the placeholder as it is.
    public User getUser(long user_number, IMConstants.IMMessageUserRole role, final BJIMManager.GetUserInfoListener listener) {
        User user = null;
        if ((user_number == getCustomWaiter().getUser_id()) && role == getCustomWaiter().getRole()) {
            user = getCustomWaiter();
        } else if ((user_number == getSystemSecretary().getUser_id()) && role == getSystemSecretary().getRole()) {
            user = getSystemSecretary();
        } else if ((user_number == IMEnvironment.getInstance().getOwner().getUser_id()) && role == IMEnvironment.getInstance().getOwner().getRole()) {
            user = IMEnvironment.getInstance().getOwner();
        } else {
            user = mImStorage.getUserDao().queryUser(user_number, role, true);
            if (user == null) {
                user = new User();
                user.setUser_id(user_number);
                user.setRole(role);
                mImStorage.getUserDao().insert(user);
                mHttpManger.getUserInfo(tag, user_number, role, new BJIMEngineInterface.OnGetUserInfoListener() {
                    @Override
                    public void onGetSuccess(UserInfoModel userInfoModel) {
                        User user = new User();
                        user.setUser_id(user_number);
                        user.setRole(role);
                        user.setName(userInfoModel.data.user_name);
                        user.setAvatar(userInfoModel.data.avatar);
                        user.setRemark_header(userInfoModel.data.remark_header);
                        user.setRemark_name(userInfoModel.data.remark_name);
                        user.setOnlineStatus(IMConstants.IMUserStatus.from(userInfoModel.data.online_status));
                        mImStorage.getUserDao().insertOrUpdateUser(user);
                        if(listener != null) {
                            listener.onGetUserInfo(user);
                        }
                    }

                    @Override
                    public void onGetFailed() {

                    }
                });
            }
        }
        return user;
    }

    // Single listener slot; the result, success or failure, returns through onSetMsgStatusFinish.
    public void setReceiveGroupMessagePolicy(long group_id, IMConstants.IMReceiveGroupMessagePolicy policy, BJIMManager.SetReceiveGroupMessagePolicyListener listener) {
        mSetReceiveGroupMsgListener = listener;
        mHttpManger.setReceiveGroupMessagePolicy(tag, group_id, policy, BJIMServiceV2.this);
    }

    @Override
    public void onSetMsgStatusFinish(int err_code, String err_msg, long group_id, IMConstants.IMReceiveGroupMessagePolicy policy) {
        new HandleSetMsgStatusTask(group_id, policy, err_code, err_msg).execute(this);
    }

    // Same pattern as the group-message policy, with its result handled by
    // HandleSetPushStatusTask.
    public void setMessageNoDisturbPolicy(long group_id, IMConstants.IMMessageNoDisturbPolicy policy, BJIMManager.SetMessageNoDisturbPolicyListener listener) {
        mMessageNoDisturbPolicyListener = listener;
        mHttpManger.setMessageNoDisturbPolicy(tag, group_id, policy, BJIMServiceV2.this);
    }

    @Override
    public void onSetPushStatusFinish(int err_code, String err_msg, long group_id, IMConstants.IMMessageNoDisturbPolicy policy) {
        new HandleSetPushStatusTask(group_id, policy, err_code, err_msg).execute(this);
    }

    // Returns the network call so the caller can cancel it. The request carries key 0 because
    // results are matched through the single upload slot, not a map.
    public BJNetCall uploadFile(final String filePath, BJIMManager.UploadFileListener listener) {
        mUploadListener = listener; //FIXME:暂时不支持多个回调了
        return mHttpManger.uploadFile(tag, filePath, this, 0);

    }
    @Override
    public void onUploadFileSucc(UploadFileModel model, int hashCode) {
        if (mUploadListener != null) {
            mUploadListener.OnFinished(true, model, model.msg);
        }
        mUploadListener = null;
    }

    @Override
    public void onUploadFileFail(int error_Code, String error_msg, int hashCode) {
        if(mUploadListener != null){
            mUploadListener.OnFinished(false, null, error_msg);
        }
        mUploadListener = null;
    }

    // Progress is forwarded without clearing the slot; only the finish callbacks release it.
    @Override
    public void onUploadFileProgress(long donebytes, long totalbytes, int hashCode) {
        if (mUploadListener != null){
            mUploadListener.OnProgress(donebytes, totalbytes);
        }
    }

    // Downloads to tempFile using the same single-slot pattern as uploads, and also returns the
    // call.
    public BJNetCall downloadFile(final String url, final File tempFile, BJIMManager.DownloadFileListener listener) {
        mDownloadListener = listener; //FIXME:暂时不支持多个回调了
        return mHttpManger.downloadFile(tag, url, tempFile, this, 0);
    }

    @Override
    public void onDownloadFileSucc(int hashCode) {
        if(mDownloadListener != null){
            mDownloadListener.OnFinished(true, "");
        }
        mDownloadListener = null;
    }

    @Override
    public void onDownloadFileFail(int error_Code, String error_msg, int hashCode) {
        if(mDownloadListener != null){
            mDownloadListener.OnFinished(false, error_msg);
        }
        mDownloadListener = null;
    }

    @Override
    public void onDownloadFileProgress(long donebytes, long totalbytes, int hashCode) {
        if (mDownloadListener != null){
            mDownloadListener.OnProgress(donebytes, totalbytes);
        }
    }


    // Creating, fetching and removing group notices each keep one listener; the callbacks report
    // success as true or false along with the server message.
    public void createGroupNotice(long group_id, String content, BJIMManager.CreateGroupNoticeListener listener) {
        mCreateGroupNoticeListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.createGroupNotice(tag, group_id, content, this);
    }

    @Override
    public void OnCreateGroupNoticeSucc(CreateGroupNoticeModel model) {
        if(mCreateGroupNoticeListener != null){
            mCreateGroupNoticeListener.OnCreateGroupNoticeFinished(true, model.msg);
        }
        mCreateGroupNoticeListener = null;
    }

    @Override
    public void OnCreateGroupNoticeFail(int error_Code, String error_msg) {
        if(mCreateGroupNoticeListener != null){
            mCreateGroupNoticeListener.OnCreateGroupNoticeFinished(false, error_msg);
        }
        mCreateGroupNoticeListener = null;
    }

    // last_id and page_size page through the notices, and the model is passed on whole.
    public void getGroupNotice(long group_id, int last_id, int page_size, BJIMManager.GetGroupNoticeListener listener) {
        mGetGroupNoticeListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.getGroupNotice(tag, group_id, last_id, page_size, this);
    }

    @Override
    public void OnGetGroupNoticeSucc(GetGroupNoticeModel model) {
        if(mGetGroupNoticeListener != null){
            mGetGroupNoticeListener.OnGetGroupNoticeSuccess(model);
        }
        mGetGroupNoticeListener = null;
    }

    @Override
    public void OnGetGroupNoticeFail(int error_Code, String error_msg) {
        if(mGetGroupNoticeListener != null){
            mGetGroupNoticeListener.OnGetGroupNoticeFailed(error_Code, error_msg);
        }
        mGetGroupNoticeListener = null;
    }

    public void removeGroupNotice(long group_id, long notice_id, BJIMManager.RemoveGroupNoticeListener listener) {
        mRemoveGroupNoticeListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.removeGroupNotice(tag, group_id, notice_id, this);
    }

    @Override
    public void OnRemoveGroupNoticeSucc(BaseResultModel model) {
        if(mRemoveGroupNoticeListener != null){
            mRemoveGroupNoticeListener.OnRemoveGroupNoticeFinished(true, model.msg);
        }
        mRemoveGroupNoticeListener = null;
    }

    @Override
    public void OnRemoveGroupNoticeFail(int error_Code, String error_msg) {
        if(mRemoveGroupNoticeListener != null){
            mRemoveGroupNoticeListener.OnRemoveGroupNoticeFinished(false, error_msg);
        }
        mRemoveGroupNoticeListener = null;
    }

    // Admin changes and member removal report only a flag and a message; no local storage is
    // touched.
    public void setGroupAdmin(long group_id, long user_id, IMConstants.IMMessageUserRole role, int isAdmin, BJIMManager.SetGroupAdminListener listener) {
        mSetGroupAdminListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.setGroupAdmin(tag, group_id, user_id, role, isAdmin, this);
    }

    @Override
    public void OnSetGroupAdminSucc(BaseResultModel model) {
        if(mSetGroupAdminListener != null){
            mSetGroupAdminListener.OnSetGroupAdminFinished(true, model.msg);
        }
        mSetGroupAdminListener = null;
    }

    @Override
    public void OnSetGroupAdminFail(int error_Code, String error_msg) {
        if(mSetGroupAdminListener != null){
            mSetGroupAdminListener.OnSetGroupAdminFinished(false, error_msg);
        }
        mSetGroupAdminListener = null;
    }

    public void removeGroupMember(long group_id, long user_id, IMConstants.IMMessageUserRole role, BJIMManager.RemoveGroupMemberListener listener) {
        mRemoveGroupMemberListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.removeGroupMember(tag, group_id, user_id, role, this);
    }

    @Override
    public void OnRemoveGroupMemberSucc(BaseResultModel model) {
        if(mRemoveGroupMemberListener != null){
            mRemoveGroupMemberListener.OnRemoveGroupMemberFinished(true, model.msg);
        }
        mRemoveGroupMemberListener = null;
    }

    @Override
    public void OnRemoveGroupMemberFail(int error_Code, String error_msg) {
        if(mRemoveGroupMemberListener != null){
            mRemoveGroupMemberListener.OnRemoveGroupMemberFinished(false, error_msg);
        }
        mRemoveGroupMemberListener = null;
    }

    // hashCode stays 0 because the detail answer is matched through the single field, not a map;
    // containsLeaveMember is passed through as given.
    public void getGroupDetail(final long group_id, boolean containsLeaveMember, BJIMManager.GetGroupDetailListener listener) {
        int hashCode = 0;
        mGetGroupDetailListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.getGroupDetail(tag, group_id, containsLeaveMember, this, hashCode);
    }

    @Override
    public void onGetGroupDetailSucc(final GroupDetailModel groupDetailModel, int hashCode) {
        if(mGetGroupDetailListener != null){
            mGetGroupDetailListener.OnGetGroupDetailSuccess(groupDetailModel);
        }
        mGetGroupDetailListener = null;
    }

    @Override
    public void onGetGroupDetailFailed(int error_Code, String error_msg, int hashCode) {
        if(mGetGroupDetailListener != null){
            mGetGroupDetailListener.OnGetGroupDetailFailed(error_Code, error_msg);
        }
        mGetGroupDetailListener = null;
    }

    // Image upload also uses key 0 and one slot, so overlapping uploads share a single listener.
    public void uploadImage(String filePath, BJIMManager.UploadImageListener listener) {
        int hashCode = 0;
        mUploadImageListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.uploadImage(tag, filePath, this, hashCode);
    }

    // The uploaded image comes back as a PostAchiveModel, the same type used for message
    // attachments.
    @Override
    public void onUploadImageSucc(PostAchiveModel uploadImageModel, int hashCode) {
        if(mUploadImageListener != null){
            mUploadImageListener.OnUploadImageSuccess(uploadImageModel);
        }
        mUploadImageListener = null;
    }

    @Override
    public void onUploadImageFail(int err_code, String err_msg, int hashCode) {
        if(mUploadImageListener != null){
            mUploadImageListener.OnUploadImageFailed(err_code, err_msg);
        }
        mUploadImageListener = null;
    }

    // This callback changes only the server; stored groups are updated by setGroupNameAvatar's
    // success callback, not by this one.
    public void setGroupAvatar(long group_id, String avatar_id, BJIMManager.SetGroupAvatarListener listener) {
        mSetGroupAvatarListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.setGroupAvatar(tag, group_id, avatar_id, this);
    }

    @Override
    public void OnSetGroupAvatarSucc(BaseResultModel model) {
        if(mSetGroupAvatarListener != null){
            mSetGroupAvatarListener.OnSetGroupAvatarSucc(model);
        }
        mSetGroupAvatarListener = null;
    }

    @Override
    public void OnSetGroupAvatarFail(int error_Code, String error_msg) {
        if(mSetGroupAvatarListener != null){
            mSetGroupAvatarListener.OnSetGroupAvatarFail(error_Code, error_msg);
        }
        mSetGroupAvatarListener = null;
    }

    // Sends the name, avatar id and avatar URL together; the success callback echoes them back for
    // the local update.
    public void setGroupNameAvatar(final long group_id, final String group_name, String avatar_id, final String avatar_url, BJIMManager.SetGroupNameListener listener) {
        mSetGroupNameListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.setGroupNameAvatar(tag, group_id, group_name, avatar_id, avatar_url, this);
    }

    @Override
    public void OnSetGroupNameSucc(BaseResultModel model, long group_id, String group_name, String avatar_id, String avatar_url) {
        if(mSetGroupNameListener != null){
            mSetGroupNameListener.OnSetGroupNameSucc(model);
        }
        mSetGroupNameListener = null;
        Group group = getDBStorage().getGroupDao().queryGroup(group_id);
        if(group != null){
            group.setGroup_name(group_name);
            group.setAvatar(avatar_url);
            getDBStorage().getGroupDao().updateGroup(group);
        }
    }

    @Override
    public void OnSetGroupNameFail(int error_Code, String error_msg) {
        if(mSetGroupNameListener != null){
            mSetGroupNameListener.OnSetGroupNameFail(error_Code, error_msg);
        }
        mSetGroupNameListener = null;
    }

    // Ownership transfer reports the raw model; stored owner fields are not changed here.
    public void transferGroup(long group_id, long transfer_id, IMConstants.IMMessageUserRole transfer_role, BJIMManager.TransferGroupListener listener) {
        mTransferGroupListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.transferGroup(tag, group_id, transfer_id, transfer_role, this);
    }

    @Override
    public void OnTransferGroupSucc(BaseResultModel model) {
        if(mTransferGroupListener != null){
            mTransferGroupListener.OnTransferGroupSucc(model);
        }
        mTransferGroupListener = null;
    }

    @Override
    public void OnTransferGroupFail(int error_Code, String error_msg) {
        if(mTransferGroupListener != null){
            mTransferGroupListener.OnTransferGroupFail(error_Code, error_msg);
        }
        mTransferGroupListener = null;
    }


    // Adding, listing, deleting and previewing group files all follow the single-slot pattern.
    public void addGroupFile(long group_id, long file_id, String file_name, BJIMManager.AddGroupFileListener listener) {
        mAddGroupFileListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.addGroupFile(tag, group_id, file_id, file_name, this);
    }

    @Override
    public void OnAddGroupFileSucc(AddGroupFileModel model) {
        if(mAddGroupFileListener != null){
            mAddGroupFileListener.OnAddGroupFileSucc(model);
        }
        mAddGroupFileListener = null;
    }

    @Override
    public void OnAddGroupFileFail(int error_Code, String error_msg) {
        if(mAddGroupFileListener != null){
            mAddGroupFileListener.OnAddGroupFileFail(error_Code, error_msg);
        }
        mAddGroupFileListener = null;
    }

    // last_id pages the file list.
    public void getGroupFiles(long group_id, long last_id, BJIMManager.GetGroupFilesListener listener) {
        mGetGroupFilesListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.getGroupFiles(tag, group_id, last_id, this);
    }

    @Override
    public void OnGetGroupFilesSucc(GroupFilesModel model) {
        if(mGetGroupFilesListener != null){
            mGetGroupFilesListener.OnGetGroupFilesSucc(model);
        }
        mGetGroupFilesListener = null;
    }

    @Override
    public void OnGetGroupFilesFail(int error_Code, String error_msg) {
        if(mGetGroupFilesListener != null){
            mGetGroupFilesListener.OnGetGroupFilesFail(error_Code, error_msg);
        }
        mGetGroupFilesListener = null;
    }

    public void deleteGroupFiles(long group_id, long file_id, BJIMManager.DeleteGroupFileListener listener) {
        mDeleteGroupFileListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.deleteGroupFiles(tag, group_id, file_id, this);
    }

    @Override
    public void OnDeleteGroupFileSucc(BaseResultModel model) {
        if(mDeleteGroupFileListener != null){
            mDeleteGroupFileListener.OnDeleteGroupFileSucc(model);
        }
        mDeleteGroupFileListener = null;
    }

    @Override
    public void OnDeleteGroupFileFail(int error_Code, String error_msg) {
        if(mDeleteGroupFileListener != null){
            mDeleteGroupFileListener.OnDeleteGroupFileFail(error_Code, error_msg);
        }
        mDeleteGroupFileListener = null;

    }

    public void previewGroupFiles(long group_id, long file_id, BJIMManager.PreviewGroupFileListener listener) {
        mPreviewGroupFileListener = listener; //FIXME:暂时不支持多个回调了
        mHttpManger.previewGroupFiles(tag, group_id, file_id, this);
    }

    @Override
    public void OnPreviewGroupFileSucc(PreviewGroupFileModel model) {
        if(mPreviewGroupFileListener != null){
            mPreviewGroupFileListener.OnPreviewGroupFileSucc(model);
        }
        mPreviewGroupFileListener = null;
    }

    @Override
    public void OnPreviewGroupFileFail(int error_Code, String error_msg) {
        if(mPreviewGroupFileListener != null){
            mPreviewGroupFileListener.OnPreviewGroupFileFail(error_Code, error_msg);
        }
        mPreviewGroupFileListener = null;
    }


    // Tolerates a null list after stopService, so a task finishing during teardown causes no
    // error.
    protected void removeTask(IMAsyncTask task) {
        if (taskList != null) {
            taskList.remove(task);
        }
    }

    // Stores the given user in storage; null is ignored.
    public void setUser(User user) {
        if (user != null) {
            mImStorage.getUserDao().insertOrUpdateUser(user);
        }
    }

    // Built once on first use with a fixed id, the SYS role, a display name and Online status, and
    // written to storage at that moment; onSyncConfig may later replace the id. getUser calls this
    // method, so the first lookup of any user can create the row.
    public User getSystemSecretary() {
        if (systemScretary == null) {
            systemScretary = new User();
            systemScretary.setUser_id(100000100);
            systemScretary.setRole(IMConstants.IMMessageUserRole.SYS);
            systemScretary.setName("系统通知");
            systemScretary.setOnlineStatus(IMConstants.IMUserStatus.Online);
            mImStorage.getUserDao().insertOrUpdateUser(systemScretary);
        }
        return systemScretary;
    }

    // Same lazy setup for the customer-service user, with role KEFU.
    public User getCustomWaiter() {
        if (customWaiter == null) {
            customWaiter = new User();
            customWaiter.setUser_id(100000110);
            customWaiter.setRole(IMConstants.IMMessageUserRole.KEFU);
            customWaiter.setName("客服");
            customWaiter.setOnlineStatus(IMConstants.IMUserStatus.Online);
            mImStorage.getUserDao().insertOrUpdateUser(customWaiter);
        }
        return customWaiter;
    }

    // Drops pending send and load-more listeners without calling them, so results that arrive
    // later find no entry.
    public void clearChatListeners() {
        mSendMsgListeners.clear();
        mLoadMoreListeners.clear();
    }

    // Stores the given CMD message id per owner, under a key made of the owner's user id followed
    // by the role's value: id 123 with role value 2 gives key 1232. commit writes synchronously,
    // so the call waits for the write.
    public void putCMDMaxMessageId(String message_id) {
        if (setting_SharedPreference != null) {
            SharedPreferences.Editor edit = setting_SharedPreference.edit();
            edit.putString(String.valueOf(IMEnvironment.getInstance().getOwner().getUser_id()) + String.valueOf(IMEnvironment.getInstance().getOwner().getRole().value()), message_id).commit();
        }
    }

    // Reads the same key; falls back to an empty string when nothing was stored or preferences are
    // unavailable.
    public String getCMDMaxMessageId() {
        if (setting_SharedPreference != null) {
            return setting_SharedPreference.getString(String.valueOf(IMEnvironment.getInstance().getOwner().getUser_id()) + String.valueOf(IMEnvironment.getInstance().getOwner().getRole().value()), "");
        }
        return "";
    }

    // The old count is kept before zeroing. The conversation change is always posted, but the
    // totals are recomputed only when the old count was above 0. With 3 unread, both sums are
    // queried and an unread-changed event follows; with 0 unread, only the conversation event goes
    // out.
    public void resetConversationUnreadNum(Conversation conversation) {
        int defaultNumber = conversation.getUnread_num();
        conversation.setUnread_num(0);
        conversation.update();
        List<Conversation> changes = new ArrayList(1);
        changes.add(conversation);
        notifyConversationChanged(changes);
        if (defaultNumber > 0) {
            int unReadNum = getDBStorage().queryAllConversationUnreadNum(conversation.getOwner_id(), conversation.getOwner_r());
            int hidedReadNum = getDBStorage().querySumOfUnreadNumBeenHiden(conversation.getOwner_id(), conversation.getOwner_r());
            notifyUnReadNumChanged(unReadNum, hidedReadNum);
        }
    }

    // Zeroes every conversation of the owner in one storage call and posts totals of 0 and 0
    // without querying them again.
    public void resetAllUnreadNum(User owner) {
        getDBStorage().getConversationDao().resetAllConversationUnreadNum(owner.getUser_id(), owner.getRole());
        notifyUnReadNumChanged(0, 0);
    }

    // Blacklist reads from local contact storage, optionally narrowed to one role.
    public List<User> getBlackList(User owner) {
        return getDBStorage().getContactDao().loadAllBlack(owner);
    }

    public List<User> getBlackList(User owner, IMConstants.IMMessageUserRole role) {
        return getDBStorage().getContactDao().loadAllBlack(owner, role);
    }


    // Builds a user holding only id and role to ask storage whether that pair is a contact of the
    // given user; no server call is made.
    public boolean hasInstitutionOfUser(long institution_id, User user) {
        User institution = new User();
        institution.setUser_id(institution_id);
        institution.setRole(IMConstants.IMMessageUserRole.INSTITUTION);
        return mImStorage.getContactDao().hasContact(user, institution);
    }

    public boolean hasContact(long user_id, IMConstants.IMMessageUserRole role, User owner) {
        User teacher = new User();
        teacher.setUser_id(user_id);
        teacher.setRole(role);
        return mImStorage.getContactDao().hasContact(owner, teacher);
    }

    public boolean hasTeacherOfUser(long teacher_id, User user) {
        User teacher = new User();
        teacher.setUser_id(teacher_id);
        teacher.setRole(IMConstants.IMMessageUserRole.TEACHER);
        return mImStorage.getContactDao().hasContact(user, teacher);
    }

    // Looks up the membership row by the user's id and role within the group.
    public GroupMember getGroupMemberOfUser(long group_id, User user) {
        GroupMember member = mImStorage.getGroupMemberDao().queryGroupMember(group_id, user.getUser_id(), user.getRole());
        return member;
    }

    // Held until replaced, and read on the main thread by notifyUserAvatarInvalid.
    public void setOnUserAvatarInvaildListener(BJIMManager.OnUserAvatarInvalidListner lis) {
        mOnUserAvatarInvalidListner = lis;
    }

    public boolean isServiceAlive() {
        return mServiceAlive.get();
    }

    // Link start and stop follow app visibility, but only while the service is alive, so calls
    // made before startService or after stopService do nothing.
    public void applicationDidEnterForeground() {
        if (isServiceAlive()) {
            mLinkServiceProxy.startLink();
        }
    }

    public void applicationDidEnterBackground() {
        if (isServiceAlive()) {
            mLinkServiceProxy.stopLink();
        }
    }

    // Each auto-response call acts for the current owner from IMEnvironment and passes the
    // caller's listener straight to the HTTP manager, without the tag.
    public void addAutoResponse(String content, OnAddAutoResponseListener listener) {
        User user = IMEnvironment.getInstance().getOwner();
        mHttpManger.addAutoResponse(user.getUser_id(), user.getRole(), content, listener);
    }

    // Enabling and choosing a response share setAutoResponse, told apart by a boolean or a long id
    // argument.
    public void setEnableAutoResponse(boolean isEnable, OnSetAutoResponseListener listener) {
        User user = IMEnvironment.getInstance().getOwner();
        mHttpManger.setAutoResponse(user.getUser_id(), user.getRole(), isEnable, listener);
    }

    public void setSelectAutoResponse(long autoResponseId, OnSetAutoResponseListener listener) {
        User user = IMEnvironment.getInstance().getOwner();
        mHttpManger.setAutoResponse(user.getUser_id(), user.getRole(), autoResponseId, listener);
    }

    public void deleteAutoResponse(long autoResponseId, OnDelAutoResponseListener listener) {
        User user = IMEnvironment.getInstance().getOwner();
        mHttpManger.delAutoResponse(user.getUser_id(), user.getRole(), autoResponseId, listener);
    }

    public void getAutoResponseList(OnGetAutoResponseListListener listener) {
        User user = IMEnvironment.getInstance().getOwner();
        mHttpManger.getAutoResponseList(user.getUser_id(), user.getRole(), listener);
    }

    public void editAutoResponseList(long autoResponseId, String content, OnEditAutoResponseListener listener) {
        User user = IMEnvironment.getInstance().getOwner();
        mHttpManger.editAutoResponseList(user.getUser_id(), user.getRole(), autoResponseId, content, listener);

    }

    @Override
    public void onSetForbidSucc() {
        if (mOnSetForbidListener != null) {
            mOnSetForbidListener.onForbidOperationSuccess();
        }
        mOnSetForbidListener = null;
    }

    @Override
    public void onSetForbidFailed(int errorCode, String errorMsg) {
        if (mOnSetForbidListener != null) {
            mOnSetForbidListener.onForbidOperationFailure(errorMsg);
        }
        mOnSetForbidListener = null;
    }

    @Override
    public void searchSuccess(SearchResultModel searchResultModel) {
        if (mOnSearchGroupMemberListener != null) {
            mOnSearchGroupMemberListener.onSearchGroupMemberSuccess(searchResultModel);
            mOnSearchGroupMemberListener = null;
        }
    }

    @Override
    public void searchFailed(int errorCode, String errorMsg) {
        if (mOnSearchGroupMemberListener != null) {
            mOnSearchGroupMemberListener.onSearchGroupMemberFailed(errorMsg);
        }
        mOnSearchGroupMemberListener = null;
    }

    @Override
    public void getMemberProfileSuccess(GroupMemberProfileModel model) {
        if (mOnGetGroupMemberProfileListener != null) {
            mOnGetGroupMemberProfileListener.onGetGroupMemberProfileSuccess(model);
        }
        mOnGetGroupMemberProfileListener = null;
    }

    @Override
    public void getMemberProfileFailed(int errorCode, String errorMsg) {
        if (mOnGetGroupMemberProfileListener != null) {
            mOnGetGroupMemberProfileListener.onGetGroupMemberProfileFailed(errorMsg);
        }
        mOnGetGroupMemberProfileListener = null;
    }

    @Override
    public void onGetIsAdminSuccess(IsAdminModel isAdminModel) {
        if (mOnGetIsAdminListener != null) {
            mOnGetIsAdminListener.onGetIsAdminSuccess(isAdminModel);
        }
        mOnGetIsAdminListener = null;
    }

    @Override
    public void onGetIsAdminFailed(int errorCode, String errorMsg) {
        if (mOnGetIsAdminListener != null) {
            mOnGetIsAdminListener.onGetIsAdminFailed(errorMsg);
        }
        mOnGetIsAdminListener = null;
    }
}
