/*
 * Checks how the background worker handles one poll of device events: generic messages, content
 * progress, firmware dialogs, and the empty message sent after a generic message is answered.
 * deviceWithEvents restarts the test device from a copy of the stub data with its events list
 * replaced. poll runs fetchEvents once and advances the main looper until the worker's repost
 * runnable is called.
 */
package com.elmera.app.services;

import android.os.Handler;
import android.os.Looper;

import com.elmera.app.AppTestCase;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.CoreServicesManager;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.monumentnative.NetworkOperationsModule;
import com.elmera.app.utils.Helper;
import com.elmera.standin.DeviceStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundWorkerEventsTest extends AppTestCase {

    /** Restarts the device stand-in with these pending events. */
    private void deviceWithEvents(String events) throws Exception {
        // The stub file is read fresh each time, so only the events differ from the usual device
        // data.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/device.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("events", JsonParser.parseString(events));
        File file = File.createTempFile("device", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The running device is shut down before the replacement starts from the temporary file.
        device.shutdown();
        device = DeviceStandIn.start(file);
    }

    /** One poll, waited for until the worker has handled the whole answer and asks to be run again. */
    private void poll() throws Exception {
        // A one-element array lets the anonymous runnable set a flag that the waiting code can
        // read.
        final boolean[] reposted = {false};
        CoreServicesManager.getBackgroundWorker().fetchEvents(context, new Handler(Looper.getMainLooper()), new Runnable() {
            @Override
            public void run() {
                reposted[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each check moves the main looper three seconds on, so posted and delayed work
                // from the worker gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                return reposted[0];
            }
        });
    }

    @Test
    public void genericMessagesFirmwareUpdatesAndProgress() throws Exception {
        deviceWithEvents("[{\"id\":1,\"type\":\"GenericMessage\",\"actions\":[\"OK\"],\"data\":{\"text\":\"Backing up\"}},"
                + "{\"id\":2,\"type\":\"ContentImportProgressUpdate\",\"actions\":[],\"data\":{\"progress\":40}},"
                + "{\"id\":3,\"type\":\"ContentProcessProgressUpdate\",\"actions\":[],\"data\":{\"progress\":70}},"
                + "{\"id\":4,\"type\":\"FirmwareUpdate\",\"actions\":[\"Accept\",\"Decline\"],\"data\":{\"version\":\"2.4.0\"}},"
                + "{\"id\":5,\"type\":\"FirmwareUpdateDownloading\",\"actions\":[\"Accept\"]},"
                + "{\"id\":6,\"type\":\"ExFATWarning\",\"actions\":[\"Dismiss\"]}]");
        pair();
        Helper.writeString(context, LocalStorage.MONUMENT_BUILD_KEY, "1");
        poll();
        assertEquals(1, eventsNamed("monumentGenericMessage").size());
        assertTrue(ApplicationConfigs.isGenericMessageShowing);
        // Both progress types arrive as contentProgress events, import at 40 before process at 70.
        assertEquals(2, eventsNamed("contentProgress").size());
        assertTrue(((String) eventsNamed("contentProgress").get(0)).contains("\"progress\":40"));
        // on build 1 a firmware update offers only its first action; downloading shows no dialog
        assertEquals(2, eventsNamed("monumentEventDialog").size());
        String update = (String) eventsNamed("monumentEventDialog").get(0);
        assertTrue(update, update.contains("\"actions\":[\"Accept\"]"));
        assertTrue(((String) eventsNamed("monumentEventDialog").get(1)).contains("ExFATWarning"));
        // No generic message has been answered yet, so no empty message has been sent.
        assertTrue(eventsNamed("emptyGenericMessage").isEmpty());

        NetworkOperationsModule network = module("NetworkOperationsModule");
        Answer answer = new Answer();
        // Answering event 1 with OK goes to the device; the next poll then sends one
        // emptyGenericMessage and clears the showing flag.
        network.sendEventToMonument("{\"id\":1,\"type\":\"GenericMessage\",\"actions\":[\"OK\"]}", answer.ok, answer.fail);
        assertTrue(answer.await() != null);
        poll();
        assertEquals(1, eventsNamed("emptyGenericMessage").size());
        assertFalse(ApplicationConfigs.isGenericMessageShowing);
        // A third poll repeats neither the empty message nor the original generic one.
        poll();
        assertEquals(1, eventsNamed("emptyGenericMessage").size());
        assertEquals(1, eventsNamed("monumentGenericMessage").size());
    }
}
