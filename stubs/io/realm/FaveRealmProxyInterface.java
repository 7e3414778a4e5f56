// Stand-in for the accessor interface that Realm's annotation processor generates for Fave.
package io.realm;

public interface FaveRealmProxyInterface {
    long realmGet$content_id();
    long realmGet$id();
    int realmGet$user_id();
    void realmSet$content_id(long value);
    void realmSet$id(long value);
    void realmSet$user_id(int value);
}
