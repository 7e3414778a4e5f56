/*
 * Drives the settings bridge module against a paired simulated device. App settings are written
 * and read back, and device settings and actions are sent with their requests checked. A volume's
 * content directories are then chosen and the volume ejected, and finally the app is reset. Calls
 * read through success answer before returning, while calls read through done reach the device and
 * are awaited.
 */
package com.elmera.app.monumentnative;

import android.app.Activity;
import android.content.Intent;

import com.elmera.app.AppTestCase;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.SplashActivity;
import com.elmera.app.utils.Helper;

import org.junit.Test;

import java.io.File;

import static com.elmera.app.monumentnative.NetworkOperationsModuleTest.done;
import static com.elmera.app.monumentnative.NetworkOperationsModuleTest.ids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingOperationsModuleTest extends AppTestCase {

    @Test
    public void settingsReachTheDeviceAndTheApp() throws Exception {
        pair();
        SettingOperationsModule settings = module("SettingOperationsModule");
        String written = "{\"autoUpload\":false,\"uxProgram\":false,\"cellularUpload\":true}";
        Answer answer = new Answer();
        // getSettings must return the written JSON exactly, key order included, because the
        // comparison is on the whole string.
        settings.setSettings(written, answer.ok, answer.fail);
        settings.getSettings((answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{written}, answer.success);
        settings.getAppVersion((answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{"2.5.10"}, answer.success);

        settings.setHdmiResolution("720p", (answer = new Answer()).ok, answer.fail);
        done(answer);
        settings.getHdmiResolution((answer = new Answer()).ok, answer.fail);
        // The resolution comes back wrapped in a JSON object, not as the bare value that was
        // written.
        assertEquals("{\"resolution\":\"720p\"}", done(answer)[0]);
        settings.setRemoteAccessStatus(false, (answer = new Answer()).ok, answer.fail);
        // Setting remote access answers with the new state, and reading it back gives the same
        // false.
        assertArrayEquals(new Object[]{false}, done(answer));
        settings.getRemoteAccessStatus((answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{false}, done(answer));
        settings.restartMonument((answer = new Answer()).ok, answer.fail);
        done(answer);
        settings.shareDiagnostic((answer = new Answer()).ok, answer.fail);
        done(answer);
        assertTrue(device.requests().contains("POST /v1/device/restart"));
        assertTrue(device.requests().contains("POST /v1/device/diagnostics/share"));

        settings.getVolumeDirectories(1, (answer = new Answer()).ok, answer.fail);
        // Volume 1 lists three directories, and two of them are then chosen as content
        // directories.
        assertArrayEquals(new Object[]{"[\"DCIM\",\"Photos\",\"Backup\"]"}, done(answer));
        settings.setContentDirectories(1, ids("Photos", "Backup"), (answer = new Answer()).ok, answer.fail);
        done(answer);
        settings.ejectVolume(1, (answer = new Answer()).ok, answer.fail);
        done(answer);
        settings.getVolumes((answer = new Answer()).ok, answer.fail);
        String volumes = (String) done(answer)[0];
        // After the eject, the volume list shows the chosen directories and no volume marked
        // available.
        assertTrue(volumes, volumes.contains("\"dirs\":[\"Photos\",\"Backup\"]"));
        assertFalse(volumes, volumes.contains("\"available\":true"));

        // A cached thumbnail is created so the reset can be shown to delete it. The assert also
        // requires that the file did not already exist.
        File cached = new File(ApplicationConfigs.thumbnailFolder, "1.jpg");
        assertTrue(cached.createNewFile());
        // The activity is captured before the reset, because the reset finishes it and starts the
        // splash screen from it.
        Activity current = context.getCurrentActivity();
        settings.resetApplication((answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{}, answer.success);
        // After the reset, the client id reads as an empty string, the same value a missing key
        // gives.
        assertEquals("", Helper.readString(context, SetupOperationsModule.CLIENT_ID_KEY));
        assertFalse(cached.exists());
        Intent restart = shadowOf(current).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(current.isFinishing());
    }
}
