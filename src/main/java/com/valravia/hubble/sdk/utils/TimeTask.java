/*
 * Sends the stored statistics through MessageManager on a repeating background timer. start does
 * nothing while a timer is running; stop clears the timer so that a later start creates a new one
 * with the current interval.
 */
package com.valravia.hubble.sdk.utils;

import com.valravia.hubble.sdk.mananger.MessageManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时发送数据库中的统计数据
 */
public class TimeTask {

    private static int interval = 60;//秒
    private Timer timer;

    /**
     * @param seconds 发送间隔（秒），下次 start 起生效
     */
    public static void setInterval(int seconds) {
        interval = seconds;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        // Multiplied as long so that large second counts cannot overflow int; 60 gives 60000 ms,
        // used both as the first delay and as the period.
        long period = interval * 1000L;
        timer = new Timer("hubble-time-task", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MessageManager.getInstance().sendMessage();
            }
        }, period, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized boolean isWorking() {
        return timer != null;
    }
}
