/*
 * Opens an IM chat with the user number the page sends. A contact already in the local UserDao
 * opens at once with its stored name and role. Otherwise a loading dialog covers a user detail
 * request, and the result is saved as a contact before the chat opens, so the next call for the
 * same number needs no request. A number of -1 opens nothing and shows a parameter error toast.
 */
package com.dralania.org.action.actions;

import android.support.annotation.NonNull;

import com.baijiahulian.hermes.IMConstants;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.data.ToChatData;
import com.dralania.org.activity.WebViewWithJockeyActivity;
import com.dralania.org.api.UserInfoApi;
import com.dralania.org.api.model.UserDetailModel;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.im.db.UserDao;
import com.dralania.org.im.model.User;
import com.dralania.org.utils.ToastUtils;

public class ToChatAction {
    private static final String TAG = ToChatAction.class.getSimpleName();

    public static void doAction(final WebViewWithJockeyActivity appActivity, final ToChatData data) {
        if (data.userNumber != -1) {
            User user = UserDao.getInstance(appActivity).findContact(data.userNumber);
            if (user != null) {
                String fullname = user.name;
                IMConstants.IMMessageUserRole userRole = user.role;
                IMChatActivity.launch(appActivity, data.userNumber, userRole, fullname);
                return;
            }
            final long userId = data.userNumber;
            final LoadingDialog dialog = LoadingDialog.getInstance();
            dialog.show(appActivity.getSupportFragmentManager(), TAG);
            // The request passes the token, the number and the role given by the page. The role
            // used for the chat comes from the reply instead.
            UserInfoApi.getUserDetail(appActivity, App.getInstance().getUserToken(), userId, data.userRole, new AbsHttpResponse<UserDetailModel>() {
                @Override
                public void onSuccess(@NonNull UserDetailModel userDetailModel, Object param) {
                    dialog.dismiss();
                    UserDao.getInstance(appActivity).saveContact(userDetailModel);
                    String fullname = userDetailModel.data.user_name;
                    int userType = userDetailModel.data.user_type;
                    // user_type maps to the chat role: 2 is student, 0 teacher, 7 kefu, and
                    // anything else anonymous. So user_type 5 opens the chat as ANONYMOUS.
                    IMConstants.IMMessageUserRole userRole;
                    if (userType == 2) {//学生
                        userRole = IMConstants.IMMessageUserRole.STUDENT;
                    } else if (userType == 0) {//老师
                        userRole = IMConstants.IMMessageUserRole.TEACHER;
                    } else if(userType == 7){//客服
                        userRole = IMConstants.IMMessageUserRole.KEFU;
                    }else {
                        userRole = IMConstants.IMMessageUserRole.ANONYMOUS;
                    }
                    IMChatActivity.launch(appActivity, userId, userRole, fullname);
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    // The dialog is dismissed on both outcomes. On failure no chat opens and the
                    // API error is shown.
                    dialog.dismiss();
                    ApiErrorUtils.showSimpleApiErrorMsg(appActivity, error);
                }
            });
        } else {
            ToastUtils.showMessage(appActivity, appActivity.getString(R.string.params_error));
        }
    }
}
