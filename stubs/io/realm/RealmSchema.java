// Stands in for Realm's io.realm.RealmSchema: the classes of the stored file, by simple name.
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /** From the stored field names of each class, keyed by the class's full name. */
    RealmSchema(Map<String, String[]> stored) {
        for (Map.Entry<String, String[]> e : stored.entrySet()) {
            String name = e.getKey().substring(e.getKey().lastIndexOf('.') + 1);
            classes.put(name, new RealmObjectSchema(name, new LinkedHashSet<>(Arrays.asList(e.getValue()))));
        }
    }

    /** The class's schema, null when the file has no such class. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
