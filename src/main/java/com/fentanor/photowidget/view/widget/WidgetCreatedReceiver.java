/*
 * Works in two steps in a fixed order: a synchronous Realm transaction writes the type and is
 * committed and closed before updateWidget runs, so anything updateWidget reads from Realm already
 * sees it.
 */
package com.fentanor.photowidget.view.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentanor.photowidget.activity.PhotosActivity;
import com.fentanor.photowidget.model.Album;

import io.realm.Realm;

/**
 * Called back by the launcher once the widget PhotosActivity asked for is pinned: saves the widget
 * type on the album and binds the album to the new widget id through PhotosActivity.updateWidget.
 */
public class WidgetCreatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras fall back to album -1 and the small type.
        int albumId = intent.getIntExtra("extra_widget_album_id", -1);
        int widgetType = intent.getIntExtra("extra_widget_type", PhotosActivity.WIDGET_TYPE_SMALL);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is nothing to bind, so the broadcast is dropped before Realm
        // is opened.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            return;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Album album = realm.where(Album.class).equalTo("id", albumId).findFirst();
                // If the album was removed in the meantime, the type is not saved, but
                // updateWidget is still called for its id.
                if (album != null) {
                    album.setWidgetType(widgetType);
                }
            }
        });
        realm.close();
        // isCreated = true stores the widget id and the first photo on the album and draws it.
        PhotosActivity.updateWidget(context.getPackageName(), context, albumId, widgetId, true);
    }
}
