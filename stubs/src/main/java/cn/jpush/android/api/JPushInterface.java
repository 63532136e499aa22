// Stand-in for JPush's JPushInterface: no push server is reached; local notifications go to Android's NotificationManager.
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Set;

public class JPushInterface {
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    private static final String CHANNEL_ID = "jpush";

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty in this stub. JPush's init starts its push service and connects to the push server,
     * but nothing is started or registered here.
     */
    public static void init(Context context) {
    }

    /**
     * Empty in this stub, as is onResume. JPush uses this pair to collect page usage statistics.
     */
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    /** The app's JPushNotificationQueue keeps the cap itself. */
    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    /** With no push server, alias and tags are taken as set. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static void clearNotificationById(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /** Tapping it broadcasts ACTION_NOTIFICATION_OPENED to the app with the extras and id. */
    public static void addLocalNotification(Context context, JPushLocalNotification ln) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EXTRA, ln.getExtras());
        intent.putExtra(EXTRA_NOTIFICATION_ID, ln.getNotificationId());
        PendingIntent pi = PendingIntent.getBroadcast(context, ln.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(ln.getContent())
                .setContentIntent(pi)
                .setAutoCancel(true);
        // The notification is shown at once. In JPush, a local notification waits for its set
        // broadcast time, but this stub keeps no time.
        nm.notify(ln.getNotificationId(), builder.build());
    }
}
