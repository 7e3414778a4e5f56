// Stand-in for the accessor interface that Realm's annotation processor generates for AlbumContent.
package io.realm;

public interface AlbumContentRealmProxyInterface {
    long realmGet$album_id();
    long realmGet$id();
    long realmGet$content_id();
    void realmSet$album_id(long value);
    void realmSet$id(long value);
    void realmSet$content_id(long value);
}
