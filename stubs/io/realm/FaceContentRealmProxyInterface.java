// Stand-in for the accessor interface that Realm's annotation processor generates for FaceContent.
package io.realm;

public interface FaceContentRealmProxyInterface {
    long realmGet$content_id();
    int realmGet$face_id();
    int realmGet$height();
    int realmGet$id();
    int realmGet$posx();
    int realmGet$posy();
    int realmGet$width();
    void realmSet$content_id(long value);
    void realmSet$face_id(int value);
    void realmSet$height(int value);
    void realmSet$id(int value);
    void realmSet$posx(int value);
    void realmSet$posy(int value);
    void realmSet$width(int value);
}
