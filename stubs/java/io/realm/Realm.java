// Stand-in for Realm (io.realm; its native core does not load on a JVM): an in-memory database,
// one per file name under the app's files dir, that keeps, queries and deletes model objects.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    static Context applicationContext;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        String path;
        synchronized (Realm.class) {
            if (applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            path = new File(applicationContext.getFilesDir(), configuration.getRealmFileName()).getPath();
        }
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(configuration.getSchemaVersion());
                STORES.put(path, store);
            }
        }
        store.open(configuration);
        // Instances may be used from any thread here, unlike Realm, which throws when one is used
        // off the thread that opened it.
        return new Realm(store);
    }

    public void beginTransaction() {
        store.beginTransaction();
    }

    public void commitTransaction() {
        store.commitTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return store.create(clazz);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.upsert(object));
        }
        return managed;
    }

    /** Detached copies: changing them changes nothing stored until they are copied back. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(store.detachedCopy(object));
        }
        return copies;
    }

    /** The data lives on in the store, as in the file of a closed Realm. */
    public void close() {
    }
}
