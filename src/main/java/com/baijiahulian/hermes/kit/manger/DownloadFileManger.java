/*
 * Queues file downloads, runs them through BJIMManager and reports their state to a Handler set by
 * init. addTask appends to a pending FIFO and starts a download only when nothing is running;
 * otherwise it posts what=4. startNextTask takes the queue head, posts an initial progress message
 * and keeps the call in runningTasks until its listener posts what=1 on success or what=2 on
 * failure. Progress arrives as what=3, with the taskid in arg1 and the percent in arg2. init must
 * run before any call that posts a message, because mHandler is used without a null check.
 */
package com.baijiahulian.hermes.kit.manger;

import android.os.Handler;
import android.os.Message;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.baijiahulian.hermes.BJIMManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 下载任务管理器
 */
public class DownloadFileManger {
    /**
     * Created lazily on first use; getInstance takes no lock.
     */
    private static DownloadFileManger mInstance = null;
    /**
     * Receives every status message; init must set it before tasks are added or stopped.
     */
    private Handler mHandler;

    /**
     * Pending tasks in FIFO order; addTask, removeTask and getTask synchronize on this list.
     */
    private LinkedList<DownloadBean> allTasks = new LinkedList<>();
    /**
     * Tasks whose network call has started; addTask treats a non-empty list as busy.
     */
    private LinkedList<DownloadBean> runningTasks = new LinkedList<>();

    /**
     * Last task taken by getTask, or null once getTask found the queue empty.
     */
    private DownloadBean currentDownloadTask;

    public static class DownloadBean {

        public int status = 0;
        public int progress = 0;

        public String url = "";
        public long taskid = 0;
        public String localPath = "";
        /**
         * Handle of the started transfer; startNextTask sets it and it is used for cancellation.
         */
        public BJNetCall call;

        public DownloadBean(long taskid, String url, String filePath, int progress, int status) {
            this.taskid = taskid;
            this.url = url;
            this.localPath = filePath;
            this.progress = progress;
            this.status = status;

        }
    }

    private DownloadFileManger() {
    }

    public static DownloadFileManger getInstance() {
        if (mInstance == null)
            mInstance = new DownloadFileManger();
        return mInstance;
    }

    public void init(Handler handler) {
        mHandler = handler;
    }

    /**
     * Cancels running calls and drops all tasks without posting any message.
     */
    public void unInit() {

        for (DownloadBean bean : runningTasks) {
            if (bean != null && bean.call != null) {
                bean.call.cancel();
            }
        }
        runningTasks.clear();
        allTasks.clear();
    }

    /**
     * Cancels running calls without a message, then posts what=2, the failure code, for each task
     * still pending.
     */
    public void stopAllTasks() {
        for (DownloadBean bean : runningTasks) {
            if (bean != null && bean.call != null) {
                bean.call.cancel();
            }
        }
        runningTasks.clear();

        for (DownloadBean bean : allTasks) {
            Message message = mHandler.obtainMessage();
            message.what = 2;
            message.obj = bean;
            message.sendToTarget();
        }
        allTasks.clear();
    }

    public void startNextTask() {
        // Removes the queue head; if the queue is empty, nothing happens.
        final DownloadBean bean = getTask();
        if (bean != null) {
            try {
                File downFile = new File(bean.localPath);
                // Posts a progress of 5 before the transfer starts.
                Message message = mHandler.obtainMessage();
                message.what = 3;
                // taskid is narrowed to int, so ids outside int range wrap in arg1.
                message.arg1 = (int) bean.taskid;
                message.arg2 = 5;
                message.sendToTarget();

                BJNetCall call = BJIMManager.getInstance().downLoadFile(bean.url, downFile, new BJIMManager.DownloadFileListener() {
                    @Override
                    public void OnFinished(boolean result, String filePath) {
                        // Removing the finished task lets the next addTask start a download at
                        // once instead of queueing it.
                        runningTasks.remove(bean);
                        Message message = mHandler.obtainMessage();
                        if (result) {
                            message.what = 1;
                        } else {
                            message.what = 2;
                        }
                        message.obj = bean;
                        message.sendToTarget();
                    }

                    @Override
                    public void OnProgress(long donebytes, long totalbytes) {
                        // Skips the report when the total is zero or unknown, which also avoids
                        // dividing by zero.
                        if (totalbytes > 0) {
                            int progress = (int) (donebytes * 100 / totalbytes);
                            // Only multiples of 5 are posted: 512 of 1024 bytes gives 50 and is
                            // sent, 600 of 1024 gives 58 and is not. The same percent can be
                            // posted more than once.
                            if (progress % 5 == 0) {
                                Message message = mHandler.obtainMessage();
                                message.what = 3;
                                message.arg1 = (int) bean.taskid;
                                message.arg2 = progress;
                                message.sendToTarget();
                            }
                        }
                    }
                });
                // Stored only after downLoadFile returns, so removeTask cannot cancel the task
                // before this point.
                bean.call = call;
                runningTasks.add(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addTask(DownloadBean downloadTask) {
        synchronized (allTasks) {
            // DownloadBean does not override equals, so only the same instance counts as a
            // duplicate.
            boolean contain = allTasks.contains(downloadTask);
            if (!contain) {
                allTasks.addLast(downloadTask);
                // When idle, the task just appended is the one getTask hands to startNextTask.
                if (runningTasks.size() == 0) {
                    startNextTask();
                } else {
                    // When busy, posts what=4 with the taskid to report the task as queued.
                    Message message = mHandler.obtainMessage();
                    message.what = 4;
                    message.arg1 = (int) downloadTask.taskid;
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Drops every pending task with this id and cancels matching running ones; a running entry
     * that has no call stays in the list.
     */
    public void removeTask(long taskid) {
        synchronized (allTasks) {
            Iterator<DownloadBean> iterator = allTasks.iterator();
            while (iterator.hasNext()) {
                DownloadBean bean = iterator.next();
                if (bean.taskid == taskid) {
                    iterator.remove();
                }
            }
        }
        synchronized (runningTasks) {
            Iterator<DownloadBean> iterator = runningTasks.iterator();
            while (iterator.hasNext()) {
                DownloadBean bean = iterator.next();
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
     * Pops the queue head and records it as current.
     */
    public DownloadBean getTask() {
        DownloadBean downloadTask = null;
        synchronized (allTasks) {
            if (allTasks.size() > 0) {
                downloadTask = allTasks.removeFirst();
                currentDownloadTask = downloadTask;
            } else {
                currentDownloadTask = null;
            }
        }
        return downloadTask;
    }

    /**
     * Can return a task that has already finished, because completion does not clear it.
     */
    public DownloadBean getCurrentTask() {
        return currentDownloadTask;
    }



}
