/*
 * Sends the instant-messaging client's HTTP API requests and hands each result to a listener
 * supplied for that call. Each form-posting method builds a map that carries auth_token, posts it
 * through the BJNetRequestManager created in initialize, and runs it asynchronously under the
 * caller's tag. Transport failures are posted to the main thread straight from the BJNetCallback.
 * A response that arrives goes through parse, which decodes the body with Gson and posts the
 * outcome to the main thread. It then passes through NetRequestListener, which turns a nonzero
 * result code into a failure unless a registered ErrCodeFilter claims it. initialize must run
 * before any request, because every request uses the manager and parse uses the Gson instance that
 * initialize creates.
 */
package com.baijiahulian.hermes.engine.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baijiahulian.common.network.NetResponseError;
import com.baijiahulian.common.network.RequestParams;
import com.baijiahulian.common.network.model.BaseStringModel;
import com.baijiahulian.common.network.model.IBaseModel;
import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetRequestManager;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.BJIMEngineInterface;
import com.baijiahulian.hermes.engine.NetworkUtil;
import com.baijiahulian.hermes.engine.models.AddGroupFileModel;
import com.baijiahulian.hermes.engine.models.AddResponseResult;
import com.baijiahulian.hermes.engine.models.AutoResponseList;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.BlackModel;
import com.baijiahulian.hermes.engine.models.ChangeRemarkNameModel;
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
import com.baijiahulian.hermes.engine.models.SyncConfigModel;
import com.baijiahulian.hermes.engine.models.UploadFileModel;
import com.baijiahulian.hermes.engine.models.UserInfoModel;
import com.baijiahulian.hermes.engine.models.UserOnlineStatusModel;
import com.baijiahulian.hermes.listeners.OnAddAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnDelAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnEditAutoResponseListener;
import com.baijiahulian.hermes.listeners.OnGetAutoResponseListListener;
import com.baijiahulian.hermes.listeners.OnSetAutoResponseListener;
import com.baijiahulian.hermes.models.IMAudioMessageBody;
import com.baijiahulian.hermes.models.IMImgMessageBody;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.baijiahulian.hermes.utils.LogHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Callers supply a tag, a listener and often an int hashCode. The hashCode is never sent to the
 * server. It is only echoed into the callbacks, so several outstanding requests of one kind can
 * share a listener and still be told apart. Only uploadFile and downloadFile return anything: each
 * returns its BJNetCall.
 */
public class BJIMHttpManger {

    /**
     * Static, so all instances post to one Handler bound to the main looper. Transport failures
     * and parsed results reach listeners through it, which puts those callbacks on the main thread
     * whatever thread the network library reports on.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by initialize. Until then every request method dereferences null and throws, so
     * initialize must be called first.
     */
    private BJNetRequestManager mNetRequestManager;
    /**
     * Created by the first initialize and reused afterwards. parse decodes typed models with it,
     * and NetRequestListener.onFailure re-decodes raw bodies with it.
     */
    private Gson mGson = null;
    /**
     * Read when the syncContacts response arrives, not when the request is sent, so whichever
     * listener is set at that moment gets the result. If it is null then, the response is dropped
     * without being parsed.
     */
    public BJIMEngineInterface.OnSyncContactsListener mSyncContactsListener;
    /**
     * Shared by every NetRequestListener this object creates. A concurrent queue lets filters be
     * added or removed from any thread while a callback iterates it, and iteration follows
     * insertion order.
     */
    private ConcurrentLinkedQueue<ErrCodeFilter> mErrCodeFilters = new ConcurrentLinkedQueue<>();
    /**
     * Looked up at response time in syncConfig, under the same rule as mSyncContactsListener.
     */
    public BJIMEngineInterface.OnSyncConfigListener SyncConfigListener;

    public void initialize(Context context) {
        // Logging is on for every debug mode except MASTER. The app's cache directory is handed to
        // the client, and the connect, read and write timeouts are each 30 seconds.
        BJNetworkClient config = new BJNetworkClient.Builder()
                .setCacheDir(context.getCacheDir())
                .setEnableLog(IMEnvironment.getInstance().getDebugMode() != IMConstants.IMSERVER_ENVIRONMENT.MASTER)
                .setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .build();
        // Each initialize builds a fresh manager from this config and replaces the previous one.
        mNetRequestManager = new BJNetRequestManager(config);
        // The null check keeps one Gson across repeated initialize calls.
        if (mGson == null)
            mGson = new Gson();
    }

    public void cancelCalls(Object tag) {
        // Every request method except getUserOnlineStatus and the auto-response methods passes the
        // caller's tag to executeAsync, so this cancels a caller's calls as a group. Those other
        // methods start their calls with a null tag.
        mNetRequestManager.cancelCalls(tag);
    }

    public void setSyncConfig(BJIMEngineInterface.OnSyncConfigListener listener) {
        this.SyncConfigListener = listener;
    }

    public void setSyncContactListener(BJIMEngineInterface.OnSyncContactsListener listener) {
        this.mSyncContactsListener = listener;
    }

