// Stands in for Realm's storage core (the native shared Realm behind the Realm instances): the
// objects of each model class in memory, one write transaction at a time with rollback, and a file
// in the app's files directory that is rewritten on each commit.
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The file holds the schema version (long), then the field names of each class (class name to
 * String[]), then the rows of each class (class name to a list of Object[] in field-name order).
 * A link to another object is stored as that object's row index in its own class.
 */
final class Store {
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    final RealmConfiguration configuration;
    final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    final ReentrantLock lock = new ReentrantLock();
    /** Counts changes, so live results know when to query again. Guarded by lock. */
    long changes;
    private final Set<Realm> open = new HashSet<>();
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    Store(RealmConfiguration configuration) {
        this.configuration = configuration;
        long storedVersion = -1;
        if (configuration.file.exists()) {
            storedVersion = load();
        }
        // A stored version above configuration.schemaVersion is read without complaint here,
        // whereas Realm throws IllegalArgumentException when the configured schema version is
        // lower than the file's.
        if (storedVersion < configuration.schemaVersion) {
            try {
                save();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private long load() {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
                new FileInputStream(configuration.file)))) {
            long version = in.readLong();
            Map<String, String[]> schema = (Map<String, String[]>) in.readObject();
            Map<String, List<Object[]>> rows = (Map<String, List<Object[]>>) in.readObject();
            // With no migration set, Realm throws RealmMigrationNeededException when the model's
            // fields differ from the file's; this stub loads the rows anyway and matches fields by
            // name, so such a mismatch passes silently.
            if (version < configuration.schemaVersion && configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(new RealmSchema(schema)), version,
                        configuration.schemaVersion);
            }
            // Every object is made first, so that a link can point into any class.
            for (Map.Entry<String, List<Object[]>> e : rows.entrySet()) {
                Class<?> c = Class.forName(e.getKey(), true, Store.class.getClassLoader());
                List<RealmObject> table = table(c);
                for (int i = 0; i < e.getValue().size(); i++) {
                    table.add(create(c));
                }
            }
            for (Map.Entry<String, List<Object[]>> e : rows.entrySet()) {
                List<RealmObject> table = table(Class.forName(e.getKey(), true, Store.class.getClassLoader()));
                String[] names = schema.get(e.getKey());
                for (int i = 0; i < table.size(); i++) {
                    Object[] row = e.getValue().get(i);
                    for (int j = 0; j < names.length; j++) {
                        Field f = fieldOrNull(table.get(i).getClass(), names[j]);
                        // A field the model no longer has is dropped; a new one keeps its default.
                        if (f == null) {
                            continue;
                        }
                        Object value = row[j];
                        if (value != null && RealmObject.class.isAssignableFrom(f.getType())) {
                            value = tables.get(f.getType()).get((Integer) value);
                        }
                        set(f, table.get(i), value);
                    }
                }
            }
            return version;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + configuration.file, e);
        }
    }

    private void save() throws IOException {
        Map<String, String[]> schema = new LinkedHashMap<>();
        Map<String, List<Object[]>> rows = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
            Field[] fields = fields(t.getKey());
            String[] names = new String[fields.length];
            for (int j = 0; j < fields.length; j++) {
                names[j] = fields[j].getName();
            }
            List<Object[]> list = new ArrayList<>();
            for (RealmObject o : t.getValue()) {
                Object[] row = new Object[fields.length];
                for (int j = 0; j < fields.length; j++) {
                    Object value = get(fields[j], o);
                    if (value instanceof RealmObject) {
                        int index = indexOf(tables.get(value.getClass()), value);
                        value = index < 0 ? null : index;
                    }
                    row[j] = value;
                }
                list.add(row);
            }
            schema.put(t.getKey().getName(), names);
            rows.put(t.getKey().getName(), list);
        }
        File tmp = new File(configuration.file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeLong(configuration.schemaVersion);
            out.writeObject(schema);
            out.writeObject(rows);
        }
        Files.move(tmp.toPath(), configuration.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    void attach(Realm realm) {
        synchronized (open) {
            open.add(realm);
        }
    }

    void detach(Realm realm) {
        synchronized (open) {
            open.remove(realm);
        }
    }

    /** True once every instance on this store is closed; the next open reads the file again. */
    boolean isClosed() {
        synchronized (open) {
            return open.isEmpty();
        }
    }

    void begin() {
        if (lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        lock.lock();
        savedTables = new LinkedHashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
            savedTables.put(t.getKey(), new ArrayList<>(t.getValue()));
            Field[] fields = fields(t.getKey());
            for (RealmObject o : t.getValue()) {
                Object[] values = new Object[fields.length];
                for (int j = 0; j < fields.length; j++) {
                    values[j] = get(fields[j], o);
                }
                savedValues.put(o, values);
            }
        }
    }

    void commit() {
        try {
            save();
        } catch (IOException e) {
            cancel();
            throw new UncheckedIOException(e);
        }
        end();
        List<Realm> realms;
        synchronized (open) {
            realms = new ArrayList<>(open);
        }
        // Every listener of every open instance runs here, synchronously on the committing thread,
        // once the lock is released; Realm instead delivers change notifications to each instance
        // on its own looper thread.
        for (Realm realm : realms) {
            for (Runnable listener : realm.listeners) {
                listener.run();
            }
        }
    }

    /** Puts back the objects and field values from the start of the transaction. */
    void cancel() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                o.store = null;
            }
        }
        tables.clear();
        tables.putAll(savedTables);
        for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
            Field[] fields = fields(t.getKey());
            for (RealmObject o : t.getValue()) {
                o.store = this;
                Object[] values = savedValues.get(o);
                for (int j = 0; j < fields.length; j++) {
                    set(fields[j], o, values[j]);
                }
            }
        }
        end();
    }

    private void end() {
        changes++;
        savedTables = null;
        savedValues = null;
        lock.unlock();
    }

    private void checkWrite() {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Copies the object's fields into the stored object with the same primary key, or a new one. */
    void insertOrUpdate(RealmObject object) {
        checkWrite();
        Class<?> c = object.getClass();
        List<RealmObject> table = table(c);
        RealmObject target = null;
        for (Field f : fields(c)) {
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                for (RealmObject o : table) {
                    if (Objects.equals(get(f, o), get(f, object))) {
                        target = o;
                    }
                }
            }
        }
        if (target == null) {
            target = create(c);
            table.add(target);
        }
        // Links are copied as plain references and not inserted, so a linked object that is in no
        // table is written to the file as null by save; Realm's insertOrUpdate also inserts or
        // updates every object the given one links to.
        for (Field f : fields(c)) {
            set(f, target, get(f, object));
        }
        changes++;
    }

    /** Removes the object and clears every link that points at it. */
    void delete(RealmObject object) {
        checkWrite();
        List<RealmObject> table = tables.get(object.getClass());
        table.remove(indexOf(table, object));
        object.store = null;
        for (Map.Entry<Class<?>, List<RealmObject>> t : tables.entrySet()) {
            for (Field f : fields(t.getKey())) {
                if (f.getType().isInstance(object)) {
                    for (RealmObject o : t.getValue()) {
                        if (get(f, o) == object) {
                            set(f, o, null);
                        }
                    }
                }
            }
        }
        changes++;
    }

    private List<RealmObject> table(Class<?> c) {
        return tables.computeIfAbsent(c, k -> new ArrayList<>());
    }

    private RealmObject create(Class<?> c) {
        try {
            RealmObject o = (RealmObject) c.getDeclaredConstructor().newInstance();
            o.store = this;
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
    }

    private static int indexOf(List<RealmObject> table, Object object) {
        for (int i = 0; table != null && i < table.size(); i++) {
            if (table.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    /** The model's own instance fields, by which queries and the file name them. */
    static Field[] fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> list = new ArrayList<>();
            // A field marked with Realm's @Ignore is still stored and queried here; Realm skips
            // such fields along with static and transient ones.
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list.toArray(new Field[0]);
        });
    }

    private static Field fieldOrNull(Class<?> c, String name) {
        for (Field f : fields(c)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    static Field field(Class<?> c, String name) {
        Field f = fieldOrNull(c, name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + c.getSimpleName() + "'.");
        }
        return f;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Orders numbers by value and other values by their natural order; null comes first. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
