/*
 * Static helpers that start asynchronous Retrofit calls to the device's client API and to the
 * cloud, store what comes back through Helper or Realm, and log failures. Each method returns as
 * soon as its call is enqueued, and the callers get no result back. The device version and secret
 * key end up under storage keys that the LocalStorage bridge can read, while the auto-update
 * setting is only sent. Search event dates take two chained requests: a version check, then a
 * download that runs only when the remote version is greater than the stored one.
 */
package com.elmera.app.monumentnative;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elmera.app.api.models.client.GetDeviceVersionResponse;
import com.elmera.app.api.models.client.PostSecretKeyResponse;
import com.elmera.app.api.models.swu.SearchEvent;
import com.elmera.app.api.models.swu.SearchEventDatesResponse;
import com.elmera.app.api.models.swu.VersionResponse;
import com.elmera.app.api.retrofit.ApiHelper;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.api.retrofit.MonumentCloudApiProvider;
import com.elmera.app.api.retrofit.SWUApi;
import com.elmera.app.realm.models.CommemorativeDate;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkOperations {

    private static String TAG = "NetworkOperations";

    public static void fetchAndSaveDeviceVersion(final Context context) {
        MonumentClientApiProvider apiProvider = new MonumentClientApiProvider(context, "0");
        Call<GetDeviceVersionResponse> call = apiProvider.getApiService().getDeviceVersion();

        call.enqueue(new Callback<GetDeviceVersionResponse>() {
            @Override
            public void onResponse(Call<GetDeviceVersionResponse> call, Response<GetDeviceVersionResponse> response) {
                GetDeviceVersionResponse deviceVersionResponse = response.body();
                // Retrofit leaves body() null for non-2xx responses, so an error status writes
                // nothing and logs nothing.
                if (deviceVersionResponse != null) {
                    // The build is stored as text under MONUMENT_BUILD_KEY, next to the version
                    // string under MONUMENT_VERSION_KEY.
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
        // The request body is the single pair {"status": status}, for example {"status": 1}.
        map.put("status", status);
        MonumentClientApiProvider apiProvider = new MonumentClientApiProvider(context, "0");
        Call<ResponseBody> call = apiProvider.getApiService().setAutoUpdate(map);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // onResponse runs for every HTTP status, so this message is logged whenever the
                // server answered, whatever the status code.
                Log.d(TAG, "Successfully updated auto update setting");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Failed to update auto update setting");
            }
        });
    }

    public static void fetchAndSaveSecretKey(final Context context) {
        MonumentClientApiProvider apiProvider = new MonumentClientApiProvider(context);
        Map<String, String> map = new HashMap<>();
        // The token is the SHA-1 of the fixed prefix followed by the upper-cased serial, so
        // serials that differ only in letter case yield the same token.
        map.put("token", ApiHelper.createSha1("TOKEN_SALT_PLACEHOLDER" + MonumentStatics.getSerial(context, false).toUpperCase()));
        Call<PostSecretKeyResponse> call = apiProvider.getApiService().createSecretKey(map);
        call.enqueue(new Callback<PostSecretKeyResponse>() {
            @Override
            public void onResponse(Call<PostSecretKeyResponse> call, Response<PostSecretKeyResponse> response) {
                PostSecretKeyResponse body = response.body();
                if (body != null) {
                    // Stored under SetupOperationsModule.SECRET_KEY, then recorded as a custom
                    // analytics event; a null body (an error status) only logs.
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

    /**
     * Reads the search event dates published next to the cloud API and, when their version is
     * newer than the stored one, replaces the CommemorativeDate rows with one per name and date.
     */
    public static void fetchAndSaveSearchEventDates(final Context context) {
        // Retrofit requires a base URL ending in "/", hence the appended slash; the same api
        // instance is passed on to the second request.
        final SWUApi api = new Retrofit.Builder()
                .baseUrl(MonumentCloudApiProvider.getBaseUrl() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SWUApi.class);

        api.getVersion().enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                VersionResponse body = response.body();
                // Example: stored 3 and remote 4 starts the download, while remote 3 or lower does
                // nothing, so equal versions never download again.
                if (body != null && body.version > Helper.readInteger(context, LocalStorage.SEARCH_EVENT_DATES_VERSION_KEY)) {
                    fetchSearchEventDates(context, api);
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                Log.e(TAG, "search event dates version fetching failed");
            }
        });
    }

    private static void fetchSearchEventDates(final Context context, SWUApi api) {
        api.getSearchEventDates().enqueue(new Callback<SearchEventDatesResponse>() {
            @Override
            public void onResponse(Call<SearchEventDatesResponse> call, Response<SearchEventDatesResponse> response) {
                SearchEventDatesResponse body = response.body();
                // Either a missing body or a missing data list stops here before Realm is touched,
                // leaving the old rows and stored version as they were.
                if (body == null || body.data == null) {
                    Log.e(TAG, "search event dates not received");
                    return;
                }
                // The instance opened here is closed once the commit is done.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // Deleting and inserting inside one transaction means readers see either the old
                // set or the complete new set once it commits, never a partly replaced table.
                realm.where(CommemorativeDate.class).findAll().deleteAllFromRealm();
                for (SearchEvent event : body.data) {
                    for (SearchEvent.EventDate date : event.dates) {
                        // One row per name and date: an event with three dates adds three rows,
                        // all sharing its name.
                        realm.insertOrUpdate(new CommemorativeDate(event.name, date.day, date.month, date.year));
                    }
                }
                realm.commitTransaction();
                realm.close();
                // The version is saved only after the commit, and it comes from this dates
                // response, not the earlier version response; if anything before it throws, the
                // stored version stays old and the next call downloads again.
                Helper.writeInteger(context, LocalStorage.SEARCH_EVENT_DATES_VERSION_KEY, body.version);
                Log.i(TAG, "search event dates written: version " + body.version);
            }

            @Override
            public void onFailure(Call<SearchEventDatesResponse> call, Throwable t) {
                Log.e(TAG, "search event dates fetching failed");
            }
        });
    }
}
