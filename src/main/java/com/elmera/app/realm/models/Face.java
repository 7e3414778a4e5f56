/*
 * Stores a face as a Realm row: an int primary key, a name, an int verified value and an owner
 * user_id. Each new instance starts with verified set to 0. toMap passes only id and name to the
 * React Native bridge.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.FaceRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Face extends RealmObject implements FaceRealmProxyInterface {

    @PrimaryKey
    public int id;
    public String name;
    private int verified;
    private int user_id;

    public Face() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every construction resets verified to 0, after the context injection. Nothing else in
        // this class sets it apart from the public setter.
        this.realmSet$verified(0);
    }

    /**
     * Puts only id and name into the bundle; verified and user_id stay out of the bridge map.
     */
    private Bundle toBundle() {
        Bundle b = new Bundle();

        b.putInt("id", this.realmGet$id());
        b.putString("name", this.realmGet$name());

        return b;
    }

    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public int realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public int realmGet$verified() {
        return this.verified;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        this.user_id = value;
    }

    @Override
    public void realmSet$verified(int value) {
        this.verified = value;
    }
}
