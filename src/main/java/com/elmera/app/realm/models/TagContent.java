/*
 * Realm row linking a tag id to a content id under a string primary key; only content_id has a
 * getter.
 */
package com.elmera.app.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TagContent extends RealmObject {
    @PrimaryKey
    private String id;
    public int tag_id;
    public int content_id;
    public TagContent(){}

    public int realmGet$content_id() {
        return this.content_id;
    }
}
