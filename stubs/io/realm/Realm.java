// Stand-in for Realm 3.x's Realm: an instance over the shared in-memory store of its configuration
// (see RealmStore), with write transactions, upserts and JSON import.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

public class Realm {
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    volatile boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before using Realm.");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call returns a new instance, whereas Realm caches one instance per thread and
        // counts references to it.
        return new Realm(RealmStore.open(configuration));
    }

    /**
     * Throws while any instance of the configuration is open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    /**
     * Does not check that this instance is open, unlike Realm, which throws on a closed instance.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.commit();
        } finally {
            store.writeLock.unlock();
        }
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        store.insertOrUpdate(object);
    }

    /**
     * Upserts each object of the JSON array by its primary key; an existing row keeps the fields
     * that its object leaves out.
     */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        checkInTransaction();
        try {
            JSONArray rows = new JSONArray(json);
            for (int i = 0; i < rows.length(); i++) {
                store.createOrUpdate(clazz, rows.getJSONObject(i));
            }
        } catch (JSONException e) {
            // Realm throws RealmException here instead.
            throw new IllegalArgumentException("Could not read the JSON array", e);
        }
    }

    public void close() {
        if (!closed) {
            closed = true;
            store.release();
        }
    }

    void checkInTransaction() {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
