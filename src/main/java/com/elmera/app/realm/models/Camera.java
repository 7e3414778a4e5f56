/*
 * Stores a camera as a Realm row: an int primary key, make, model, display_name and an int type.
 * getId reads through the accessor so a managed proxy returns the stored key. toBundle gathers
 * every field and toMap converts that bundle into a React Native bridge map.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.CameraRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Camera extends RealmObject implements CameraRealmProxyInterface {

    @PrimaryKey
    public int id;
    private String make;
    private String model;
    public String display_name;
    private int type;


    public Camera() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    /**
     * The int id is widened and written with putLong, so the "id" entry is long-typed while type
     * stays an int. A null make, model or display_name is put into the bundle as a null string
     * rather than being skipped. Reads use the accessors so managed objects report stored values.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();

        b.putLong("id", this.realmGet$id());
        b.putString("make", this.realmGet$make());
        b.putString("model", this.realmGet$model());
        b.putString("display_name", this.realmGet$display_name());
        b.putInt("type", this.realmGet$type());

        return b;
    }

    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }

    @Override
    public String realmGet$display_name() {
        return this.display_name;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$make() {
        return this.make;
    }

    @Override
    public String realmGet$model() {
        return this.model;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$display_name(String value) {
        this.display_name = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$make(String value) {
        this.make = value;
    }

    @Override
    public void realmSet$model(String value) {
        this.model = value;
    }

    @Override
    public void realmSet$type(int value) {
        this.type = value;
    }
}
