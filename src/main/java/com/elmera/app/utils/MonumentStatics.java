/*
 * Holds process-wide values for the connected device and its credentials in static fields, each
 * loaded lazily from preferences through Helper and then cached. A getter reads preferences only
 * while its cached field is still empty, or, for the serial, when a refresh is requested. The
 * setters update the field and write the preference together, so the two stay in step. Every
 * caller in the process shares the same cached values.
 */
package com.elmera.app.utils;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.api.models.server.AccessInfo;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.monumentnative.SetupOperationsModule;
import com.google.gson.Gson;

public class MonumentStatics {
    public static AccessInfo accessInfo;
    public static String serial = "";
    public static String localIP = "";
    public static String clid = "";
    /**
     * null means not yet known; ThumbnailDownloader skips its request only when this is false.
     */
    public static Boolean isResponding = null;
    public static String cloudApiKey = "";
    public static Boolean volumeAvailability = null;
    private static String secretKey = "";

    private static String byteArrayToString(int[] array) {
        StringBuilder builder = new StringBuilder(array.length);
        for (int t : array) {
            builder.append(Character.toChars(t));
        }
        return builder.toString();
    }

    private static String byteArrayToHex(int[] array) {
        StringBuilder builder = new StringBuilder(array.length*2);
        for (int t : array) {
            builder.append(String.format("%02x", t));
        }
        return builder.toString();
    }

    /**
     * Returns the cached key, or else reads the stored one. An empty result means either no key is
     * stored or the stored value could not be parsed, and in that case nothing is cached, so the
     * next call reads preferences again.
     */
    public static String getSecretKey(Context context){
        String currentKey = "";
        if(secretKey.equals("")){
            currentKey = Helper.readString(context, SetupOperationsModule.SECRET_KEY);
            if(currentKey.equals("")) return currentKey;

            // A stored key is either a 40 char hex string or a JSON int array that gets converted and stored back
            if(currentKey.length() == 40){
                secretKey = currentKey;
            } else {
                try {
                    Gson gson = new Gson();
                    int[] currentKeyArr = gson.fromJson(currentKey, int[].class);

                    // A 20-element array is written as two lowercase hex digits per element for
                    // values below 256. That gives a 40-character string, which the length check
                    // above accepts directly on later calls. An array of any other length is read
                    // as one character per code point.
                    if(currentKeyArr.length == 20){
                        currentKey = byteArrayToHex(currentKeyArr);
                    } else {
                        currentKey = byteArrayToString(currentKeyArr);
                    }
                    secretKey = currentKey;
                    // The converted form is written back so that later launches skip the JSON
                    // parse.
                    Helper.writeString(context, SetupOperationsModule.SECRET_KEY, currentKey);
                } catch (Exception e){
                    Log.e("SECRET_KEY", "unable to parse secret key");
                    Answers.getInstance().logCustom(new CustomEvent("Secret Key Parse Failure")
                            .putCustomAttribute("Local String Length", currentKey.length()));
                    currentKey = "";
                }
            }


        } else {
            currentKey = secretKey;
        }

        return currentKey;
    }

    public static String getClientID(Context context){
        if(clid.equals("")){
            clid = Helper.readString(context, SetupOperationsModule.CLIENT_ID_KEY);
        }
        return clid;
    }

    public static String getCloudApiKey(Context context){
        if(cloudApiKey.equals("")){
            cloudApiKey = Helper.readString(context,SetupOperationsModule.CLOUD_API_KEY);
            if(cloudApiKey.equals("")){
                // When nothing is stored, a fetch is started and this call still returns the empty
                // value without waiting for the key.
                ApplicationConfigs.fetchCloudApiKey(context);
            }
        }
        return cloudApiKey;
    }

    public static void setCloudApiKey(Context context, String _cloudApiKey){
        cloudApiKey = _cloudApiKey;
        Helper.writeString(context,SetupOperationsModule.CLOUD_API_KEY,cloudApiKey);
    }

    public static String getSerial(Context context, Boolean refresh){
        // refresh forces a re-read from preferences even when a serial is already cached.
        if(serial.equals("") || refresh){
            serial = Helper.readString(context,SetupOperationsModule.MONUMENT_SERIAL_KEY);
        }
        return serial;
    }

    public static void setSerial(Context context, String _serial){
        serial = _serial;
        Helper.writeString(context, SetupOperationsModule.MONUMENT_SERIAL_KEY, _serial);
    }

    public static String getLocalIP(Context context){
        if(!localIP.equals("")) return localIP;

        localIP = Helper.readString(context,SetupOperationsModule.MONUMENT_IP_KEY);
        return localIP;
    }

    public static void setLocalIP(Context context, String _localIP){
        localIP = _localIP;
        Helper.writeString(context,SetupOperationsModule.MONUMENT_IP_KEY, _localIP);
    }

    /**
     * The value 1 also marks "not loaded", so a stored 1, a missing value or the text NaN all
     * yield 1 and are re-read on every call. Any other non-numeric text makes Integer.valueOf
     * throw NumberFormatException.
     */
    private static Integer build = 1;
    public static int getBuildNumber(Context context){
        if(build != 1){
            return build;
        }
        String strBuild = Helper.readString(context, LocalStorage.MONUMENT_BUILD_KEY);
        if(strBuild.equals("") || strBuild.equals("NaN")) return 1;
        build = Integer.valueOf(strBuild);
        return build;
    }
}
