/*
 * Converts Realm query results into React Native bridge arrays and maps, sends events to the
 * JavaScript side, and reads and writes typed values in the app's private preferences file. The
 * album, face and fave id mappers each look up the linked Content rows in one OR query. They pass
 * the result, sorted newest taken_at first, to mapContentIds, which turns the ids into strings.
 * The user and camera mappers add a per-row content count taken from a Content query. Every
 * preference helper opens the same preferences file, named by a string resource, so a value
 * written by one method is visible to the matching read.
 */
package com.elmera.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.R;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.models.Album;
import com.elmera.app.realm.models.AlbumContent;
import com.elmera.app.realm.models.Camera;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.DateIndexedContent;
import com.elmera.app.realm.models.FaceContent;
import com.elmera.app.realm.models.Fave;
import com.elmera.app.realm.models.User;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

public class Helper {
    /**
     * Treats both values as seconds: the absolute difference is divided by 86400 seconds per day,
     * so values 200000 seconds apart give 2 whole days, and the order of the arguments does not
     * matter.
     */
    public static int dateDiffInDays(long d1, long d2){
        return (int) Math.floor(Math.abs(d1-d2)/86400);
    }

    static public void sendNativeEvent(String eventName, Object object) {
        // Events are dropped without any signal when no React context has been stored or its
        // JavaScript instance is not active, so the caller cannot tell whether anything was
        // delivered.
        if (ApplicationConfigs.reactContext != null && ApplicationConfigs.reactContext.hasActiveCatalystInstance()) {
            ApplicationConfigs.reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, object);
        }
    }

    /**
     * Returns one map per user, in the order of userResults, each with a contentCount equal to the
     * number of Content rows whose user_id is that user's id.
     */
    static public WritableArray mapUsers(RealmResults<User> userResults){
        Realm realm = RealmOperations.getRealm();
        WritableArray users = Arguments.createArray();
        for(User u : userResults){
            RealmResults<Content> contents = realm.where(Content.class).equalTo("user_id", u.getId()).findAll();
            WritableMap userMap = u.toMap();
            userMap.putInt("contentCount", contents.size());
            users.pushMap(userMap);
        }
        return users;
    }

    public static WritableArray mapAlbumContentIds(RealmResults<AlbumContent> albumContents) {
        // An empty input returns at once because the loop below would add no condition, and a
        // query with no condition matches every Content row.
        if(albumContents.size() == 0){
            return new WritableNativeArray();
        }

        Realm realm = RealmOperations.getRealm();
        RealmQuery<Content> query = realm.where(Content.class);

        // Builds one query of id equalities joined by or(), with or() only between items, so a
        // single item is a plain equality.
        for(int i = 0; i < albumContents.size(); i++){
            query.equalTo("id",albumContents.get(i).getContent_id());
            if(i < albumContents.size() - 1) query.or();
        }
        // Ids with no Content row are left out, and a repeated id appears once, because the result
        // lists Content rows rather than one entry per input row.
        RealmResults<Content> results = query.findAllSorted("taken_at", Sort.DESCENDING);
        return mapContentIds(results);
    }

    /**
     * Ids are sent as strings, in the order of results.
     */
    public static WritableArray mapContentIds(RealmResults<Content> results) {
        WritableArray contents = new WritableNativeArray();
        for(Content c : results){
            contents.pushString(String.valueOf(c.getId()));
        }
        return contents;
    }

    /**
     * Unlike mapDateIndexedContentIds, this keeps only ids that have a Content row and reorders
     * them by that row's taken_at, newest first. It opens its own Realm instance, and the ids are
     * copied out before close because results cannot be read once the instance is closed.
     */
    static public WritableArray sortDateIndexedContentIds(RealmResults<DateIndexedContent> indexedContents) {
        Long[] cids = new Long[indexedContents.size()];
        for(int i = 0, s = indexedContents.size(); i<s; i++){
            cids[i] = indexedContents.get(i).getId();
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Content> results = realm.where(Content.class).in("id",cids).findAllSorted("taken_at", Sort.DESCENDING);

        WritableArray contents = new WritableNativeArray();
        for(Content c : results){
            contents.pushString(String.valueOf(c.getId()));
        }
        realm.close();


        return contents;
    }
    /**
     * Keeps the input order and does not check that a Content row exists for each id.
     */
    static public WritableArray mapDateIndexedContentIds(RealmResults<DateIndexedContent> indexedContent) {
        WritableArray contents = new WritableNativeArray();
        for(DateIndexedContent c : indexedContent){
            contents.pushString(String.valueOf(c.getId()));
        }
        return contents;
    }

    /**
     * Same single OR query as mapAlbumContentIds, with the Content ids taken from face rows.
     */
    static public WritableArray mapFaceContentIds(RealmResults<FaceContent> faceContents) {
        if(faceContents.size() == 0){
            return new WritableNativeArray();
        }

        Realm realm = RealmOperations.getRealm();
        RealmQuery<Content> query = realm.where(Content.class);

        for(int i = 0; i < faceContents.size(); i++){
            query.equalTo("id",faceContents.get(i).getContent_id());
            if(i < faceContents.size() - 1) query.or();
        }

        RealmResults<Content> results = query.findAllSorted("taken_at", Sort.DESCENDING);
        return mapContentIds(results);
    }

    static public WritableArray mapAlbumResults(RealmResults<Album> albums) {
        WritableArray outputArray = new WritableNativeArray();
        for(Album album: albums){
            outputArray.pushMap(album.toMap());
        }
        return outputArray;
    }

    /**
     * Cameras with no Content rows are skipped, so the output can be shorter than the input, and
     * each kept camera map carries its content_count.
     */
    static public WritableArray mapCameraResults(RealmResults<Camera> cameras){
        if(cameras.size() == 0){
            return new WritableNativeArray();
        }

        Realm realm = Realm.getDefaultInstance();
        WritableArray outputArray = new WritableNativeArray();
        for(Camera camera : cameras){
            int cameraContentCount = realm.where(Content.class).equalTo("camera_id", camera.getId()).findAll().size();
            if(cameraContentCount > 0) {
                WritableMap cameraMap = camera.toMap();
                cameraMap.putInt("content_count", cameraContentCount);
                outputArray.pushMap(cameraMap);
            }
        }
        realm.close();
        return outputArray;
    }

    static public WritableArray mapFaveContentIds(RealmResults<Fave> realmResults) {
        if(realmResults.size() == 0){
            return new WritableNativeArray();
        }

        Realm realm = RealmOperations.getRealm();
        RealmQuery<Content> query = realm.where(Content.class);

        for(int i = 0; i < realmResults.size(); i++){
            query.equalTo("id", realmResults.get(i).getContent_id());
            if(i < realmResults.size() - 1) query.or();
        }
        RealmResults<Content> results = query.findAllSorted("taken_at", Sort.DESCENDING);
        return mapContentIds(results);
    }

    // SharedPreferences helpers...
    static private SharedPreferences.Editor getSharedPreferencesEditor(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
        return sharedPref.edit();
    }

    static private SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(
                context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
    }

    static public void writeString(Context context, String key, String value){
        // apply() writes to disk in the background, but a read through readString in the same
        // process sees the new value at once.
        getSharedPreferencesEditor(context).putString(key,value).apply();
    }

    static public String readString(Context context, String key){
        // A missing key reads as an empty string.
        return getSharedPreferences(context).getString(key,"");
    }

    static public void writeBoolean(Context context, String key, Boolean value){
        getSharedPreferencesEditor(context).putBoolean(key,value).apply();
    }

    static public Boolean readBoolean(Context context, String key){
        // A missing key reads as false.
        return getSharedPreferences(context).getBoolean(key,false);
    }

    static public void writeInteger(Context context, String key, Integer value){
        getSharedPreferencesEditor(context).putInt(key, value).apply();
    }

    static public Integer readInteger(Context context, String key){
        // A missing key reads as -1, so a stored -1 cannot be told apart from an absent value.
        return getSharedPreferences(context).getInt(key, -1);
    }
}
