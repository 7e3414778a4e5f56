// Stand-in for the accessor interface that Realm's annotation processor generates for Location.
package io.realm;

public interface LocationRealmProxyInterface {
    float realmGet$geo_lat();
    float realmGet$geo_lon();
    int realmGet$id();
    int realmGet$level();
    String realmGet$name();
    int realmGet$parent_id();
    void realmSet$geo_lat(float value);
    void realmSet$geo_lon(float value);
    void realmSet$id(int value);
    void realmSet$level(int value);
    void realmSet$name(String value);
    void realmSet$parent_id(int value);
}
