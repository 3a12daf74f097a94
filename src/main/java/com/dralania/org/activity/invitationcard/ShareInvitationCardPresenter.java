/*
 * Downloads the invitation card for its view and forwards the outcome. getInvitationCard passes
 * the URL, the current user's token and the destination file from view.cacheDir() to
 * ApiUtils.download. On success the file goes to onGetInvitationCardSuccess, and on failure the
 * error's reason goes to showErrorMessage.
 */
package com.dralania.org.activity.invitationcard;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dralania.common.api.ApiUtils;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;

import java.io.File;

public class ShareInvitationCardPresenter implements ShareInvitationCardContract.ShareInvitationCardPresenter {

    private ShareInvitationCardContract.ShareInvitationCardView shareInvitationCardView;

    public ShareInvitationCardPresenter(ShareInvitationCardContract.ShareInvitationCardView view){
        shareInvitationCardView = view;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void getInvitationCard(Context context, String url) {
        ApiUtils.download(context, url, App.getInstance().getUserToken(), shareInvitationCardView.cacheDir(), null,
                new IHttpResponse<File>() {
                    @Override
                    public void onSuccess(@NonNull File mCacheFile, Object userData) {
                        shareInvitationCardView.onGetInvitationCardSuccess(mCacheFile);
                    }

                    @Override
                    public void onProgress(int doneBytes, int totalBytes) {

                    }

                    @Override
                    public void onFailed(@NonNull HttpResponseError error, Object userData) {
                        shareInvitationCardView.showErrorMessage(error.getReason());
                    }
            });
    }
}
