/*
 * Realm row keyed by a long id that records an owner id and a user id.
 */
package com.elmera.app.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UserShare extends RealmObject {

    @PrimaryKey
    private long id;
    private int owner_id;
    private int user_id;

    public UserShare(){}
}
