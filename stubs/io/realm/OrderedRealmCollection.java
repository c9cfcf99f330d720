// Stands in for Realm's io.realm.OrderedRealmCollection: the list type RealmRecyclerViewAdapter
// takes; RealmResults is its one implementation here.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    /** Deletes every object in the collection; false when it was empty. */
    boolean deleteAllFromRealm();

    /** False once the Realm the collection came from is closed. */
    boolean isValid();
}
