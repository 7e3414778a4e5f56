/*
 * Exposes read-only media-library queries to React Native JavaScript. Each bridge method converts
 * its JS arguments into Java types, calls a static query on RealmOperations (or a Helper lookup),
 * and returns the result through successCb. The constructor opens the SQLite database before any
 * bridge method can be called. Most methods take the selected-user filter as a JS array, but
 * getVideos reads it from the shared preferences file. getMediaStoreBuckets merges the stored
 * auto-upload selection with bucket counts.
 */
package com.elmera.app.monumentnative;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.elmera.app.R;
import com.elmera.app.map.Helper;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.services.NewMediaReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RealmOperationsModule extends ReactContextBaseJavaModule {

    /**
     * Kept so that later bridge calls can reach preferences and string resources, and can pass a
     * Context to helpers.
     */
    private ReactApplicationContext reactContext;

    public RealmOperationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The database is opened at module creation, so every later bridge call queries a database
        // that is already open.
        RealmOperations.openSQLiteDB(reactContext);

    }

    @Override
    public String getName() {
        // JavaScript finds this module by this exact string, so renaming it breaks every JS
        // caller.
        return "RealmOperationsModule";
    }

    @ReactMethod
    public void getUsers(Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getUsers());
    }

    @ReactMethod
    public void getPhotos(ReadableArray selectedUserIds,Callback successCb, Callback failureCb){
        ArrayList<Integer> uIDs = new ArrayList<>();
        // Copies each JS number into a boxed Integer list, so JS [3, 7] becomes [3, 7]; an empty
        // JS array is passed on as an empty list.
        for(int i = 0; i < selectedUserIds.size(); i++){
            uIDs.add(selectedUserIds.getInt(i));
        }
        successCb.invoke(RealmOperations.getPhotos(uIDs));
    }

    @ReactMethod
    public void getPhotosGroupedByMonth(ReadableArray selectedUserIds, Callback successCb, Callback failureCb) {
        // Same conversion as getPhotos, but into a fixed-size Integer[] sized from the JS array,
        // which is the type getPhotosGroupByMonth takes.
        Integer[] userIds = new Integer[selectedUserIds.size()];
        for (int i = 0; i < userIds.length; i++) {
            userIds[i] = selectedUserIds.getInt(i);
        }
        successCb.invoke(RealmOperations.getPhotosGroupByMonth(userIds));
    }

    @ReactMethod
    public void getPhotosForMonth(ReadableArray selectedUserIds, Integer month, Integer year, Callback successCb, Callback failureCb) {
        Integer[] userIds = new Integer[selectedUserIds.size()];
        for (int i = 0; i < userIds.length; i++) {
            userIds[i] = selectedUserIds.getInt(i);
        }
        successCb.invoke(RealmOperations.getPhotosForMonth(userIds, month, year));
    }

    @ReactMethod
    public void getVideos(Callback successCb, Callback failureCb){
        SharedPreferences sharedPref = reactContext.getSharedPreferences(
                reactContext.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
        // The stored selection is a JSON array string such as "[1,4]", which Gson parses into
        // Integer[]{1, 4}. A missing key falls back to "", parsing is skipped, and the query gets
        // a zero-length array.
        String strSelectedUserIds = sharedPref.getString("PHOTOS_SELECTED_USER_IDS","");
        Integer[] userIds = new Integer[0];
        if(!strSelectedUserIds.equals("")){
            userIds = new Gson().fromJson(strSelectedUserIds, Integer[].class);
        }
        successCb.invoke(RealmOperations.getVideos(userIds));
    }

    @ReactMethod
    public void getPickerContents(Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getPickerContents());
    }

    @ReactMethod
    public void getAlbums(Integer suggested ,Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getAlbums(suggested));
    }

    @ReactMethod
    public void getContentsFromAlbum(String id ,Callback successCb, Callback failureCb){
        // Album ids arrive as strings and are parsed with Long.valueOf, so "42" becomes 42L; a
        // non-numeric string throws NumberFormatException before any query runs.
        successCb.invoke(RealmOperations.getContentsFromAlbum(Long.valueOf(id)));
    }

    @ReactMethod
    public void getCameraContents(int cameraId ,Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getCameraContents(cameraId));
    }

    @ReactMethod
    public void getCameras(Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getCameras());
    }

    @ReactMethod
    public void getFavorites(Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getFavorites());
    }

    @ReactMethod
    public void checkIfThereIsAnyVolume(Callback successCb, Callback failureCb) {
        successCb.invoke(RealmOperations.checkIfThereIsAnyVolume());
    }


    @ReactMethod
    /*
     * 0 is suggested.
     * 1 is verified.
     */
    public void getFaces(Integer faceTypeId, Callback successCb, Callback failureCb){
        // Only 1 selects verified faces; 0 and every other value fall through to suggested faces.
        // A null faceTypeId throws when it is unboxed for the comparison.
        if(faceTypeId == 1) {
            // successCb is handed to RealmOperations instead of being invoked here, so
            // RealmOperations decides when the reply fires and what it carries.
            RealmOperations.getVerifiedFaces(successCb);
        } else {
            RealmOperations.getSuggestedFaces(successCb);
        }
    }

    @ReactMethod
    public void getFaceContents(int faceId ,Callback successCb, Callback failureCb){
        // As in getFaces, the callback is passed on and RealmOperations replies through it.
        RealmOperations.getFaceContents(faceId, successCb);
    }

    @ReactMethod
    public void getFaceContentsWithDetail(int faceId , Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getFaceContentsWithDetail(faceId));
    }

    @ReactMethod
    public void getAlbumShareState(int userId, String albumId , Callback successCb, Callback failureCb){
        // albumId is parsed the same way as in getContentsFromAlbum, so it must be a decimal
        // number string.
        successCb.invoke(RealmOperations.getAlbumShareState(userId, Long.valueOf(albumId)));
    }

    @ReactMethod
    public void getUserShareState(int userId, Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getUserShareState(userId));
    }

    @ReactMethod
    public void getTimeMachineData(Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getTimeMachineData());
    }

    @ReactMethod
    public void getFacesFromContents (ReadableArray cids, Callback successCb, Callback failureCb){
        successCb.invoke(RealmOperations.getFacesFromContents(cids));
    }

    @ReactMethod
    public void getLocationNameById(int locationId, boolean isZone, Callback successCb, Callback failureCb){
        // This Helper is the map package's class imported above. The other Helper in
        // getMediaStoreBuckets is written fully qualified because both classes share a simple
        // name.
        successCb.invoke(Helper.getLocationNameById(reactContext, locationId, isZone));
    }

    @ReactMethod
    public void getMediaStoreBuckets(Callback successCb, Callback failureCb) {
        // Refreshes the media store table first, so the bucket names and counts read next reflect
        // the device's current media.
        NewMediaReceiver.updateMediaStoreTable(this.reactContext);
        Map<String, Integer> buckets = RealmOperations.getMediaStoreBuckets();
        String strSelectedBuckets = com.elmera.app.utils.Helper.readString(this.reactContext,
                LocalStorage.AUTO_UPLOAD_SELECTED_BUCKETS_KEY);
        // The selection is stored as a JSON string list. If nothing has been saved, Gson returns
        // null here, and no bucket is selected.
        List<String> selectedBuckets = new Gson().fromJson(strSelectedBuckets,
                new TypeToken<List<String>>() {
                }.getType());

        // Builds one JS object per bucket, in the map's iteration order. For example, a bucket
        // "Camera" with 12 items and a saved selection ["Camera"] becomes {name: "Camera",
        // contentCount: 12, selected: true}.
        Iterator it = buckets.entrySet().iterator();
        WritableArray arr = new WritableNativeArray();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            WritableMap map = new WritableNativeMap();
            map.putString("name", (String)pair.getKey());
            map.putInt("contentCount", (int)pair.getValue());
            // A bucket counts as selected only when its exact name string appears in the stored
            // list.
            map.putBoolean("selected", selectedBuckets != null && selectedBuckets.contains((String)pair.getKey()));
            arr.pushMap(map);
        }
        successCb.invoke(arr);
    }

    @ReactMethod
    public void searchWithText(String text, Callback successCb , Callback failureCb){
       WritableArray arr = RealmOperations.searchTextInRealm(text,reactContext);
       successCb.invoke(arr);
    }
}
