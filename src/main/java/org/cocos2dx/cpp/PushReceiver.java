/*
 * Shows a notification when the alarm broadcast arrives, unless the "push" flag in the "PushFile"
 * preferences is false; a missing flag counts as on. The title and message come from the
 * broadcast's extras, and tapping the notification opens AppActivity.
 */
package org.cocos2dx.cpp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brimemex.omona.R;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BrimeMex", "onReceive!!!");
        SharedPreferences sharedPreferences = context.getSharedPreferences("PushFile", Context.MODE_PRIVATE);
        boolean isPush = sharedPreferences.getBoolean("push", true);
        if(isPush){ // push on 일 때 알림 실행
            String title = intent.getExtras().getString("title");
            String message = intent.getExtras().getString("message");

            Intent resultIntent = new Intent(context, AppActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds AppActivity's declared parent activities, so Back from the opened screen
            // follows that hierarchy.
            stackBuilder.addParentStack(AppActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts
            // and replaces its extras.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_stat_default)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager notifManager= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 0 means each new notification replaces the previous one rather than
            // stacking.
            notifManager.notify(0, mBuilder.build());
        }
    }

}
