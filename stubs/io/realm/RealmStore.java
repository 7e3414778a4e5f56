// Stand-in for Realm's storage engine: the model objects of one configuration file, in memory and
// shared by every open Realm instance of it, saved as JSON with the schema version on each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final File file;
    private final long version;
    private int openCount;
    private long modCount;
    /**
     * Saved rows of the classes that no query or write has used yet, by class name.
     */
    private final Map<String, List<Map<String, Object>>> unloaded;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> keys = new HashMap<>();
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RealmStore(File file, long version, Map<String, List<Map<String, Object>>> unloaded) {
        this.file = file;
        this.version = version;
        this.unloaded = unloaded;
    }

    static RealmStore open(RealmConfiguration config) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(config.getPath());
            if (store == null) {
                store = load(config);
                OPEN.put(config.getPath(), store);
            }
            store.openCount++;
            return store;
        }
    }

    /**
     * Once the last instance closes, the next open reads the file again.
     */
    void release() {
        synchronized (OPEN) {
            if (--openCount == 0) {
                OPEN.remove(file.getAbsolutePath());
            }
        }
    }

    /**
     * This stub deletes only the one data file, while Realm's deleteRealm also removes the
     * auxiliary files it keeps beside the data file, such as the lock file.
     */
    static boolean delete(RealmConfiguration config) {
        synchronized (OPEN) {
            if (OPEN.containsKey(config.getPath())) {
                throw new IllegalStateException("It's not allowed to delete the file of an open Realm: " + config.getPath());
            }
            return config.file.delete();
        }
    }

    /**
     * A saved store of a lower schema version goes through the configuration's migration, and is
     * saved at the new version.
     */
    private static RealmStore load(RealmConfiguration config) {
        Map<String, List<Map<String, Object>>> rows = new HashMap<>();
        if (!config.file.exists()) {
            return new RealmStore(config.file, config.schemaVersion, rows);
        }
        long savedVersion;
        try {
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(config.file.toPath()), StandardCharsets.UTF_8));
            savedVersion = saved.getLong("schemaVersion");
            JSONObject tables = saved.getJSONObject("tables");
            Iterator<String> names = tables.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray array = tables.getJSONArray(name);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(toMap(array.getJSONObject(i)));
                }
                rows.put(name, list);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + config.file, e);
        }
        if (savedVersion > config.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion + " is less than last set version " + savedVersion);
        }
        RealmStore store = new RealmStore(config.file, config.schemaVersion, rows);
        if (savedVersion < config.schemaVersion) {
            if (config.migration != null) {
                config.migration.migrate(new DynamicRealm(rows), savedVersion, config.schemaVersion);
            }
            store.save();
        }
        return store;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> row = new LinkedHashMap<>();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            Object value = json.get(name);
            row.put(name, value == JSONObject.NULL ? null : value);
        }
        return row;
    }

    static Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Field f : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        Field field = fields(clazz).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
        }
        return field;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Object row, Field field) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object row, Field field, Object value) {
        Object converted = convert(field.getType(), value);
        // In this stub, a null value for a primitive field leaves the field as it was, whereas
        // Realm's JSON import throws IllegalArgumentException when the JSON sets a non-nullable
        // field to null.
        if (converted == null && field.getType().isPrimitive()) {
            return;
        }
        try {
            field.set(row, converted);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Class<?> type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        Number n = value instanceof Number ? (Number) value : new BigDecimal(value.toString());
        if (type == int.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == short.class) {
            return n.shortValue();
        } else if (type == float.class) {
            return n.floatValue();
        }
        return value;
    }

    /**
     * Numbers by value across their types: floating ones as Double, the others as Long.
     */
    static Object normalize(Object value) {
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Object x = normalize(a);
            Object y = normalize(b);
            if (x instanceof Long && y instanceof Long) {
                return Long.compare((Long) x, (Long) y);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            return (RealmObject) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + clazz.getSimpleName(), e);
        }
    }

    private static JSONObject toJson(RealmObject row) {
        JSONObject json = new JSONObject();
        try {
            for (Field f : fields(row.getClass()).values()) {
                Object value = get(row, f);
                json.put(f.getName(), value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            keys.put(clazz, new HashMap<Object, RealmObject>());
            List<Map<String, Object>> saved = unloaded.remove(clazz.getSimpleName());
            if (saved != null) {
                for (Map<String, Object> values : saved) {
                    insert(clazz, fill(newInstance(clazz), values));
                }
            }
        }
        return table;
    }

    private RealmObject fill(RealmObject row, Map<String, Object> values) {
        for (Field f : fields(row.getClass()).values()) {
            if (values.containsKey(f.getName())) {
                set(row, f, values.get(f.getName()));
            }
        }
        return row;
    }

    private void insert(Class<?> clazz, RealmObject row) {
        table(clazz).add(row);
        Field key = primaryKey(clazz);
        if (key != null) {
            keys.get(clazz).put(normalize(get(row, key)), row);
        }
    }

    private RealmObject find(Class<?> clazz, Object key) {
        table(clazz);
        return keys.get(clazz).get(normalize(key));
    }

    synchronized void insertOrUpdate(RealmObject object) {
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        RealmObject row = key == null ? null : find(clazz, get(object, key));
        if (row != object) {
            RealmObject target = row == null ? newInstance(clazz) : row;
            for (Field f : fields(clazz).values()) {
                set(target, f, get(object, f));
            }
            if (row == null) {
                insert(clazz, target);
            }
        }
        modCount++;
    }

    synchronized void createOrUpdate(Class<?> clazz, JSONObject json) throws JSONException {
        Map<String, Object> values = toMap(json);
        Field key = primaryKey(clazz);
        RealmObject row = null;
        // In this stub, a model class with no primary key gets a new row inserted from the JSON,
        // unlike Realm, whose createOrUpdate-from-JSON methods throw IllegalArgumentException for
        // a class without a primary key.
        if (key != null) {
            if (!values.containsKey(key.getName())) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " JSON has no primary key " + key.getName());
            }
            row = find(clazz, convert(key.getType(), values.get(key.getName())));
        }
        if (row == null) {
            insert(clazz, fill(newInstance(clazz), values));
        } else {
            fill(row, values);
        }
        modCount++;
    }

    synchronized void delete(Class<?> clazz, List<? extends RealmObject> rows) {
        final Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        gone.addAll(rows);
        table(clazz).removeIf(gone::contains);
        keys.get(clazz).values().removeIf(gone::contains);
        modCount++;
    }

    synchronized <E extends RealmObject> List<E> rows(RealmResults<E> results) {
        if (!results.loaded) {
            return Collections.emptyList();
        }
        if (results.rows == null || results.evaluatedAt != modCount) {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : table(results.clazz)) {
                if (RealmQuery.matches(results.filter, row)) {
                    rows.add(results.clazz.cast(row));
                }
            }
            if (results.distinctField != null) {
                Field field = field(results.clazz, results.distinctField);
                Map<Object, E> firsts = new LinkedHashMap<>();
                for (E row : rows) {
                    Object value = normalize(get(row, field));
                    if (!firsts.containsKey(value)) {
                        firsts.put(value, row);
                    }
                }
                rows = new ArrayList<>(firsts.values());
            }
            if (results.sortField != null) {
                final Field field = field(results.clazz, results.sortField);
                Comparator<E> order = (a, b) -> compare(get(a, field), get(b, field));
                rows.sort(results.sortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            results.rows = rows;
            results.evaluatedAt = modCount;
        }
        return results.rows;
    }

    synchronized String fingerprint(RealmResults<?> results) {
        StringBuilder sb = new StringBuilder();
        for (RealmObject row : rows(results)) {
            sb.append(System.identityHashCode(row)).append(toJson(row)).append('\n');
        }
        return sb.toString();
    }

    synchronized void observe(RealmResults<?> results) {
        observed.add(new WeakReference<RealmResults<?>>(results));
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    void commit() {
        synchronized (this) {
            modCount++;
            save();
        }
        // This stub delivers change notifications for every observed result through the main
        // looper, whichever thread created the results, while Realm delivers each Realm instance's
        // notifications on the looper of that instance's own thread.
        post(this::deliver);
    }

    private void deliver() {
        List<RealmResults<?>> targets = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<RealmResults<?>>> it = observed.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) {
                    it.remove();
                } else {
                    targets.add(results);
                }
            }
        }
        for (RealmResults<?> results : targets) {
            results.notifyIfChanged();
        }
    }

    private synchronized void save() {
        try {
            JSONObject tablesJson = new JSONObject();
            for (Map.Entry<String, List<Map<String, Object>>> saved : unloaded.entrySet()) {
                tablesJson.put(saved.getKey(), new JSONArray(saved.getValue()));
            }
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                JSONArray array = new JSONArray();
                for (RealmObject row : table.getValue()) {
                    array.put(toJson(row));
                }
                tablesJson.put(table.getKey().getSimpleName(), array);
            }
            JSONObject root = new JSONObject();
            root.put("schemaVersion", version);
            root.put("tables", tablesJson);
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot save " + file, e);
        }
    }
}
