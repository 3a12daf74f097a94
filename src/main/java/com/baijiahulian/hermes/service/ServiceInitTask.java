/*
 * Saves the given owner user, then runs the storage's message status check, and once finished
 * removes itself from the service's task list; it yields nothing beyond the service.
 */
package com.baijiahulian.hermes.service;

import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.utils.IMAsyncTask;

class ServiceInitTask extends IMAsyncTask<BJIMServiceV2, Void, BJIMServiceV2> {

    private User owner;

    public ServiceInitTask(User user) {
        this.owner = user;
    }

    @Override
    protected BJIMServiceV2 doInBackground(BJIMServiceV2... params) {
        BJIMServiceV2 imService = params[0];

        imService.getDBStorage().getUserDao().insertOrUpdateUser(owner);
        imService.getDBStorage().checkMessageStatus();

        return imService;
    }

    @Override
    protected void onPostExecute(BJIMServiceV2 bjimService) {
        bjimService.removeTask(this);
    }
}
