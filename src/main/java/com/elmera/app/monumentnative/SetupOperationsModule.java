/*
 * Exposes setup-time operations to the React Native JavaScript side. These include cloud calls to
 * create and verify a user, request and check access, and reset a device, and local calls to list
 * users and create a client. It also provides Wi-Fi, settings and shared-preference helpers. Each
 * network method builds a Retrofit call and enqueues it, so the result arrives later on Retrofit's
 * callback and is reported through the success or failure callback passed in from JavaScript.
 * Cloud calls go through the static MonumentCloudApiProvider.getApiService(reactContext), while
 * local calls build a new MonumentClientApiProvider each time. The only state the methods share is
 * the stored reactContext.
 */
package com.elmera.app.monumentnative;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.CoreServicesManager;
import com.elmera.app.api.models.client.ExistingUserClientRequest;
import com.elmera.app.api.models.client.NewUserClientRequest;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.api.retrofit.MonumentCloudApiProvider;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.services.NewMediaReceiver;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SetupOperationsModule extends ReactContextBaseJavaModule {
    /**
     * Same context handed to super; kept so the API providers, Helper and the Wi-Fi lookups can
     * reach the application.
     */
    private ReactApplicationContext reactContext;

    public static String MONUMENT_SERIAL_KEY = "MONUMENT_SERIAL_KEY";
    public static String CLIENT_ID_KEY = "CLIENT_ID_KEY";
    public static String USER_ID_KEY = "USER_ID_KEY";
    public static String MONUMENT_IP_KEY = "MONUMENT_IP_KEY";
    public static String CLOUD_API_KEY = "CLOUD_API_KEY";
    public static String SECRET_KEY = "SECRET_KEY";


    private String USER_DATA_KEY = "USER_DATA_KEY";

    String TAG = "SetupOperations";

    public SetupOperationsModule(ReactApplicationContext reactContext){
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * The returned string is the name under which JavaScript finds this module.
     */
    @Override
    public String getName() { return "SetupOperationsModule"; }

    @ReactMethod
    public void createUser(String email, String name, final Callback successCb, final Callback failureCb) {
        // The body text is passed to JavaScript unparsed. Retrofit gives a null body for non-2xx
        // statuses, so those, like read errors, end in failureCb.
        Call<ResponseBody> createUserCall = MonumentCloudApiProvider.getApiService(reactContext).createUser(email, name);
        createUserCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.body() != null){
                        successCb.invoke(response.body().string());
                    }else{
                        failureCb.invoke();
                    }
                } catch (IOException e) {
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    // Method to check if user verified
    @ReactMethod
    public void checkUserIsVerified(String jwtToken, final Callback successCb, final Callback failureCb){
        Call<ResponseBody> isUserVerifiedCall = MonumentCloudApiProvider.getApiService(reactContext).isUserVerfied(jwtToken);
        isUserVerifiedCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // There is no null check here: a null body from an error status throws
                    // NullPointerException, which the broad catch turns into failureCb.
                    successCb.invoke(response.body().string());
                } catch (Exception e) {
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    // Method that starts nsd resolver for android
    @ReactMethod
    public void startNsdResolver(final Callback successCb, final Callback failureCb) {
        // Both callbacks are handed on unchanged to ApplicationConfigs.startNsdResolver.
        ApplicationConfigs.startNsdResolver(reactContext, successCb, failureCb);
    }

    // Method that updates the MediaStoreTable
    @ReactMethod
    public void updateMediaStoreTable(final Callback successCb, final Callback failureCb) {
        // Runs the same refresh that UiOperationsModule.showMediaPicker performs before opening
        // the picker.
        NewMediaReceiver.updateMediaStoreTable(reactContext);
    }
    
    // Method to connect to the getUser endpoint on the client
    @ReactMethod
    public void getUsers(final Callback successCb, final Callback failureCb){
        // A fresh provider is built on every call, and its API_URL is logged so the local address
        // being used can be seen.
        MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(reactContext);
        Log.d("getUsers", monumentClientApiProvider.API_URL);

        Call<ResponseBody> getUsersCall = monumentClientApiProvider.getApiService().getUsers();

        getUsersCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any error status, 404 included, has no body and goes to failureCb.
                if(!response.isSuccessful()) {
                    failureCb.invoke();
                } else {
                    try {
                        successCb.invoke(response.body().string());
                    } catch (IOException e) {
                        failureCb.invoke();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    // Method to request access
    @ReactMethod
    public void requestAccess(String userName, Boolean isNewUser, final Callback successCb, final Callback failureCb){
        // The serial is upper-cased before sending, so getSerial must return non-null here or
        // toUpperCase throws.
        String serial = MonumentStatics.getSerial(reactContext, true);
        String clientMake = Build.MANUFACTURER;
        String clientModel = Build.MODEL;

        Map<String, Object> requestAccessParams = new HashMap<>();
        requestAccessParams.put("serial", serial.toUpperCase());
        requestAccessParams.put("clientMake", clientMake);
        requestAccessParams.put("clientModel", clientModel);
        requestAccessParams.put("userName", userName);

        // isNewUser is a boxed Boolean, so a null from JavaScript throws on unboxing. For existing
        // users the key is left out rather than sent as false.
        if(isNewUser){
            requestAccessParams.put("isNewUser", true);
        }

        Call<ResponseBody> requestAccessCall = MonumentCloudApiProvider.getApiService(reactContext).requestAccess(requestAccessParams);
        requestAccessCall.enqueue(new retrofit2.Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    successCb.invoke(response.body().string());
                } catch (Exception e) {
                    // A NullPointerException from a null body has no message, and Log.e throws on
                    // a null message.
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    // Method to check if access as been granted
    @ReactMethod
    public void checkAccessIsGranted(String jwtToken, final Callback successCb, final Callback failureCb){
        Call<ResponseBody> isAccessGrantedCall = MonumentCloudApiProvider.getApiService(reactContext).isAccessGranted(jwtToken);
        isAccessGrantedCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Handles the response the same way as checkUserIsVerified: the raw body text
                    // on success, and failureCb for a null body or read error.
                    successCb.invoke(response.body().string());
                } catch (Exception e) {
                    failureCb.invoke();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    // Method to create client
    @ReactMethod
    public void createClient(String clientRequestString, Boolean isNewUser, final Callback successCb, final Callback failureCb){
        MonumentClientApiProvider monumentClientApiProvider = new MonumentClientApiProvider(reactContext);

        Call<ResponseBody> clientRequest;
        // isNewUser selects both the Gson target class and the endpoint. The JSON string's field
        // names must match the chosen class, because Gson skips unknown fields and leaves missing
        // ones at their defaults.
        if(isNewUser) {
            NewUserClientRequest clientRequestBody = new Gson().fromJson(clientRequestString, NewUserClientRequest.class);
            clientRequest = monumentClientApiProvider.getApiService().createClientForNewUser(clientRequestBody);
        } else {
            ExistingUserClientRequest clientRequestBody = new Gson().fromJson(clientRequestString, ExistingUserClientRequest.class);
            clientRequest = monumentClientApiProvider.getApiService().createClientForExistingUser(clientRequestBody);
        }

        clientRequest.enqueue(new retrofit2.Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    successCb.invoke(response.body().string());
                } catch (Exception e) {
                    failureCb.invoke();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    // Method to call the reset endpoint
    @ReactMethod
    public void resetDeviceCall(String serial, final Callback successCb, final Callback failureCb){
        Call<ResponseBody> resetDeviceCall;

        // A global user id of 0 means no user is known, so only the serial is sent. For example,
        // id 42 instead leads to resetDeviceWithGlobalUserID(serial, 42).
        long userId = RealmOperations.getGlobalUserId();

        if (userId == 0) {
            resetDeviceCall = MonumentCloudApiProvider.getApiService(reactContext).resetDevice(serial);
        } else {
            resetDeviceCall = MonumentCloudApiProvider.getApiService(reactContext).resetDeviceWithGlobalUserID(serial, userId);
        }

        resetDeviceCall.enqueue(new retrofit2.Callback<ResponseBody>(){
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the status decides the outcome. The body is never read, and successCb is
                // invoked with no arguments.
                if (!response.isSuccessful()) {
                    failureCb.invoke();
                    return;
                }
                Log.d("RESET DEVICE CALL", response.toString());
                successCb.invoke();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failureCb.invoke();
            }
        });
    }

    @ReactMethod
    public void getSSID(final Callback successCb, final Callback failureCb) {
        WifiManager wifiManager = (WifiManager) getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifiManager.getConnectionInfo();

        // Only a fully associated connection counts. While scanning or handshaking, the state is
        // not COMPLETED and failureCb is invoked.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            // Android returns the SSID wrapped in double quotes.
            String ssid = info.getSSID().replace("\"","");
            // This is the placeholder Android returns when it withholds the network name from the
            // app. It is reported as failure rather than passed on as a name.
            if(!ssid.equals("<unknown ssid>")) {
                successCb.invoke(ssid);
            } else {
                failureCb.invoke();
            }
            Log.d("SetupOperationsModule", ssid);
        } else {
            failureCb.invoke();
        }
    }

    @ReactMethod
    public void goToPhoneSettings(final Callback successCb, Callback failureCb){
        // getCurrentActivity() is null when no activity is in front, so this line requires the app
        // to be in the foreground.
        getCurrentActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @ReactMethod
    public void startForegroundWorker(Callback successCb, Callback failureCb) {
        CoreServicesManager.startForegroundWorker(reactContext.getApplicationContext());
    }

    @ReactMethod
    public void checkWiFiIsEnabled(Callback successCb, Callback failureCb) {
        WifiManager wifi = (WifiManager) getReactApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The enabled state reaches JavaScript as a boolean argument of successCb.
        successCb.invoke(wifi.isWifiEnabled());
    }

    @ReactMethod
    public void crashApp(Callback successCb, Callback failureCb) {
        // finishAffinity closes this activity and the ones below it in the same task.
        this.reactContext.getCurrentActivity().finishAffinity();
    }

    // Method to write to Shared Preferences
    @ReactMethod
    public void writeToSharedPreferences(String key, String dataTowrite, Callback successCb, Callback failureCb) {
        // Pairs with readFromSharedPreferences through the same key. Success is reported as soon
        // as Helper.writeString returns.
        Helper.writeString(reactContext, key, dataTowrite);
        successCb.invoke();
    }

    // Method to read from Shared Preferences
    @ReactMethod
    public void readFromSharedPreferences(String key, final Callback successCb, Callback failureCb) {
        // Whatever Helper.readString yields for the key, including for an absent key, is passed
        // straight to successCb.
        String data = Helper.readString(reactContext, key);
        successCb.invoke(data);
    }
}
