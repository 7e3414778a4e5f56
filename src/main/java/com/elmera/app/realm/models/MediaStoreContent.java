/*
 * Stores one media item as a Realm row keyed by its long id, with an indexed bucket for lookups by
 * bucket, an int type code, a data path and a flag saying whether it was uploaded.
 */
package com.elmera.app.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class MediaStoreContent extends RealmObject {
    @PrimaryKey
    public long id;
    @Index
    public String bucket;
    public int type;
    public String dataPath;
    public boolean isUploaded;

    public MediaStoreContent() {

    }

    public MediaStoreContent(long id, int type, String bucket, String dataPath,boolean isUploaded) {
        this.id = id;
        this.dataPath = dataPath;
        this.isUploaded = isUploaded;
        this.type = type;
        this.bucket = bucket;
    }

    public String realmGet$bucket() {
        return this.bucket;
    }
}
