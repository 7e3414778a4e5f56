/*
 * Keeps process-wide static state for the app: the React context, the three cache folders that
 * MainApplication creates at startup, and a shared flag. fetchCloudApiKey asks the cloud API for a
 * key for this phone's serial and stores it through MonumentStatics. startNsdResolver looks for
 * the device over DNS-SD, resolves the first service it finds, saves the address, starts a device
 * version fetch and then answers JavaScript through a React callback. deleteFileCache empties the
 * cache folders.
 */
package com.elmera.app;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.elmera.app.api.models.server.CloudApiKeyResponse;
import com.elmera.app.api.retrofit.MonumentCloudApiProvider;
import com.elmera.app.monumentnative.NetworkOperations;
import com.elmera.app.utils.MonumentStatics;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

public class ApplicationConfigs {
    public static final String NSD_SERVICE_TYPE = "_monument._tcp.";
    /**
     * How long discovery may run before the timer stops it and sends "device not found"; the timer
     * is posted before discovery starts.
     */
    static final int NSD_TIMEOUT = 15000; // ms
    private static final String TAG = "ApplicationConfigs";

    /**
     * Set by NativeOperationsPackage.createNativeModules, so it stays null until React has built
     * the native modules.
     */
    public static ReactApplicationContext reactContext;
    public static File thumbnailFolder;
    public static File faceFolder;
    public static File fullscreenFolder;
    public static boolean isGenericMessageShowing = false;

    /**
     * Runs asynchronously on Retrofit's enqueue and returns nothing, so a caller cannot learn
     * whether the key arrived; success, a missing key and a network failure are told apart only in
     * the log.
     */
    public static void fetchCloudApiKey(final Context context) {
        Call<CloudApiKeyResponse> call = MonumentCloudApiProvider.getApiService(context)
                .getCloudApiKey(MonumentStatics.getSerial(context, false));
        call.enqueue(new retrofit2.Callback<CloudApiKeyResponse>() {
            @Override
            public void onResponse(Call<CloudApiKeyResponse> call, Response<CloudApiKeyResponse> response) {
                CloudApiKeyResponse body = response.body();
                // Retrofit gives a null body for a non-2xx response, so an HTTP error and a 2xx
                // reply without the key both take the log branch with the status code.
                if (body != null && body.cloudApiKey != null) {
                    MonumentStatics.setCloudApiKey(context, body.cloudApiKey);
                } else {
                    Log.e(TAG, "cloud api key not received: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<CloudApiKeyResponse> call, Throwable t) {
                Log.e(TAG, "cloud api key fetch failed", t);
            }
        });
    }

    /**
     * Discovers the device's service, resolves it and stores its address. Each callback may be
     * null; exactly one of them is invoked, the failure one also when nothing is found within
     * NSD_TIMEOUT.
     */
    public static void startNsdResolver(final Context context, final Callback successCb, final Callback failureCb) {
        final NsdManager nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Shared by the NSD callback threads and the main-thread timer, and guarded by locking the
        // array. state[0] means the discovery phase is settled (a service was taken, discovery
        // failed to start, or the timer fired), so later events return early; state[1] lets answer
        // deliver at most one result.
        final boolean[] state = {false, false}; // found, answered

        final NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "resolve failed: " + errorCode);
                answer(state, failureCb, "resolve failed");
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                String ip = serviceInfo.getHost().getHostAddress();
                Log.d(TAG, "device resolved at " + ip);
                MonumentStatics.setLocalIP(context, ip);
                NetworkOperations.fetchAndSaveDeviceVersion(context);
                answer(state, successCb, ip);
            }
        };

        final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "discovery failed: " + errorCode);
                // Marking the phase settled makes the timer return early, so it never calls
                // stopServiceDiscovery for a discovery that did not start.
                state[0] = true;
                answer(state, failureCb, "discovery failed");
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "stop discovery failed: " + errorCode);
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "discovery started");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(TAG, "discovery stopped");
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // The check and set happen under one lock, so only the first found service is
                // resolved even if more services or the timer race it; stop and resolve run
                // outside the lock.
                synchronized (state) {
                    if (state[0]) {
                        return;
                    }
                    state[0] = true;
                }
                nsdManager.stopServiceDiscovery(this);
                nsdManager.resolveService(serviceInfo, resolveListener);
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "service lost: " + serviceInfo.getServiceName());
            }
        };

        // If a service was already found but is still resolving, the timer returns early and the
        // outcome is left to the resolve listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (state) {
                    if (state[0]) {
                        return;
                    }
                    state[0] = true;
                }
                nsdManager.stopServiceDiscovery(discoveryListener);
                answer(state, failureCb, "device not found");
            }
        }, NSD_TIMEOUT);

        nsdManager.discoverServices(NSD_SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    }

    /**
     * The first caller wins even when its callback is null, so a null success callback still
     * blocks a later failure callback.
     */
    private static void answer(boolean[] state, Callback callback, Object result) {
        synchronized (state) {
            if (state[1]) {
                return;
            }
            state[1] = true;
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * Deletes only the direct children of each folder; the folders stay. A folder that is null,
     * missing or unreadable gives a null listing and is skipped, and a subfolder that still has
     * content fails to delete and is only logged.
     */
    public static void deleteFileCache() {
        for (File folder : new File[]{thumbnailFolder, faceFolder, fullscreenFolder}) {
            File[] files = folder == null ? null : folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (!file.delete()) {
                    Log.e(TAG, "cannot delete " + file);
                }
            }
        }
    }
}
