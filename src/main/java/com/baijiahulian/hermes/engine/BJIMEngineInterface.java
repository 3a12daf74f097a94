/*
 * Defines the callback contracts through which the IM engine hands results of its server
 * operations back to callers. Each nested listener covers one operation, usually with a success
 * method that takes a parsed result model and a failure method that takes an error code and
 * message. A few listeners add progress reports, send a single combined result, or send a bare
 * signal. All listeners extend one empty marker type, so they can be passed around under a common
 * type; no state or call order is defined here.
 */
package com.baijiahulian.hermes.engine;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.User;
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
import com.baijiahulian.hermes.engine.models.PostDBFileModel;
import com.baijiahulian.hermes.engine.models.PreviewGroupFileModel;
import com.baijiahulian.hermes.engine.models.SearchResultModel;
import com.baijiahulian.hermes.engine.models.SendMsgModel;
import com.baijiahulian.hermes.engine.models.SyncConfigModel;
import com.baijiahulian.hermes.engine.models.UploadFileModel;
import com.baijiahulian.hermes.engine.models.UserInfoModel;

/**
 * Declares no methods of its own and serves as a namespace, so the nested types are referred to as
 * BJIMEngineInterface.Name.
 */
public interface BJIMEngineInterface {
    /**
     * Empty marker with no methods; every nested listener extends it, so listeners of different
     * kinds can be stored or passed as this one type. Adding a method here would force every
     * listener implementation to provide it.
     */
    public interface ImCommonInterface {

    }

    /**
     * Three outcomes, each tagged with the messageId and the requestId of the send: a plain
     * success with a SendMsgModel, a failure with error code and text, and a separate success that
     * carries a PostAchiveModel instead. Handlers should treat the two success forms as distinct
     * events.
     */
    public interface OnPostMessageListener extends ImCommonInterface {
        void onPostMessageSucc(long messageId, SendMsgModel model, int requestId);

        void onPostMessageFail(long messageId, int errCode, String errMsg, int requestId);

        void onPostMessageAchiveSucc(long messageId, PostAchiveModel model, int requestId);
    }

    /**
     * onPollingResult delivers one batch of polled data; onShouldStartPolling takes no arguments
     * and only signals that polling should begin, leaving the implementer to start it.
     */
    public interface OnPollingManagerListener extends ImCommonInterface {
        void onPollingResult(PollingResultModel model);
        void onShouldStartPolling();
    }

    public interface OnSyncContactsListener extends ImCommonInterface {
        void onSyncContactsFinish(MyContactsModel model);
    }

    /**
     * Both outcomes repeat tag, updateTime, role, gid and length, so a handler can tell which
     * fetch ended without storing anything per request; only success adds the PollingResultModel.
     */
    public interface OnGetMessageListener extends ImCommonInterface {
        void onGetMsgSucc(String tag, long updateTime, IMConstants.IMMessageUserRole role,
                          long gid, PollingResultModel model, int length);

        void onGetMsgFail(String tag, long updateTime, IMConstants.IMMessageUserRole role,
                          long gid, int length);
    }

    /**
     * Failure carries no error code or message, only the same length value that success also
     * receives.
     */
    public interface OnGetGroupProfileListener extends ImCommonInterface {
        void onGetGroupProfileSucc(GroupProfileModel model, int length);

        void onGetGroupProfileFailed(int length);
    }

    public interface OnDelGroupListener extends ImCommonInterface {
        void onDelGroupSucc(long gid, int length);

        void onDelGroupFailed(int errCode, int length, String errMsg);
    }

    public interface OnLeaveGroupListener extends ImCommonInterface {

        void onLeaveGroupSucc(long gid, int length);

        void onLeaveGroupFailed(int errCode, int length, String errMsg);

    }

    /**
     * Success names the groupId the members belong to; failure carries only length, so the group
     * cannot be identified from the failure callback alone.
     */
    public interface OnGetGroupMembersListener extends ImCommonInterface {

        void onGetGroupMembersSucc(long groupId, GroupMembersModel model, int length);
        void onGetGroupMemberFailed(int length);

    }

