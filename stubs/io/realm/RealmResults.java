// Stands in for Realm's io.realm.RealmResults: the live outcome of a query, evaluated again
// whenever the store has changed since it was last read.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final RealmQuery<E> query;
    private List<E> rows;
    private long seen = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    /**
     * No thread check here, unlike Realm, which throws IllegalStateException when results are read
     * from a thread other than the one their Realm was opened on.
     */
    private List<E> rows() {
        if (query.realm.isClosed())
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        Store store = query.realm.store;
        store.lock.lock();
        try {
            if (seen != store.changes) {
                rows = query.evaluate();
                seen = store.changes;
            }
            return rows;
        } finally {
            store.lock.unlock();
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        for (E o : all) {
            ((RealmObject) o).deleteFromRealm();
        }
        return !all.isEmpty();
    }

    @Override
    public boolean isValid() {
        return !query.realm.isClosed();
    }
}
