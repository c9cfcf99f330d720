// Stands in for Realm's io.realm.RealmObject: the base of the model classes; a stored object
// knows its store, so it can delete itself.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object, null while it is not stored. */
    Store store;

    /** Removes the object inside a write transaction; links to it become null. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(this);
    }
}
