/*
 * Downloads an APK into the app's storage directory, shows its progress in one status-bar
 * notification, and opens the package installer when the download completes. downloadApk deletes
 * any earlier copy and passes the target file to the SDK download together with a callback. The
 * callback's constructor starts a background thread that redraws the notification once a second
 * from the total and progress fields, which the download callbacks write. onDownloadFinish and
 * onFailure set isFinish, and that ends the polling loop. Every notification uses the same ID, so
 * each one replaces the one before it.
 */
package com.dralania.org.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.baijiahulian.common.networkv2.BJDownloadCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.dralania.org.R;

import java.io.File;
import java.text.DecimalFormat;

public class UpdateUtil {
    private static final String APK_NAME = "institution.apk";

    public static void downloadApk(Context context, String url) {
        File file = new File(StorageUtils.getSaveDirector(context) + "/"+APK_NAME);
        // A leftover file from an earlier download is removed, so the new download writes a fresh
        // copy under the same fixed name.
        if(file.exists())file.delete();

        HubbleStatisticsSDK.downloadApk(url,file,new DownloadCallbackImpl(context));

    }

    static class DownloadCallbackImpl extends BJDownloadCallback {

        NotificationManager notificationManager;
        NotificationCompat.Builder builder;
        /**
         * onProgress writes these and the polling thread reads them; both stay 0 until the first
         * progress report arrives.
         */
        long total, progress;
        /**
         * isFinish ends the polling loop, and init makes the fixed notification fields get set
         * only on the first redraw.
         */
        boolean isFinish, init;
        Context context;
        DownloadCallbackImpl(Context context) {
            this.context = context;
            builder = new NotificationCompat.Builder(context);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The polling thread starts during construction, so the notification appears before
            // any progress has been reported.
            doProgress();
        }

        @Override
        public void onDownloadFinish(BJResponse bjResponse, File file) {
            isFinish = true;
            notificationManager.cancel(NotificationID);

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            // NEW_TASK lets startActivity launch the installer from a Context that is not an
            // Activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, installIntent, 0);
            builder.setContentText("下载完成,请点击安装");
            builder.setContentIntent(mPendingIntent);
            notificationManager.notify(NotificationID, builder.build());
            context.startActivity(installIntent);
            notificationManager.cancel(NotificationID);
        }

        @Override
        public void onProgress(long curProgress, long max) {
            total = max;
            progress = curProgress;
        }

        @Override
        public void onFailure(HttpException e) {
            builder.setContentText("下载失败");
            notificationManager.notify(NotificationID, builder.build());
            // This ends the polling loop. The failure text stays visible because
            // updateNotification sets the content text only on its first run.
            isFinish = true;
        }

        void updateNotification() {
            if (init == false) {
                init = true;
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setTicker("正在下载新版本");
                builder.setContentTitle(context.getResources().getString(R.string.app_name));
                builder.setContentText("正在下载,请稍后...");
                builder.setNumber(0);
                builder.setAutoCancel(true);
            }
            // Both values are cast to int, so sizes beyond int range do not draw correctly; before
            // the first report the bar is 0 of 0.
            builder.setProgress((int) total, (int) progress, false);
            builder.setContentInfo(getPercent(progress,total));
            notificationManager.notify(NotificationID, builder.build());
        }
        private String getPercent(long x ,long total) {
            String result;
            double x_double= x * 1.0;

            // Example: x=512 and total=2048 give 0.25, which is formatted as "25.00%". When total
            // is still 0, the double division gives NaN instead of throwing.
            double tempresult = x_double / total;
            DecimalFormat df1 = new DecimalFormat("0.00%");    //   百分比格式，后面不足2位的用0补齐

            result= df1.format(tempresult);
            return  result;

        }
        void doProgress() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The content is redrawn every second until onDownloadFinish or onFailure sets
                    // isFinish.
                    while (!isFinish) {
                        try {
                            updateNotification();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    private static final int NotificationID = 0x02000005;
}
