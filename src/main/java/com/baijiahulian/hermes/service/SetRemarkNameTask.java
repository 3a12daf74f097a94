/*
 * Stores the contact for the current owner, and if a one-to-one Chat conversation with that
 * contact exists and its status is not 0, reports that conversation as changed.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.ArrayList;

public class SetRemarkNameTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {

    private User contact;
    private Conversation conversation;

    public SetRemarkNameTask(User contact) {
        this.contact = contact;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];

        // The owner in IMEnvironment must be set before this runs, because its id and role key
        // both the contact row and the conversation lookup.
        User owner = IMEnvironment.getInstance().getOwner();
        imService.getDBStorage().getContactDao().insertOrUpdateContact(owner, contact);
        conversation = imService.getDBStorage().getConversationDao().load(owner.getUser_id(), owner.getRole(),
                contact.getUser_id(), contact.getRole(), IMConstants.IMChatType.Chat);

        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 imService) {
        // Nothing is reported when no conversation exists or its status is 0; SendMessageTask sets
        // status 0 on each conversation it sends into.
        if (conversation != null && conversation.getStatus() != 0) {
            ArrayList<Conversation> conversations = new ArrayList<>(1);
            conversations.add(conversation);
            imService.notifyConversationChanged(conversations);
        }
    }
}
