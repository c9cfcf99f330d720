/*
 * Sets up Realm once per process, so that every Realm.getDefaultInstance call, such as those in
 * WidgetCreatedReceiver and the tests, opens this configuration.
 */
package com.fentanor.photowidget.application;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the album database: schema version 2, migrated by RealmMigrations.
 */
public class PhotoWidgetApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised with a context before a configuration can be built or set as
        // the default.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(new RealmMigrations())
                .build());
    }
}
