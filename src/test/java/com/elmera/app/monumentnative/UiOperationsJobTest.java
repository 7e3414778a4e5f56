/*
 * Checks the UI bridge module's actions by building, under Robolectric, the activities and
 * services it starts and then inspecting them. The tests cover the video player's stream address
 * and headers, the share sheet built for downloaded contents, and the media picker whose chosen
 * files are uploaded to the device. write, click, uploaded and field are helpers for seeding media
 * files, choosing picker rows, reading upload state from Realm and reading private VideoView
 * fields.
 */
package com.elmera.app.monumentnative;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.VideoView;

import com.elmera.app.AppTestCase;
import com.elmera.app.R;
import com.elmera.app.api.retrofit.ApiHelper;
import com.elmera.app.imagepicker.features.MediaPickerActivity;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.ui.VideoPlayerActivity;
import com.elmera.standin.MediaStoreProvider;

import net.gotev.uploadservice.UploadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UiOperationsJobTest extends AppTestCase {
    /**
     * A per-test folder whose files the media provider below serves as the phone's media.
     */
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private UiOperationsModule ui() {
        return module("UiOperationsModule");
    }

    @Test
    public void videoPlayerStreamsTheContentWithTheClientHeaders() throws Exception {
        pair();
        Answer answer = new Answer();
        ui().showVideoPlayer("5", answer.ok, answer.fail);
        Intent intent = shadowOf(context.getCurrentActivity()).getNextStartedActivity();
        // The player is built from the intent the module started, so its own setup reads the
        // address and headers.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // The stream points at the paired device's content with size=fs.
        assertEquals("https://127.0.0.1:8201/v1/content/5?size=fs", field(video, "mUri").toString());
        Map<?, ?> headers = (Map<?, ?>) field(video, "mHeaders");
        // The headers carry the client id and, as Authorization, the SHA-256 of the device's
        // secret key.
        assertEquals("1", headers.get("clid"));
        assertEquals("1", headers.get("mduid"));
        assertEquals(ApiHelper.createSha256(device.secretKey()), headers.get("Authorization"));
    }

    @Test
    public void sharedContentsAreDownloadedAndOfferedThroughTheFileProvider() throws Exception {
        pair();
        Answer answer = new Answer();
        ui().shareContents(NetworkOperationsModuleTest.ids("1", "4"), answer.ok, answer.fail);
        // The answer is awaited because the contents are downloaded first, and it carries no
        // arguments.
        assertEquals(0, answer.await().length);
        Intent chooser = shadowOf(context.getCurrentActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Files are offered through the file provider under cache/fullscreen, named <id>.jpg, in
        // the order the ids were given.
        assertEquals(Arrays.asList(Uri.parse("content://com.elmera.app.imagepicker.provider/cache/fullscreen/1.jpg"),
                Uri.parse("content://com.elmera.app.imagepicker.provider/cache/fullscreen/4.jpg")), uris);
        byte[] shared = Files.readAllBytes(new File(context.getCacheDir(), "fullscreen/4.jpg").toPath());
        // The cached copy keeps the served bytes unchanged, even though its name ends in .jpg.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/content/yellow.png").toPath()), shared);
    }

    @Test
    public void pickedPhotoAndVideoAreUploadedToTheDevice() throws Exception {
        // Three files in two folders. Only the two in Camera are picked, so the screenshot must
        // not reach the device.
        write("Camera/photo.jpg", 700);
        write("Camera/clip.mp4", 3000);
        write("Screenshots/shot.png", 500);
        MediaStoreProvider.folder = media.getRoot();
        // The provider is registered under the media authority, so media queries read the
        // temporary folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        sync();

        Activity host = context.getCurrentActivity();
        // The picker is started for a result, and its request code is kept so the result can be
        // routed back. The answers passed here are never checked.
        ui().showMediaPicker(new Answer().ok, new Answer().fail);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.picker_list);
        // Waits for two folder rows. The Camera row's label includes its file count of 2.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        click(list, "Camera (2)");
        click(list, "photo.jpg");
        click(list, "clip.mp4");
        picker.findViewById(R.id.picker_done).performClick();
        ShadowActivity result = shadowOf(picker);
        // The picker's result is handed to the bridge context as the host activity would receive
        // it.
        context.onActivityResult(host, started.requestCode, result.getResultCode(), result.getResultIntent());

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started upload service is created from its intent and sent one start command, so the
        // queued uploads run.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        await(() -> uploaded().size() == 2);
        // The names come back sorted by data path, which puts clip.mp4 before photo.jpg.
        assertEquals(Arrays.asList("clip.mp4", "photo.jpg"), uploaded());
        // An upload uses a create request followed by a chunked transfer that includes a HEAD
        // check.
        assertTrue(device.requests().containsAll(Arrays.asList("POST /v1/content", "HEAD /v1/content/chunk", "POST /v1/content/chunk")));
        List<String> stored = new ArrayList<>();
        for (Map<String, Object> row : device.rows("Content")) {
            stored.add(String.valueOf(row.get("filename")));
        }
        assertTrue(stored.containsAll(Arrays.asList("photo.jpg", "clip.mp4")));
        // The unpicked screenshot never became a device content row.
        assertFalse(stored.contains("shot.png"));
        assertFalse(eventsNamed("uploadProgress").isEmpty());
    }

    /**
     * Creates the parent folders, then fills the file with size copies of one byte equal to the
     * path length. For example, Camera/photo.jpg is 16 characters long, so it gets 700 bytes of
     * value 16.
     */
    private void write(String path, int size) throws Exception {
        File file = new File(media.getRoot(), path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) path.length());
        Files.write(file.toPath(), bytes);
    }

    /**
     * Clicks the first row whose adapter item equals the text, passing null as the view. If no row
     * matches, the test fails with an AssertionError.
     */
    private static void click(ListView list, String row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(row)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The names of the MediaStore rows marked uploaded. */
    private static List<String> uploaded() {
        List<String> names = new ArrayList<>();
        for (MediaStoreContent content : RealmOperations.getRealm().where(MediaStoreContent.class)
                .equalTo("isUploaded", true).findAllSorted("dataPath")) {
            names.add(new File(content.dataPath).getName());
        }
        return names;
    }

    /**
     * Looks the field up on VideoView itself, so only fields VideoView declares can be read, and
     * the owner must be a VideoView.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = VideoView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
