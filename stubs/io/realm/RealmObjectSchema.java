// Stands in for Realm's io.realm.RealmObjectSchema: the fields one stored class records.
package io.realm;

import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fieldNames;

    RealmObjectSchema(String className, Set<String> fieldNames) {
        this.className = className;
        this.fieldNames = fieldNames;
    }

    /**
     * Records a new field. The store takes each field's type from the model class; stored objects
     * hold the field's default (null for a String) until it is set.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // The fieldType argument is ignored here, where Realm creates the column with that type.
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        return this;
    }
}
