/*
 * Holds a content item's on-disk image files as a plain object, not a Realm row: an id with
 * full-screen and thumbnail paths. It is built either from an id, with paths derived from the
 * ApplicationConfigs folders, or from a bridge ReadableMap with the same three keys toBundle
 * writes. isDownloaded checks the disk and isFaved queries Realm.
 */
package com.elmera.app.realm.models;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.realm.RealmOperations;

import io.realm.Realm;

import java.io.File;

public class LocalContent {
    private long id;
    private String dataPath;
    private String thumbPath;

    /**
     * An id of 42 gives fullscreenFolder/42.jpg and thumbnailFolder/42.jpg.
     */
    public LocalContent(long id) {
        this.id = id;
        this.dataPath = ApplicationConfigs.fullscreenFolder.getAbsolutePath() + "/" + id + ".jpg";
        this.thumbPath = ApplicationConfigs.thumbnailFolder.getAbsolutePath() + "/" + id + ".jpg";
    }

    /**
     * Changes only the id. The paths keep the values built earlier, so toBundle then pairs the new
     * id with the old paths.
     */
    public void setId(long id) {this.id = id;}

    public String getThumbPath() {
        return thumbPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public long getId() {
        return id;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();

        b.putLong("id", this.id);
        b.putString("dataPath", this.getDataPath());
        b.putString("thumbPath", this.getThumbPath());

        return b;
    }

    public WritableMap toMap() {
        return Arguments.fromBundle(this.toBundle());
    }

    /**
     * Checks only the full-screen file, so a missing thumbnail does not affect the result.
     */
    public boolean isDownloaded() {
        File dataFile = new File(this.dataPath);
        return dataFile.exists();
    }

    /**
     * Opens and closes its own default Realm on every call. It matches a Fave by this id and
     * RealmOperations.getUserId(). After the close, the result is only compared to null, with no
     * field read.
     */
    public boolean isFaved() {
        Realm realm = Realm.getDefaultInstance();
        Fave faveContent = realm.where(Fave.class)
                .equalTo("content_id", this.id)
                .equalTo("user_id", RealmOperations.getUserId())
                .findFirst();
        realm.close();

        return (faveContent != null);
    }

    /**
     * Reads id with getInt, so the id must fit in an int. The paths are taken as given rather than
     * rebuilt from the folders.
     */
    public LocalContent(ReadableMap content) {
        this.id = content.getInt("id");
        this.dataPath = content.getString("dataPath");
        this.thumbPath = content.getString("thumbPath");
    }
}
