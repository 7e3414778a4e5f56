// Stand-in for the accessor interface that Realm's annotation processor generates for CommemorativeDate.
package io.realm;

public interface CommemorativeDateRealmProxyInterface {
    int realmGet$day();
    int realmGet$month();
    String realmGet$name();
    int realmGet$year();
    void realmSet$day(int value);
    void realmSet$month(int value);
    void realmSet$name(String value);
    void realmSet$year(int value);
}
