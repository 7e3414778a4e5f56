// Stand-in for Realm 3.x's RealmResults: a live list of a query's rows, evaluated again after each
// change to the store, whose listeners hear each commit that changes it.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final Realm realm;
    final Class<E> clazz;
    final List<List<RealmQuery.Term>> filter;
    final String distinctField;
    final String sortField;
    final Sort sortOrder;

    volatile boolean loaded = true;
    List<E> rows;
    long evaluatedAt = -1;

    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private boolean observed;
    private String fingerprint;

    RealmResults(Realm realm, Class<E> clazz, List<List<RealmQuery.Term>> filter, String distinctField, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.filter = filter;
        this.distinctField = distinctField;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int location) {
        return realm.store.rows(this).get(location);
    }

    @Override
    public int size() {
        return realm.store.rows(this).size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        return new RealmResults<>(realm, clazz, filter, distinctField, fieldName, sortOrder);
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<E> gone = new ArrayList<>(this);
        realm.store.delete(clazz, gone);
        return !gone.isEmpty();
    }

    /**
     * This stub accepts a null listener and adds it to the list, unlike Realm, which throws
     * IllegalArgumentException when a null listener is passed.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            fingerprint = realm.store.fingerprint(this);
        }
        if (!observed) {
            observed = true;
            realm.store.observe(this);
        }
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void loadLater() {
        loaded = false;
        realm.store.post(() -> {
            loaded = true;
            notifyIfChanged();
        });
    }

    void notifyIfChanged() {
        if (realm.closed || listeners.isEmpty()) {
            return;
        }
        String current = realm.store.fingerprint(this);
        if (!current.equals(fingerprint)) {
            fingerprint = current;
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
        }
    }
}
