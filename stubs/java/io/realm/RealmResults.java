// Stand-in for Realm (io.realm; its native core does not load on a JVM): the objects a query
// found, taken when it ran (a snapshot, not a live view).
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(objects);
        // An empty result skips the field lookup, so a wrong field name passes unnoticed, unlike
        // Realm, which always rejects it.
        if (!sorted.isEmpty()) {
            final Field field = RealmStore.field(sorted.get(0).getClass(), fieldName);
            Comparator<E> byField = new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) RealmStore.read(field, a);
                    Comparable y = (Comparable) RealmStore.read(field, b);
                    if (x == null || y == null) {
                        return x == y ? 0 : (x == null ? -1 : 1);
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(sorted, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return new RealmResults<>(sorted);
    }

    /** Deletes every object in these results from the Realm; must run inside a transaction. */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : objects) {
            if (object.store != null) {
                object.store.delete(object);
            }
        }
        objects.clear();
        return true;
    }
}
