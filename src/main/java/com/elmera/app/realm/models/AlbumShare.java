/*
 * Stores a Realm row that records an album_id next to an int user_id under a long primary key. It
 * has no helpers beyond the accessor pairs. The album id is a long while the user id is an int, so
 * callers must pass each with the matching type.
 */
package com.elmera.app.realm.models;

import io.realm.AlbumShareRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class AlbumShare extends RealmObject implements AlbumShareRealmProxyInterface {
    @PrimaryKey
    private long id;
    private long album_id;
    public int user_id;

    public AlbumShare() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$album_id() {
        return this.album_id;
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
    public void realmSet$album_id(long value) {
        this.album_id = value;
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
