/*
 * Posts group-chat requests and returns parsed models to caller listeners. Most methods pass the
 * listener straight to ApiUtils.doPost. The group list is the exception: an inner IHttpResponse
 * receives a GroupListModel, reshapes it into a ContactListModel, and then relays success, failure
 * and progress to the caller. Each call that targets a single group sends its id under
 * im_group_id.
 */
package com.dralania.org.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;
import com.dralania.common.network.IHttpParams;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.api.model.ContactListModel;
import com.dralania.org.api.model.GroupInfoModel;
import com.dralania.org.api.model.GroupListModel;
import com.dralania.org.api.model.GroupMemberModel;

public class GroupApi {
    public static void getGroupList(final Context context, String token, final IHttpResponse<ContactListModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // The caller asks for a ContactListModel, but the reply is parsed as GroupListModel, so it
        // is converted before the caller sees it. With a null listener the request is still sent
        // and the result is ignored.
        ApiUtils.doPost(context, Constants.GET_GROUP_LIST_URL, token, params, GroupListModel.class, new IHttpResponse<GroupListModel>() {
            @Override
            public void onSuccess(@NonNull GroupListModel groupListModel, Object param) {
                if(listener != null){
                    ContactListModel model = new ContactListModel();
                    // The conversion reads groupListModel.data and data.list without checks, so
                    // both are expected to be non-null. code, msg and the paging fields has_more,
                    // next_cursor and total_number are copied unchanged.
                    model.code = groupListModel.code;
                    model.msg = groupListModel.msg;
                    model.data = new ContactListModel.Result();
                    model.data.has_more = groupListModel.data.has_more;
                    model.data.next_cursor = groupListModel.data.next_cursor;
                    model.data.total_number = groupListModel.data.total_number;
                    // The output array has the same length and order as the input list, with one
                    // new ContactListModel.Data per group.
                    model.data.list = new ContactListModel.Data[groupListModel.data.list.length];

                    for(int i = 0; i < groupListModel.data.list.length;i++){
                        GroupListModel.Data data = groupListModel.data.list[i];
                        ContactListModel.Data d = new ContactListModel.Data();
                        // avatar, name and header are filled only for entries that carry an
                        // EasemobGroup. For other entries they keep their defaults, while
                        // im_user_name is still set from im_group_id.
                        if(data.EasemobGroup != null){
                            d.avatar = data.EasemobGroup.avatar_url;
                            d.user_name = data.EasemobGroup.groupname;
                            d.header = data.header;
                        }
                        d.im_user_name = data.im_group_id;
                        model.data.list[i] = d;
                    }
                    listener.onSuccess(model,param);
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                // Failures and progress are passed through unchanged, under the same null-listener
                // check as success.
                if(listener != null){
                    listener.onFailed(error,param);
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {
                if(listener != null){
                    listener.onProgress(donebytes,totalbytes);
                }
            }
        });
    }

    public static void getGroupMemberList(final Context context, String token, String eid, final IHttpResponse<GroupMemberModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("im_group_id", eid);
        ApiUtils.doPost(context, Constants.GET_GROUP_MEMBER_URL, token, params, GroupMemberModel.class, listener);
    }

    public static void getGroupInfo(final Context context, String token, long eid, final IHttpResponse<GroupInfoModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Here the group id is a long, while the member, DND and quit calls take it as a String;
        // in every case it goes out under im_group_id.
        params.put("im_group_id", eid);
        ApiUtils.doPost(context, Constants.GET_GROUP_INFO_URL, token, params, GroupInfoModel.class, listener);
    }

    public static void setGroupMsgDND(final Context context, String token, String eid, int status, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        params.put("im_group_id", eid);
        // status is posted as given; no range check happens here.
        params.put("status", status);
        ApiUtils.doPost(context, Constants.SET_GROUP_MSG_DND_URL, token, params, BooleanResultModel.class, listener);
    }

    /**
     * @param context
     * @param token
     * @param eid     群组id
     * @param listener
     */
    public static void quitGroup(Context context, String token, String eid, final IHttpResponse<BooleanResultModel> listener) {
        IHttpParams params = HttpWorker.createHttpParams();
        // Only the group id is sent along with the token.
        params.put("im_group_id", eid);
        ApiUtils.doPost(context, Constants.QUIT_GROUP_URL, token, params, BooleanResultModel.class, listener);
    }
}
