package com.elmera.app.monumentnative;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elmera.app.api.models.client.GetDeviceVersionResponse;
import com.elmera.app.api.models.client.PostSecretKeyResponse;
import com.elmera.app.api.retrofit.ApiHelper;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkOperations {

    private static String TAG = "NetworkOperations";

    public static void fetchAndSaveDeviceVersion(final Context context) {
        MonumentClientApiProvider apiProvider = new MonumentClientApiProvider(context, "0");
        Call<GetDeviceVersionResponse> call = apiProvider.getApiService().getDeviceVersion();

        call.enqueue(new Callback<GetDeviceVersionResponse>() {
            @Override
            public void onResponse(Call<GetDeviceVersionResponse> call, Response<GetDeviceVersionResponse> response) {
                GetDeviceVersionResponse deviceVersionResponse = response.body();
                if (deviceVersionResponse != null) {
                    Helper.writeString(context, LocalStorage.MONUMENT_BUILD_KEY, deviceVersionResponse.getBuild().toString());
                    Helper.writeString(context, LocalStorage.MONUMENT_VERSION_KEY, deviceVersionResponse.getVersion());
                    Log.i(TAG, "version written: " + deviceVersionResponse.getBuild().toString());
                }
            }

            @Override
            public void onFailure(Call<GetDeviceVersionResponse> call, Throwable t) {
                Log.e(TAG, "version fetching failed");
            }
        });
    }

    public static void setAutoUpdateSetting(int status, final Context context) {
        Map<String, Integer> map = new HashMap<>();
        map.put("status", status);
        MonumentClientApiProvider apiProvider = new MonumentClientApiProvider(context, "0");
        Call<ResponseBody> call = apiProvider.getApiService().setAutoUpdate(map);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("NetworkOperations", "Successfully updated auto update setting");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("NetworkOperations", "Failed to update auto update setting");
            }
        });
    }

    public static void fetchAndSaveSecretKey(final Context context) {
        MonumentClientApiProvider apiProvider = new MonumentClientApiProvider(context);
        Map<String, String> map = new HashMap<>();
        map.put("token", ApiHelper.createSha1("TOKEN_SALT_PLACEHOLDER" + MonumentStatics.getSerial(context, false).toUpperCase()));
        Call<PostSecretKeyResponse> call = apiProvider.getApiService().createSecretKey(map);
        call.enqueue(new Callback<PostSecretKeyResponse>() {
            @Override
            public void onResponse(Call<PostSecretKeyResponse> call, Response<PostSecretKeyResponse> response) {
                PostSecretKeyResponse body = response.body();
                if (body != null) {
                    Helper.writeString(context, SetupOperationsModule.SECRET_KEY, body.secretKey);
                    Answers.getInstance().logCustom(new CustomEvent("Secret Key Restored"));
                } else {
                    Log.d(TAG, "Secret key restore failed");
                }
            }

            @Override
            public void onFailure(Call<PostSecretKeyResponse> call, Throwable t) {
                Log.d(TAG, "Secret key restore failed");
            }
        });
    }

}
