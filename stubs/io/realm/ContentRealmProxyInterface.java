// Stand-in for the accessor interface that Realm's annotation processor generates for Content.
package io.realm;

public interface ContentRealmProxyInterface {
    int realmGet$camera_id();
    String realmGet$checksum();
    String realmGet$filename();
    float realmGet$geo_lat();
    float realmGet$geo_lon();
    short realmGet$height();
    long realmGet$id();
    String realmGet$local_id();
    int realmGet$location_id();
    long realmGet$taken_at();
    int realmGet$type();
    int realmGet$user_id();
    int realmGet$volume_id();
    short realmGet$width();
    void realmSet$camera_id(int value);
    void realmSet$checksum(String value);
    void realmSet$filename(String value);
    void realmSet$geo_lat(float value);
    void realmSet$geo_lon(float value);
    void realmSet$height(short value);
    void realmSet$id(long value);
    void realmSet$local_id(String value);
    void realmSet$location_id(int value);
    void realmSet$taken_at(long value);
    void realmSet$type(int value);
    void realmSet$user_id(int value);
    void realmSet$volume_id(int value);
    void realmSet$width(short value);
}
