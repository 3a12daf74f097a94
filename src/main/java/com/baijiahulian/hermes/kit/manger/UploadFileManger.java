/*
 * Queues file uploads through BJIMManager and reports their state to a Handler set by init,
 * following the download manager's flow with different message codes. addTask appends to a pending
 * FIFO and starts an upload only when none is running; otherwise it posts what=8. startNextTask
 * takes the queue head and keeps its call in runningTasks. The listener posts what=7 for progress,
 * with the taskid in arg1 and the percent in arg2. It then posts what=5 on success, after copying
 * the server's storage id and url into the bean, or what=6 on failure.
 */
package com.baijiahulian.hermes.kit.manger;

import android.os.Handler;
import android.os.Message;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.engine.models.UploadFileModel;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 上传文件管理器
 */
public class UploadFileManger {
    private static UploadFileManger mInstance = null;
    /**
     * Receives every status message; init must set it before tasks are added or stopped.
     */
    private Handler mHandler;

    private LinkedList<UploadBean> allTasks = new LinkedList<>();
    private LinkedList<UploadBean> runningTasks = new LinkedList<>();

    /**
     * Last task taken by getTask; it is not cleared when that task finishes.
     */
    private UploadBean currentUploadBean;

    private UploadFileManger() {
    }

    public static UploadFileManger getInstance() {
        if (mInstance == null)
            mInstance = new UploadFileManger();
        return mInstance;
    }

    public void init(Handler handler) {
        mHandler = handler;
    }

    /**
     * Cancels running uploads and discards both lists without notifying the handler.
     */
    public void unInit() {

        for (UploadBean bean : runningTasks) {
            if (bean != null && bean.call != null) {
                bean.call.cancel();
            }
        }
        runningTasks.clear();
        allTasks.clear();
    }

    /**
     * Unlike unInit, posts what=6, the failure code, for each pending task; running tasks are
     * cancelled without a message.
     */
    public void stopAllTasks() {
        for (UploadBean bean : runningTasks) {
            if (bean != null && bean.call != null) {
                bean.call.cancel();
            }
        }
        runningTasks.clear();

        for (UploadBean bean : allTasks) {
            Message message = mHandler.obtainMessage();
            message.what = 6;
            message.obj = bean;
            message.sendToTarget();
        }
        allTasks.clear();
    }

    public static class UploadBean {

        public int status = 0;
        public int progress = 0;
        public String filePath = "";
        public long taskid = 0;
        /**
         * Filled from the upload response on success, together with url.
         */
        public long storage_id;
        public String filename;
        public String url;
        public BJNetCall call;

        public UploadBean(long taskid, String filePath, int progress, int status) {
            this.taskid = taskid;
            this.filePath = filePath;
            this.progress = progress;
            this.status = status;
        }
    }

    public void startNextTask() {
        // Takes the queue head; if the queue is empty, nothing happens. Unlike the download
        // manager, this posts no initial progress and has no try/catch around setup.
        final UploadBean bean = getTask();
        if (bean != null) {
            BJNetCall call = BJIMManager.getInstance().upLoadFile(bean.filePath, new BJIMManager.UploadFileListener() {
                @Override
                public void OnFinished(boolean result, UploadFileModel model, String msg) {
                    Message message = mHandler.obtainMessage();
                    if (result) {
                        message.what = 5;
                        // The response data supplies the storage id and url before the message is
                        // sent, so the receiver finds them on obj.
                        bean.storage_id = model.data.id;
                        bean.url = model.data.url;
                    } else {
                        message.what = 6;
                    }
                    message.obj = bean;
                    message.sendToTarget();

                    // Removing the bean lets the next addTask start an upload directly instead of
                    // queueing it.
                    runningTasks.remove(bean);
                }

                @Override
                public void OnProgress(long donebytes, long totalbytes) {
                    // Zero or unknown totals are skipped, which avoids dividing by zero.
                    if (totalbytes > 0) {
                        int progress = (int) (donebytes * 100 / totalbytes);
                        // Only multiples of 5 are posted: 300 of 1000 bytes gives 30 and is sent,
                        // 333 gives 33 and is not.
                        if (progress % 5 == 0) {
                            Message message = mHandler.obtainMessage();
                            message.what = 7;
                            // taskid is narrowed to int for arg1, so large ids wrap.
                            message.arg1 = (int) bean.taskid;
                            message.arg2 = progress;
                            message.sendToTarget();
                        }
                    }
                }
            });
            // Set once upLoadFile returns; removeTask cancels only entries whose call is set.
            bean.call = call;
            runningTasks.add(bean);
        }
    }

    public void addTask(UploadBean uploadBean) {
        synchronized (allTasks) {
            // UploadBean does not override equals, so duplicates are detected only by instance
            // identity.
            boolean contain = allTasks.contains(uploadBean);
            if (!contain) {
                allTasks.addLast(uploadBean);
                // When idle, the new task starts at once; otherwise what=8 reports it queued by
                // its taskid.
                if (runningTasks.size() == 0) {
                    startNextTask();
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = 8;
                    message.arg1 = (int) uploadBean.taskid;
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Removes pending tasks with this id and cancels matching running ones that have a call; a
     * running entry without a call is kept.
     */
    public void removeTask(long taskid) {
        synchronized (allTasks) {
            Iterator<UploadBean> iterator = allTasks.iterator();
            while (iterator.hasNext()) {
                UploadBean bean = iterator.next();
                if (bean.taskid == taskid) {
                    iterator.remove();
                }
            }
        }
        synchronized (runningTasks) {
            Iterator<UploadBean> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                UploadBean bean = iterator.next();
                if (bean.taskid == taskid) {
                    if (bean.call != null) {
                        bean.call.cancel();
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Pops the queue head and records it as current, or clears current when the queue is empty.
     */
    public UploadBean getTask() {
        UploadBean uploadBean = null;
        synchronized (allTasks) {
            if (allTasks.size() > 0) {
                uploadBean = allTasks.removeFirst();
                currentUploadBean = uploadBean;
            } else {
                currentUploadBean = null;
            }
        }
        return uploadBean;
    }

    public UploadBean getCurrentTask() {
        return currentUploadBean;
    }


}
