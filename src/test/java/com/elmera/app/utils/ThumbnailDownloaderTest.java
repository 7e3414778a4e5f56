package com.elmera.app.utils;

import com.elmera.app.AppTestCase;
import com.elmera.app.ApplicationConfigs;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ThumbnailDownloaderTest extends AppTestCase {

    @Test
    public void queuedDownloadsAnswerInTurn() throws Exception {
        pair();
        // a device known to be unreachable: each queued item fails at once, with no request
        MonumentStatics.isResponding = false;
        Answer content = new Answer();
        Answer face = new Answer();
        ThumbnailDownloader.addDownload(1L, ThumbnailDownloader.CONTENT_THUMBNAIL, content.ok);
        ThumbnailDownloader.addDownload(1L, ThumbnailDownloader.FACE_THUMBNAIL, face.ok);
        assertArrayEquals(new Object[]{false}, content.await());
        assertArrayEquals(new Object[]{false}, face.await());
        assertTrue(device.requests().isEmpty());

        // reachable again: the queue starts anew, and a failed item does not stop the next ones
        MonumentStatics.isResponding = true;
        Answer missing = new Answer();
        Answer found = new Answer();
        Answer unknown = new Answer();
        ThumbnailDownloader.addDownload(99L, ThumbnailDownloader.CONTENT_THUMBNAIL, missing.ok);
        ThumbnailDownloader.addDownload(2L, ThumbnailDownloader.CONTENT_THUMBNAIL, found.ok);
        // "poster" is a type the downloader does not handle, so this item must answer false
        // without sending a request.
        ThumbnailDownloader.addDownload(2L, "poster", unknown.ok);
        assertArrayEquals(new Object[]{false}, missing.await());
        assertArrayEquals(new Object[]{true}, found.await());
        assertArrayEquals(new Object[]{false}, unknown.await());
        assertFalse(new File(ApplicationConfigs.thumbnailFolder, "99.jpg").exists());
        assertTrue(new File(ApplicationConfigs.thumbnailFolder, "2.jpg").exists());
        List<String> requests = device.requests();
        // Three items give only two requests because the unknown type sends none. Content 99 is
        // requested first, with size=tn, so queue order is kept even though that request fails.
        assertEquals(2, requests.size());
        assertEquals("GET /v1/content/99?size=tn", requests.get(0));
    }
}
