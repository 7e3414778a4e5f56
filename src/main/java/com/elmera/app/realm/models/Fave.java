/*
 * Stores a Realm row that marks a content_id for an int user_id under a long primary key.
 * LocalContent.isFaved queries this type by content_id and user_id and treats any match as faved.
 * Because of that, several rows for the same pair read the same as one.
 */
package com.elmera.app.realm.models;

import io.realm.FaveRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Fave extends RealmObject implements FaveRealmProxyInterface {

    @PrimaryKey
    private long id;
    public long content_id;
    private int user_id;

    public Fave() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getContent_id() {
        return realmGet$content_id();
    }

    @Override
    public long realmGet$content_id() {
        return this.content_id;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public void realmSet$content_id(long value) {
        this.content_id = value;
    }

    @Override
    public void realmSet$id(long value) {
        this.id = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        this.user_id = value;
    }
}
