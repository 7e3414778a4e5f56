/*
 * Stores a Realm row of three ints, an id primary key, a user_id and a type, with no helpers
 * beyond the accessor pairs. The constructor injects Realm's object context only when the instance
 * is a managed proxy. Reads and writes otherwise touch the plain fields.
 */
package com.elmera.app.realm.models;

import io.realm.ClientRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Client extends RealmObject implements ClientRealmProxyInterface {

    @PrimaryKey
    private int id;
    private int user_id;
    private int type;

    public Client() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public int realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$type(int value) {
        this.type = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        this.user_id = value;
    }

}
