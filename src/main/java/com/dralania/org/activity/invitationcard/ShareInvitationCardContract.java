/*
 * Pairs the card screen's view and presenter: the presenter downloads a card from a URL and hands
 * the file, or an error text, back to the view.
 */
package com.dralania.org.activity.invitationcard;

import android.content.Context;

import java.io.File;

public interface ShareInvitationCardContract {
    interface ShareInvitationCardView extends TeacherBaseView<ShareInvitationCardPresenter> {

         void onGetInvitationCardSuccess(File filePath);

         File cacheDir();

         void showErrorMessage(String errorMsg);
    }

    interface ShareInvitationCardPresenter extends TeacherBasePresenter {
         void getInvitationCard(Context context, String url);
    }
}
