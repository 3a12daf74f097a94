/*
 * Runs a background download queue per Context. Items go into a blocking queue, and a dedicated
 * HandlerThread repeatedly takes one item, passes it to HttpWorker.download, and reposts its own
 * message while the instance is active. A failed download deletes any existing target file and
 * requeues the item until its retry count passes 3, after which the callback receives false.
 * getInstance creates and starts one instance per Context; release stops the thread and drops the
 * map entry, so the next getInstance for that Context builds a fresh instance.
 */
package com.dralania.org.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.HttpWorker;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadUtils {

    private final static String TAG = DownloadUtils.class.getSimpleName();

    private final static int HANDLER_DOWNLOAD = 1;

    /**
     * Instances are keyed by Context, so the map keeps each instance and its Context reachable
     * until release removes the entry.
     */
    private static Map<Context, DownloadUtils> instances = new HashMap<>();

    private HandlerThread mDownloadThread;
    private Handler mDownloadHandler;

    /**
     * Checked after each handled message; clearing it in release stops the self-reposting loop.
     */
    private boolean mDownload = true;
    private LinkedBlockingQueue<DownloadItem> mDownloadQueue;
    /**
     * Holds every URL accepted by addToDownloadQueue. A URL stays here after it finishes, so this
     * instance will not queue the same URL again.
     */
    private Set<String> mDownloadFilter;

    /**
     * 获取DownloadUtils实例
     * @param context
     * @return
     */
    public static DownloadUtils getInstance(Context context) {
        DownloadUtils downloadUtils = null;
        if(instances.containsKey(context)) {
            downloadUtils = instances.get(context);
        }else {
            downloadUtils = new DownloadUtils();
            downloadUtils.init(context);
            instances.put(context, downloadUtils);
        }
        return downloadUtils;
    }

    /**
     * The thread is only created here and init starts it, so an instance built directly with this
     * constructor has no handler and never downloads.
     */
    public DownloadUtils() {
        mDownloadFilter = new HashSet<>();
        mDownloadQueue = new LinkedBlockingQueue<>();
        mDownloadThread = new HandlerThread("t_files_download");
    }

    private void init(final Context context) {
        mDownload = true;
        mDownloadThread.start();
        mDownloadHandler = new Handler(mDownloadThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Waits up to 2 seconds for an item so an empty queue does not block the
                    // looper forever. On timeout item is null and the loop simply reposts.
                    DownloadItem item = mDownloadQueue.poll(2000, TimeUnit.MILLISECONDS);
                    if (item != null) {
                        Log.v(TAG, "download url:"+item.url);
                        Map<String, String> params = new HashMap<>();
                        // A failing params creator is logged, and the download still runs with
                        // whatever parameters it added before throwing.
                        if(item.paramsCreater != null) {
                            try {
                                item.paramsCreater.createParams(item, params);
                            } catch (Exception e) {
                                Log.e(TAG, "create params error, e:"+e.getLocalizedMessage());
                            }
                        }

                        HttpWorker.download(context
                                , item.url
                                , params
                                , item.target
                                , null
                                , new AsyncHttpInterface<File>() {
                                    @Override
                                    public void onSuccess(File file, Object o) {
                                        // The callbacks cast their Object argument back to
                                        // DownloadItem, relying on the item passed as the final
                                        // download argument being returned there.
                                        DownloadItem _item = (DownloadItem)o;

                                        if(_item.callback != null) {
                                            try {
                                                _item.callback.onFinish(true);
                                            } catch (Exception e) {
                                                Log.e(TAG, "callback error, e:"+e.getLocalizedMessage());
                                            }
                                        }

                                        Log.v(TAG, "download success url:"+_item.url);
                                    }

                                    @Override
                                    public void onFailed(HttpResponseError httpResponseError, Object o) {
                                        DownloadItem _item = (DownloadItem)o;

                                        //delete the bad file
                                        if(_item.target != null && _item.target.exists()) {
                                            _item.target.delete();
                                        }

                                        // Requeues without the URL filter check, which would
                                        // otherwise reject the URL already recorded on first add.
                                        addToDownloadQueueForce(_item);
                                    }
                                }
                                , item
                        );
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "interrupted exception when download");
                }

                if (mDownload) {
                    mDownloadHandler.obtainMessage(HANDLER_DOWNLOAD).sendToTarget();
                }

                return true;
            }
        });
        // Posts the first message; each later one is posted at the end of handleMessage.
        mDownloadHandler.obtainMessage(HANDLER_DOWNLOAD).sendToTarget();
    }

    /**
     * 释放当前Context的资源
     * @param context
     */
    public void release(Context context) {
        mDownload = false;
        mDownloadHandler.removeCallbacksAndMessages(null);
        mDownloadThread.quit();

        instances.remove(context);
    }

    /**
     * 添加下载项到下载队列
     * @param item
     */
    public void addToDownloadQueue(DownloadItem item) {
        if(item != null && !mDownloadFilter.contains(item.url)) {
            // Starting at 1 and counting up in addToDownloadQueueForce gives three attempts. The
            // first two failures raise the count to 2 and 3 and requeue; the third raises it to 4
            // and reports false.
            item.retry = 1;
            mDownloadQueue.offer(item);
            mDownloadFilter.add(item.url);
            Log.v(TAG, "add url to queue, url:"+item.url);
        }
    }

    /**
     * 强制添加下载项到下载队列
     * @param item
     */
    private void addToDownloadQueueForce(DownloadItem item) {
        if(item != null) {
            ++item.retry;
            if(item.retry > 3) {
                if(item.callback != null) {
                    item.callback.onFinish(false);
                }
            }else {
                mDownloadQueue.offer(item);
                Log.v(TAG, "add url back to queue, url:"+item.url);
            }
        }
    }

    public static interface DownloadParamsCreater {
        void createParams(DownloadItem item, Map<String, String> params);
    }

    /**
     * @function 下载回调
     */
    public static interface DownloadCallback {
        void onFinish(boolean ok);
    }

    /**
     * @function 下载项
     */
    public static class DownloadItem {
        public int retry;
        public String url;
        public Object param;
        public File target;
        public DownloadCallback callback;
        public DownloadParamsCreater paramsCreater;
    }
}
