package com.baijiahulian.tianxiao.base.network;

import com.baijiahulian.tianxiao.base.util.TXResourceManager;

/**
 * Request Manager
 * 
 **/
public class TXRequestManager {

    public interface Cancelable extends TXResourceManager.Cancelable {

       }

    private static final String TAG = TXRequestManager.class.getSimpleName();

    private static TXResourceManager mManager;

    /**
     * Lazily creates one shared manager; it is not synchronized.
     */
    public static TXResourceManager getInstance() {
        if (mManager == null) {
            mManager = TXResourceManager.getNewInstance();
        }
        return mManager;
    }

    /**
     * An instance method that clears static state; after it runs, getInstance builds a new
     * manager.
     */
    public void release() {
        if (mManager != null) {
            mManager.release();
            mManager = null;
        }
    }

}
