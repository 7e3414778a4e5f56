/*
 * Drives GalleryActivity through UiOperationsModule against the test device after a sync. It
 * covers paging a user photo list, faving, showing on TV, sharing, saving to the phone, content
 * details, a slide show, and deleting with an unknown and then a known client id. The class
 * briefly reports the Dalvik VM name so the app's HTTP client behaves as on a phone, then restores
 * the real name before the test. Menu items are fired through the activity's popup listener, and
 * star reads which drawable the fave button was made from.
 */
package com.elmera.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elmera.app.AppTestCase;
import com.elmera.app.R;
import com.elmera.app.monumentnative.UiOperationsModule;
import com.elmera.app.realm.models.LocalContent;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;
import com.elmera.standin.MediaStoreProvider;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import okhttp3.internal.platform.Platform;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobTest extends AppTestCase {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    /**
     * Holds the real VM name, read before it is replaced and restored before each test.
     */
    private static String vmName;

    /**
     * On a phone Retrofit calls back on the main thread; it tells a phone by java.vm.name, read when the application
     * first builds a client. OkHttp reads the name too, so it is set up first, and the name is put back at once.
     */
    @BeforeClass
    public static void actAsPhone() {
        Platform.get();
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void actAsJvm() {
        System.setProperty("java.vm.name", vmName);
    }

    @Test
    public void galleryPagesFavesDisplaysSharesSavesAndDeletes() throws Exception {
        MediaStoreProvider.folder = media.getRoot();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        sync();
        // the photos list holds each selected user's photos
        Helper.writeString(context, "PHOTOS_SELECTED_USER_IDS", "[1,2]");
        WritableMap photos = Arguments.createMap();
        photos.putString("listName", "photos");
        photos.putInt("index", 0);
        this.<UiOperationsModule>module("UiOperationsModule").showGallery(photos, null, null);
        // showGallery only starts the activity, so the started intent is taken from the current
        // activity and the gallery is built from it.
        GalleryActivity photoGallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(context.getCurrentActivity()).getNextStartedActivity()).setup().get();
        assertEquals(5, ((HackyViewPager) photoGallery.findViewById(R.id.view_pager)).getAdapter().getCount());

        WritableMap params = Arguments.createMap();
        WritableArray cids = Arguments.createArray();
        cids.pushString("1");
        cids.pushString("2");
        cids.pushString("3");
        // With an empty list name, the gallery shows the three content ids passed, starting at
        // index 0.
        params.putString("listName", "");
        params.putArray("cids", cids);
        params.putInt("index", 0);
        Answer answer = new Answer();
        this.<UiOperationsModule>module("UiOperationsModule").showGallery(params, answer.ok, answer.fail);
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(context.getCurrentActivity()).getNextStartedActivity()).setup().get();
        final HackyViewPager pager = (HackyViewPager) gallery.findViewById(R.id.view_pager);
        // Content 1 is already a fave in the synced data; content 2 is not.
        assertEquals(R.drawable.yellow_star, star(gallery));

        pager.setCurrentItem(1);
        assertEquals(R.drawable.star, star(gallery));
        gallery.findViewById(R.id.faveButton).performClick();
        await(() -> star(gallery) == R.drawable.yellow_star);
        assertTrue(device.requests().contains("POST /v1/faves"));
        // The fave lands on the device as a Fave row for content 2.
        assertTrue(device.rows("Fave").toString().contains("content_id=2,"));

        menu(gallery, R.id.item_display_tv);
        await(() -> gallery.findViewById(R.id.displayingOnTvLayout).getVisibility() == View.VISIBLE);
        // Displaying on TV posts the current content once.
        assertEquals(1, Collections.frequency(device.requests(), "POST /v1/tvout/content"));

        // The share is tried once content 2 is downloaded; the chooser then carries a provider URI
        // to its cached full-size copy.
        await(() -> new LocalContent(2).isDownloaded());
        gallery.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elmera.app.imagepicker.provider/cache/fullscreen/2.jpg", shared.toString());

        menu(gallery, R.id.item_save_content);
        assertEquals("Saved to your phone", ShadowToast.getTextOfLatestToast());
        // Saving adds one image to the MediaStore provider set up on the temporary folder.
        assertEquals(1, context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());

        menu(gallery, R.id.item_show_information);
        Intent info = shadowOf(gallery).getNextStartedActivity();
        ContentInformationActivity details = Robolectric.buildActivity(ContentInformationActivity.class, info).setup().get();
        // The details screen shows the current item's file name and camera.
        assertEquals("File name: green.png", ((TextView) details.findViewById(R.id.fileNameText)).getText().toString());
        assertEquals("Camera: Canon EOS 80D", ((TextView) details.findViewById(R.id.cameraText)).getText().toString());

        menu(gallery, R.id.item_start_slide_show);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.slideShowLayout).getVisibility());
        // 3.5 seconds of slide show move the pager from item 1 to item 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(2, pager.getCurrentItem());
        gallery.findViewById(R.id.doneTextButton).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.slideShowLayout).getVisibility());
        // Counting the first display, the TV posts settle at three.
        await(() -> Collections.frequency(device.requests(), "POST /v1/tvout/content") == 3);

        // a client the device does not know is refused: the star and the item stay
        MonumentStatics.clid = "9";
        gallery.findViewById(R.id.faveButton).performClick();
        await(() -> gallery.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(R.drawable.yellow_star, star(gallery));
        gallery.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused delete is checked only once the unsafeClient task is idle and the DELETE has
        // reached the device.
        await(() -> idle("unsafeClient") && device.requests().contains("DELETE /v1/content"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal, the gallery still holds all three items.
        assertEquals(3, pager.getAdapter().getCount());

        // Client id 1 is known, so deleting the third item removes it from the gallery and from
        // the device.
        MonumentStatics.clid = "1";
        pager.setCurrentItem(2);
        gallery.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> pager.getAdapter().getCount() == 2);
        for (Map<String, Object> row : device.rows("Content")) {
            // Ids may come back from the device rows as 3 or 3.0, so both spellings are excluded.
            assertFalse(row.get("id").toString().matches("3(\\.0)?"));
        }
    }

    private static int star(GalleryActivity gallery) {
        // Gives the resource id of the drawable the fave button shows, such as R.drawable.star or
        // R.drawable.yellow_star.
        return shadowOf(((ImageButton) gallery.findViewById(R.id.faveButton)).getDrawable()).getCreatedFromResId();
    }

    private static void menu(GalleryActivity gallery, int itemId) {
        // The listener is called directly with a fake item, and the main looper is then run so the
        // posted work finishes.
        gallery.popupMenuClickListener.onMenuItemClick(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
