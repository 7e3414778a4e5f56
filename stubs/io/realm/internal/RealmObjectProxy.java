// Stand-in for Realm's proxy interface; the stand-in store keeps plain model objects, so no model is a proxy.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
