package com.elmera.app.utils.upload;

import android.app.Application;
import android.content.Intent;

import com.elmera.app.AppTestCase;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.services.NewMediaReceiver;
import com.elmera.standin.MediaStoreProvider;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadTaskParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadManagerTest extends AppTestCase {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serverAnswersMarkRowsAndOnlyFailedTransfersRetry() throws Exception {
        Files.copy(new File("stubs/data/content/red.png").toPath(), file("Camera/copy.png").toPath());
        Files.write(file("Camera/refused.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(file("Camera/dropped.jpg").toPath(), new byte[]{4, 5, 6});
        Files.write(file("Camera/lost.jpg").toPath(), new byte[]{7, 8, 9});
        // The provider must be registered under the MediaStore authority "media" before
        // updateMediaStoreTable reads the files into Realm.
        MediaStoreProvider.folder = media.getRoot();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        sync();
        NewMediaReceiver.updateMediaStoreTable(app);
        UploadManager uploads = UploadManager.getInstance(app);

        // the device already holds this photo and answers 409: it counts as uploaded, and is not sent again
        Robolectric.buildService(UploadService.class, upload(uploads, "copy.png")).create().startCommand(0, 1);
        await(() -> row("copy.png").isUploaded);
        assertEquals(1, Collections.frequency(device.requests(), "POST /v1/content"));
        // No service start may follow the 409, so the file is not sent again.
        assertNull(shadowOf(app).getNextStartedService());

        // any other answer leaves the row to upload later, without a retry now
        String refused = id(upload(uploads, "refused.jpg"));
        // A 500 answer with no exception counts as a refusal: the row stays not uploaded and no
        // retry start is queued.
        uploads.onError(app, info(refused), new ServerResponse(500, new byte[0], new LinkedHashMap<String, String>()), null);
        assertFalse(row("refused.jpg").isUploaded);
        assertNull(shadowOf(app).getNextStartedService());

        // An upload id the manager never issued must not mark any row, even with a 200.
        uploads.saveCompletedUploadMeta("unknown", 200);
        assertFalse(row("refused.jpg").isUploaded);

        // a transfer that fails on the way is started again under a new id, whose 200 marks the row
        String dropped = id(upload(uploads, "dropped.jpg"));
        uploads.onError(app, info(dropped), null, new IOException("connection reset"));
        // The retry is the next started-service intent, and its task parameters carry a fresh id;
        // only a 200 under that id marks dropped.jpg.
        String retry = id(shadowOf(app).getNextStartedService());
        assertNotEquals(dropped, retry);
        uploads.onCompleted(app, info(retry), new ServerResponse(200, new byte[0], new LinkedHashMap<String, String>()));
        assertTrue(row("dropped.jpg").isUploaded);

        // a transfer that fails again is not started a third time: the row waits for the next pass
        String lost = id(upload(uploads, "lost.jpg"));
        uploads.onError(app, info(lost), null, new IOException("network unreachable"));
        // The second failure is reported under the retry's id. After it, no further start may be
        // queued.
        uploads.onError(app, info(id(shadowOf(app).getNextStartedService())), null, new IOException("network unreachable"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(row("lost.jpg").isUploaded);
    }

    private File file(String path) {
        File file = new File(media.getRoot(), path);
        file.getParentFile().mkdirs();
        return file;
    }

    private Intent upload(UploadManager uploads, String name) {
        // addUpload is expected to start UploadService right away, so the next started-service
        // intent belongs to this upload.
        uploads.addUpload(new MediaStoreContent(row(name).id, 1, null, null, false));
        return shadowOf(app).getNextStartedService();
    }

    private static MediaStoreContent row(String name) {
        for (MediaStoreContent content : RealmOperations.getRealm().where(MediaStoreContent.class).findAll()) {
            // Rows are matched by the end of dataPath, so file names must be unique across the
            // test's folders; a missing row fails the test.
            if (content.dataPath.endsWith("/" + name)) {
                return content;
            }
        }
        throw new AssertionError("no MediaStore row " + name);
    }

    private static String id(Intent upload) {
        // The upload id is read from the "taskParameters" parcelable extra that the upload service
        // library puts in the intent.
        return ((UploadTaskParameters) upload.getParcelableExtra("taskParameters")).id;
    }

    private static UploadInfo info(String uploadId) {
        // An anonymous subclass builds an UploadInfo that carries only the upload id.
        return new UploadInfo(uploadId) { };
    }
}