    /**
     * One callback covers both success and failure: implementers inspect errCode and errMsg to
     * decide which it is, and receive the gid and the policy value either way.
     */
    public interface OnSetMsgStatusListener extends ImCommonInterface {
        void onSetMsgStatusFinish(int errCode, String errMsg, long gid, IMConstants.IMReceiveGroupMessagePolicy status);
    }

    public interface OnSetPushStatusListener extends ImCommonInterface {
        void onSetPushStatusFinish(int errCode, String errMsg, long gid, IMConstants.IMMessageNoDisturbPolicy policy);
    }

    /**
     * Success returns the BlackModel together with the user, gid and role involved; failure has
     * only error code and text.
     */
    public interface OnAddBlackListener extends ImCommonInterface {
        void onAddBlackSucc(BlackModel model, User user, long gid, IMConstants.IMMessageUserRole role);
        void onAddBlackFailed(int errCode, String errMsg);
    }

    public interface OnRemoveBlackListener extends ImCommonInterface {
        void onRemoveBlackSucc(BlackModel model, User user, long gid, IMConstants.IMMessageUserRole role);
        void onRemoveBlackFailed(int errCode, String errMsg);
    }

    public interface OnSetForbidListener extends ImCommonInterface {
        void onSetForbidSucc();
        void onSetForbidFailed(int errCode, String errMsg);
    }

    public interface OnSearchGroupMembers extends ImCommonInterface{
        void searchSuccess(SearchResultModel model);
        void searchFailed(int errCode, String errMsg);
    }

    public interface OnGetGroupMemberProfileListener extends ImCommonInterface{
        void getMemberProfileSuccess(GroupMemberProfileModel model);
        void getMemberProfileFailed(int errCode, String errMsg);
    }


    public interface OnIsAdminListener extends ImCommonInterface{
        void onGetIsAdminSuccess(IsAdminModel model);
        void onGetIsAdminFailed(int errCode, String errMsg);
    }

    /**
     * Success reports both the new remarkName and the realName; failure keeps gid and role but has
     * no error code, only a message.
     */
    public interface OnChangeRemarkNameListener extends ImCommonInterface{
        void onChangeSucc(long gid, IMConstants.IMMessageUserRole role, String remarkName, String realName);
        void onChangeFail(long gid, IMConstants.IMMessageUserRole role, String errMsg);
    }

    /**
     * onGetFailed takes no arguments, so no cause reaches the caller.
     */
    public interface OnGetUserInfoListener extends ImCommonInterface{
        void onGetSuccess(UserInfoModel model);
        void onGetFailed();
    }

    public interface OnSyncConfigListener extends ImCommonInterface{
        void onSyncConfig(SyncConfigModel model);
    }

    /**
     * The failure callback has no parameters, so an upload failure gives no error code or reason.
     */
    public interface UploadDBFileListener extends ImCommonInterface{
        void onPostDBFileSucc(PostDBFileModel model);
        void onPostDBFileFail();
    }

    /**
     * Constants are declared in the order Hight, Normal, Low and ordinal() follows that order, so
     * reordering them changes any comparison or stored value based on ordinals.
     */
    public enum NetworkQuality {
        Hight, Normal, Low
    }

    public interface OnNetworkQualityListener extends ImCommonInterface{
        void onNetworkQuality(NetworkQuality level);
    }

    /**
     * All three callbacks carry the requestId, so progress, success and failure of one upload can
     * be matched while several are running; progress passes the amount so far and the total, and
     * their ratio is the fraction done, for example 512 of 2048 is one quarter.
     */
    public interface OnUploadFileListener extends ImCommonInterface{
        void onUploadFileSucc(UploadFileModel model, final int requestId);
        void onUploadFileFail(final int errCode, String errMsg, final int requestId);
        void onUploadFileProgress(long progress, long total, final int requestId);
    }

    /**
     * Same shape as the upload listener, except that success passes only the requestId with no
     * result model.
     */
    public interface OnDownloadFileListener extends ImCommonInterface{
        void onDownloadFileSucc(final int requestId);
        void onDownloadFileFail(final int errCode, String errMsg, final int requestId);
        void onDownloadFileProgress(long progress, long total, final int requestId);
    }

