/*
 * Realm schema migration: when the stored schema version is 1, Photo gets a String "uri" field,
 * and from any other old version the schema is left unchanged.
 */
package com.fentanor.photowidget.application;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class RealmMigrations implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Version 1 -> 2: Photo gains a "uri" field.
        if (oldVersion == 1) {
            schema.get("Photo")
                    .addField("uri", String.class);
        }

    }
}
