/*
 * On each broadcast, this copies newly added image and video rows from the external MediaStore
 * into Realm MediaStoreContent records. If the user's settings allow it, it then hands every
 * not-yet-uploaded record in the chosen buckets to UploadManager. Progress through MediaStore is
 * kept as the highest _ID copied so far, in shared preferences, so each run asks only for rows
 * above it. onReceive runs the two public static steps in order, so the upload step already sees
 * the rows the copy step has just written.
 */
package com.elmera.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.elmera.app.R;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.UserSettings;
import com.elmera.app.utils.upload.UploadManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Hears new pictures and videos: copies the new MediaStore items into the MediaStoreContent table
 * and queues the automatic upload.
 */
public class NewMediaReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "NewMediaReceiver";
    private static final String LAST_MEDIA_STORE_ID_KEY = "LAST_MEDIA_STORE_ID";
    /**
     * The cursor is read by position (0 id, 1 type, 2 bucket, 3 path), so this column order must
     * match those getX indexes.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        updateMediaStoreTable(context);
        checkUserSettingsAndAutomaticallyUploadAvailableContents(context);
    }

    public static void updateMediaStoreTable(Context context) {
        long lastId = readLastMediaStoreId(context);
        // Asks only for image or video rows whose _ID is above the stored one, in ascending order,
        // so the last row read is the largest id.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                MediaStore.Files.FileColumns._ID + " > ? AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)",
                new String[]{String.valueOf(lastId),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.Files.FileColumns._ID + " ASC");
        // A failed query returns before the stored id is touched, so the next broadcast retries
        // from the same point.
        if (cursor == null) {
            Log.e(LOG_TAG, "MediaStore query failed");
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            // All rows of one run go in a single transaction.
            realm.beginTransaction();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // An existing row keeps its isUploaded flag and only has its type, bucket and path
                // refreshed; a new row starts as not uploaded.
                MediaStoreContent content = realm.where(MediaStoreContent.class).equalTo("id", id).findFirst();
                if (content == null) {
                    content = new MediaStoreContent(id, cursor.getInt(1), cursor.getString(2), cursor.getString(3), false);
                } else {
                    content.type = cursor.getInt(1);
                    content.bucket = cursor.getString(2);
                    content.dataPath = cursor.getString(3);
                }
                realm.insertOrUpdate(content);
                // Because rows come in ascending order, this leaves the largest id seen; for
                // example, a stored 120 and rows 121 and 125 leave 125.
                lastId = id;
            }
            realm.commitTransaction();
        } finally {
            cursor.close();
            realm.close();
        }
        // This is written only after the commit; if anything throws above, the finally block
        // closes the cursor and Realm and the old id stays, so the same rows are queried again.
        // With no rows, the unchanged id is written back.
        writeLastMediaStoreId(context, lastId);
    }

    /**
     * The Long is unboxed by putLong, so a null id throws here; apply() writes the value
     * asynchronously.
     */
    public static void writeLastMediaStoreId(Context context, Long id) {
        getPreferences(context).edit().putLong(LAST_MEDIA_STORE_ID_KEY, id).apply();
    }

    private static long readLastMediaStoreId(Context context) {
        // The default of 0 makes the first run copy every image and video row.
        return getPreferences(context).getLong(LAST_MEDIA_STORE_ID_KEY, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
    }

    public static void checkUserSettingsAndAutomaticallyUploadAvailableContents(Context context) {
        UserSettings settings = UserSettings.get(context);
        // Stops when auto upload is off, or when the connection is mobile and cellular upload is
        // not allowed.
        if (!settings.autoUpload || (ConnectivityReceiver.isConnectedWithMobile(context) && !settings.cellularUpload)) {
            return;
        }

        // The stored value is a JSON list of bucket names; Gson yields null when nothing is
        // stored, which the next check treats like an empty list.
        List<String> buckets = new Gson().fromJson(
                Helper.readString(context, LocalStorage.AUTO_UPLOAD_SELECTED_BUCKETS_KEY),
                new TypeToken<List<String>>() {
                }.getType());
        if (buckets == null || buckets.isEmpty()) {
            return;
        }

        List<MediaStoreContent> pending = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        for (MediaStoreContent content : realm.where(MediaStoreContent.class)
                .equalTo("isUploaded", false)
                .in("bucket", buckets.toArray(new String[0]))
                .findAll()) {
            // These are unmanaged copies because Realm objects cannot be used once their Realm is
            // closed below.
            pending.add(new MediaStoreContent(content.id, content.type, content.bucket, content.dataPath, false));
        }
        realm.close();

        UploadManager uploadManager = UploadManager.getInstance(context);
        for (MediaStoreContent content : pending) {
            uploadManager.addUpload(content);
        }
        Log.d(LOG_TAG, pending.size() + " contents queued for automatic upload");
    }
}
