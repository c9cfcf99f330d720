/*
 * Handles the repeating photo-refresh alarm. Each broadcast redraws every album widget and then
 * schedules itself again, because AlarmManager.set fires only once. The delay comes from the
 * stored repeat-time index through OtherUtils. Request code 400 with the same target matches
 * DeviceBootReceiver.resetAlarm, so both set the same PendingIntent and a new call replaces the
 * pending alarm.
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
import com.fentanor.photowidget.ultils.OtherUtils;
import com.fentanor.photowidget.ultils.TinyDB;

import io.realm.Realm;
import io.realm.RealmResults;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Alarm", "onReceive called");
        // refresh all your widgets
        TinyDB tinyDB = new TinyDB(context);
        int index = tinyDB.getInt("key_repeat_time");
        // The delay is read before the widgets update, but currentTimeMillis is taken after, so
        // the next alarm fires one delay after the updates finish.
        long delay = OtherUtils.getPhotoRepeatTime(index);
        updateAllWidgets(context);
        // set next alarm
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 400, alarmIntent, 0);
        // RTC_WAKEUP wakes the device at the wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);

    }

    /**
     * Update all albums that have a widget using
     * {@link PhotosActivity#updateWidget(String, Context, int, int, boolean)}
     */
    public void updateAllWidgets(Context context) {
        Realm realm = Realm.getDefaultInstance();
        // Only albums with widgetId greater than 0 count as bound to a widget.
        RealmResults<Album> results = realm.where(Album.class).greaterThan("widgetId", 0).findAll();
        for (Album a : results) {
            PhotosActivity.updateWidget(context.getPackageName(), context, a.getId(), a.getWidgetId(), false);
        }
        // Closed after the loop because the Realm results need an open instance while they are
        // iterated.
        if (realm != null) {
            realm.close();
        }
    }
}
