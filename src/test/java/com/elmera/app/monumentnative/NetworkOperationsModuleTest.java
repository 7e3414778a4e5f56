/*
 * Tests the network bridge module against a simulated device. Each test first pairs or syncs, then
 * calls a module method with the ok and fail callbacks of a fresh Answer. It then checks the
 * callback arguments, the request log the device kept and, where it matters, the local Realm after
 * a later sync. ids and done are static so the other module tests can import them. polls counts
 * event-list requests so a test can tell when a background worker has run again.
 */
package com.elmera.app.monumentnative;

import android.os.Looper;

import com.elmera.app.AppTestCase;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.TransactionExecutor;
import com.elmera.app.realm.models.Album;
import com.elmera.app.realm.models.AlbumContent;
import com.elmera.app.realm.models.AlbumShare;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.Face;
import com.elmera.app.realm.models.Fave;
import com.elmera.app.realm.models.User;
import com.elmera.app.utils.MonumentStatics;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetworkOperationsModuleTest extends AppTestCase {

    /**
     * Builds a bridge array of strings in argument order, the form the module methods take for id
     * lists. With no arguments it yields an empty array.
     */
    static WritableArray ids(String... values) {
        WritableArray array = Arguments.createArray();
        for (String value : values) {
            array.pushString(value);
        }
        return array;
    }

    /**
     * A null from await is treated as the failure path and fails the test at once. Otherwise the
     * success arguments are returned so the caller can assert on them.
     */
    static Object[] done(Answer answer) throws Exception {
        Object[] result = answer.await();
        assertNotNull("failure callback invoked", result);
        return result;
    }

    /**
     * The request log holds every call made so far, so this count only grows. The difference
     * between two readings is the number of polls made between them.
     */
    private int polls() {
        int count = 0;
        for (String request : device.requests()) {
            if (request.equals("GET /v1/events")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void deviceChangesComeBackIntoRealmThroughTheNextSync() throws Exception {
        // Starts from a synced state because the second half compares Realm with the device's
        // rows.
        sync();
        NetworkOperationsModule network = module("NetworkOperationsModule");
        WritableMap album = Arguments.createMap();
        album.putString("name", "Rome");
        album.putArray("cids", ids("3", "4"));
        Answer answer = new Answer();
        network.createAlbum(album, answer.ok, answer.fail);
        assertArrayEquals(new Object[]{"done"}, done(answer));
        // A fresh Answer for each call keeps an earlier callback from satisfying the wait for the
        // next request.
        network.addFaves(ids("2"), (answer = new Answer()).ok, answer.fail);
        done(answer);
        network.modifyFace(2, "Ben", (answer = new Answer()).ok, answer.fail);
        // A rename the device carries out answers 0, and the PUT /v1/face/2 check below shows it
        // reached the device.
        assertArrayEquals(new Object[]{0}, done(answer));
        network.shareAlbum("{\"albumId\":2,\"userIds\":[3]}", (answer = new Answer()).ok, answer.fail);
        done(answer);
        network.removeUser(2, (answer = new Answer()).ok, answer.fail);
        done(answer);
        network.deleteContents(ids("5"), (answer = new Answer()).ok, answer.fail);
        done(answer);
        // a verified face already named "Ana" is answered with its id and not renamed
        network.modifyFace(3, "Ana", (answer = new Answer()).ok, answer.fail);
        assertArrayEquals(new Object[]{1}, done(answer));
        // Only the first rename produced a request. The second was answered without a PUT for face
        // 3.
        assertTrue(device.requests().contains("PUT /v1/face/2"));
        assertFalse(device.requests().contains("PUT /v1/face/3"));
        // The created album already exists as a device row before any sync brings it back.
        assertEquals(3, device.rows("Album").size());

        // Clears the static transaction id before syncing again. Every change made above is then
        // expected to be present in Realm.
        TransactionExecutor.eventsTransactionID = 0L;
        sync();
        Realm realm = RealmOperations.getRealm();
        Album rome = realm.where(Album.class).equalTo("name", "Rome").findFirst();
        assertNotNull(rome);
        // Both content ids given at creation, 3 and 4, become links of the new album.
        assertEquals(2, realm.where(AlbumContent.class).equalTo("album_id", rome.realmGet$id()).findAll().size());
        assertNotNull(realm.where(Fave.class).equalTo("content_id", 2).findFirst());
        assertEquals("Ben", realm.where(Face.class).equalTo("id", 2).findFirst().realmGet$name());
        assertNotNull(realm.where(AlbumShare.class).equalTo("album_id", 2).equalTo("user_id", 3).findFirst());
        // Removing user 2 leaves neither that user nor any share row that points at it.
        assertNull(realm.where(AlbumShare.class).equalTo("user_id", 2).findFirst());
        assertNull(realm.where(User.class).equalTo("id", 2).findFirst());
        assertNull(realm.where(Content.class).equalTo("id", 5).findFirst());
        // After content 5 is deleted, Realm and the device hold the same number of content rows.
        assertEquals(device.rows("Content").size(), realm.where(Content.class).findAll().size());
    }

    @Test
    public void refusedChangesReachTheFailureCallback() throws Exception {
        pair();
        NetworkOperationsModule network = module("NetworkOperationsModule");
        Answer answer = new Answer();
        // Album 99 and face 99 are refused by the device, so await yields null instead of success
        // arguments.
        network.deleteAlbum("99", answer.ok, answer.fail);
        assertNull(answer.await());
        network.modifyFace(99, "Zed", (answer = new Answer()).ok, answer.fail);
        assertNull(answer.await());
        // a client the device does not know
        MonumentStatics.clid = "9";
        network.deleteContents(ids("5"), (answer = new Answer()).ok, answer.fail);
        assertNull(answer.await());
        // The refused delete left all six content rows on the device.
        assertEquals(6, device.rows("Content").size());
    }

    @Test
    public void thumbnailsLandInTheirFolders() throws Exception {
        pair();
        NetworkOperationsModule network = module("NetworkOperationsModule");
        Answer content = new Answer();
        Answer face = new Answer();
        // Both thumbnail requests are issued before either answer is awaited.
        network.checkContentThumbnailOrDownload("3", content.ok, content.fail);
        network.checkFaceThumbnailOrDownload("1", face.ok, face.fail);
        assertArrayEquals(new Object[]{true}, content.await());
        assertArrayEquals(new Object[]{true}, face.await());
        // Content thumbnails land in the thumbnail folder and face thumbnails in the face folder,
        // each named <id>.jpg. Each file is byte-for-byte equal to the stub image the device
        // served.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/content/blue.png").toPath()),
                Files.readAllBytes(new File(ApplicationConfigs.thumbnailFolder, "3.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/content/red.png").toPath()),
                Files.readAllBytes(new File(ApplicationConfigs.faceFolder, "1.jpg").toPath()));
        // Content thumbnails are fetched with size=tn.
        assertTrue(device.requests().contains("GET /v1/content/3?size=tn"));

        // The request count is recorded so the repeat call can be shown to add no request.
        int requests = device.requests().size();
        Answer cached = new Answer();
        network.checkContentThumbnailOrDownload("3", cached.ok, cached.fail);
        // success is read without await. A thumbnail already on disk answers true before the call
        // returns.
        assertArrayEquals(new Object[]{true}, cached.success);
        assertEquals(requests, device.requests().size());
    }

    @Test
    public void pendingDeviceEventReachesJsAndIsAnsweredOnTheDevice() throws Exception {
        pair();
        SetupOperationsModule setup = module("SetupOperationsModule");
        // Null callbacks are passed because the worker is observed only through the events it
        // emits to JS.
        setup.startForegroundWorker(null, null);
        // Waits until exactly one dialog event has been emitted for the pending device event.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eventsNamed("monumentEventDialog").size() == 1;
            }
        });
        String dialog = (String) eventsNamed("monumentEventDialog").get(0);
        // The dialog JSON carries the event type and both offered actions.
        assertTrue(dialog, dialog.contains("\"type\":\"FirmwareUpdate\"") && dialog.contains("[\"Accept\",\"Decline\"]"));
        assertEquals(true, eventsNamed("monumentConectivity").get(0));

        NetworkOperationsModule network = module("NetworkOperationsModule");
        Answer answer = new Answer();
        // Answers event 1 with only the Accept action.
        network.sendEventToMonument("{\"id\":1,\"type\":\"FirmwareUpdate\",\"actions\":[\"Accept\"]}", answer.ok, answer.fail);
        done(answer);
        // The answer is announced once, under eventSent- followed by the type in upper case with
        // underscores.
        assertEquals(1, eventsNamed("eventSent-FIRMWARE_UPDATE").size());
        assertTrue(device.requests().contains("POST /v1/events"));

        // the worker keeps polling; a poll after the answer has no dialog left to show
        final int answeredAt = polls();
        // Each check advances the main looper by three seconds so the worker's delayed polls can
        // run. Waiting for two more polls, not one, ensures at least one whole poll started after
        // the answer.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                return polls() >= answeredAt + 2;
            }
        });
        // The count is still one, so the later polls emitted no new dialog.
        assertEquals(1, eventsNamed("monumentEventDialog").size());
    }
}
