/*
 * Base type for queued work. Subclasses supply run(), and the task's wall-clock start time, which
 * is zero until markTaskStartTime is called, can be stored and read back.
 */
package com.baijiahulian.hermes.engine.link;

public abstract class Task {

    protected void markTaskStartTime(){
        mStartTimeStamp = System.currentTimeMillis();
    }

    protected long getStartTimeStamp() {
        return mStartTimeStamp;
    }

    private long mStartTimeStamp = 0;

    abstract void run();
}
