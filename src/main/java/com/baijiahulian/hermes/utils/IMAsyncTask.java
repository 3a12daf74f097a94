/*
 * Runs a task's doInBackground inside a FutureTask on an executor and posts the outcome to the
 * main thread through one lazily created Handler. onPreExecute runs on the calling thread before
 * the work is submitted. done() then delivers the result, or null after cancellation, to
 * onCancelled or onPostExecute, whichever the cancel flag selects at delivery time. An exception
 * from doInBackground is only logged, and then neither callback runs. No progress is ever
 * published.
 */
package com.baijiahulian.hermes.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's own AsyncTask: doInBackground runs on the given executor, onPostExecute (or
 * onCancelled once cancelled) on the main thread. execute() uses one serial executor shared by all
 * tasks.
 */
public abstract class IMAsyncTask<Params, Progress, Result> {
    private static final String TAG = IMAsyncTask.class.getSimpleName();

    /**
     * A single thread serves all execute() calls, so their tasks run one at a time in submission
     * order.
     */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static Handler sMainHandler;

    /**
     * Set by cancel even before a future exists, and read on the main thread when the result is
     * delivered.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);
    private FutureTask<Result> mFuture;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final IMAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final IMAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                try {
                    postResult(get());
                } catch (CancellationException e) {
                    // A cancelled future has no result, so null is delivered and onCancelled
                    // receives it.
                    postResult(null);
                } catch (InterruptedException e) {
                    // An interruption delivers nothing, so neither callback runs.
                    Log.w(TAG, e);
                } catch (ExecutionException e) {
                    Log.e(TAG, "error in doInBackground of " + IMAsyncTask.this.getClass().getSimpleName(), e.getCause());
                }
            }
        };
        executor.execute(mFuture);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    private void postResult(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the posted runnable runs, so a cancel after the work
                // finished but before delivery still turns onPostExecute into onCancelled.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    /**
     * synchronized so that concurrent first callers create only one Handler bound to the main
     * Looper.
     */
    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
