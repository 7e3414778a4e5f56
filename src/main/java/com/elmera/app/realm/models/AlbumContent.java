/*
 * Stores a Realm join row that pairs one album_id with one content_id under its own long primary
 * key. getAlbum_id and getContent_id route through the realmGet$ accessors, so on a managed object
 * they return stored values rather than raw fields. Nothing here checks that either referenced id
 * exists.
 */
package com.elmera.app.realm.models;

import io.realm.AlbumContentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class AlbumContent extends RealmObject implements AlbumContentRealmProxyInterface {

    @PrimaryKey
    private long id;
    private long album_id;
    public long content_id;

    public AlbumContent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getAlbum_id() {
        return realmGet$album_id();
    }

    public long getContent_id() {
        return realmGet$content_id();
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
    public long realmGet$content_id() {
        return this.content_id;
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
    public void realmSet$content_id(long value) {
        this.content_id = value;
    }
}
