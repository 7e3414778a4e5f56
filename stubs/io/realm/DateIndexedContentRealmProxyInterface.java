// Stand-in for the accessor interface that Realm's annotation processor generates for DateIndexedContent.
package io.realm;

public interface DateIndexedContentRealmProxyInterface {
    int realmGet$day();
    int realmGet$dayOfWeek();
    long realmGet$id();
    int realmGet$month();
    int realmGet$type();
    int realmGet$user_id();
    int realmGet$year();
    void realmSet$day(int value);
    void realmSet$dayOfWeek(int value);
    void realmSet$id(long value);
    void realmSet$month(int value);
    void realmSet$type(int value);
    void realmSet$user_id(int value);
    void realmSet$year(int value);
}
