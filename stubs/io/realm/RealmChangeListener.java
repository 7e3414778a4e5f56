// Stand-in for Realm's RealmChangeListener: hears, on the main looper, each commit that changes its results.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
