/*
 * Retrofit description of the device's local HTTP API, covering sharing, albums, faces,
 * favourites, content, settings, volumes, users and events. Instances come from
 * MonumentClientApiProvider.getApiService, whose base URL ends in /v1/ and whose interceptor adds
 * the mduid, clid and Authorization headers to every call declared here. Paths have no leading
 * slash, so they resolve under that /v1/ segment; a leading slash would drop it. Calls typed
 * ResponseBody leave parsing to the caller, who must close the body.
 */
package com.elmera.app.api.retrofit;

import com.elmera.app.api.models.client.AlbumCreateRequest;
import com.elmera.app.api.models.client.AlbumShareRequest;
import com.elmera.app.api.models.client.ContentSize;
import com.elmera.app.api.models.client.DisplayOnTVRequest;
import com.elmera.app.api.models.client.Event;
import com.elmera.app.api.models.client.ExistingUserClientRequest;
import com.elmera.app.api.models.client.GetDeviceVersionResponse;
import com.elmera.app.api.models.client.GetEventsResponse;
import com.elmera.app.api.models.client.GetTableResponse;
import com.elmera.app.api.models.client.NewUserClientRequest;
import com.elmera.app.api.models.client.PostFaceMergeRequest;
import com.elmera.app.api.models.client.PostFaceRequest;
import com.elmera.app.api.models.client.PostSecretKeyResponse;
import com.elmera.app.api.models.client.RemoteAccessStatus;
import com.elmera.app.api.models.client.Transaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MonumentClientApi {

    @POST("share/album")
    Call<ResponseBody> shareAlbum(@Body AlbumShareRequest albumShareRequest);

    @HTTP(method = "DELETE", path = "share/album", hasBody = true)
    Call<ResponseBody> unShareAlbum(@Body AlbumShareRequest albumShareRequest);

    @POST("share/allcontents")
    Call<ResponseBody> shareAllContents(@Body Map<String, Integer> params);

    @HTTP(method = "DELETE", path = "share/allcontents", hasBody = true)
    Call<ResponseBody> unShareAllContents(@Body Map<String, Integer> params);

    /**
     * HEAD responses have no body, hence Call<Void>. The fingerprint and timestamp travel only as
     * request headers.
     */
    @HEAD("content/chunk")
    Call<Void> sendContentMeta(@Header("Content-Fingerprint") String fingerprint,
                               @Header("taken_at") String timestamp);

    @POST("tvout/content")
    Call<ResponseBody> displayContentOnTV(@Body DisplayOnTVRequest displayOnTVRequest);

    @DELETE("tvout/content")
    Call<ResponseBody> exitDisplayingContent();

    @POST("face/merge")
    Call<ResponseBody> mergeFaces(@Body PostFaceMergeRequest postFaceMergeRequest);

    /**
     * Both client-creation calls post to the same client path and differ only in the request body
     * type the caller builds.
     */
    @POST("client")
    Call<ResponseBody> createClientForExistingUser(@Body ExistingUserClientRequest existingUserClientRequest);

    @POST("client")
    Call<ResponseBody> createClientForNewUser(@Body NewUserClientRequest newUserClientRequest);

    @POST("secret-key")
    Call<PostSecretKeyResponse> createSecretKey(@Body Map<String, String> params);

    /**
     * The table name fills the path, fields is sent as a raw query string, and sinceId becomes the
     * since query value.
     */
    @GET("table/{name}")
    Call<GetTableResponse> getTable(@Path("name") String table,
                                    @Query("fields") String fields,
                                    @Query("since") int sinceId);

    @PUT("face/{faceid}")
    Call<ResponseBody> modifyFace(@Path("faceid") int faceId,
                                  @Body HashMap<String, String> params);

    @HTTP(method = "DELETE", path = "face/{faceid}/content", hasBody = true)
    Call<ResponseBody> deleteContentsFromFace(@Path("faceid") int faceId,
                                              @Body List<Long> content_ids);


    @HTTP(method = "DELETE", path = "face", hasBody = true)
    Call<ResponseBody> deleteFaces(@Body List<Integer> face_ids);

    @POST("album")
    Call<ResponseBody> createAlbum(@Body AlbumCreateRequest albumCreateRequest);

    @DELETE("album/{albumid}")
    Call<ResponseBody> deleteAlbum(@Path("albumid") long albumId);

    @PUT("album/{albumid}")
    Call<ResponseBody> modifyAlbum(@Path("albumid") long albumId,
                                   @Body HashMap<String, String> params);

    @POST("album/{albumid}/content")
    Call<ResponseBody> addContentsToAlbum(@Path("albumid") long albumId,
                                          @Body List<Long> content_ids);

    @HTTP(method = "DELETE", path = "album/{albumid}/content", hasBody = true)
    Call<ResponseBody> deleteContentsFromAlbum(@Path("albumid") long albumId,
                                               @Body List<Long> content_ids);

    @HTTP(method = "DELETE", path = "content", hasBody = true)
    Call<ResponseBody> removeContents(@Body List<Long> content_ids);

    /**
     * Creates a face under a caller-chosen id in the path, whereas albums are created from a body
     * alone.
     */
    @POST("face/{faceid}")
    Call<ResponseBody> createFace(@Path("faceid") int faceId, @Body PostFaceRequest postFaceRequest);

    @POST("faves")
    Call<ResponseBody> addFaves(@Body List<Long> content_ids);

    @HTTP(method = "DELETE", path = "faves", hasBody = true)
    Call<ResponseBody> removeFaves(@Body List<Long> content_ids);

    @GET("face/{faceid}/thumbnail")
    Call<ResponseBody> getFaceThumbnail(@Path("faceid") long faceId);

    /**
     * The size enum goes out as a query value through its string form, since Retrofit's default
     * converter uses toString for non-body parameters.
     */
    @GET("content/{cid}")
    Call<ResponseBody> getContent(@Path("cid") long contentId,
                                  @Query("size") ContentSize contentSize);

    /**
     * Unlike most calls here, the Gson converter parses the response straight into a list of
     * Transaction objects.
     */
    @GET("transactions")
    Call<List<Transaction>> getTransactions(@Query("since") int sinceTransactionId);

    @GET("device/version")
    Call<GetDeviceVersionResponse> getDeviceVersion();

    @POST("device/restart")
    Call<ResponseBody> restartMonument();

    @GET("settings/remoteaccess")
    Call<RemoteAccessStatus> getRemoteAccessStatus();

    /**
     * Posts the wanted remote access state and reads the resulting state back into the same model.
     */
    @POST("settings/remoteaccess")
    Call<RemoteAccessStatus> setRemoteAccessStatus(@Body RemoteAccessStatus remoteAccessStatus);

    @GET("settings/hdmi")
    Call<ResponseBody> getHdmiResolution();

    @POST("settings/hdmi")
    Call<ResponseBody> setHdmiResolution(@Body Map<String, String> params);

    @POST("settings/autoupdate")
    Call<ResponseBody> setAutoUpdate(@Body Map<String, Integer> params);

    @POST("device/diagnostics/share")
    Call<ResponseBody> shareDiagnosticInformation();

    @GET("events")
    Call<GetEventsResponse> getEvents();

    @POST("events")
    Call<ResponseBody> sendEvent(@Body Event event);

    @DELETE("user/{userId}")
    Call<ResponseBody> removeUser(@Path("userId") int userId);

    @GET("volumes")
    Call<ResponseBody> getVolumes();

    @PUT("volume/{id}")
    Call<ResponseBody> setContentDirectories(@Path("id") int volumeId, @Body List<String> dirs);

    @POST("volume/{volumeid}/eject")
    Call<ResponseBody> ejectVolume(@Path("volumeid") int volumeId);

    @DELETE("volume/{volumeid}")
    Call<ResponseBody> removeVolume(@Path("volumeid") int volumeId);

    @GET("users")
    Call<ResponseBody> getUsers();

    @GET("volume/{id}/dirs")
    Call<List<String>> getVolumeDirectories(@Path("id") int volumeId);
}