    public interface OnGetGroupNoticeListener extends ImCommonInterface {
        void OnGetGroupNoticeSucc(GetGroupNoticeModel model);
        void OnGetGroupNoticeFail(int errCode, String errMsg);
    }

    public interface OnCreateGroupNoticeListener extends ImCommonInterface {
        void OnCreateGroupNoticeSucc(CreateGroupNoticeModel model);
        void OnCreateGroupNoticeFail(int errCode, String errMsg);
    }

    public interface OnRemoveGroupNoticeListener extends ImCommonInterface {
        void OnRemoveGroupNoticeSucc(BaseResultModel model);
        void OnRemoveGroupNoticeFail(int errCode, String errMsg);
    }

    public interface OnSetGroupAdminListener extends ImCommonInterface {
        void OnSetGroupAdminSucc(BaseResultModel model);
        void OnSetGroupAdminFail(int errCode, String errMsg);
    }

    public interface OnSetGroupAvatarListener extends ImCommonInterface {
        void OnSetGroupAvatarSucc(BaseResultModel model);
        void OnSetGroupAvatarFail(int errCode, String errMsg);
    }

    /**
     * Besides the BaseResultModel, success echoes groupId, groupName, teamAvatar and
     * teamAvatarUrl, so a caller can update its group data from these arguments.
     */
    public interface OnSetGroupNameListener extends ImCommonInterface {
        void OnSetGroupNameSucc(BaseResultModel model, long groupId, String groupName,
                                String teamAvatar, String teamAvatarUrl);
        void OnSetGroupNameFail(int errCode, String errMsg);
    }

    public interface OnTransferGroupListener extends ImCommonInterface {
        void OnTransferGroupSucc(BaseResultModel model);
        void OnTransferGroupFail(int errCode, String errMsg);
    }

    public interface OnAddGroupFileListener extends ImCommonInterface {
        void OnAddGroupFileSucc(AddGroupFileModel model);
        void OnAddGroupFileFail(int errCode, String errMsg);
    }

    public interface OnGetGroupFilesListener extends ImCommonInterface {
        void OnGetGroupFilesSucc(GroupFilesModel model);
        void OnGetGroupFilesFail(int errCode, String errMsg);
    }

    public interface OnDeleteGroupFileListener extends ImCommonInterface {
        void OnDeleteGroupFileSucc(BaseResultModel model);
        void OnDeleteGroupFileFail(int errCode, String errMsg);
    }

    public interface OnPreviewGroupFileListener extends ImCommonInterface {
        void OnPreviewGroupFileSucc(PreviewGroupFileModel model);
        void OnPreviewGroupFileFail(int errCode, String errMsg);
    }

    public interface OnRemoveGroupMemberListener extends ImCommonInterface {
        void OnRemoveGroupMemberSucc(BaseResultModel model);
        void OnRemoveGroupMemberFail(int errCode, String errMsg);
    }

    /**
     * Both outcomes carry the requestId passed with the request, as in the upload and image
     * listeners.
     */
    public interface OnGetGroupDetailListener extends ImCommonInterface {
        void onGetGroupDetailSucc(GroupDetailModel model, int requestId);
        void onGetGroupDetailFailed(int errCode, String errMsg, int requestId);
    }

    /**
     * Image upload success reuses PostAchiveModel, the same type delivered by
     * OnPostMessageListener.onPostMessageAchiveSucc.
     */
    public interface OnUploadImageListener extends ImCommonInterface {
        void onUploadImageSucc(PostAchiveModel model, int requestId);
        void onUploadImageFail(int errCode, String errMsg, int requestId);
    }

    /**
     * Status arrives as a raw int with no enum mapping here; failure delivers error code and text.
     */
    public interface OnUserOnlineStatusListener extends BJIMEngineInterface.ImCommonInterface {
        void onUserOnlineStatus(int status);

        void onGetUserOnlineStatusFail(int errCode, String errMsg);

    }
}
