/*
 * Realm row describing a storage volume keyed by int id: uuid, label, model, vendor, capacity,
 * filesystem type, type code, user id and added time.
 */
package com.elmera.app.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Volume extends RealmObject {

    @PrimaryKey
    private int id;
    private String uuid;
    private String label;
    private String model;
    private String vendor;
    private int capacity;
    private String fstype;
    private int type;
    private int user_id;
    private int added_at;

    public Volume(){}
}
