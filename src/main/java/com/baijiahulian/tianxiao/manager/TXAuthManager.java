/*
 * Holds the signed-in account in one lazily made, process-wide instance; getInstance is
 * synchronized so concurrent first calls share it, and getAuthToken gives null until
 * setUserAccount receives a non-null account.
 */
package com.baijiahulian.tianxiao.manager;

import com.baijiahulian.tianxiao.model.TXUserAccountModel;

/**
 * The account that signed in, and its auth token.
 */
public class TXAuthManager {

    private static TXAuthManager sInstance;

    private TXUserAccountModel mUserAccount;

    public static synchronized TXAuthManager getInstance() {
        if (sInstance == null) {
            sInstance = new TXAuthManager();
        }
        return sInstance;
    }

    public void setUserAccount(TXUserAccountModel userAccount) {
        this.mUserAccount = userAccount;
    }

    public String getAuthToken() {
        return mUserAccount == null ? null : mUserAccount.authToken;
    }
}
