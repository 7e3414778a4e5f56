/*
 * Bridges settings, reset and device-management actions to React Native JavaScript. Local actions
 * read or write app storage and reply at once. Device actions build a new
 * MonumentClientApiProvider per call, enqueue an asynchronous Retrofit request and answer from its
 * callback: successCb on a usable response, failureCb on an error status, an unreadable body or a
 * network failure. The preferences file named by MONUMENT_PREFERENCES_KEY is shared with
 * RealmOperationsModule. saveSelectedBuckets writes the bucket key that getMediaStoreBuckets
 * reads, so a saved selection appears in the next bucket listing. The availability checks read
 * MonumentStatics fields without any request.
 */
package com.elmera.app.monumentnative;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.CoreServicesManager;
import com.elmera.app.R;
import com.elmera.app.SplashActivity;
import com.elmera.app.api.models.client.RemoteAccessStatus;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.services.NewMediaReceiver;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;
import com.elmera.app.utils.UserSettings;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SettingOperationsModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    /**
     * Package-private, so the module can only be constructed from within this package.
     */
    SettingOperationsModule(ReactApplicationContext context){
        super(context);
        reactContext = context;

    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string.
        return "SettingOperationsModule";
    }

    @ReactMethod
    public void getSettings(Callback successCb, Callback failureCb){
        // Returns whatever UserSettings has stored for this context; setSettings is the matching
        // writer and takes the settings as a single JSON string.
        successCb.invoke(UserSettings.getWrittenSettings(this.reactContext));

    }

    @ReactMethod
    public void setSettings (String settingsJsonString, Callback successCb, Callback failureCb){
        UserSettings.writeSettings(settingsJsonString,this.reactContext);
        // Replies with no arguments once the write call has returned.
        successCb.invoke();
    }

    @ReactMethod
    public void getAppVersion(Callback successCb, Callback failureCb){
        // The version is a fixed literal, not read from the installed package, so it changes only
        // when this string is edited.
        successCb.invoke("2.5.10");
    }

    @ReactMethod
    public void resetApplication(Callback successCb, Callback failureCb){

        // Order matters: both workers stop before the preferences, file cache and Realm are
        // cleared, and the app then restarts from SplashActivity.
        CoreServicesManager.stopForegroundWorker();
        CoreServicesManager.stopBackgroundWorker(reactContext);

        SharedPreferences sharedPref = reactContext.getSharedPreferences(
                reactContext.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // clear() followed by apply() removes every key in this preferences file, including
        // PHOTOS_SELECTED_USER_IDS, which RealmOperationsModule.getVideos reads; apply writes to
        // disk asynchronously.
        editor.clear();
        editor.apply();

        ApplicationConfigs.deleteFileCache();
        // JavaScript is answered here, before the Realm is deleted and the current activity is
        // replaced.
        successCb.invoke();

        //Clearing realm
        try{
            // Realm will not delete a file while instances of it are open, so closeRealm must run
            // first. A failure in this block is only logged, and the restart below still runs.
            RealmOperations.closeRealm();
            Realm.deleteRealm(new RealmConfiguration.Builder().build());
        }catch (Exception e){
            Log.e("RESET_APP",String.valueOf(e.getMessage()));
        }

        // Starting SplashActivity and finishing the current activity restarts the UI flow on the
        // emptied storage.
        Intent intent = new Intent(getCurrentActivity(), SplashActivity.class);
        getCurrentActivity().startActivity(intent);
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void restartMonument(Callback successCb, Callback failureCb){

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> restartDeviceCall = monumentClientApiProvider.getApiService().restartMonument();
        // A non-2xx status and a transport failure both invoke failureCb with no arguments, so JS
        // cannot tell them apart.
        restartDeviceCall.enqueue(new retrofit2.Callback<ResponseBody>() {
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
    public void shareDiagnostic(Callback successCb, Callback failureCb){

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> shareDiagnosticCall = monumentClientApiProvider.getApiService().shareDiagnosticInformation();
        // Same reply pattern as restartMonument: only a 2xx status reaches successCb.
        shareDiagnosticCall.enqueue(new retrofit2.Callback<ResponseBody>() {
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
    public void getVolumes(Callback successCb, Callback failureCb){
        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> getVolumesCall = monumentClientApiProvider.getApiService().getVolumes();
        getVolumesCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    // There is no status check: for a non-2xx response Retrofit leaves body()
                    // null, so string() throws and the catch invokes failureCb. On success, the
                    // raw body text goes to JS unparsed.
                    successCb.invoke(response.body().string());
                }catch (Exception e){
                    Log.e("SettingsOperations","getVolumes fail");
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void getVolumeDirectories(Integer volumeId, Callback successCb, Callback failureCb){
        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<List<String>> getVolumeDirectoriesCall =
                monumentClientApiProvider.getApiService().getVolumeDirectories(volumeId);
        getVolumeDirectoriesCall.enqueue(new retrofit2.Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                List<String> folders = response.body();
                // Gson turns the folder list into a JSON string, so ["DCIM","Photos"] becomes
                // "[\"DCIM\",\"Photos\"]"; a null body of a 2xx reply serializes to "null".
                String folderString = new Gson().toJson(folders);
                successCb.invoke(folderString);
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                failureCb.invoke();
            }
        });

    }

    @ReactMethod
    public void setContentDirectories(Integer volumeId, ReadableArray directories, Callback successCb, Callback failureCb) {
        List<String> foldersList = new ArrayList<>();
        // Copies each JS string into a Java list in order; the list is sent whole, so an empty JS
        // array sends an empty directory list.
        for (int i = 0; i < directories.size(); i++) {
            foldersList.add(directories.getString(i));
        }

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> setVolumeDirectoryCall =
                monumentClientApiProvider.getApiService().setContentDirectories(volumeId, foldersList);
        setVolumeDirectoryCall.enqueue(new retrofit2.Callback<ResponseBody>() {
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
    public void ejectVolume(Integer volumeId, Callback successCb, Callback failureCb){

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> ejectVolumeCall = monumentClientApiProvider.getApiService().ejectVolume(volumeId);
        // ejectVolume and removeVolume differ only in the API method called; both report success
        // or failure with no payload.
        ejectVolumeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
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
    public void removeVolume(Integer volumeId, Callback successCb, Callback failureCb){

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> removeVolumeCall = monumentClientApiProvider.getApiService().removeVolume(volumeId);
        removeVolumeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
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
    public void getRemoteAccessStatus(Callback successCb, Callback failureCb){
        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);

        final Call<RemoteAccessStatus> remoteAccessStatusReq = monumentClientApiProvider.getApiService().getRemoteAccessStatus();
        // The call is typed as RemoteAccessStatus, so the body arrives already converted into that
        // object.
        remoteAccessStatusReq.enqueue(new retrofit2.Callback<RemoteAccessStatus>() {
            @Override
            public void onResponse(Call<RemoteAccessStatus> call, Response<RemoteAccessStatus> response) {
                RemoteAccessStatus remoteAccessStatus = response.body();
                if (remoteAccessStatus != null) {
                    // A body with status 1 reports true, and any other status reports false. A
                    // non-2xx response has a null body and goes to failureCb.
                    successCb.invoke(remoteAccessStatus.status == 1);
                } else {
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<RemoteAccessStatus> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }
    @ReactMethod
    public void setRemoteAccessStatus(Boolean status, Callback successCb, Callback failureCb){
        // Maps true to 1 and false to 0; a null status throws on unboxing before any request is
        // made.
        RemoteAccessStatus body = new RemoteAccessStatus(status ? 1 : 0);

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<RemoteAccessStatus> remoteAccessStatusReq = monumentClientApiProvider.getApiService().setRemoteAccessStatus(body);
        remoteAccessStatusReq.enqueue(new retrofit2.Callback<RemoteAccessStatus>() {
            @Override
            public void onResponse(Call<RemoteAccessStatus> call, Response<RemoteAccessStatus> response) {
                RemoteAccessStatus remoteAccessStatus = response.body();
                if (remoteAccessStatus != null) {
                    // The reply uses the status echoed in the response body, not the value that
                    // was sent, so JS sees what the device reports.
                    successCb.invoke(remoteAccessStatus.status == 1);
                } else {
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<RemoteAccessStatus> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void saveSelectedBuckets(String selectedBucketsListString, Callback successCb, Callback failureCb) {
        // Saving the selection triggers an immediate auto-upload check against the new buckets.
        Helper.writeString(this.reactContext, LocalStorage.AUTO_UPLOAD_SELECTED_BUCKETS_KEY, selectedBucketsListString);
        NewMediaReceiver.checkUserSettingsAndAutomaticallyUploadAvailableContents(this.reactContext);
        successCb.invoke();
    }

    @ReactMethod
    public void triggerAutoUpload(Callback successCb, Callback failureCb) {
        // Runs the same check as saveSelectedBuckets, but against the selection already stored;
        // successCb fires once the call returns.
        NewMediaReceiver.checkUserSettingsAndAutomaticallyUploadAvailableContents(this.reactContext);
        successCb.invoke();
    }

    @ReactMethod
    public void isVolumeAvailable(Callback successCb, Callback failureCb) {
        // Replies with a cached static flag and makes no request, so the value is only as current
        // as the code that last set it; isMonumentConnectable works the same way with
        // isResponding.
        successCb.invoke(MonumentStatics.volumeAvailability);
    }

    @ReactMethod
    public void isMonumentConnectable(Callback successCb, Callback failureCb) {
        successCb.invoke(MonumentStatics.isResponding);
    }

    @ReactMethod
    public void writeBooleanValue(final String key, final Boolean value, Callback successCb, Callback failureCb) {
        // A null value throws when writeBoolean unboxes it.
        Helper.writeBoolean(this.reactContext, key, value);
        successCb.invoke();
    }

    @ReactMethod
    public void readBooleanValue(final String key, Callback successCb, Callback failureCb) {
        // Reads the value stored by writeBooleanValue under the same key; Helper.readBoolean
        // decides what an unset key returns.
        successCb.invoke(Helper.readBoolean(this.reactContext, key));
    }

    @ReactMethod
    public void getHdmiResolution(final Callback successCb, Callback failureCb){
        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> hdmiResolutionCall = monumentClientApiProvider.getApiService().getHdmiResolution();
        hdmiResolutionCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    // Like getVolumes, this relies on the null body of a failed response throwing
                    // inside the try, which routes the reply to failureCb.
                    successCb.invoke(response.body().string());
                }catch (Exception e){
                    Log.e("SettingsOperations","getHdmiResolution fail");
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void setHdmiResolution(final String resolution, final Callback successCb, Callback failureCb) {
        final Map<String, String> body = new HashMap<>();
        // The request body is a map with the single key "resolution", holding the string passed
        // from JS unchanged.
        body.put("resolution", resolution);

        final MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(this.reactContext);
        final Call<ResponseBody> hdmiResolutionCall = monumentClientApiProvider.getApiService().setHdmiResolution(body);
        hdmiResolutionCall.enqueue(new retrofit2.Callback<ResponseBody>() {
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
