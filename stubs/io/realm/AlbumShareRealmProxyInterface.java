// Stand-in for the accessor interface that Realm's annotation processor generates for AlbumShare.
package io.realm;

public interface AlbumShareRealmProxyInterface {
    long realmGet$album_id();
    long realmGet$id();
    int realmGet$user_id();
    void realmSet$album_id(long value);
    void realmSet$id(long value);
    void realmSet$user_id(int value);
}
