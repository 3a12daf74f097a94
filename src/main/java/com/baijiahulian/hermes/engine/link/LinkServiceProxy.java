/*
 * Client-side manager that keeps BJIMLinkService bound while the app is in the foreground and
 * sends IM messages and pull requests through it. create() wires up two TaskQueues and starts a
 * two-second foreground check that binds or unbinds the link. startLink binds with a host, an MD5
 * token and the owner. When the connection comes up, a LinkServiceCallback is registered and the
 * send queue is enabled. postIMMessage stores a Payload under a fresh request id and queues a
 * SendMsgTask. The first of a send response, a send failure or a queue timeout removes that
 * Payload and notifies its listener, so each message gets one outcome.
 */
package com.baijiahulian.hermes.engine.link;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.ILinkCallback;
import com.baijiahulian.hermes.ILinkInterface;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.engine.BJIMEngineInterface;
import com.baijiahulian.hermes.engine.http.BJIMHttpManger;
import com.baijiahulian.hermes.engine.models.BaseResultModel;
import com.baijiahulian.hermes.engine.models.PollingResultModel;
import com.baijiahulian.hermes.engine.models.SendMsgModel;
import com.baijiahulian.hermes.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LinkServiceProxy {


    /**
     * This flag is static, so it is shared by all instances and toggled by startLink(true); false
     * selects mHost.
     */
    private static boolean isUsingBackupServer = false; //main port or backup port
    /**
     * Both host arrays are indexed by the debug mode value, so they must keep the same environment
     * order.
     */
    private static final String[] mHost = {"ws://test-im-proxy.chat.example",
            "ws://beta-im-proxy.chat.example:8080/",
            "ws://im-proxy.chat.example/" };
    private static final String[] mHostBackup = {"ws://test-im-proxy.chat.example:8887",
            "ws://beta-im-proxy.chat.example:8887/",
            "ws://im-proxy.chat.example:8887/" };

    private ILinkInterface mLinkInterface;
    private LinkServiceCallback mLinkServiceCallback;
    private ServiceConnection mServiceConnection;


    private BJIMHttpManger.ErrCodeFilter mErrCodeFilter;

    private boolean isServiceAlive = false;
    /**
     * Holds pending sends keyed by request id. Every outcome path removes the entry before calling
     * the listener, so a late duplicate outcome finds nothing.
     */
    private HashMap<String, Payload> mInterfaceHashMap = new HashMap<>();
    /**
     * Because the counter is static, request ids stay unique across all instances in the process.
     */
    private static final AtomicInteger mAtomicInteger = new AtomicInteger();


    /**
     * A new random id is generated each time the class is loaded, which also changes the token
     * derived from it.
     */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * The send queue runs tasks only while execution is enabled. The receive queue only holds
     * tasks that wait for a response and time out.
     */
    private TaskQueue mSendMessageQueue = new TaskQueue();
    private TaskQueue mRecvMessageQueue = new TaskQueue();

    private BJIMEngineInterface.OnPollingManagerListener mPollingListener;
    private Subscription mSubscriptionCheckOldSys;

    private static final Gson mGson = new Gson();


    /**
     * Per-request data kept until the send completes; listener is always an OnPostMessageListener
     * wherever the code reads it.
     */
    private static class Payload {
        BJIMEngineInterface.ImCommonInterface listener;
        long msgKey;    //客户端存的是long型key
        int hashCode;   //上层对话的标识hashCode

        private Payload(BJIMEngineInterface.ImCommonInterface listener, long msgKey, int hashCode) {
            this.listener = listener;
            this.msgKey = msgKey;
            this.hashCode = hashCode;
        }
    }


    private static String getHost(){
        return System.getProperty("standin.url", mHost[IMEnvironment.getInstance().getDebugMode().value()]).replaceFirst("^http", "ws");
    }

    private static String getBackupHost(){
        return System.getProperty("standin.url", mHostBackup[IMEnvironment.getInstance().getDebugMode().value()]).replaceFirst("^http", "ws");
    }

    public void setErrCodeFilter(BJIMHttpManger.ErrCodeFilter errCodeFilter) {
        this.mErrCodeFilter = errCodeFilter;
    }

    public void setPollingListener(BJIMEngineInterface.OnPollingManagerListener pollingListener) {
        mPollingListener = pollingListener;
    }

    public void create() {
        mSendMessageQueue.setTaskItemListener(new SendTaskListner());

        // A sent message counts as failed if nothing removes its Payload within 10 seconds.
        mRecvMessageQueue.setTimeOutAtSeconds(10);
        mRecvMessageQueue.setTaskItemListener(new RecvTaskListener());

        // The null guard keeps repeated create() calls from starting a second interval.
        if (mSubscriptionCheckOldSys == null) {
            mSubscriptionCheckOldSys = Observable
                    .interval(2L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Action1<Long>() {
                                   @Override
                                   public void call(Long aLong) {
                                       // Runs every two seconds. In the foreground it makes sure
                                       // the link is up; in the background it tears the link down
                                       // once.
                                       boolean isForeground = CommonUtils.isApplicationForeground(IMEnvironment.getInstance().getContext());
                                       if (isForeground) {
                                           checkServiceAlive();
                                       } else {
                                           if (isServiceAlive) {
                                               stopLink();
                                           }
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                   }
                               }
                    );
        }

    }




    public void startLink() {
        startLink(false);
    }

    public void startLink(boolean shouldChangeServer) {
        if (shouldChangeServer) {
            // The flip happens before the address is chosen. Since the flag is static, the next
            // plain startLink() keeps using the server chosen here.
            isUsingBackupServer = !isUsingBackupServer;
        }
        if (IMEnvironment.getInstance().isLogin()) {

            final Context context = IMEnvironment.getInstance().getContext();

            User owner = IMEnvironment.getInstance().getOwner();

            String token = getToken();
            String device = getDeviceID();

            final String address;
            if (!isUsingBackupServer) {
                address = getHost();
            } else {
                address = getBackupHost();
            }

            if (owner != null) {
                mServiceConnection = new ProxyServiceConnection();
                mLinkServiceCallback = new LinkServiceCallback();

                // isServiceAlive is set before the bind completes, so checkServiceAlive does not
                // start a second bind while this one is pending.
                BJIMLinkService.bindService(context, context.getPackageName(), address, token, owner.getUser_id(), owner.getRole().value(), device, mServiceConnection);
                isServiceAlive = true;
            }

        }
    }

    public void stopLink() {
        // Sending is disabled first, so queued SendMsgTasks stop running against a link that is
        // being torn down.
        mSendMessageQueue.setExecEnable(false);
        if (this.mLinkServiceCallback != null && mLinkInterface != null) {
            try {
                mLinkInterface.unregisterServerCallback(this.mLinkServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mLinkInterface = null;
        mLinkServiceCallback = null;
        BJIMLinkService.unbindService(IMEnvironment.getInstance().getContext(), mServiceConnection);
        mServiceConnection = null;
        isServiceAlive = false;
    }


    /**
     * Pending payloads are discarded without notifying their listeners.
     */
    public void destroy() {
        stopLink();
        if (mSubscriptionCheckOldSys != null) {
            mSubscriptionCheckOldSys.unsubscribe();
        }

        mInterfaceHashMap.clear();
    }

    public void postIMMessage(IMMessage message, BJIMEngineInterface.OnPostMessageListener listener, int hashCode) {

        // The task is queued even if the link has just been started; it runs once
        // onServiceConnected enables the queue.
        checkServiceAlive();
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        requestParams.put("sender", String.valueOf(message.getSender()));
        requestParams.put("sender_r", String.valueOf(message.getSender_r().value()));
        requestParams.put("receiver", String.valueOf(message.getReceiver()));
        requestParams.put("receiver_r", String.valueOf(message.getReceiver_r().value()));
        requestParams.put("body", message.getBody());

        if (message.getExt() != null) {
            requestParams.put("ext", IMEnvironment.getInstance().getGson().toJson(message.getExt()));
        }

        requestParams.put("chat_t", String.valueOf(message.getChat_t().value()));
        requestParams.put("msg_t", String.valueOf(message.getMsg_t().value()));
        requestParams.put("sign", message.getSign());

        String requestId = nextRequestId();

        try {

            // The Payload is stored before the task is queued, so a fast response or failure can
            // always find it.
            mInterfaceHashMap.put(requestId, new Payload(listener, message.getId(), hashCode));
            SendMsgTask task = new SendMsgTask(IMWSMessageType.MESSAGE_SEND_REQ, packageParams(requestParams), requestId);
            mSendMessageQueue.offer(task);//send request in queue

        } catch (Exception e) {
            listener.onPostMessageFail(message.hashCode(), -2, e.getMessage(), hashCode);
        }
    }


    public void postPullRequest(String user_last_msg_id, String groups_last_msg_id, String excludeMsgIds, long currentGroupId) {

        checkServiceAlive();
        // Pull requests are not queued. They are dropped while no interface is bound, for example
        // right after startLink, because binding is asynchronous.
        if (mLinkInterface == null) {
            return;
        }

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("auth_token", IMEnvironment.getInstance().getOauthToken());
        // An empty or null id is sent as "0".
        requestParams.put("user_last_msg_id", StringUtils.isEmpty(user_last_msg_id) ? "0" : user_last_msg_id);

        if (StringUtils.isNotEmpty(groups_last_msg_id)) {
            requestParams.put("groups_last_msg_id", String.valueOf(groups_last_msg_id));
        }

        if (StringUtils.isNotEmpty(excludeMsgIds)) {
            requestParams.put("exclude_msg_ids", excludeMsgIds);
        }

        if (currentGroupId > 0) {
            requestParams.put("current_group_id", String.valueOf(currentGroupId));
        }

        String requestId = nextRequestId();
        //pull requests are not tracked in mInterfaceHashMap
        try {
            mLinkInterface.postRequest(IMWSMessageType.MESSAGE_PULL_REQ, packageParams(requestParams), requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkServiceAlive() {

        if (!isServiceAlive) {
            startLink();
        }
    }


    private String nextRequestId() {
        return String.valueOf(mAtomicInteger.getAndIncrement());
    }

    /**
     * The token is the MD5 of the device id, "Hermes", the user id and the role value; for user 42
     * with role 2, that is MD5(deviceId + "Hermes422").
     */
    private String getToken() {
        String ownerInfo = "";
        if (IMEnvironment.getInstance().getOwner() != null) {
            ownerInfo = String.valueOf(IMEnvironment.getInstance().getOwner().getUser_id()) + String.valueOf(IMEnvironment.getInstance().getOwner().getRole().value());
        }
        String strToken = getDeviceID() + "Hermes" + ownerInfo;
        return StringUtils.toMD5(strToken);
    }

    private String getDeviceID() {
        String imei = DEVICE_ID;
        return imei;
    }


    /**
     * Builds a URL-encoded query string. For example, {a="x y"} gives "a=x+y". The order of keys
     * follows HashMap iteration, so it is not fixed.
     */
    public static String packageParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing '&' left by the last entry.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    /**
     * Receives the service's broadcasts on a Binder thread of this process.
     */
    private class LinkServiceCallback extends ILinkCallback.Stub {

        @Override
        public void handleRequestFail(String requestId, String params, int errorCode, String errorMsg) {
            Payload payload = mInterfaceHashMap.remove(requestId);
            if (payload != null) {
                BJIMEngineInterface.OnPostMessageListener listener = (BJIMEngineInterface.OnPostMessageListener) payload.listener;
                listener.onPostMessageFail(payload.msgKey, errorCode, errorMsg, payload.hashCode);
            }
        }

        @Override
        public void handleServerResponse(String messageType, String requestId, String response) throws RemoteException {

            LogHelper.logInfo("ServiceProxy", messageType + " " + requestId + " " + response);

            // message_new and session_record_res carry no payload used here; they only ask the
            // polling listener to start a pull.
            if (messageType.equals(IMWSMessageType.MESSAGE_NEW)){
                mPollingListener.onShouldStartPolling();//receive message, should poll

            }  else if (messageType.equals(IMWSMessageType.MESSAGE_PULL_RES)){

                try {
                    PollingResultModel result = mGson.fromJson(response, PollingResultModel.class);//json error
                    mPollingListener.onPollingResult(result);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }


            }    else if (messageType.equals(IMWSMessageType.MESSAGE_SEND_RES)){

                // Removing the entry makes this the only outcome reported for the request; a
                // missing entry means a timeout or failure already reported it.
                Payload payload = mInterfaceHashMap.remove(requestId);
                if (payload != null){
                    BJIMEngineInterface.OnPostMessageListener listener = (BJIMEngineInterface.OnPostMessageListener) payload.listener;
                    BaseResultModel result = null;
                    boolean retrySuc = false;

                    try {
                        SendMsgModel resultModel = mGson.fromJson(response, SendMsgModel.class);//json error

                        // Code 0 means success, and the parsed SendMsgModel goes to the listener.
                        // Any other code is reported as a failure unless mErrCodeFilter consumes
                        // it.
                        if(resultModel.code == 0) {

                            if (resultModel.code == 0) {
                                listener.onPostMessageSucc(payload.msgKey, resultModel, payload.hashCode);
                            }

                        } else {

                            boolean filtered = false;
                            if (mErrCodeFilter.filter(resultModel.code, resultModel.msg)) {
                                filtered = true;
                            }

                            if(!filtered){
                                listener.onPostMessageFail(payload.msgKey, resultModel.code, resultModel.msg, payload.hashCode);
                            }
                        }

                    } catch (JsonSyntaxException e){

                        // When the body does not fit SendMsgModel, it is parsed again as a
                        // BaseResultModel. A non-zero code that the filter does not accept is
                        // reported as it is. Every other case is reported as code 1001 with a
                        // fixed message.
                        try {
                            result = mGson.fromJson(response, BaseResultModel.class);//json error

                            if (result.code != 0 && mErrCodeFilter.filter(result.code, result.msg)) {
                                retrySuc = true;
                            }
                        } catch (JsonSyntaxException e1){
                            //pass
                        }

                        if (!retrySuc && result != null) {
                            listener.onPostMessageFail(payload.msgKey, result.code, result.msg, payload.hashCode);
                        } else {
                            listener.onPostMessageFail(payload.msgKey, 1001, "json解析错误", payload.hashCode);
                        }

                    }

                }

            }   else if (messageType.equals(IMWSMessageType.SESSION_RECORD_RES)){
                mPollingListener.onShouldStartPolling();//receive sessionrecord, should poll
            }


        }

    }


    /**
     * Tracks the binding. A connection makes the link usable, and a disconnect restarts the link
     * on the other server.
     */
    private final class ProxyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mLinkInterface = ILinkInterface.Stub.asInterface(iBinder);

            try {
                if (mLinkServiceCallback != null){
                    // Registering the callback is what makes the service connect its socket.
                    mLinkInterface.registerServerCallback(mLinkServiceCallback);
                }
                mSendMessageQueue.setExecEnable(true);

            } catch (RemoteException e) {
                e.printStackTrace();

            } catch (Exception e) {
                //ignore
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            // After cleanup, a foreground app reconnects with shouldChangeServer set, so a
            // main-server drop moves to the backup server and the other way round.
            isServiceAlive = false;
            stopLink();
            if (CommonUtils.isApplicationForeground(IMEnvironment.getInstance().getContext())){
                startLink(true);//switch between main and backup server
            }

        }
    }



    /**
     * Does no work of its own. It only sits in the receive queue so that a missing response
     * becomes a timeout.
     */
    private class RecvMsgTask extends Task {

        String requestId;

        RecvMsgTask(String requestId){
            this.requestId = requestId;
        }

        @Override
        void run() {

        }
    }

    private class RecvTaskListener implements TaskQueue.TaskItemListener {

        @Override
        public void onTaskFinish(Task task) {
        }

        @Override
        public void onTaskTimeOut(Task task) {
            // If the Payload is still present, no send response arrived in time, so a -2 failure
            // is reported.
            RecvMsgTask _task = (RecvMsgTask) task;
            Payload payload = mInterfaceHashMap.remove(_task.requestId);
            if (payload != null) {
                BJIMEngineInterface.OnPostMessageListener listener = (BJIMEngineInterface.OnPostMessageListener) payload.listener;
                listener.onPostMessageFail(payload.msgKey, -2, "网络连接超时, 请稍后重试", payload.hashCode);
            }
        }
    }


    private class SendMsgTask extends Task {
        private String messageType;
        private String messageContent;
        private String requestId;

        private SendMsgTask(String messageType, String messageContent, String requestId) {
            this.messageType = messageType;
            this.messageContent = messageContent;
            this.requestId = requestId;
        }

        @Override
        void run() {
            // Whether or not the post succeeds, a RecvMsgTask is queued. A response removes the
            // Payload first; otherwise the receive timeout reports the failure.
            if (mLinkInterface != null) {
                try {
                    mLinkInterface.postRequest(messageType, messageContent, requestId);
                    mRecvMessageQueue.offer(new RecvMsgTask(requestId)); //wait for response
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // On a RemoteException the task is put back into the send queue to be retried.
                    mSendMessageQueue.offer(this);
                }

            }else {
                mRecvMessageQueue.offer(new RecvMsgTask(requestId));  //timeout
            }
        }
    }

    private class SendTaskListner implements TaskQueue.TaskItemListener {

        @Override
        public void onTaskFinish(Task task) {

        }

        /**
         * A task that times out in the send queue reports -2, unless some other path has already
         * removed its Payload.
         */
        @Override
        public void onTaskTimeOut(Task task) {
            SendMsgTask _task = (SendMsgTask) task;
            Payload payload = mInterfaceHashMap.remove(_task.requestId);
            if (payload != null) {
                BJIMEngineInterface.OnPostMessageListener listener = (BJIMEngineInterface.OnPostMessageListener) payload.listener;
                listener.onPostMessageFail(payload.msgKey, -2, "网络连接超时, 请稍后重试", payload.hashCode);
            }
        }
    }

}
