/*
 * Runs queued tasks one at a time, in order, on a worker thread that is started on demand and
 * exits once a poll waits mTimeOutAtSeconds with nothing queued. While the execution flag is off,
 * a task the worker has taken waits out the rest of its budget, counted from when it was offered.
 * It then runs if the flag is on, or is reported as timed out. Listener callbacks fire on the
 * worker thread.
 */
package com.baijiahulian.hermes.engine.link;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskQueue {

    private static final int DEFAULT_TASK_TIME_OUT = 5;  // in seconds

    private int mTimeOutAtSeconds = DEFAULT_TASK_TIME_OUT;

    private LinkedBlockingDeque<Task> mTaskQueue;
    private TaskQueueThread mExecuteThread;
    private AtomicBoolean mExecEnable;
    private TaskItemListener mTaskItemListener;

    public interface TaskItemListener {
        void onTaskFinish(Task task);

        void onTaskTimeOut(Task task);
    }

    public void setTaskItemListener(TaskItemListener taskItemListener) {
        mTaskItemListener = taskItemListener;
    }

    public void setTimeOutAtSeconds(int timeOutAtSeconds) {
        mTimeOutAtSeconds = timeOutAtSeconds;
    }

    public TaskQueue() {
        mTaskQueue = new LinkedBlockingDeque<>();
        mExecEnable = new AtomicBoolean(false);
    }

    /**
     * The start time is stamped before enqueueing, so the worker's wait budget counts from here
     * even when it takes the task at once.
     */
    public void offer(Task task) {
        task.markTaskStartTime();
        mTaskQueue.add(task);
        checkAndExecute();
    }

    public void setExecEnable(boolean enable) {
        mExecEnable.set(enable);

        // A worker in a timed wait is woken through mObject so it rechecks the flag now rather
        // than sleeping out the budget; otherwise a worker is started if none is alive.
        if (mExecuteThread != null && mExecuteThread.getState() == Thread.State.TIMED_WAITING) {
            synchronized (mExecuteThread.mObject) {
                mExecuteThread.mObject.notify();
            }
        } else {
            checkAndExecute();
        }
    }

    private void checkAndExecute() {
        // A worker that exited after an idle poll is TERMINATED and cannot be restarted, so a new
        // thread replaces it.
        if (mExecuteThread == null || mExecuteThread.getState() == Thread.State.TERMINATED) {
            mExecuteThread = new TaskQueueThread();
            mExecuteThread.start();
        }
    }

    private class TaskQueueThread extends Thread {
        Object mObject = new Object();

        public void run() {

            try {
                while (true) {
                    Task task = mTaskQueue.poll(mTimeOutAtSeconds, TimeUnit.SECONDS);
                    if (task == null) {
                        break;
                    }

                    if (task == null) {
                        if (!mExecEnable.get()) {
                            break;
                        }
                    } else {

                        if (!mExecEnable.get()) {
                            try {
                                long time = System.currentTimeMillis();
                                // Remaining budget in milliseconds: with a 5 s timeout and a task
                                // stamped 2000 ms ago, delta is 5000 - 2000 = 3000.
                                long delta = (mTimeOutAtSeconds) * 1000 - (time - task.getStartTimeStamp());
                                // A spent budget gives zero or less; the 1 ms floor matters
                                // because wait(0) would block with no time limit.
                                delta = Math.max(1, delta);

                                synchronized (mObject) {
                                    mObject.wait(delta);
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The flag is read again after the wait: if setExecEnable turned it on,
                        // the task runs; if it is still off, the task goes to onTaskTimeOut.
                        if (mExecEnable.get()) {
                            task.run();
                            if (mTaskItemListener != null) {
                                mTaskItemListener.onTaskFinish(task);
                            }
                        } else {
                            if (mTaskItemListener != null) {
                                mTaskItemListener.onTaskTimeOut(task);
                            }
                        }

                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

}
