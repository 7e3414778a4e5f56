// Stand-in for the accessor interface that Realm's annotation processor generates for Face.
package io.realm;

public interface FaceRealmProxyInterface {
    int realmGet$id();
    String realmGet$name();
    int realmGet$user_id();
    int realmGet$verified();
    void realmSet$id(int value);
    void realmSet$name(String value);
    void realmSet$user_id(int value);
    void realmSet$verified(int value);
}
