/*
 * Shows and clears the app's push notifications and posts push-related events through EventUtils.
 * Each notification category uses a fixed notification id, so a newer notification replaces the
 * one shown for the same category. checkNotifyManager caches the notification manager and a single
 * builder in static fields and must run before createNotification, which overwrites that shared
 * builder for each notification. Clicks reach PushOnClickReceiver through a broadcast
 * PendingIntent carrying the link, cc and platform.
 */
package com.dralania.org.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.TimeUtils;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.event.PushNewGetStudentEvent;
import com.dralania.org.event.PushNewIMMsgEvent;
import com.dralania.org.event.PushStudentSelectEvent;

import java.util.Calendar;

public class PushUtils {

    private static final String TAG = PushUtils.class.getSimpleName();

    /**
     * There is one id per category, so calling notify with an id that is already showing replaces
     * that notification instead of adding another.
     */
    private static final int MSG_GET_STU_NOTIFICATION_ID = 1;
    private static final int MSG_IM_NOTIFICATION_ID = 2;
    private static final int MSG_SYS_NOTIFICATION_ID = 3;
    private static final int MSG_OTHER_ID = 4;

    private static NotificationManager notificationManager = null;

    /**
     * Conversation id of the chat notification shown most recently; tryClearIMNotification
     * compares against it.
     */
    private static long mIMNotificationId;

    /**
     * Categories accepted by showNotification. They differ from the action type codes used in
     * PushMessageReceiver.
     */
    public static final int TYPE_CHAT_MSG = 1;
    public static final int TYPE_SYSTEM_MSG = 2;
    public static final int TYPE_GET_STUDENT = 3;
    public static final int TYPE_OTHER = 4;

    /**
     * This overload passes a null param, so it must not be used for TYPE_CHAT_MSG, where the param
     * is cast and unboxed to a long.
     */
    public static void showNotification(Context context, int msgType, String s, String title,
                                        String msg, String cc, String platForm) {
        showNotification(context, msgType, s, null, title, msg, cc, platForm);
    }

    public static void showNotification(Context context, int msgType, String s, Object param,
                                        String title, String msg, String cc, String platForm) {

        checkNotifyManager(context);
        Notification newNotification = createNotification(context, s, title, msg, cc, platForm);

        switch (msgType) {
            case TYPE_CHAT_MSG:
                notificationManager.notify(MSG_IM_NOTIFICATION_ID, newNotification);
                // Records whose conversation the shown chat notification belongs to, for
                // tryClearIMNotification.
                mIMNotificationId = (Long) param;
                break;
            case TYPE_SYSTEM_MSG:
                notificationManager.notify(MSG_SYS_NOTIFICATION_ID, newNotification);
                break;
            case TYPE_GET_STUDENT:
                notificationManager.notify(MSG_GET_STU_NOTIFICATION_ID, newNotification);
                break;
            default:
                notificationManager.notify(MSG_OTHER_ID, newNotification);
                break;

        }

    }

    public static void tryClearGetStudentNotification(Context context) {
        checkNotifyManager(context);
        notificationManager.cancel(MSG_GET_STU_NOTIFICATION_ID);
    }

    /**
     * Cancels the chat notification only when uid matches the last shown conversation id, so
     * viewing a different chat leaves it in place. tryClearAllIMNotification cancels it
     * regardless.
     */
    public static void tryClearIMNotification(Context context, long uid) {
        checkNotifyManager(context);
        if (uid == mIMNotificationId) {
            notificationManager.cancel(MSG_IM_NOTIFICATION_ID);
        }
    }

    public static void tryClearAllIMNotification(Context context) {
        checkNotifyManager(context);
        notificationManager.cancel(MSG_IM_NOTIFICATION_ID);
    }

    public static void tryClearSysNotification(Context context) {
        checkNotifyManager(context);
        notificationManager.cancel(MSG_SYS_NOTIFICATION_ID);
    }

    /**
     * A role of -1 means no role and leaves event.role unset. Any other value is converted with
     * IMMessageUserRole.valueOf.
     */
    public static void sendNewIMEvent(String title, String msg, long userNumber, int role, String name) {
        PushNewIMMsgEvent event = new PushNewIMMsgEvent();
        event.title = title;
        event.msg = msg;
        event.userNumber = userNumber;
        if (role != -1) event.role = IMConstants.IMMessageUserRole.valueOf(role);
        event.userName = name;
        EventUtils.postEvent(event);
    }

    public static void sendNewGetStudentEvent() {
        PushNewGetStudentEvent event = new PushNewGetStudentEvent();
        EventUtils.postEvent(event);
    }

    public static void sendStudentSelectEvent(long order_id, long teacher_id) {
        PushStudentSelectEvent event = new PushStudentSelectEvent();
        event.order_id = order_id;
        event.teacher_id = teacher_id;
        EventUtils.postEvent(event);
    }

    /**
     * Creates the shared manager and builder on first use. The builder's small icon, defaults,
     * timestamp and auto-cancel are set only once, here.
     */
    private static void checkNotifyManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        if (mNewQuestionNotifyBuilder == null) {
            mNewQuestionNotifyBuilder = new NotificationCompat.Builder(context);
            mNewQuestionNotifyBuilder.setSmallIcon(R.drawable.ic_logo_notify)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
        }
    }

    private static NotificationCompat.Builder mNewQuestionNotifyBuilder;

    /**
     * Builds the click intent for PushOnClickReceiver and sets it, with the message text, on the
     * shared builder. It then replaces the built notification's content view with a custom layout
     * showing the title, the message and the current time.
     */
    private static Notification createNotification(Context context, String s, String title, String msg, String cc, String platForm) {
        Intent receiverIntent = new Intent(context, PushOnClickReceiver.class);
        receiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        receiverIntent.putExtra("s", s);
        receiverIntent.putExtra("cc", cc);
        receiverIntent.putExtra("platform", platForm);

        PendingIntent pendingIntent;

        // Each push (its link and cc) has its own request code, so each notification keeps its
        // own PendingIntent and its click opens its own link.
        int requestCode = (s + cc).hashCode();
        // On API 19 a matching PendingIntent is cancelled and created again. On other versions the
        // existing one is kept and its extras are replaced by this intent's.
        if (android.os.Build.VERSION.SDK_INT == 19) {
            pendingIntent = PendingIntent.getBroadcast(App.applicationContext, requestCode, receiverIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(App.applicationContext, requestCode, receiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mNewQuestionNotifyBuilder.setContentIntent(pendingIntent)
                .setContentText(msg);

        Notification notification = mNewQuestionNotifyBuilder.build();
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.layout_push_notification);
        contentView.setTextViewText(R.id.layout_push_notification_tv_title, title);
        contentView.setTextViewText(R.id.layout_push_notification_tv_text, msg);
        contentView.setTextViewText(R.id.layout_push_notification_time,
                TimeUtils.formatTime1(Calendar.getInstance().getTime()));
        // Set after build, so this layout replaces whatever content view the builder produced.
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

}
