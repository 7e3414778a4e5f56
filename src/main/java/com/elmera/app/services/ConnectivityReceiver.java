/*
 * Updates static network state on connectivity broadcasts, but only once a client id is stored,
 * and offers helpers for querying the active network. When a network is active, it records whether
 * that network is connected or connecting and its type, then calls
 * ApplicationConfigs.startNsdResolver; other code reads the static fields.
 */
package com.elmera.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elmera.app.ApplicationConfigs;
import com.elmera.app.utils.MonumentStatics;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * The ConnectivityManager type constant of the last active network; it is written only when a
     * network is present.
     */
    public static int networkType;
    /**
     * True when the active network is connected or connecting.
     */
    public static boolean internetConnectivity;

    public ConnectivityReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a client id is stored leave the static state untouched.
        if (MonumentStatics.getClientID(context).equals(""))
            return;
        setActiveNetworkInfo(context);
    }

    private void setActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // With no active network only the connectivity flag changes, to false.
        if (networkInfo == null) {
            ConnectivityReceiver.internetConnectivity = false;
        } else {
            ConnectivityReceiver.internetConnectivity = networkInfo.isConnectedOrConnecting();
            ConnectivityReceiver.networkType = networkInfo.getType();
            ApplicationConfigs.startNsdResolver(context, null, null);
            Log.d("ConnectivityReceiver", networkInfo.getTypeName() + " INTERNET_CONNECTIVITY: " + ConnectivityReceiver.internetConnectivity);
        }
    }

    /*****************************  HELPERS *********************************************/

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Returns false when no network is active and true only for TYPE_MOBILE, so Wi-Fi, for
     * example, returns false.
     */
    public static boolean isConnectedWithMobile(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

}
