/*
 * Reschedules the hourly BackgroundWorker alarm on every broadcast it receives, since AlarmManager
 * alarms are cleared when the device reboots.
 */
package com.elmera.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmera.app.CoreServicesManager;

public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CoreServicesManager.getBackgroundWorker().scheduleWorker(context);
    }
}
