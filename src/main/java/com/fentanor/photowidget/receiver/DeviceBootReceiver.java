/*
 * After the device boots, restores the photo-refresh alarm, which the system drops on reboot, and
 * redraws every album widget. onReceive ignores intents with no action or with any other action.
 * resetAlarm schedules a single AlarmReceiver broadcast, and only when the stored alarm flag is
 * set; AlarmReceiver then reschedules itself. Both helpers are static, so other code can call them
 * without a receiver instance.
 */
package com.fentanor.photowidget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.ultils.MySharePref;
import com.fentanor.photowidget.ultils.OtherUtils;

import io.realm.Realm;
import io.realm.RealmResults;

public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action would make the equals call below throw, so return first.
        if(intent.getAction() == null){
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("CHECKER", "Boot completed");
            // The alarm is scheduled before the widgets redraw.
            resetAlarm(context);
            restartAllWidgets(context);
        }
    }

    public static void restartAllWidgets(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // Same query as AlarmReceiver: albums with widgetId greater than 0.
        RealmResults<Album> results = realm.where(Album.class).greaterThan("widgetId", 0).findAll();
        for (Album a : results) {
            PhotosActivity.updateWidget(context.getPackageName(), context, a.getId(), a.getWidgetId(), false);
        }
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Schedules the next alarm if the alarm flag is set.
     */
    public static void resetAlarm(Context context) {
        MySharePref mySharePref = new MySharePref(context);
        if (mySharePref.getAlarmFlag("key_alarm_set_flag")) {
            int index;
            int interval = mySharePref.getPhotoRefreshIntOpt("key_repeat_time");
            // A stored -1 falls back to index 0; any other value, such as 2, is used as is.
            if (interval == -1) {
                index = 0;
            } else {
                index = interval;
            }
            long delay = OtherUtils.getPhotoRepeatTime(index);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            // Same request code and target as AlarmReceiver's own rescheduling, so only one such
            // alarm is pending.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 400, alarmIntent, 0);
            // The delay counts from now, not from the last time the alarm fired.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
            Log.i("Alarm", "reset");
        } else {
            Log.i("Alarm", "not set");
        }
    }
}
