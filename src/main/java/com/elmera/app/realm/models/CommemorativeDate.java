/*
 * Stores a named day, month and year as a Realm row, with every field indexed for queries. There
 * is no primary key, so several rows with the same name and values can coexist. A no-argument
 * constructor serves Realm, and the four-argument one fills all fields.
 */
package com.elmera.app.realm.models;

import io.realm.CommemorativeDateRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.internal.RealmObjectProxy;

public class CommemorativeDate extends RealmObject implements CommemorativeDateRealmProxyInterface {

    public CommemorativeDate() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Injects the context before any realmSet$ call, so a proxy has it before the writes. The
     * values are stored exactly as given with no range check, so a day of 0 or a month of 13 is
     * accepted.
     */
    public CommemorativeDate(String name, int day, int month, int year) {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$name(name);
        this.realmSet$day(day);
        this.realmSet$month(month);
        this.realmSet$year(year);
    }

    @Index
    public String name;
    @Index
    public int day;
    @Index
    public int month;
    @Index
    public int year;

    @Override
    public int realmGet$day() {
        return this.day;
    }

    @Override
    public int realmGet$month() {
        return this.month;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public int realmGet$year() {
        return this.year;
    }

    @Override
    public void realmSet$day(int value) {
        this.day = value;
    }

    @Override
    public void realmSet$month(int value) {
        this.month = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$year(int value) {
        this.year = value;
    }
}
