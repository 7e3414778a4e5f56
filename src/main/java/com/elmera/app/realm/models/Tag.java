/*
 * Realm row pairing an int primary key with a tag name; the two getters return those fields
 * directly.
 */
package com.elmera.app.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Tag extends RealmObject {
    @PrimaryKey
    public int id;
    public String name;
    public Tag(){}

    public int realmGet$id() {
        return this.id;
    }

    public String realmGet$name() {
        return this.name;
    }
}
