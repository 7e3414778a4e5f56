/*
 * Walks the background side of the app after a sync. It covers the hourly alarm that polls the
 * device for events, rescheduling after boot, finding the device again when connectivity changes,
 * and auto-uploading new pictures from selected media buckets only. A MediaStoreProvider serves
 * files from a temporary folder, and Wi-Fi is reported as connected before the sync, so the
 * receivers see both.
 */
package com.elmera.app.services;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elmera.app.AppTestCase;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.monumentnative.RealmOperationsModule;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;
import com.elmera.app.utils.UserSettings;
import com.elmera.standin.MediaStoreProvider;
import com.facebook.react.bridge.ReadableArray;

import net.gotev.uploadservice.UploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobTest extends AppTestCase {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    @Test
    public void alarmBootConnectivityAndNewMediaKeepTheAppInStep() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.folder = media.getRoot();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        sync();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sync leaves one alarm repeating every hour; firing it by hand must produce one more
        // events poll.
        ShadowAlarmManager.ScheduledAlarm hourly = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 60 * 1000, hourly.getIntervalMs());
        int polls = Collections.frequency(device.requests(), "GET /v1/events");
        alarms.fireAlarm(hourly);
        await(() -> Collections.frequency(device.requests(), "GET /v1/events") > polls);

        // Cancelling removes the alarm, and the boot broadcast alone must schedule it again.
        new BackgroundWorker().cancelSchedules(app);
        assertNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs());

        MonumentStatics.setLocalIP(app, "");
        int versions = Collections.frequency(device.requests(), "GET /v1/device/version");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> MonumentStatics.getLocalIP(app).equals("127.0.0.1")
                && Collections.frequency(device.requests(), "GET /v1/device/version") > versions);
        assertEquals(ConnectivityManager.TYPE_WIFI, ConnectivityReceiver.networkType);

        // Two pictures go in different buckets; only Camera is selected below, so only new.jpg
        // should be uploaded.
        write("Camera/new.jpg");
        write("Screenshots/other.jpg");
        // no bucket is selected until a selection is saved
        Answer buckets = new Answer();
        this.<RealmOperationsModule>module("RealmOperationsModule").getMediaStoreBuckets(buckets.ok, buckets.fail);
        assertEquals(false, ((Map<?, ?>) ((ReadableArray) buckets.success[0]).toArrayList().get(0)).get("selected"));
        // Camera is selected and autoUpload is switched on before the new-picture broadcast that
        // starts the upload.
        Helper.writeString(app, LocalStorage.AUTO_UPLOAD_SELECTED_BUCKETS_KEY, "[\"Camera\"]");
        UserSettings.writeSettings("{\"autoUpload\":true}", app);
        app.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the upload service is built and started
        // here with that intent.
        Intent upload = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        await(() -> RealmOperations.getRealm().where(MediaStoreContent.class).equalTo("isUploaded", true).findAll().size() == 1);
        MediaStoreContent uploaded = RealmOperations.getRealm().where(MediaStoreContent.class).equalTo("isUploaded", true).findFirst();
        assertEquals("Camera", uploaded.bucket);
        assertTrue(device.requests().contains("POST /v1/content"));
        // The Screenshots picture never reaches the device's Content rows.
        assertFalse(device.rows("Content").toString().contains("other.jpg"));

        // With no active network, the same broadcast must clear the connectivity flag.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConnectivityReceiver.internetConnectivity);
    }

    /**
     * Writes the path's own text into a file under the media folder, making its bucket folder
     * first.
     */
    private void write(String path) throws Exception {
        File file = new File(media.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes("UTF-8"));
    }
}
