/*
 * Stores a place as a Realm row: an int primary key, a name, float coordinates, a parent_id and a
 * level. The constructor injects Realm's context only on a managed proxy. toBundle feeds toMap,
 * which is package-private, so only code in this models package can call it. Nothing here follows
 * parent_id to another row.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.LocationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Location extends RealmObject implements LocationRealmProxyInterface {

    @PrimaryKey
    public int id;
    public String name;
    public float geo_lat;
    public float geo_lon;
    public int parent_id;
    public int level;


    public Location() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Exports id, name and the two coordinates. parent_id and level are not sent to the bridge.
     * Reads go through the accessors so a managed proxy supplies stored values.
     */
    private Bundle toBundle() {
        Bundle b = new Bundle();

        b.putInt("id", this.realmGet$id());
        b.putString("name", this.realmGet$name());
        b.putFloat("geo_lat", this.realmGet$geo_lat());
        b.putFloat("geo_lon", this.realmGet$geo_lon());

        return b;
    }

    WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }


    /**
     * Each accessor from here down only reads or writes its matching field. On a managed object,
     * Realm's proxy overrides them to use the stored row instead.
     */
    @Override
    public float realmGet$geo_lat() {
        return this.geo_lat;
    }

    @Override
    public float realmGet$geo_lon() {
        return this.geo_lon;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$level() {
        return this.level;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public int realmGet$parent_id() {
        return this.parent_id;
    }

    @Override
    public void realmSet$geo_lat(float value) {
        this.geo_lat = value;
    }

    @Override
    public void realmSet$geo_lon(float value) {
        this.geo_lon = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$level(int value) {
        this.level = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$parent_id(int value) {
        this.parent_id = value;
    }
}
