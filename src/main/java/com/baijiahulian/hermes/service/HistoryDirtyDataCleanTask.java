/*
 * Cleans stored history: dirty messages and stranger conversations are deleted. Each conversation
 * returned by loadAllWithLastMessageIsAttention then has its last_msg_id reset to the largest
 * message id stored for it. The result goes only to the base onPostExecute.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.dao.Conversation;
import com.baijiahulian.hermes.utils.IMAsyncTask;

import java.util.List;

public class HistoryDirtyDataCleanTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {
    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];
        imService.getDBStorage().deleteDirtyMessages();
        imService.getDBStorage().getConversationDao().deleteAllStrangerConversation();

        //fix attention group last msg id
        List<Conversation> attentions = imService.getDBStorage().getConversationDao().loadAllWithLastMessageIsAttention();
        // With no such conversations there is nothing to reset, so the task ends after the
        // deletions.
        if (attentions == null || attentions.size() == 0) {
            return imService;
        }
        for (Conversation c : attentions) {
            String lastMsgId = imService.getDBStorage().getConversationMaxMsgId(c.getId());
            c.setLast_msg_id(lastMsgId);
            imService.getDBStorage().getConversationDao().update(c);
        }
        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 bjimService) {
        super.onPostExecute(bjimService);
    }
}
