/*
 * Exposes device-side content, album, sharing, face, event, version and favourites operations to
 * React Native JavaScript as callback-style methods. Most methods turn the JS arguments into a
 * request body or id list, build a fresh MonumentClientApiProvider from the stored context, and
 * enqueue one Retrofit call. The call then reports back through either successCb or failureCb. The
 * module keeps no state between calls apart from that context. The two thumbnail checks look for a
 * local file before handing off to ThumbnailDownloader. The two face-naming methods query the
 * local Realm first and may answer without any network call.
 */
package com.elmera.app.monumentnative;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.api.models.client.AlbumCreateRequest;
import com.elmera.app.api.models.client.AlbumShareRequest;
import com.elmera.app.api.models.client.Event;
import com.elmera.app.api.models.client.EventAction;
import com.elmera.app.api.models.client.GetDeviceVersionResponse;
import com.elmera.app.api.models.client.PostFaceMergeRequest;
import com.elmera.app.api.models.client.PostFaceRequest;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.realm.models.Face;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.ThumbnailDownloader;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class NetworkOperationsModule extends ReactContextBaseJavaModule {

    /**
     * The only field, kept so each call can build its own MonumentClientApiProvider. Nothing else
     * is cached, so one request cannot affect another through this module.
     */
    private ReactApplicationContext context;

    public NetworkOperationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        // JS finds this module by this exact string, so renaming it breaks every JS caller without
        // any compile-time error.
        return "NetworkOperationsModule";
    }

    @ReactMethod
    public void deleteContents(ReadableArray cids, final Callback successCb, final Callback failureCb) {
        // Content ids cross the bridge as strings and are parsed with Long.valueOf, so "42"
        // becomes 42L. A non-numeric entry such as "4x" throws NumberFormatException before the
        // request is enqueued, and then neither callback runs. An empty array sends an empty list.
        List<Long> cidList = new ArrayList<>();
        int i = 0;
        while (i < cids.size()) {
            cidList.add(Long.valueOf(cids.getString(i)));
            i++;
        }

        // A new provider is built for every call, so changes to its configuration apply from the
        // next request on.
        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> removeContentReq = mcap.getApiService().removeContents(cidList);
        // enqueue is asynchronous: this method has already returned when either callback below
        // runs.
        removeContentReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true only for status codes 200–299. Here a failure passes
                // response.toString(), and success passes the HTTP reason phrase. Other methods
                // send fixed strings or nothing, so JS must read payloads per method.
                if (!response.isSuccessful()) {
                    failureCb.invoke(response.toString());
                    return;
                }
                successCb.invoke(response.message());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport-level failures such as timeouts or refused connections arrive here.
                // t.toString() includes the exception class name and its message.
                failureCb.invoke(t.toString());
            }
        });
    }

    @ReactMethod
    public void createAlbum(ReadableMap reqBody, final Callback successCb, final Callback failureCb) {
        AlbumCreateRequest req = new AlbumCreateRequest();
        // The body carries the album name and its content ids. Both come from fixed keys in the JS
        // map.
        req.setName(reqBody.getString("name"));

        ReadableArray cids = reqBody.getArray("cids");
        List<Integer> cidsArray = new ArrayList<>();

        int i = 0;
        while (i < cids.size()){
            // Unlike the other content-id lists, album-create ids are parsed to Integer. So
            // "3000000000", which is past Integer.MAX_VALUE (2147483647), throws
            // NumberFormatException here.
            cidsArray.add(Integer.valueOf(cids.getString(i)));
            i++;
        }
        req.setCids(cidsArray);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> albumReq = mcap.getApiService().createAlbum(req);
        albumReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    // JS receives only the fixed strings "fail" or "done", with no status code or
                    // error detail.
                    failureCb.invoke("fail");
                    return;
                }
                successCb.invoke("done");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke("fail");
            }
        });
    }

    @ReactMethod
    public void deleteAlbum(String albumId, final Callback successCb, final Callback failureCb) {
        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // The album id arrives as a string and is parsed to long for the request. A non-numeric id
        // throws before any request is made.
        Call<ResponseBody> deleteReq = mcap.getApiService().deleteAlbum(Long.valueOf(albumId));
        deleteReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke("fail");
                    return;
                }
                successCb.invoke("done");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke("fail");
            }
        });
    }

    @ReactMethod
    public void modifyAlbum(String albumId, String newName, final Callback successCb, final Callback failureCb) {
        // The rename body holds only the "name" key. The album id travels separately as a long.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", newName);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> modifyReq = mcap.getApiService().modifyAlbum(Long.valueOf(albumId), map);
        modifyReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    // Both callbacks are invoked with no arguments, so JS can tell the outcome
                    // only by which callback fires.
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void deleteContentsFromAlbum(String albumId, ReadableArray cids, final Callback successCb, final Callback failureCb) {
        List<Long> cidList = new ArrayList<>();
        int i;
        // Same string-to-long parsing as deleteContents, here written as a for loop.
        for (i = 0; i < cids.size(); i++) {
            cidList.add(Long.valueOf(cids.getString(i)));
        }

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // The request carries both the album id and the parsed content-id list.
        Call<ResponseBody> deleteReq = mcap.getApiService().deleteContentsFromAlbum(Long.valueOf(albumId), cidList);
        deleteReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke("fail");
                    return;
                }
                successCb.invoke("done");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke("fail");
            }
        });
    }

    @ReactMethod
    public void shareAlbum(String reqBodyString, final Callback successCb, final Callback failureCb) {
        // The JS side sends the share request already serialized as JSON, and Gson maps it onto
        // AlbumShareRequest. Malformed JSON throws JsonSyntaxException before any request is made.
        AlbumShareRequest reqBody = new Gson().fromJson(reqBodyString, AlbumShareRequest.class);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> shareReq = mcap.getApiService().shareAlbum(reqBody);
        shareReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void unShareAlbum(String reqBodyString, final Callback successCb, final Callback failureCb) {
        // Unsharing uses the same AlbumShareRequest shape as shareAlbum, so the JS caller builds
        // both payloads the same way.
        AlbumShareRequest reqBody = new Gson().fromJson(reqBodyString, AlbumShareRequest.class);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> unShareReq = mcap.getApiService().unShareAlbum(reqBody);
        unShareReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void shareAllContents(Integer userId, final Callback successCb, final Callback failureCb) {
        // The body serializes as a one-key object, for example {"userId": 12}.
        Map<String, Integer> body = new HashMap<>();
        body.put("userId", userId);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> shareReq = mcap.getApiService().shareAllContents(body);
        shareReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void unShareAllContents(Integer userId, final Callback successCb, final Callback failureCb) {
        // The body has the same one-key shape as shareAllContents; only the API method differs.
        Map<String, Integer> body = new HashMap<>();
        body.put("userId", userId);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> unShareReq = mcap.getApiService().unShareAllContents(body);
        unShareReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void removeUser(Integer userId, final Callback successCb, final Callback failureCb) {
        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // The user id goes straight to the API call with no body.
        Call<ResponseBody> shareReq = mcap.getApiService().removeUser(userId);
        shareReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void deleteContentsFromFace(int faceId, ReadableArray cids, final Callback successCb, final Callback failureCb) {
        // The face id arrives as a JS number, but the content ids are strings parsed to long, as
        // in deleteContents.
        List<Long> cidList = new ArrayList<>();
        int i = 0;
        while (i < cids.size()){
            cidList.add(Long.valueOf(cids.getString(i)));
            i++;
        }

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // The face id and the parsed content ids both go into the one request.
        Call<ResponseBody> deleteReq = mcap.getApiService().deleteContentsFromFace(faceId, cidList);
        deleteReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke("fail");
                    return;
                }
                successCb.invoke("done");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke("fail");
            }
        });
    }

    @ReactMethod
    public void addContentsToAlbum(String albumId, ReadableArray cids, final Callback successCb, final Callback failureCb) {
        List<Long> cidList = new ArrayList<>();
        int i = 0;
        while (i < cids.size()){
            cidList.add(Long.valueOf(cids.getString(i)));
            i++;
        }

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // The album id and the content ids are both parsed from strings. A bad value in either
        // throws before the call is built.
        Call<ResponseBody> addContentCall = mcap.getApiService().addContentsToAlbum(Long.valueOf(albumId), cidList);
        addContentCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void checkContentThumbnailOrDownload(String cid, final Callback successCb, final Callback failureCb) {
        // The expected thumbnail path is built from the content id. For example, cid "57" gives
        // <thumbnailFolder>/57.jpg.
        File thumbFile = new File(ApplicationConfigs.thumbnailFolder.getAbsoluteFile() + "/" + cid + ".jpg");
        if(thumbFile.exists()) {
            // If the file exists, successCb fires synchronously with true and nothing is
            // downloaded.
            successCb.invoke(true);
        }else {
            // Otherwise successCb is handed to ThumbnailDownloader, so whether and when it fires
            // depends on that class. The id must parse as a long here.
            ThumbnailDownloader.addDownload(Long.valueOf(cid), ThumbnailDownloader.CONTENT_THUMBNAIL, successCb);
        }
    }

    @ReactMethod
    public void checkFaceThumbnailOrDownload(String fid, final Callback successCb, final Callback failureCb) {
        // Same check as content thumbnails, but in faceFolder and keyed by face id.
        File thumbFile = new File(ApplicationConfigs.faceFolder.getAbsoluteFile() + "/" + fid + ".jpg");
        if(thumbFile.exists()) {
            successCb.invoke(true);
        }else {
            // This queues the face-thumbnail kind, so the downloader can tell it apart from
            // content thumbnails.
            ThumbnailDownloader.addDownload(Long.valueOf(fid), ThumbnailDownloader.FACE_THUMBNAIL, successCb);
        }
    }

    @ReactMethod
    public void modifyFace(int fid, String name, final Callback successCb, final Callback failureCb) {
        // If a verified face already has this name, no rename is sent; JS gets that face's id so
        // it can treat the two as the same person. A result of 0 means the rename was sent and the
        // device accepted it.
        int existingFaceId = getVerifiedFaceIdByName(name);
        if(existingFaceId > 0){
            successCb.invoke(existingFaceId);
        }else {
            // The lookup does not exclude fid itself. Renaming verified face 7 to the name it
            // already has returns 7, and no request is sent.
            HashMap<String, String> map = new HashMap<>();
            map.put("name", name);

            MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
            Call<ResponseBody> modifyFaceCall = mcap.getApiService().modifyFace(fid, map);
            modifyFaceCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        failureCb.invoke();
                        return;
                    }
                    // 0 is the success value, and it cannot clash with an existing face id because
                    // the lookup only reports ids greater than 0.
                    successCb.invoke(0);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    failureCb.invoke();
                }
            });
        }
    }

    @ReactMethod
    public void identifyFace(int fid, String name, ReadableArray cids, final Callback successCb, final Callback failureCb) {
        // This runs the same verified-name lookup as modifyFace, so naming a face after an
        // existing verified person returns that person's id instead of creating a face.
        int existingFaceId = getVerifiedFaceIdByName(name);
        if ( existingFaceId > 0) {
            successCb.invoke(existingFaceId);
        } else {
            PostFaceRequest reqBody = new PostFaceRequest();
            reqBody.setName(name);

            List<Long> cidList = new ArrayList<>();
            int i = 0;
            while (i < cids.size()){
                // Unlike the string-based methods, these content ids are read with getInt, so JS
                // must send numbers here and not numeric strings.
                cidList.add(Long.valueOf(cids.getInt(i)));
                i++;
            }
            reqBody.setCids(cidList);

            MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
            // createFace sends the face id in the call and the name plus content ids in the body.
            Call<ResponseBody> identifyFaceCall = mcap.getApiService().createFace(fid, reqBody);
            identifyFaceCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        failureCb.invoke();
                        return;
                    }
                    // As in modifyFace, 0 means the request was sent and accepted, and a positive
                    // value means an existing face was returned instead.
                    successCb.invoke(0);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    failureCb.invoke();
                }
            });
        }
    }

    // Returns the id of a verified face with the given name, or 0 if there is none.
    private int getVerifiedFaceIdByName(String name) {
        int existingFaceId = 0;
        // getDefaultInstance opens a Realm instance that must be closed on the same thread. The id
        // is copied into an int before close, because a managed object cannot be read after its
        // Realm is closed.
        Realm realm = Realm.getDefaultInstance();
        // Only faces whose verified field equals 1 match. If several verified faces share the
        // name, only the first result's id is returned.
        Face f = realm.where(Face.class).equalTo("name", name).equalTo("verified", 1).findFirst();
        if (f != null) {
            existingFaceId = f.realmGet$id();
        }
        // The instance is closed on every path, whether or not a face was found.
        realm.close();
        return existingFaceId;
    }

    @ReactMethod
    public void mergeFaces(ReadableArray fids, ReadableArray cids, final Callback successCb, final Callback failureCb) {
        List<Integer> fidList = new ArrayList<>();
        int i;
        // Face ids and content ids are both read as JS numbers. Contents are widened to Long for
        // the request.
        for (i = 0; i < fids.size(); i++) {
            fidList.add(fids.getInt(i));
        }
        List<Long> cidList = new ArrayList<>();
        for (i = 0; i < cids.size(); i++) {
            cidList.add(Long.valueOf(cids.getInt(i)));
        }
        // The merge request carries the list of faces to merge and the list of contents.
        PostFaceMergeRequest body = new PostFaceMergeRequest();
        body.setCids(cidList);
        body.setFids(fidList);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> mergeFaceCall = mcap.getApiService().mergeFaces(body);
        mergeFaceCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void deleteFaces(ReadableArray faceIds, final Callback successCb, final Callback failureCb) {
        // Face ids are read as JS numbers, not strings, and are sent as Integer values.
        List<Integer> fidList = new ArrayList<>();
        int i = 0;
        while (i < faceIds.size()){
            fidList.add(faceIds.getInt(i));
            i++;
        }

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> deleteFaceCall = mcap.getApiService().deleteFaces(fidList);
        deleteFaceCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void sendEventToMonument(String eventString, final Callback successCb, final Callback failureCb) {
        // The event arrives as a JSON string and is mapped onto Event by Gson. Malformed JSON
        // throws before the call is built.
        final Event e = new Gson().fromJson(eventString, Event.class);

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        Call<ResponseBody> eventReq = mcap.getApiService().sendEvent(e);

        // Only the first action is read, before enqueueing. An event with an empty action list
        // throws IndexOutOfBoundsException here, and then no request is sent.
        final EventAction sentAction = e.getActions().get(0);

        eventReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    // On an HTTP error JS gets the reason phrase. On a transport failure it gets
                    // the exception message, which can be null.
                    failureCb.invoke(response.message());
                    return;
                }
                // The native "eventSent-<TYPE>" broadcast fires only for an ACCEPT action, and
                // only after the server accepted the answer. It is sent before successCb, so native
                // listeners hear of it first.
                if(sentAction == EventAction.ACCEPT){
                    // The broadcast name is built from the event type's enum constant name. For
                    // example, a type constant FOO gives "eventSent-FOO".
                    Log.d("NetworkOperationsModule", "eventSent-" + e.getType().name());
                    Helper.sendNativeEvent("eventSent-" + e.getType().name(), "");
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke(t.getMessage());
            }
        });

    }

    @ReactMethod
    public void getDeviceVersion(final Callback successCb, final Callback failureCb) {
        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // This call is typed to GetDeviceVersionResponse, so Retrofit's converter parses the body.
        // It is the only method here that does not use a raw ResponseBody.
        Call<GetDeviceVersionResponse> deviceVersionCall = mcap.getApiService().getDeviceVersion();
        deviceVersionCall.enqueue(new retrofit2.Callback<GetDeviceVersionResponse>() {
            @Override
            public void onResponse(Call<GetDeviceVersionResponse> call, Response<GetDeviceVersionResponse> response) {
                // body() is null for non-2xx replies or an empty body. Such replies go to
                // failureCb here, as error statuses do in the ResponseBody methods.
                GetDeviceVersionResponse deviceVersion = response.body();
                if (deviceVersion != null) {
                    // The parsed object is turned back into a JSON string, because the bridge
                    // callback takes plain values and not Java objects.
                    String deviceVersionString = new Gson().toJson(deviceVersion, GetDeviceVersionResponse.class);
                    successCb.invoke(deviceVersionString);
                } else {
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<GetDeviceVersionResponse> call, Throwable t) {
                // Transport errors produce a no-argument failure, the same as a missing body, so
                // JS cannot tell the two apart.
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void addFaves(ReadableArray cids, final Callback successCb, final Callback failureCb) {
        // Favourite ids are parsed from strings to long, as in deleteContents. An empty array
        // sends an empty list.
        List<Long> cidList = new ArrayList<>();
        int i = 0;
        while (i < cids.size()){
            cidList.add(Long.valueOf(cids.getString(i)));
            i++;
        }

        MonumentClientApiProvider mcap = new MonumentClientApiProvider(context);
        // The request body is just the list of content ids.
        Call<ResponseBody> addFaveReq = mcap.getApiService().addFaves(cidList);
        addFaveReq.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }
}
