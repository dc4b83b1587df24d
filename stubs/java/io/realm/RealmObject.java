// Stand-in for Realm (io.realm; its native core does not load on a JVM): base of the stored model
// classes. An object is managed once a Realm holds it; then it can be deleted from there.
package io.realm;

/**
 * Managed objects change without a transaction here, unlike Realm's.
 */
public abstract class RealmObject {

    /** The store holding this object, null while it is unmanaged. Transient: not model data. */
    transient RealmStore store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(this);
    }
}
