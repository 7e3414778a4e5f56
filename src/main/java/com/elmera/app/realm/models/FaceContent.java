/*
 * Places a face inside a content item as a Realm row: face_id and content_id plus a rectangle
 * given by posx, posy, width and height, under an int primary key. Each new instance starts with
 * face_id 0. toBundle exports content_id and the rectangle for toMap. getContent_id reads through
 * the accessor.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import io.realm.FaceContentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class FaceContent extends RealmObject implements FaceContentRealmProxyInterface {

    /**
     * The primary key is an int, while content_id is a long.
     */
    @PrimaryKey
    private int id;
    public long content_id;
    public int face_id;
    private int posx;
    private int posy;
    private int width;
    private int height;


    public FaceContent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A row saved without a later realmSet$face_id call stays linked to face_id 0.
        this.realmSet$face_id(0);
    }

    public long getContent_id() {
        return realmGet$content_id();
    }

    /**
     * For posx 10, posy 20, width 50 and height 60, the map holds those four ints plus content_id.
     * id and face_id are left out, so the map alone does not say which face the rectangle belongs
     * to.
     */
    private Bundle toBundle() {
        Bundle b = new Bundle();

        b.putLong("content_id", this.realmGet$content_id());
        b.putInt("posx", this.realmGet$posx());
        b.putInt("posy", this.realmGet$posy());
        b.putInt("width", this.realmGet$width());
        b.putInt("height", this.realmGet$height());

        return b;
    }

    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }

    @Override
    public long realmGet$content_id() {
        return this.content_id;
    }

    @Override
    public int realmGet$face_id() {
        return this.face_id;
    }

    @Override
    public int realmGet$height() {
        return this.height;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$posx() {
        return this.posx;
    }

    @Override
    public int realmGet$posy() {
        return this.posy;
    }

    @Override
    public int realmGet$width() {
        return this.width;
    }

    @Override
    public void realmSet$content_id(long value) {
        this.content_id = value;
    }

    @Override
    public void realmSet$face_id(int value) {
        this.face_id = value;
    }

    @Override
    public void realmSet$height(int value) {
        this.height = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$posx(int value) {
        this.posx = value;
    }

    @Override
    public void realmSet$posy(int value) {
        this.posy = value;
    }

    @Override
    public void realmSet$width(int value) {
        this.width = value;
    }
}
