/*
 * Retrofit description of the cloud service API: device reset, access info, API key, access
 * requests, and user lookup and creation. Instances come from
 * MonumentCloudApiProvider.getApiService.
 */
package com.elmera.app.api.retrofit;

import com.elmera.app.api.models.server.AccessInfo;
import com.elmera.app.api.models.server.CloudApiKeyResponse;
import com.elmera.app.api.models.server.UserResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MonumentCloudApi {

    @FormUrlEncoded
    @POST("device/reset")
    Call<ResponseBody> resetDevice(@Field("serial") String serialNumber);

    @FormUrlEncoded
    @POST("device/reset")
    Call<ResponseBody> resetDeviceWithGlobalUserID(@Field("serial") String serialNumber,
                                                   @Field("guid") Long guid);

    @GET("cloudapikey")
    Call<CloudApiKeyResponse> getCloudApiKey(@Query("serial") String serialNumber);

    /**
     * The only call whose path the cloud interceptor matches, so only this request carries the
     * serial and Authorization headers.
     */
    @GET("device/accessinfo")
    Call<AccessInfo> getAccessInfo(@Query("serial") String serialNumber);

    @POST("request-access")
    Call<ResponseBody> requestAccess(@Body Map<String, Object> params);

    @GET("isaccessgranted")
    Call<ResponseBody> isAccessGranted(@Query("queryToken") String queryToken);

    @GET("user")
    Call<UserResponse> getUser(@Query("email") String email);

    @GET("user/isverified")
    Call<ResponseBody> isUserVerfied(@Query("queryToken") String queryToken);

    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> createUser(@Field("email") String email,
                                  @Field("name") String name);



}
