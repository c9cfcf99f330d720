/*
 * Provides the small widget size: it unlinks removed widgets from their albums in Realm, and after
 * handling any broadcast it resets the alarm and redraws all widgets through DeviceBootReceiver.
 */
package com.fentanor.photowidget.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.fentanor.photowidget.model.Album;
import com.fentanor.photowidget.receiver.DeviceBootReceiver;

import io.realm.Realm;

public class SmallPhotoWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    // When the user deletes the widget, delete the widget_id.
    final Realm realm = Realm.getDefaultInstance();
    for (int id : appWidgetIds) {
        // Each deleted id clears at most one album, the first whose widgetId matches, and sets
        // both of its ids back to -1.
        final Album album = realm.where(Album.class)
                .equalTo("widgetId", id)
                .findFirst();
        if (album != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    album.setWidgetId(-1);
                    album.setCurrentPhotoId(-1);
                }
            });
        }
    }
    if (realm != null) {
        realm.close();
    }
}

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the broadcast to onUpdate or onDeleted first, so a deletion is written
        // before the alarm reset and widget restart, which run for every action received.
        super.onReceive(context, intent);
        DeviceBootReceiver.resetAlarm(context);
        DeviceBootReceiver.restartAllWidgets(context);
    }
}
