// Stand-in for the accessor interface that Realm's annotation processor generates for Client.
package io.realm;

public interface ClientRealmProxyInterface {
    int realmGet$id();
    int realmGet$type();
    int realmGet$user_id();
    void realmSet$id(int value);
    void realmSet$type(int value);
    void realmSet$user_id(int value);
}
