// Stand-in for Realm (io.realm; its native core does not load on a JVM): the contents of one
// database file, a table of objects per model class, written only inside a transaction.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private long schemaVersion;

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    synchronized void open(RealmConfiguration configuration) {
        // Only the version numbers are compared, so a changed model class with an unchanged
        // version opens as is, unlike Realm, which asks for a migration on any schema change.
        if (configuration.getSchemaVersion() == schemaVersion) {
            return;
        }
        if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
            // Realm throws RealmMigrationNeededException here, and this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Migration is required: schema version " + schemaVersion
                    + " is stored, " + configuration.getSchemaVersion() + " is asked for");
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.store = null;
            }
        }
        tables.clear();
        schemaVersion = configuration.getSchemaVersion();
    }

    /**
     * Writes go straight into the tables and show to other threads at once, and there is no way to
     * roll them back, unlike Realm, which isolates a transaction until commit and offers
     * cancelTransaction.
     */
    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
    }

    void commitTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        writeLock.unlock();
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** A snapshot of the objects stored for clazz, in insertion order. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz) {
        checkInTransaction();
        if (primaryKey(clazz) != null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key: use copyToRealmOrUpdate");
        }
        E object = newInstance(clazz);
        add(object);
        return object;
    }

    synchronized <E extends RealmObject> E upsert(E object) {
        checkInTransaction();
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return toManaged(object, new IdentityHashMap<Object, Object>());
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.remove(object);
        }
        object.store = null;
    }

    synchronized <E extends RealmObject> E detachedCopy(E object) {
        return detachedCopy(object, new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E toManaged(E object, IdentityHashMap<Object, Object> done) {
        if (object.store == this) {
            return object;
        }
        Object already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = primaryKey(clazz);
        E managed = null;
        if (key != null) {
            Object keyValue = read(key, object);
            for (E stored : all(clazz)) {
                if (Objects.equals(read(key, stored), keyValue)) {
                    managed = stored;
                    break;
                }
            }
        }
        if (managed == null) {
            managed = newInstance(clazz);
            add(managed);
        }
        done.put(object, managed);
        for (Field field : fields(clazz)) {
            Object value = read(field, object);
            // Only a direct RealmObject value is made managed, so a list of model objects is
            // stored as the same list with its elements left unmanaged, unlike Realm, which copies
            // the list's elements in too.
            if (value instanceof RealmObject) {
                value = toManaged((RealmObject) value, done);
            }
            write(field, managed, value);
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E detachedCopy(E object, IdentityHashMap<Object, Object> done) {
        Object already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        E copy = newInstance((Class<E>) object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = detachedCopy((RealmObject) value, done);
            }
            write(field, copy, value);
        }
        return copy;
    }

    private void add(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        table.add(object);
        object.store = this;
    }

    /** The persisted fields of a model class: all non-static, non-transient ones. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields marked @Ignore are kept and copied here too, unlike Realm, which
                    // leaves them out.
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a no-argument constructor", e);
        }
    }
}
