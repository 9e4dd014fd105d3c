/*
 * Posts status-bar notifications that open an activity when tapped. The shorter overloads fill in
 * defaults and end in the full method: BackupHomeActivity as the target, request and notification
 * id 1, and the launcher icon.
 */
package com.pelbero.remobackupfree.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelbero.remobackupfree.BackupHomeActivity;
import com.pelbero.remobackupfree.R;

public class NotificationCreator {
    private NotificationManager notificationManager;
    private Context mContext;
    
    private static final int OPEN_APP_ID = 10000;

    public NotificationCreator(Context context) {
        mContext = context;
        notificationManager = (NotificationManager)mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Defaults to a dismissible notification with id 1 that opens BackupHomeActivity.
     */
    public void notifyLegend(String title, String message) {
        Intent intent = new Intent(mContext, BackupHomeActivity.class);
        this.notifyLegend(title, message, false, 1, intent);
    }

    public void notifyLegend(String title, String message, boolean withPushing,
            int id, Intent intent) {
        int icon = R.drawable.ic_launcher;
        this.notifyLegend(title, message, withPushing, id, intent, icon);
    }

    public void notifyLegend(String title, String message, boolean withPushing,
            int id, Intent intent, int icon) {

        // A fresh NotificationManager is fetched on each call; the constructor's field is not used
        // here.
        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, message, when);
        // With a null intent, the notification is posted without a title, text or tap action set.
        if(intent != null) {
            PendingIntent picecontent = PendingIntent.getActivity(mContext, id,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setLatestEventInfo(mContext, title, message,
                    picecontent);
        }

        if (withPushing) {
            // The ongoing flag replaces all flags, so the notification cannot be swiped away. The
            // other branch ORs in auto-cancel, so a tap dismisses it.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        } else {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        mNotificationManager.notify(id, notification);
    }
}
