// Stands in for Realm's io.realm.Sort: the order RealmQuery.sort takes.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
