// Stand-in for the accessor interface that Realm's annotation processor generates for Album.
package io.realm;

public interface AlbumRealmProxyInterface {
    int realmGet$created_at();
    long realmGet$id();
    String realmGet$name();
    short realmGet$suggested();
    int realmGet$user_id();
    void realmSet$created_at(int value);
    void realmSet$id(long value);
    void realmSet$name(String value);
    void realmSet$suggested(short value);
    void realmSet$user_id(int value);
}
