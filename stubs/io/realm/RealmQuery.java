// Stands in for Realm's io.realm.RealmQuery: conditions and a sort on the model's field names,
// evaluated against the store's objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field f = Store.field(clazz, fieldName);
        conditions.add(o -> {
            Object v = Store.get(f, o);
            return value == null ? v == null : v != null && Store.compare(v, value) == 0;
        });
        return this;
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        Field f = Store.field(clazz, fieldName);
        conditions.add(o -> {
            Object v = Store.get(f, o);
            return v != null && Store.compare(v, value) > 0;
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Store.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    /** Live results: they query again after each change to the store. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The highest value of the field among the matches, null when nothing matches. */
    public Number max(String fieldName) {
        Field f = Store.field(clazz, fieldName);
        Number max = null;
        for (E o : evaluate()) {
            Number v = (Number) Store.get(f, o);
            if (v != null && (max == null || Store.compare(v, max) > 0)) {
                max = v;
            }
        }
        return max;
    }

    /** The stored objects that match, in insertion order unless sorted. */
    List<E> evaluate() {
        Store store = realm.store;
        store.lock.lock();
        try {
            List<E> rows = new ArrayList<>();
            List<RealmObject> table = store.tables.get(clazz);
            if (table != null) {
                for (RealmObject o : table) {
                    if (conditions.stream().allMatch(c -> c.test(o))) {
                        rows.add(clazz.cast(o));
                    }
                }
            }
            // Without a sort, the rows here keep insertion order, whereas Realm itself promises no
            // order for unsorted results.
            if (sortField != null) {
                rows.sort((a, b) -> (sortOrder == Sort.DESCENDING ? -1 : 1)
                        * Store.compare(Store.get(sortField, a), Store.get(sortField, b)));
            }
            return rows;
        } finally {
            store.lock.unlock();
        }
    }
}
