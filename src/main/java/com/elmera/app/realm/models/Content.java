/*
 * Stores one media item as a Realm row: a long primary key, an indexed taken_at and location_id,
 * owner, camera, float coordinates, short width and height, a type, plus filename, checksum,
 * volume_id and local_id. getId and getType wrap the accessors. DateIndexedContent reads getId,
 * getType, user_id and taken_at to build its date index. toBundle is private and is reached only
 * through toMap.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.ContentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Content extends RealmObject implements ContentRealmProxyInterface {

    @PrimaryKey
    public long id;
    /**
     * DateIndexedContent multiplies this value by 1000 to get milliseconds, so it is read as
     * seconds.
     */
    @Index
    public long taken_at;
    public int user_id;
    @Index
    public int location_id;
    public int camera_id;
    public float geo_lat;
    public float geo_lon;
    /**
     * Width and height are shorts, so a caller must narrow larger values before realmSet$. For
     * example, a cast of 40000 to short gives -25536.
     */
    public short width;
    public short height;
    public int type;
    private String filename;
    private String checksum;
    private int volume_id;
    private String local_id;

    /**
     * Only a Realm proxy instance injects its object context; unmanaged objects keep using the
     * plain fields below.
     */
    public Content() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return realmGet$id();
    }

    public int getType() {
        return realmGet$type();
    }

    /**
     * Exports just four fields. location_id goes out under the key "placeId" while the coordinates
     * keep their stored names, so bridge code must read "placeId". taken_at, size, type, camera,
     * user, file and checksum values are not sent.
     */
    private Bundle toBundle() {
        Bundle b = new Bundle();
        b.putLong("id", this.getId());
        b.putInt("placeId", this.realmGet$location_id());
        b.putFloat("geo_lat", this.realmGet$geo_lat());
        b.putFloat("geo_lon", this.realmGet$geo_lon());

        return b;
    }

    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }


    /**
     * Each accessor from here down only reads or writes its matching field. On a managed object,
     * Realm's proxy overrides them to use the stored row instead.
     */
    @Override
    public int realmGet$camera_id() {
        return this.camera_id;
    }

    @Override
    public String realmGet$checksum() {
        return this.checksum;
    }

    @Override
    public String realmGet$filename() {
        return this.filename;
    }

    @Override
    public float realmGet$geo_lat() {
        return this.geo_lat;
    }

    @Override
    public float realmGet$geo_lon() {
        return this.geo_lon;
    }

    @Override
    public short realmGet$height() {
        return this.height;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$local_id() {
        return this.local_id;
    }

    @Override
    public int realmGet$location_id() {
        return this.location_id;
    }

    @Override
    public long realmGet$taken_at() {
        return this.taken_at;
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
    public int realmGet$volume_id() {
        return this.volume_id;
    }

    @Override
    public short realmGet$width() {
        return this.width;
    }

    @Override
    public void realmSet$camera_id(int value) {
        this.camera_id = value;
    }

    @Override
    public void realmSet$checksum(String value) {
        this.checksum = value;
    }

    @Override
    public void realmSet$filename(String value) {
        this.filename = value;
    }

    @Override
    public void realmSet$geo_lat(float value) {
        this.geo_lat = value;
    }

    @Override
    public void realmSet$geo_lon(float value) {
        this.geo_lon = value;
    }

    @Override
    public void realmSet$height(short value) {
        this.height = value;
    }

    @Override
    public void realmSet$id(long value) {
        this.id = value;
    }

    @Override
    public void realmSet$local_id(String value) {
        this.local_id = value;
    }

    @Override
    public void realmSet$location_id(int value) {
        this.location_id = value;
    }

    @Override
    public void realmSet$taken_at(long value) {
        this.taken_at = value;
    }

    @Override
    public void realmSet$type(int value) {
        this.type = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        this.user_id = value;
    }

    @Override
    public void realmSet$volume_id(int value) {
        this.volume_id = value;
    }

    @Override
    public void realmSet$width(short value) {
        this.width = value;
    }
}
