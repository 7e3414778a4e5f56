/*
 * Realm row for a user keyed by int id, with an indexed nullable guser_id, that can turn itself
 * into a React Native map.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {
    @PrimaryKey
    public int id;
    private String email;
    private String name;
    private int created_at;
    @Index
    public Long guser_id;
    public User(){}

    public int getId() {
        return this.id;
    }

    public Long realmGet$guser_id() {
        return this.guser_id;
    }

    private Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("id", this.id);
        b.putString("name", this.name);
        return b;
    }

    /**
     * Builds the map through a Bundle, so only id and name are sent; email, created_at and
     * guser_id are left out.
     */
    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }
}
