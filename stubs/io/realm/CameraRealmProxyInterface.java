// Stand-in for the accessor interface that Realm's annotation processor generates for Camera.
package io.realm;

public interface CameraRealmProxyInterface {
    String realmGet$display_name();
    int realmGet$id();
    String realmGet$make();
    String realmGet$model();
    int realmGet$type();
    void realmSet$display_name(String value);
    void realmSet$id(int value);
    void realmSet$make(String value);
    void realmSet$model(String value);
    void realmSet$type(int value);
}