    /**
     * Fetches the client configuration, sending only the auth token. A transport failure is
     * written to the log and reaches no listener. A response reaches SyncConfigListener only when
     * it decodes to a model whose code is 0, so a failed sync produces no callback at all.
     */
    public void syncConfig(Object tag) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSyncConfig(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                Log.e("Sync Contacts Fail", e.getMessage());
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // Checked on the network callback before parsing, so with no listener set the body
                // is never decoded.
                if (SyncConfigListener != null) {
                    BJIMHttpManger.INetRequestListener listener = new BJIMHttpManger.INetRequestListener<SyncConfigModel>() {

                        @Override
                        public void onSuccess(SyncConfigModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            logRequestFail("Sync Contacts Fail", resultModel, params);
                            // This runs on the main thread, because parse posts onSuccess there.
                            // Only a model with code 0 is handed to the sync-config listener.
                            if (resultModel != null && resultModel.code == 0) {
                                SyncConfigListener.onSyncConfig(resultModel);
                            }
                        }

                        // Left empty, so decode errors and nonzero codes that no ErrCodeFilter
                        // claimed end here without any callback.
                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {

                        }
                    };
                    // NetRequestListener wraps the inline listener so the shared result-code rules
                    // run before it. The final true asks parse to post every callback to the main
                    // thread, and every parse call in this class passes true.
                    parse(bjResponse, SyncConfigModel.class, new BJIMHttpManger.NetRequestListener<SyncConfigModel>(listener), true);
                }
            }
        });
    }

    /**
     * Pushes the user's name and avatar to the server with no listener. The response body is
     * ignored entirely and a transport failure is only logged, so the caller cannot learn whether
     * the update took effect.
     */
    public void setUserInfo(Object tag, String userName, String userHeader) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_name", userName);
        requestParams.put("user_avatar", userHeader);
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetUserInfo(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                Log.e("setUserInfo Fail", e.getMessage());
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
            }
        });
    }

    /**
     * Same flow as syncConfig, against the contacts endpoint. The decoded MyContactsModel goes to
     * onSyncContactsFinish only when its code is 0. Every failure, including a transport error,
     * produces no callback.
     */
    public void syncContacts(Object tag) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSyncContacts(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                Log.e("Sync Contacts Fail", e.getMessage());
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // A null mSyncContactsListener at response time means the response is discarded
                // unparsed.
                if (mSyncContactsListener != null) {
                    BJIMHttpManger.INetRequestListener listener = new BJIMHttpManger.INetRequestListener<MyContactsModel>() {

                        @Override
                        public void onSuccess(MyContactsModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            logRequestFail("Sync Contacts Fail", resultModel, params);
                            if (resultModel != null && resultModel.code == 0) {
                                mSyncContactsListener.onSyncContactsFinish(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {

                        }
                    };
                    parse(bjResponse, MyContactsModel.class, new BJIMHttpManger.NetRequestListener<MyContactsModel>(listener), true);
                }
            }
        });
    }

    /**
     * Loads one group's profile. group_auth is added as "1" only when groupAuth is true; false
     * leaves the field out rather than sending 0.
     */
    public void getGroupProfile(Object tag, final long groupId, boolean groupAuth, final BJIMEngineInterface.OnGetGroupProfileListener listener, final int hashCode) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        if (groupAuth) {
            requestParams.put("group_auth", "1");
        }

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetGroupProfile(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                // The failure is posted rather than called, so it arrives on the main thread like
                // the parsed results and the listener sees both outcomes on one thread. Only
                // hashCode is reported, not the exception.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetGroupProfileFailed(hashCode);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                // With no listener the response is dropped before parsing. The same check comes
                // before parse in every parsing method below.
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<GroupProfileModel>() {

                        @Override
                        public void onSuccess(GroupProfileModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            // Logs a warning if the code is nonzero, then hands a code-0 model and
                            // the caller's hashCode to onGetGroupProfileSucc.
                            logRequestFail("Sync Contacts Fail", resultModel, params);
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onGetGroupProfileSucc(resultModel, hashCode);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            // Receives decode errors, nonzero codes that no ErrCodeFilter claimed,
                            // and exceptions thrown from onSuccess. All of them collapse to the
                            // same failure, which carries only hashCode.
                            listener.onGetGroupProfileFailed(hashCode);
                        }

                    };
                    parse(bjResponse, GroupProfileModel.class, new BJIMHttpManger.NetRequestListener<GroupProfileModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Fetches one page of group members. Transport and parse failures reach the listener on the
     * main thread, as for the group profile.
     */
    public void getGroupMembers(Object tag, final long groupId, final IMConstants.IMMessageUserRole roleId, int page, int pageCount,
                                final BJIMEngineInterface.OnGetGroupMembersListener listener, final int hashCode) {
        // -1 stands for no role filter. A null roleId stays at -1 and user_role is left out of the
        // form. For example, roleId null with page 1 and pageCount 20 sends only group_id,
        // auth_token, page=1 and page_size=20.
        int role = -1;
        if (roleId != null) {
            role = roleId.value();
        }
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        // A role whose value() is negative is also left out, since only values of 0 or more are
        // sent.
        if (role >= 0) {
            requestParams.put("user_role", String.valueOf(role));
        }

        // Both paging numbers are sent exactly as given; no bounds are checked here.
        requestParams.put("page", String.valueOf(page));
        requestParams.put("page_size", String.valueOf(pageCount));
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetGroupMembers(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetGroupMemberFailed(hashCode);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<GroupMembersModel>() {

                        @Override
                        public void onSuccess(GroupMembersModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                // The callback takes groupId from the closure and passes it with
                                // the decoded page, so the caller does not have to read the group
                                // from the body.
                                listener.onGetGroupMembersSucc(groupId, resultModel, hashCode);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            listener.onGetGroupMemberFailed(hashCode);
                        }
                    };
                    parse(bjResponse, GroupMembersModel.class, new BJIMHttpManger.NetRequestListener<GroupMembersModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Sets the caller's remark name for another user. On success the three arguments come back
     * together with data.remark_header from the reply.
     */
    public void changeRemarkName(Object tag, final long userNumber, final IMConstants.IMMessageUserRole roleId, final String remarkName,
                                 final BJIMEngineInterface.OnChangeRemarkNameListener listener) {
        // The only method that checks the token before sending. With a null or empty token it
        // fails at once, synchronously on the caller's thread, and sends nothing.
        if (checkTokenIsEmpty()) {
            listener.onChangeFail(userNumber, roleId, remarkName);
            return;
        }

        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_number", String.valueOf(userNumber));
        // roleId is dereferenced while the form is built, so, unlike in getGroupMembers, a null
        // role is not allowed here.
        requestParams.put("user_role", String.valueOf(roleId.value()));
        requestParams.put("remark_name", remarkName);

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiChangeRemarkName(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure echoes the three request arguments, so the caller knows
                        // which change failed.
                        listener.onChangeFail(userNumber, roleId, remarkName);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<ChangeRemarkNameModel>() {

                        @Override
                        public void onSuccess(ChangeRemarkNameModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                // remark_header is read from the reply's data object. If reading
                                // it throws, for instance because data is null, NetRequestListener
                                // catches the exception and the listener gets onChangeFail through
                                // the -1 failure path.
                                listener.onChangeSucc(userNumber, roleId, remarkName, resultModel.data.remark_header);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onChangeFail(userNumber, roleId, remarkName);
                            }
                        }
                    };
                    parse(bjResponse, ChangeRemarkNameModel.class, new BJIMHttpManger.NetRequestListener<ChangeRemarkNameModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Deletes a group. A transport failure reports a fixed 404 and the exception message, and a
     * decode error reports 501. A nonzero result code that no filter claims arrives as code 200
     * with an empty reason, because NetRequestListener replaces the server's code.
     */
    public void delGroup(Object tag, final long groupId, final BJIMEngineInterface.OnDelGroupListener listener, final int hashCode) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiDelGroup(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 404 is a constant here, not the status of the failed exchange; the
                        // HttpException's own code is not consulted.
                        listener.onDelGroupFailed(hashCode, 404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> header, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                // Success carries only the requested groupId and hashCode; nothing
                                // from the body is forwarded.
                                listener.onDelGroupSucc(groupId, hashCode);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                // The code and reason come from NetResponseError. They are 501
                                // with the server msg when the body could be re-read, 501 with the
                                // fixed parse reason when it could not, 200 with an empty reason
                                // for an unclaimed nonzero code, and -1 for an exception in
                                // onSuccess.
                                listener.onDelGroupFailed(hashCode, error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Leaves a group through its own endpoint. The callbacks have the same shape and codes as
     * delGroup, with groupId and hashCode echoed on success.
     */
    public void leaveGroup(Object tag, final long groupId, final BJIMEngineInterface.OnLeaveGroupListener listener, final int hashCode) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiLeaveGroup(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLeaveGroupFailed(hashCode, 404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onLeaveGroupSucc(groupId, hashCode);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onLeaveGroupFailed(hashCode, error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Adds a user to the recent-contact list and reports through a single callback. A code-0
     * UserInfoModel means success. Null means a transport failure, a decode error or an unclaimed
     * nonzero code, so the listener must read null as failure.
     */
    public void addRecentContact(Object tag, final long userId, final IMConstants.IMMessageUserRole userRole,
                                 final BJIMManager.AddRecentContactListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_number", String.valueOf(userId));
        // userRole must not be null, because value() is called on it before the request is built.
        requestParams.put("user_role", String.valueOf(userRole.value()));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiAddRecentContact(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null, not an error object, signals a transport failure.
                        listener.onAddRecentContact(null);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<UserInfoModel>() {

                        @Override
                        public void onSuccess(final UserInfoModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onAddRecentContact(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onAddRecentContact(null);
                            }
                        }
                    };
                    parse(bjResponse, UserInfoModel.class, new BJIMHttpManger.NetRequestListener<UserInfoModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Adds a user to the blacklist. owner is not sent to the server. It travels through the
     * closure and is handed to onAddBlackSucc together with userId, userRole and the decoded
     * BlackModel.
     */
    public void addBlack(Object tag, final User owner, final long userId, final IMConstants.IMMessageUserRole userRole,
                         final BJIMEngineInterface.OnAddBlackListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_number", String.valueOf(userId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(userRole.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiAddBlack(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure reports a fixed code of 404 with the exception
                        // message.
                        listener.onAddBlackFailed(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {

                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BlackModel>() {

                        @Override
                        public void onSuccess(BlackModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onAddBlackSucc(resultModel, owner, userId, userRole);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onAddBlackFailed(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BlackModel.class, new BJIMHttpManger.NetRequestListener<BlackModel>(mlistener), true);
                }
            }
        });
    }


    /**
     * Mirrors addBlack on the remove endpoint, passing owner, userId and userRole back to
     * onRemoveBlackSucc. It also logs transport failures before posting them.
     */
    public void removeBlack(Object tag, final User owner, final long userId, final IMConstants.IMMessageUserRole userRole,
                            final BJIMEngineInterface.OnRemoveBlackListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("user_number", String.valueOf(userId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(userRole.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiRemoveBlack(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("removeBlack Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRemoveBlackFailed(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {

                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BlackModel>() {

                        @Override
                        public void onSuccess(BlackModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onRemoveBlackSucc(resultModel, owner, userId, userRole);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onRemoveBlackFailed(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BlackModel.class, new BJIMHttpManger.NetRequestListener<BlackModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Sets a member's forbid status in a group. status is sent as the integer given, with no range
     * check. Success carries no data beyond the fact that the code was 0, so onSetForbidSucc takes
     * no arguments.
     */
    public void setForbidStatus(Object tag, final long groupId,final long userId, final IMConstants.IMMessageUserRole  userRole,final int status,
                                final BJIMEngineInterface.OnSetForbidListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("user_number", String.valueOf(userId));
        requestParams.put("user_role", String.valueOf(userRole.value()));
        requestParams.put("status", String.valueOf(status) );

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetForbidStatus(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("set forbid status Fail",e.getMessage());
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetForbidFailed(404,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<BaseResultModel> mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                    {
                        @Override
                        public void onSuccess( BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params ) {
                            if ( resultModel != null && resultModel.code == 0 ) {
                                listener.onSetForbidSucc( );
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if ( listener != null ) {
                                listener.onSetForbidFailed(error.getHttpCode(), error.getReason() );
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true );
                }
            }
        });
    }

    /**
     * Searches a group's members. key goes unchanged into the query field, and the whole
     * SearchResultModel is handed to searchSuccess.
     */
    public void searchGroupUsers(Object tag, final long groupId, final String key, final BJIMEngineInterface.OnSearchGroupMembers listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("query", key);

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSearchGroupMembers(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("search members failed", e.getMessage());
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        listener.searchFailed(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<SearchResultModel> mListener = new BJIMHttpManger.INetRequestListener<SearchResultModel>()
                    {
                        @Override
                        public void onSuccess( SearchResultModel resultModel, Map<String, List<String>> headers, RequestParams params ) {
                            if ( resultModel != null && resultModel.code == 0 ) {
                                listener.searchSuccess( resultModel );
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if ( listener != null ) {
                                listener.searchFailed(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, SearchResultModel.class, new BJIMHttpManger.NetRequestListener< SearchResultModel >(mListener), true );
                }
            }
        });
    }

    /**
     * Loads one member's profile within a group. The user is identified by number and role
     * together, so userRole must be non-null.
     */
    public void getGroupMemberProfile(Object tag, final long groupId, final long userId, final IMConstants.IMMessageUserRole userRole,
                                      final BJIMEngineInterface.OnGetGroupMemberProfileListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("user_number", String.valueOf(userId));
        requestParams.put("user_role", String.valueOf(userRole.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetGroupMemberProfile(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("get profile failed", e.getMessage());
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        listener.getMemberProfileFailed(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<GroupMemberProfileModel> mListener = new BJIMHttpManger.INetRequestListener<GroupMemberProfileModel>()
                    {
                        @Override
                        public void onSuccess( GroupMemberProfileModel resultModel, Map<String, List<String>> headers, RequestParams params ) {
                            if ( resultModel != null && resultModel.code == 0 ) {
                                listener.getMemberProfileSuccess( resultModel );
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            listener.getMemberProfileFailed(error.getHttpCode(), error.getReason());
                        }
                    };
                    parse(bjResponse, GroupMemberProfileModel.class, new BJIMHttpManger.NetRequestListener< GroupMemberProfileModel >(mListener), true );

                }
            }
        });
    }

    /**
     * Asks about admin status for one group. The form carries only group_id and auth_token, and
     * the decoded IsAdminModel goes to onGetIsAdminSuccess.
     */
    public void isAdmin(Object tag, final long groupId, final BJIMEngineInterface.OnIsAdminListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("group_id", String.valueOf(groupId));
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiIsAdmin(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("get admin info failed", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetIsAdminFailed(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<IsAdminModel> mListener = new BJIMHttpManger.INetRequestListener<IsAdminModel>() {
                        @Override
                        public void onSuccess(IsAdminModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onGetIsAdminSuccess(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            listener.onGetIsAdminFailed(error.getHttpCode(), error.getReason());
                        }
                    };
                    parse(bjResponse, IsAdminModel.class, new BJIMHttpManger.NetRequestListener<IsAdminModel>(mListener), true);

                }
            }
        });
    }

    /**
     * Fetches one user's info by number and role. onGetFailed has no parameters, so transport
     * errors, decode errors and rejected codes all look the same to the caller.
     */
    public void getUserInfo(Object tag, final long userNumber, final IMConstants.IMMessageUserRole role,
                            final BJIMEngineInterface.OnGetUserInfoListener listener) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetUserInfo(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetFailed();
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<UserInfoModel>() {

                        @Override
                        public void onSuccess(final UserInfoModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onGetSuccess(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onGetFailed();
                            }
                        }
                    };
                    parse(bjResponse, UserInfoModel.class, new BJIMHttpManger.NetRequestListener<UserInfoModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Sets how group messages are received, with one callback for every outcome.
     * onSetMsgStatusFinish always gets group_id and policy back. It also gets code 0 and the
     * server msg on success, 404 and the exception message on a transport failure, and the
     * NetResponseError code and reason otherwise.
     */
    public void setReceiveGroupMessagePolicy(Object tag, final long group_id, final IMConstants.IMReceiveGroupMessagePolicy policy,
                                             final BJIMEngineInterface.OnSetMsgStatusListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        // The policy is sent as its numeric value(); a null policy throws here before any request
        // is made.
        requestParams.put("msg_status", String.valueOf(policy.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetMsgStatus(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("SetMsgStatus Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetMsgStatusFinish(404, e.getMessage(), group_id, policy);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener mListener = new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                    {
                        @Override
                        public void onSuccess( BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params ) {
                            if ( resultModel != null && resultModel.code == 0 ) {
                                // The code is 0 on this path, while each failure path here passes
                                // a nonzero code (404, 200, 501 or -1). The listener can therefore
                                // branch on the first argument.
                                listener.onSetMsgStatusFinish( resultModel.code, resultModel.msg, group_id, policy );
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if ( listener != null ) {
                                listener.onSetMsgStatusFinish(error.getHttpCode(), error.getReason(), group_id, policy );
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mListener), true );

                }
            }
        });
    }

    /**
     * Push-notification counterpart of setReceiveGroupMessagePolicy. push_status carries
     * policy.value(), and onSetPushStatusFinish gets the code, message, group_id and policy on
     * every outcome.
     */
    public void setMessageNoDisturbPolicy(Object tag, final long group_id, final IMConstants.IMMessageNoDisturbPolicy policy,
                                          final BJIMEngineInterface.OnSetPushStatusListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("push_status", String.valueOf(policy.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetPushStatus(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("SetPushStatus Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetPushStatusFinish(404, e.getMessage(), group_id, policy);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener mListener = new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                    {
                        @Override
                        public void onSuccess( BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params ) {
                            if ( resultModel != null && resultModel.code == 0 ) {
                                listener.onSetPushStatusFinish( resultModel.code, resultModel.msg, group_id, policy );
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if ( listener != null ) {
                                listener.onSetPushStatusFinish(error.getHttpCode(), error.getReason(), group_id, policy );
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mListener), true );

                }
            }
        });
    }

    /**
     * Uploads the attachment of an outgoing image or audio message as the multipart field
     * attachment. Any other message type makes no request and calls no listener. msgKey, the
     * message's local id, is read before the async call and echoed with hashCode in every
     * callback.
     */
    public void postIMMessageAchive(Object tag, IMMessage message, final BJIMEngineInterface.OnPostMessageListener listener, final int hashCode) {
        final long msgKey = message.getId();
        IMConstants.IMMessageType msgType = message.getMsg_t();
        if (msgType == IMConstants.IMMessageType.IMG) {
            final Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
            // The cast assumes msg_t and the body agree. An IMG message whose body is not an
            // IMImgMessageBody throws ClassCastException on the caller's thread.
            final IMImgMessageBody imgMessageBody = (IMImgMessageBody) message.getMessageBody();
            // Image attachments go to the storage image endpoint with the image media type;
            // uploadImage uses the same endpoint.
            BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiStorageUploadImage(), BJRequestBody.createWithMultiForm(requestParams, "attachment", new File(imgMessageBody.getFile()), BJRequestBody.MEDIA_TYPE_IMAGE));
            call.executeAsync(tag, new BJNetCallback() {
                @Override
                public void onFailure(final HttpException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPostMessageFail(msgKey, 404, e.getMessage(), hashCode);
                        }
                    });
                }

                @Override
                public void onResponse(BJResponse bjResponse) {
                    if (listener != null) {
                        BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<PostAchiveModel>() {

                            @Override
                            public void onSuccess(PostAchiveModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                                if (resultModel != null && resultModel.code == 0) {
                                    // The image result is forwarded as decoded; only the audio
                                    // branch adds the local path.
                                    listener.onPostMessageAchiveSucc(msgKey, resultModel, hashCode);

                                }
                            }

                            @Override
                            public void onFailure(NetResponseError error, RequestParams params) {
                                if (listener != null) {
                                    listener.onPostMessageFail(msgKey, error.getHttpCode(), error.getReason(), hashCode);
                                }

                            }
                        };
                        parse(bjResponse, PostAchiveModel.class, new BJIMHttpManger.NetRequestListener<PostAchiveModel>(mlistener), true);
                    }
                }
            });
        } else if (msgType == IMConstants.IMMessageType.AUDIO) {
            final Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
            final IMAudioMessageBody audioMessageBody = (IMAudioMessageBody) message.getMessageBody();
            // Audio also sends the body's length as a form field next to the file.
            requestParams.put("length", String.valueOf(audioMessageBody.getLength()));
            BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiStorageUploadAudio(), BJRequestBody.createWithMultiForm(requestParams, "attachment", new File(audioMessageBody.getFile()), BJRequestBody.MEDIA_TYPE_AUDIO));
            call.executeAsync(tag, new BJNetCallback() {
                @Override
                public void onFailure(final HttpException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPostMessageFail(msgKey, 404, e.getMessage(), hashCode);
                        }
                    });
                }

                @Override
                public void onResponse(BJResponse bjResponse) {
                    if (listener != null) {
                        BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<PostAchiveModel>() {

                            @Override
                            public void onSuccess(PostAchiveModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                                if (resultModel != null && resultModel.code == 0) {
                                    // Writes the local audio file path into the result before the
                                    // callback, so the listener gets both the server's answer and
                                    // the file's location on the device.
                                    resultModel.filepath = audioMessageBody.getFile();
                                    listener.onPostMessageAchiveSucc(msgKey, resultModel, hashCode);
                                }
                            }

                            @Override
                            public void onFailure(NetResponseError error, RequestParams params) {
                                if (listener != null) {
                                    listener.onPostMessageFail(msgKey, error.getHttpCode(), error.getReason(), hashCode);
                                }

                            }
                        };
                        parse(bjResponse, PostAchiveModel.class, new BJIMHttpManger.NetRequestListener<PostAchiveModel>(mlistener), true);
                    }
                }
            });
        }
    }

    /**
     * Fetches messages for a group or a user conversation, starting from minMsgId. Which fields
     * are sent depends on which ids are positive. Every callback echoes minMsgId, userId, roleId,
     * groupId and hashCode, so the caller can match the result to its conversation.
     */
    public void getMsg(Object tag, final String minMsgId, final long groupId, final long userId,
                       final IMConstants.IMMessageUserRole roleId, final String excludeMsgIds, final BJIMEngineInterface.OnGetMessageListener listener,
                       final int hashCode) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        // minMsgId is converted through messageIdDoubleValue and cast to long, which drops any
        // fraction toward zero: a result of 105.7 is sent as eid 105.
        requestParams.put("eid", String.valueOf((long) CommonUtils.messageIdDoubleValue(minMsgId)));
        // group_id is sent only for a positive groupId, so 0 means no group.
        if (groupId > 0) {
            requestParams.put("group_id", String.valueOf(groupId));
        }

        // The user pair is sent only for a positive userId, and then roleId must be non-null. For
        // example, groupId 0 and userId 42 send user_number 42 and user_role, but no group_id.
        if (userId > 0) {
            requestParams.put("user_number", String.valueOf(userId));
            requestParams.put("user_role", String.valueOf(roleId.value()));
        }

        // exclude_msgs is added only when StringUtils.isEmpty reports the text as non-empty, and
        // it is sent exactly as the caller built it.
        if (!StringUtils.isEmpty(excludeMsgIds)) {
            requestParams.put("exclude_msgs", excludeMsgIds);
        }
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiHermesGetMsg(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetMsgFail(minMsgId, userId, roleId, groupId, hashCode);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<PollingResultModel>() {

                        @Override
                        public void onSuccess(PollingResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onGetMsgSucc(minMsgId, userId, roleId, groupId, resultModel, hashCode);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onGetMsgFail(minMsgId, userId, roleId, groupId, hashCode);
                            }

                        }
                    };
                    parse(bjResponse, PollingResultModel.class, new BJIMHttpManger.NetRequestListener<PollingResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Uploads any file as the multipart field attachment with a null media type. It is the one
     * upload that reports progress and returns its BJNetCall, so the caller can keep the call, for
     * example to cancel this single upload.
     */
    public BJNetCall uploadFile(Object tag, final String filePath, final BJIMEngineInterface.OnUploadFileListener listener
            , final int hashCode) {

        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiStorageUploadFile(), BJRequestBody.createWithMultiForm(requestParams, "attachment", new File(filePath), null));

        call.executeAsync(tag, new BJProgressCallback() {
            @Override
            public void onProgress(final long progress, final long total) {
                // Each progress update is posted as its own Runnable, so the updates run on the
                // main thread in the order they were reported.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFileProgress(progress, total, hashCode);
                    }
                });
            }

            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFileFail(404, e.getMessage(), hashCode);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<UploadFileModel>() {

                        @Override
                        public void onSuccess(UploadFileModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onUploadFileSucc(resultModel, hashCode);

                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onUploadFileFail(error.getHttpCode(), error.getReason(), hashCode);
                            }

                        }
                    };
                    parse(bjResponse, UploadFileModel.class, new BJIMHttpManger.NetRequestListener<UploadFileModel>(mlistener), true);
                }
            }

        });

        return call;
    }

    /**
     * Downloads url into filePath with no auth token or form, and the body is not parsed, so
     * success reports only hashCode. Failure is posted to the main thread. Progress and completion
     * are called directly on whatever thread the library uses, so the listener may run on two
     * threads.
     */
    public BJNetCall downloadFile(Object tag, final String url, final File filePath, final BJIMEngineInterface.OnDownloadFileListener listener
            , final int hashCode) {

        BJNetCall call = mNetRequestManager.newDownloadCall(url, filePath);
        call.executeAsync(tag, new BJDownloadCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fixed 404 with the exception message, as for the other transport
                        // failures.
                        listener.onDownloadFileFail(404, e.getMessage(), hashCode);
                    }
                });
            }

            @Override
            public void onDownloadFinish(BJResponse response, File file) {
                // Neither the response nor the File object is passed on; the caller already holds
                // filePath.
                if (listener != null) {
                    listener.onDownloadFileSucc(hashCode);
                }
            }

            @Override
            public void onProgress(long current, long total) {
                if (listener != null) {
                    listener.onDownloadFileProgress(current, total, hashCode);
                }
            }
        });

        return call;
    }

    /**
     * Creates a group notice with content as given. The decoded CreateGroupNoticeModel goes to
     * OnCreateGroupNoticeSucc.
     */
    public void createGroupNotice(Object tag, final long groupid, final String content,
                                  final BJIMEngineInterface.OnCreateGroupNoticeListener listener) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupid));
        requestParams.put("content", content );
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiCreateGroupNotice(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnCreateGroupNoticeFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<CreateGroupNoticeModel>() {

                        @Override
                        public void onSuccess(CreateGroupNoticeModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnCreateGroupNoticeSucc(resultModel);

                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnCreateGroupNoticeFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, CreateGroupNoticeModel.class, new BJIMHttpManger.NetRequestListener<CreateGroupNoticeModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Pages through group notices. last_id and page_size are passed through unchanged, so the
     * paging rules are the server's.
     */
    public void getGroupNotice(Object tag, final long groupid, final int last_id, final int page_size,
                               final BJIMEngineInterface.OnGetGroupNoticeListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupid));
        requestParams.put("last_id", String.valueOf(last_id));
        requestParams.put("page_size", String.valueOf(page_size));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetGroupNotice(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnGetGroupNoticeFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<GetGroupNoticeModel>() {

                        @Override
                        public void onSuccess(GetGroupNoticeModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnGetGroupNoticeSucc(resultModel);

                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnGetGroupNoticeFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, GetGroupNoticeModel.class, new BJIMHttpManger.NetRequestListener<GetGroupNoticeModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Removes one notice, identified by notice_id together with group_id.
     */
    public void removeGroupNotice(Object tag, final long group_id, final long noticeId,
                                  final BJIMEngineInterface.OnRemoveGroupNoticeListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("notice_id", String.valueOf(noticeId));
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiRemoveGroupNotice(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("createGroupNotice Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnRemoveGroupNoticeFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {

                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnRemoveGroupNoticeSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnRemoveGroupNoticeFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Sets admin status for a member. isAdmin is sent as the status field with the integer given,
     * and role must be non-null.
     */
    public void setGroupAdmin(Object tag, final long groupId,final long user_number, final IMConstants.IMMessageUserRole role, final int isAdmin, final BJIMEngineInterface.OnSetGroupAdminListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("user_number", String.valueOf(user_number));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));
        requestParams.put("status", String.valueOf(isAdmin) );
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetAdmin(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("createGroupNotice Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnSetGroupAdminFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {

                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnSetGroupAdminSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnSetGroupAdminFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true );
                }
            }
        });
    }

    /**
     * Removes a member, identified by number and role, from a group. Success returns only
     * BaseResultModel.
     */
    public void removeGroupMember( Object tag, final long groupId, final long user_number,final IMConstants.IMMessageUserRole role,
                                   final BJIMEngineInterface.OnRemoveGroupMemberListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("user_number", String.valueOf(user_number));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiRemoveMember(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("createGroupNotice Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnRemoveGroupMemberFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {

                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnRemoveGroupMemberSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnRemoveGroupMemberFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Same request as getGroupProfile, against the detail endpoint, including group_auth only when
     * it is true. Failures here report the code and reason as well as hashCode.
     */
    public void getGroupDetail(Object tag, final long groupId, boolean groupAuth, final BJIMEngineInterface.OnGetGroupDetailListener listener, final int hashCode) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        if (groupAuth) {
            requestParams.put("group_auth", "1");
        }

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetGroupDetail(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetGroupDetailFailed(404, e.getMessage(), hashCode);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<GroupDetailModel>() {

                        @Override
                        public void onSuccess(GroupDetailModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onGetGroupDetailSucc(resultModel, hashCode);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onGetGroupDetailFailed(error.getHttpCode(), error.getReason(), hashCode);
                            }
                        }
                    };
                    parse(bjResponse, GroupDetailModel.class, new BJIMHttpManger.NetRequestListener<GroupDetailModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Uploads an image on its own, to the same endpoint and field as the IMG branch of
     * postIMMessageAchive. No message id is involved: hashCode is the only link between request
     * and result, and the call object is not returned.
     */
    public void uploadImage(Object tag, final String filePath, final BJIMEngineInterface.OnUploadImageListener listener
            , final int hashCode) {

        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiStorageUploadImage(), BJRequestBody.createWithMultiForm(requestParams, "attachment", new File(filePath), BJRequestBody.MEDIA_TYPE_IMAGE));
        call.executeAsync(tag, new BJNetCallback() {

            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadImageFail(404, e.getMessage(), hashCode);
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<PostAchiveModel>() {

                        @Override
                        public void onSuccess(PostAchiveModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.onUploadImageSucc(resultModel, hashCode);

                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.onUploadImageFail(error.getHttpCode(), error.getReason(), hashCode);
                            }

                        }
                    };
                    parse(bjResponse, PostAchiveModel.class, new BJIMHttpManger.NetRequestListener<PostAchiveModel>(mlistener), true);
                }
            }

        });
    }

    /**
     * Sets a group's avatar; avatarId is sent as the avatar field.
     */
    public void setGroupAvatar(Object tag, final long groupId, final String avatarId,
                               final BJIMEngineInterface.OnSetGroupAvatarListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("avatar", avatarId );

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetGroupAvatar(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("setGroupAvatar Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnSetGroupAvatarFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnSetGroupAvatarSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnSetGroupAvatarFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Renames a group and optionally changes its avatar. group_name is always sent, avatar only
     * when avatarId is non-null, and url never. url is only handed back in OnSetGroupNameSucc
     * along with groupId, groupName and avatarId.
     */
    public void setGroupNameAvatar(Object tag, final long groupId, final String groupName, final String avatarId, final String url,
                                   final BJIMEngineInterface.OnSetGroupNameListener listener ) {

        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("group_name", groupName );
        if ( avatarId != null ) {
            requestParams.put("avatar", avatarId);
        }
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetGroupName(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("setGroupNameAvatar Fail", e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnSetGroupNameFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnSetGroupNameSucc(resultModel, groupId, groupName, avatarId, url);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnSetGroupNameFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Transfers a group to the member given by transfer_number and transfer_role; transfer_role
     * must be non-null.
     */
    public void transferGroup(Object tag, final long groupId, final long transfer_number, final IMConstants.IMMessageUserRole transfer_role,
                              final BJIMEngineInterface.OnTransferGroupListener listener )
    {

        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(groupId));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("transfer_number", String.valueOf(transfer_number) );
        requestParams.put("transfer_role", String.valueOf(transfer_role.value()) );
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiTransferGroup(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e( "transferGroup Fail",e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnTransferGroupFail(404,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse( BJResponse bjResponse )
            {
                if ( listener != null )
                {
                    BJIMHttpManger.INetRequestListener  mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                    {

                        @Override
                        public void onSuccess( BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params )
                        {
                            if ( resultModel != null && resultModel.code == 0 )
                            {
                                listener.OnTransferGroupSucc( resultModel );
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params )
                        {
                            if ( listener != null ) {
                                listener.OnTransferGroupFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true );
                }
            }
        });
    }

    /**
     * Attaches a stored file to a group. storage_id and filename are sent as given, and nothing is
     * uploaded here.
     */
    public void addGroupFile(Object tag, final long group_id, final long storage_id, final String fileName,
                             final BJIMEngineInterface.OnAddGroupFileListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("storage_id", String.valueOf(storage_id));
        requestParams.put("filename", fileName);

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiAddGroupFile(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnAddGroupFileFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<AddGroupFileModel>() {

                        @Override
                        public void onSuccess(AddGroupFileModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnAddGroupFileSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnAddGroupFileFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, AddGroupFileModel.class, new BJIMHttpManger.NetRequestListener<AddGroupFileModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Lists a group's files, passing last_file_id through unchanged for the server's paging.
     */
    public void getGroupFiles(Object tag, final long group_id, final long last_file_id ,
                              final BJIMEngineInterface.OnGetGroupFilesListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("last_file_id", String.valueOf(last_file_id));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetGroupFiles(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnGetGroupFilesFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<GroupFilesModel>() {

                        @Override
                        public void onSuccess(GroupFilesModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnGetGroupFilesSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnGetGroupFilesFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, GroupFilesModel.class, new BJIMHttpManger.NetRequestListener<GroupFilesModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Deletes one group file, identified by file_id within group_id.
     */
    public void deleteGroupFiles(Object tag, final long group_id, final long file_id,
                                 final BJIMEngineInterface.OnDeleteGroupFileListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("file_id", String.valueOf(file_id));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiDeleteGroupFiles(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnDeleteGroupFileFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<BaseResultModel>() {

                        @Override
                        public void onSuccess(BaseResultModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnDeleteGroupFileSucc(resultModel);

                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnDeleteGroupFileFail(error.getHttpCode(), error.getReason());
                            }

                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Requests preview data for one group file. The decoded PreviewGroupFileModel goes to
     * OnPreviewGroupFileSucc.
     */
    public void previewGroupFiles(Object tag, final long group_id, final long file_id,
                                  final BJIMEngineInterface.OnPreviewGroupFileListener listener ) {
        final Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("group_id", String.valueOf(group_id));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("file_id", String.valueOf(file_id));
        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiPreviewGroupFiles(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(tag, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                Log.e("previewGroupFiles Fail",e.getMessage());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnPreviewGroupFileFail(404, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<PreviewGroupFileModel>() {

                        @Override
                        public void onSuccess(PreviewGroupFileModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                listener.OnPreviewGroupFileSucc(resultModel);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            if (listener != null) {
                                listener.OnPreviewGroupFileFail(error.getHttpCode(), error.getReason());
                            }
                        }
                    };
                    parse(bjResponse, PreviewGroupFileModel.class, new BJIMHttpManger.NetRequestListener<PreviewGroupFileModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Asks for a user's online status. It takes no tag, and, like the auto-response methods, it
     * reports the HttpException's own code instead of the fixed 404.
     */
    public void getUserOnlineStatus( long userNumber, IMConstants.IMMessageUserRole role,
                                     final BJIMEngineInterface.OnUserOnlineStatusListener listener ) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetUserOnlineStatus(),
                BJRequestBody.createWithFormEncode(requestParams));
        // The call is started with a null tag, so no caller tag groups it for cancelCalls.
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetUserOnlineStatusFail(e.getCode(), e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(BJResponse bjResponse) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener mlistener = new BJIMHttpManger.INetRequestListener<UserOnlineStatusModel>() {

                        @Override
                        public void onSuccess(UserOnlineStatusModel resultModel, Map<String, List<String>> headers, RequestParams params) {
                            if (resultModel != null && resultModel.code == 0) {
                                // Only data.online_status reaches the listener. An exception while
                                // reading it becomes a -1 failure through NetRequestListener.
                                listener.onUserOnlineStatus(resultModel.data.online_status);
                            }
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            listener.onGetUserOnlineStatusFail(error.getHttpCode(), error.getReason());
                        }
                    };
                    parse(bjResponse, UserOnlineStatusModel.class, new BJIMHttpManger.NetRequestListener<UserOnlineStatusModel>(mlistener), true);
                }
            }
        });
    }

    /**
     * Creates an automatic reply with content for the given user. Success reports the id that the
     * server assigned, from data.id.
     */
    public void addAutoResponse( long userNumber, IMConstants.IMMessageUserRole role, String content, final OnAddAutoResponseListener listener ) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));
        requestParams.put("content", content );

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiAddAutoResponse(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                // The listener null check sits inside the Runnable, so it is evaluated on the main
                // thread when the failure is delivered.
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null ) {
                            listener.onAddAutoResponseFail(e.getCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<AddResponseResult> mlistener =
                            new BJIMHttpManger.INetRequestListener<AddResponseResult>()
                    {
                        @Override
                        public void onSuccess( AddResponseResult model, Map<String, List<String>> headers, RequestParams params )
                        {
                            if ( model != null && model.code == 0 )
                            {
                                listener.onAddAutoResponseSuccess( model.data.id );
                            }
                            else{
                                listener.onAddAutoResponseFail( model.code,model.msg);
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params )
                        {
                            listener.onAddAutoResponseFail( error.getHttpCode(),error.getReason() );
                        }
                    };
                    parse(bjResponse, AddResponseResult.class, new BJIMHttpManger.NetRequestListener<AddResponseResult>(mlistener), true );
                }
            }
        });
    }

    /**
     * Turns automatic replies on or off: true is sent as enable=1 and false as enable=0.
     */
    public void setAutoResponse( long userNumber, IMConstants.IMMessageUserRole role, boolean enable, final OnSetAutoResponseListener listener ) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));
        requestParams.put("enable", String.valueOf(enable == true ? 1 : 0 ));

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetAutoResponse(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null ) {
                            listener.onSetAutoResponseFail(e.getCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<BaseResultModel> mlistener =
                            new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                            {
                        @Override
                        public void onSuccess( BaseResultModel model, Map<String, List<String>> headers, RequestParams params )
                        {
                            if ( model != null && model.code == 0 )
                            {
                                listener.onSetAutoResponseSuccess( );
                            }
                            else {
                                listener.onSetAutoResponseFail( model.code,model.msg);
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params )
                        {
                            listener.onSetAutoResponseFail( error.getHttpCode(),error.getReason() );
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true );
                }
            }
        });
    }

    /**
     * Overload that sends content_id instead of enable to the same set endpoint, with the same
     * callbacks.
     */
    public void setAutoResponse( long userNumber,IMConstants.IMMessageUserRole role,long contentId, final OnSetAutoResponseListener listener )
    {
        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));
        requestParams.put("content_id", String.valueOf(contentId) );

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiSetAutoResponse(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null ) {
                            listener.onSetAutoResponseFail(e.getCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<BaseResultModel> mlistener =
                            new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                            {
                        @Override
                        public void onSuccess( BaseResultModel model, Map<String, List<String>> headers, RequestParams params )
                        {
                            if ( model != null && model.code == 0 )
                            {
                                listener.onSetAutoResponseSuccess( );
                            }
                            else {
                                listener.onSetAutoResponseFail( model.code,model.msg);
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params )
                        {
                            listener.onSetAutoResponseFail( error.getHttpCode(),error.getReason() );
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true );
                }
            }
        });
    }

    /**
     * Deletes the automatic reply whose content_id is contentId for the given user.
     */
    public void delAutoResponse( long userNumber, IMConstants.IMMessageUserRole role, long contentId, final OnDelAutoResponseListener listener ) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));
        requestParams.put("content_id", String.valueOf(contentId) );

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiDeleteAutoResponse(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null ) {
                            listener.onDelAutoResponseFail(e.getCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<BaseResultModel> mlistener =
                            new BJIMHttpManger.INetRequestListener<BaseResultModel>()
                            {
                        @Override
                        public void onSuccess( BaseResultModel model, Map<String, List<String>> headers, RequestParams params )
                        {
                            if ( model != null && model.code == 0 )
                            {
                                listener.onDelAutoResponseSuccess( );
                            }
                            else {
                                listener.onDelAutoResponseFail( model.code,model.msg);
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params )
                        {
                            listener.onDelAutoResponseFail( error.getHttpCode(),error.getReason() );
                        }
                    };
                    parse(bjResponse, BaseResultModel.class, new BJIMHttpManger.NetRequestListener<BaseResultModel>(mlistener), true );
                }
            }
        });
    }

    /**
     * Fetches the automatic replies. The form carries only auth_token, and the whole
     * AutoResponseList goes to onGetAutoResponseList when its code is 0.
     */
    public void getAutoResponseList( long userNumber, IMConstants.IMMessageUserRole role, final OnGetAutoResponseListListener listener ) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());


        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiGetAutoResponseList(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null ) {
                            listener.onGetAutoResponseListFail(e.getCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {
                    BJIMHttpManger.INetRequestListener<AutoResponseList> mlistener =
                            new BJIMHttpManger.INetRequestListener<AutoResponseList>() {

                        @Override
                        public void onSuccess( AutoResponseList model, Map<String, List<String>> headers, RequestParams params ) {
                            if ( model != null && model.code == 0 )
                            {
                                listener.onGetAutoResponseList( model );
                            }
                            else
                            {
                                listener.onGetAutoResponseListFail(model.code,model.msg);
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params )
                        {
                            listener.onGetAutoResponseListFail( error.getHttpCode(),error.getReason() );
                        }
                    };
                    parse(bjResponse, AutoResponseList.class, new BJIMHttpManger.NetRequestListener<AutoResponseList>(mlistener), true );
                }
            }
        });
    }

    /**
     * Replaces the text of reply id with content on the update endpoint. The reply is decoded as
     * AddResponseResult, the same shape addAutoResponse uses, and its data.id is reported on
     * success.
     */
    public void editAutoResponseList( long userNumber, IMConstants.IMMessageUserRole role, long id, String content, final OnEditAutoResponseListener listener ) {

        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("user_number", String.valueOf(userNumber));
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("user_role", String.valueOf(role.value()));
        requestParams.put("content_id", String.valueOf(id) );
        requestParams.put("content", content );

        BJNetCall call = mNetRequestManager.newPostCall(NetworkUtil.getApiUpdateAutoResponse(), BJRequestBody.createWithFormEncode(requestParams));
        call.executeAsync(null, new BJNetCallback() {
            @Override
            public void onFailure(final HttpException e) {
                mMainHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null ) {
                            listener.onEditAutoResponseFail(e.getCode(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(BJResponse bjResponse ) {
                if (listener != null) {

                    BJIMHttpManger.INetRequestListener<AddResponseResult> mlistener = new BJIMHttpManger.INetRequestListener<AddResponseResult>() {

                        @Override
                        public void onSuccess( AddResponseResult model, Map<String, List<String>> headers, RequestParams params ) {
                            if ( model != null && model.code == 0 ) {
                                listener.onEditAutoResponseSuccess( model.data.id );
                            }
                            else{

                                listener.onEditAutoResponseFail( model.code,model.msg);
                            }
                        }

                        @Override
                        public void onFailure( NetResponseError error, RequestParams params ) {
                            listener.onEditAutoResponseFail( error.getHttpCode(),error.getReason() );
                        }
                    };
                    parse(bjResponse, AddResponseResult.class, new BJIMHttpManger.NetRequestListener<AddResponseResult>(mlistener), true );

                }
            }
        });
    }

    /**
     * Turns a raw response into one listener callback, choosing the branch by resultModelClazz.
     * BaseStringModel wraps the body text without decoding, null reports success with no model,
     * and any other class is decoded with Gson. With transToMainThreadCallback true, each callback
     * is posted to the main thread; with false, it runs on the current thread.
     */
    @SuppressWarnings("unchecked")
    private <T extends IBaseModel> void parse(final BJResponse bjResponse, final Class<T> resultModelClazz,
                                              final BJIMHttpManger.INetRequestListener<T> listener, final boolean transToMainThreadCallback) {
        final String responseContent;
        Map<String, List<String>> tempHeaders = null;
        // If the body or headers cannot be read, the listener gets a failure and parse returns.
        try {
            // Both reads happen on the network callback's thread before any branching. Every later
            // branch works on the body text and headers read here.
            responseContent = bjResponse.getResponseString();
            tempHeaders = bjResponse.headers();
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                RequestParams errParams = new RequestParams();
                // The URL is read from the request behind the response, which is still available
                // when the body is not. This 501 carries empty content, so
                // NetRequestListener.onFailure does not attempt its re-parse.
                errParams.setUrl(bjResponse.getResponse().request().url().url().toString());
                postFailure(listener, new NetResponseError(501, "数据解析错误", ""), errParams, transToMainThreadCallback);
            }
            return;
        }
        // This final copy lets the Runnables below capture the headers; tempHeaders is assigned
        // inside the try and so cannot be captured.
        final Map<String, List<String>> headers = tempHeaders;

        // params holds only the request URL; listeners read it back through getUrlWithParams when
        // logging.
        final RequestParams params = new RequestParams();
        params.setUrl(bjResponse.getResponse().request().url().url().toString());
        // Compared by identity, so only BaseStringModel itself takes the raw-text branch; a
        // subclass would be decoded by Gson.
        if (resultModelClazz == BaseStringModel.class) {
            if (listener != null) {
                // The body text is wrapped as it is, with no decoding, so no parse error can occur
                // in this branch.
                final BaseStringModel stringModel = new BaseStringModel(responseContent);
                if (transToMainThreadCallback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess((T) stringModel, bjResponse.headers(), params);
                        }
                    });
                } else {
                    listener.onSuccess((T) stringModel, headers, params);
                }
            }
        } else if (resultModelClazz == null) {
            // With no model class there is nothing to decode: the listener gets onSuccess with a
            // null model and the URL.
            if (listener == null)
                return;

            // The try spans only the posting or the direct call, so its catch blocks can fire only
            // on the direct path. On the posted path, an exception thrown later inside the
            // Runnable is not caught here.
            try {
                if (transToMainThreadCallback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RequestParams params = new RequestParams();
                            params.setUrl(bjResponse.getResponse().request().url().url().toString());
                            listener.onSuccess(null, headers, params);
                        }
                    });
                } else {
                    listener.onSuccess(null, headers, params);
                }
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
                if (transToMainThreadCallback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onFailure(new NetResponseError(501, "数据解析错误", responseContent), params);
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onFailure(new NetResponseError(501, "数据解析错误", responseContent), params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (transToMainThreadCallback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onFailure(new NetResponseError(501, "数据解析错误", responseContent), params);
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onFailure(new NetResponseError(501, "数据解析错误", responseContent), params);
                }
            }
        } else {
            // With no listener to report to, the body is not decoded.
            if (listener == null) {
                return;
            }

            try {
                // Decoding happens on the calling thread, before any posting. An empty body
                // decodes to null, and NetRequestListener treats a null model as code 0.
                final T resultModel = mGson.fromJson(responseContent, resultModelClazz);
                if (transToMainThreadCallback) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(resultModel, headers, params);
                        }
                    });
                } else {
                    listener.onSuccess(resultModel, headers, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any decoding exception becomes a 501 carrying the raw body. For example,
                // {"code":5,"msg":"m","data":"x"} with a model that cannot take data as a string
                // lets onFailure still recover code 5 and msg "m".
                postFailure(listener, new NetResponseError(501, "数据解析错误", responseContent), params, transToMainThreadCallback);
            }
        }
    }

    /**
     * Shared by the two failure sites in parse, so both follow the same thread choice. It does not
     * test listener for null, and both callers check it first.
     */
    private <T extends IBaseModel> void postFailure(final INetRequestListener<T> listener, final NetResponseError error,
                                                    final RequestParams params, boolean toMainThread) {
        if (toMainThread) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error, params);
                }
            });
        } else {
            listener.onFailure(error, params);
        }
    }

    /**
     * Callback pair used between parse and the request methods. onSuccess receives the decoded
     * model, the response headers and the URL holder; onFailure receives the error and the URL
     * holder.
     */
    public interface INetRequestListener<T extends IBaseModel> {
        void onSuccess(T resultModel, Map<String, List<String>> headers, RequestParams params);
        void onFailure(NetResponseError error, RequestParams params);
    }

    /**
     * Wraps a request's own listener and applies the shared result-code rules before it. A nonzero
     * code becomes a failure, and a 501 with a body is re-read for the server's code and msg. An
     * ErrCodeFilter that returns true for the code stops the wrapped listener from hearing about
     * it.
     */
    protected class NetRequestListener<T extends IBaseModel> implements INetRequestListener<T> {

        private INetRequestListener<T> listener;

        private long _time = 0;

        public NetRequestListener(INetRequestListener<T> listener) {
            this.listener = listener;
            this._time = System.currentTimeMillis();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(T resultModel, Map<String, List<String>> headers, RequestParams params) {
            try {
                int errCode = 0;
                String errReason = "";
                // Only BaseResultModel carries a code. Other models, and a null model, keep
                // errCode 0 and go straight to the wrapped listener.
                if (resultModel instanceof BaseResultModel) {
                    errCode = ((BaseResultModel) resultModel).code;
                    errReason = ((BaseResultModel) resultModel).msg;
                }

                if (errCode != 0) {
                    boolean canRetry = false;
                    // The loop does not stop at the first true: each filter sees the code and
                    // reason, and a single true is enough to absorb the error.
                    for (ErrCodeFilter filter : mErrCodeFilters) {
                        boolean flag = filter.filter(errCode, errReason);
                        if (flag) {
                            canRetry = true;
                        }
                    }
                    // The substitute error has code 200 with an empty reason and content, so
                    // onFailure below skips its 501 branch and the filters do not run twice. For
                    // example, code 10001 with msg "expired" reaches the wrapped listener as code
                    // 200 with an empty reason.
                    if (!canRetry)
                        onFailure(new NetResponseError(200, "", ""), params);
                    // Filtered or not, a nonzero code never reaches the wrapped onSuccess.
                    return;
                }

                if (listener != null) {
                    listener.onSuccess(resultModel, headers, params);
                }
            } catch (Exception e) {
                LogHelper.info(NetworkUtil.class.getClass(), "[Request custom error] [url:" + params.getUrlWithParams() + "]");
                // Exceptions from the filters or from the wrapped onSuccess, such as reading a
                // field of a null data object, are logged with the URL. They are then reported as
                // a -1 failure through onFailure below.
                onFailure(new NetResponseError(-1, "custom progress error", ""), params);
            }
        }

        @Override
        public void onFailure(NetResponseError error, RequestParams params) {
            boolean canRetry = false;
            // Only 501 carries a body worth re-parsing. Inside this class, 501 is produced by parse:
            // its null-class branch and a failed parse attach the raw response text.
            if (error != null && error.getHttpCode() == 501 && !TextUtils.isEmpty(error.getResponseContent())) {
                try {
                    // Re-decodes the raw body as the base result only, which can succeed where the
                    // typed model failed. A body {"code":3,"msg":"m",...} whose other fields did
                    // not fit still yields code 3 and msg "m".
                    BaseResultModel resultModel = mGson.fromJson(error.getResponseContent(), BaseResultModel.class);
                    int errCode = resultModel.code;
                    // The reason is replaced by the server msg even when the code is 0, so the
                    // listener sees the server's text instead of the fixed parse-error reason.
                    error.setReason(resultModel.msg);
                    // Filters are consulted only for a nonzero code; a decode failure whose body
                    // carries code 0 is always delivered.
                    if (errCode != 0) {
                        for (ErrCodeFilter filter : mErrCodeFilters) {
                            boolean flag = filter.filter(errCode, resultModel.msg);
                            if (flag) {
                                canRetry = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or that decodes to null so that reading code
                    // throws, ends up here. The 501 then reaches the listener with its original
                    // reason.
                    LogHelper.info(NetworkUtil.class.getClass(), "[Request parse retry error] [url:" + params.getUrlWithParams() + "]");
                    canRetry = false;
                }
            }

            // canRetry true means a filter absorbed the error, and the wrapped listener then gets
            // no callback at all for this request.
            if (listener != null && !canRetry) {
                listener.onFailure(error, params);
            }
        }
    }

    /**
     * Filters receive the server's code and msg from both NetRequestListener paths. They run on
     * the main thread for every request here, because each parse call posts there.
     */
    public static interface ErrCodeFilter {
        /**
         * @return true if the error is handled here, so the failure callback is skipped.
         */
        boolean filter(int code, String reason);
    }

    /**
     * Null is ignored. The queue allows duplicates, so a filter added twice runs twice per error.
     */
    public void registerErrCodeFilter(ErrCodeFilter filter) {
        if (filter != null) {
            mErrCodeFilters.add(filter);
        }
    }

    /**
     * Removes one matching occurrence, compared by equals, so a filter registered twice needs two
     * calls.
     */
    public void unregisterErrCodeFilter(ErrCodeFilter filter) {
        if (filter != null) {
            mErrCodeFilters.remove(filter);
        }

    }

    protected void logWarn(String msg, NetResponseError netResponseError, RequestParams params) {

    }

    /**
     * Warns with the tag, code, msg and full URL only for a non-null model with a nonzero code.
     * Code 0 and null models log nothing.
     */
    protected void logRequestFail(String errorTag, BaseResultModel resultModel, RequestParams params) {
        if (resultModel != null && resultModel.code != 0) {
            LogHelper.warn(getClass(), "[title:" + errorTag + "][code:" + resultModel.code + "][reason:" + resultModel.msg + "][url:" + params.getUrlWithParams() + "]");
        }
    }

    /**
     * TextUtils.isEmpty is true for null and for an empty string, so both count as a missing
     * token. changeRemarkName is the only caller.
     */
    private boolean checkTokenIsEmpty() {
        if (TextUtils.isEmpty(IMEnvironment.getInstance().getOauthToken())) {
            return true;
        }
        return false;
    }


}
