/*
 * Stores an album as a Realm row: a long primary key, a name, a created_at int, an owner user_id
 * and a suggested value held as a short. Realm's proxy subclass overrides the realmGet$/realmSet$
 * pairs on a managed object to read and write the stored row. An unmanaged instance just uses the
 * plain fields. toBundle feeds toMap, which hands the React Native bridge a map.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.AlbumRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Album extends RealmObject implements AlbumRealmProxyInterface {

    @PrimaryKey
    public long id;
    public String name;
    private int created_at;
    private int user_id;
    private short suggested;


    /**
     * Only a Realm proxy instance injects its object context; a plain new Album() skips this and
     * stays unmanaged.
     */
    public Album() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Exports only id, name and created_at, so user_id and suggested never reach the bridge. Each
     * read goes through an accessor so that a managed proxy supplies stored values rather than the
     * unset fields.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putLong("id", this.realmGet$id());
        b.putString("name", this.realmGet$name());
        b.putInt("created_at", this.realmGet$created_at());
        return b;
    }

    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }

    @Override
    public int realmGet$created_at() {
        return this.created_at;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public short realmGet$suggested() {
        return this.suggested;
    }

    @Override
    public int realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public void realmSet$created_at(int value) {
        this.created_at = value;
    }

    @Override
    public void realmSet$id(long value) {
        this.id = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$suggested(short value) {
        this.suggested = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        this.user_id = value;
    }
}
