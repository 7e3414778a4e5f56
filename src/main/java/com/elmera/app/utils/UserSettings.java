/*
 * Stores the user's settings as one JSON string under the SETTINGS key in the app preferences and
 * reads it back as a UserSettings object through Gson. When nothing is stored, reads fall back to
 * the JSON of a fresh instance that carries the field defaults below. Every write runs
 * NewMediaReceiver's upload check afterwards, and because apply updates the in-memory preferences
 * at once, that check reads the new settings.
 */
package com.elmera.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmera.app.R;
import com.elmera.app.services.NewMediaReceiver;
import com.google.gson.Gson;

public class UserSettings {
    private static String SETTINGS_STRING = "SETTINGS";

    public Boolean autoUpload = false;
    public Boolean uxProgram = true;
    public Boolean cellularUpload = false;

    public static String getWrittenSettings(Context context){
        Gson gson = new Gson();
        UserSettings settingsObj = new UserSettings();
        String defaultSettings = gson.toJson(settingsObj,UserSettings.class);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);

        return sharedPreferences.getString(SETTINGS_STRING, defaultSettings);
    }

    /**
     * The string is stored as given, without parsing, so a value Gson cannot read only fails
     * later, in get.
     */
    public static void writeSettings(String settingsJsonString, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SETTINGS_STRING, settingsJsonString);
        editor.apply();
        onSettingsChanged(context);
    }

    private static void onSettingsChanged(Context context){
        NewMediaReceiver.checkUserSettingsAndAutomaticallyUploadAvailableContents(context);
    }

    public static UserSettings get(Context context){
        Gson gson = new Gson();
        // Gson builds the object through the no-argument constructor, so fields missing from the
        // stored JSON keep the defaults declared above.
        return gson.fromJson(getWrittenSettings(context),UserSettings.class);
    }
}
