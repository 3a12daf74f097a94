/*
 * Writes contact lists to the local UserDao on a dedicated background thread so callers do not
 * wait on the database. A lazily created singleton owns the HandlerThread and its Handler.
 * saveContactList queues work, and release stops the thread and clears the singleton so the next
 * getInstance builds a fresh one.
 */
package com.dralania.org.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dralania.org.api.model.ContactListModel;
import com.dralania.org.im.db.UserDao;

public class SaveContactTask {
    private HandlerThread mThread;
    private Handler mSaveHandler;
    private Context mContext;

    private static SaveContactTask mInstance;

    public static SaveContactTask getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SaveContactTask(context);
        }
        return mInstance;
    }

    private SaveContactTask(Context context) {
        // The context from the first getInstance call is kept for the singleton's whole lifetime.
        this.mContext = context;
        mThread = new HandlerThread("save_contact");
        mThread.start();
        mSaveHandler = new Handler(mThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Anything other than a ContactListModel, including null, is dropped; only
                // model.data.list is saved.
                if (msg.obj != null && msg.obj instanceof ContactListModel) {
                    ContactListModel model = (ContactListModel) msg.obj;
                    UserDao dao = UserDao.getInstance(mContext);
                    dao.saveContactList(model.data.list);
                }
                return true;
            }
        });
    }

    public void saveContactList(ContactListModel models) {
        // Must not be called after release, which nulls the handler.
        mSaveHandler.obtainMessage(1, models).sendToTarget();
    }

    public void release() {
        mSaveHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        mSaveHandler = null;
        mThread = null;
        // Clears the singleton only if it still points at this object, so releasing an older
        // instance leaves a newer one in place.
        if (mInstance == this) {
            mInstance = null;
        }
    }
}
