/*
 * Opens native screens from React Native, namely the gallery, media picker, video player and a
 * share chooser, and turns media-picker results into upload jobs. The constructor registers the
 * module as an activity event listener, so the picker that showMediaPicker starts under
 * SELECT_IMAGE_REQUEST reports back through onActivityResult. That method hands the picked items
 * to addUploads, which queues each one with the UploadManager instance. shareContents does its
 * work on a separate thread, since it may download each file before building the share intent.
 */
package com.elmera.app.monumentnative;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.elmera.app.R;
import com.elmera.app.imagepicker.features.MediaPicker;
import com.elmera.app.imagepicker.model.Media;
import com.elmera.app.realm.models.LocalContent;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.services.NewMediaReceiver;
import com.elmera.app.ui.GalleryActivity;
import com.elmera.app.ui.VideoPlayerActivity;
import com.elmera.app.utils.PhotoLoader;
import com.elmera.app.utils.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;

public class UiOperationsModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private ReactApplicationContext reactContext;
    /**
     * Matched in onActivityResult, so results that carry any other request code are ignored.
     */
    private static final int SELECT_IMAGE_REQUEST = 3;

    public UiOperationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Without this registration, onActivityResult would never receive the picker's result.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "UiOperationsModule";
    }

    @ReactMethod
    public void showGallery(ReadableMap params, final Callback successCb, final Callback failureCb) {
        Intent intent = new Intent(getCurrentActivity(), GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String listName = params.getString("listName");

        // without a list name, the content ids are passed explicitly
        if (listName.equals("")) {
            // convert ReactNative Array to primitive long array
            ReadableArray cids = params.getArray("cids");
            // Content ids arrive as strings. For example, ["12","7"] becomes {12L, 7L}, and a
            // non-numeric entry throws NumberFormatException.
            long[] cidNumbers = new long[cids.size()];
            for (int i = 0; i < cids.size(); i++) {
                cidNumbers[i] = Long.parseLong(cids.getString(i));
            }
            intent.putExtra("cids", cidNumbers);
        }

        intent.putExtra("listName", listName);
        intent.putExtra("index", params.getInt("index"));
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void showMediaPicker(final Callback successCb, final Callback failureCb) {
        NewMediaReceiver.updateMediaStoreTable(reactContext);
        MediaPicker picker =MediaPicker.create(reactContext.getCurrentActivity()).folderMode(true).folderTitle("Folders").imageTitle(reactContext.getResources().getString(R.string.ef_select_content_title)).videosIncluded(true).multi();
        // The picked items arrive later in onActivityResult. The success and failure callbacks are
        // not used by this method.
        picker.start(SELECT_IMAGE_REQUEST);
    }

    @ReactMethod
    public void showVideoPlayer(String cid, final Callback successCb, final Callback failureCb) {

        Intent intent = new Intent(getCurrentActivity(), VideoPlayerActivity.class);
        // The id is passed on as the string received, not parsed to a long as in showGallery.
        intent.putExtra("contentId", cid);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void shareContents(ReadableArray cids, final Callback successCb, final Callback failureCb) {
        Thread shareThread = new Thread() {
            @Override
            public void run() {
                Intent intentShare = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intentShare.setType("image/jpeg");

                ArrayList<Uri> uriList = new ArrayList<Uri>();

                for (int i = 0; i < cids.size(); i++) {
                    // Each string id is parsed to a long, and the LocalContent built from it
                    // reports whether a local file already exists.
                    LocalContent localContent = new LocalContent(Long.parseLong(cids.getString(i)));
                    // If the content is not downloaded, download it first
                    Uri outputUri = null;
                    if (!localContent.isDownloaded()) {
                        String download = PhotoLoader.downloadDataFile(reactContext, localContent);
                        // A null result means the download failed. After a successful download,
                        // the file is read from getDataPath().
                        if (download != null) {
                            // The authority must match a FileProvider declared for the app, or
                            // getUriForFile throws.
                            outputUri = FileProvider.getUriForFile(reactContext, "com.elmera.app.imagepicker.provider", new File(localContent.getDataPath()));
                        }
                    } else {
                        outputUri = FileProvider.getUriForFile(reactContext, "com.elmera.app.imagepicker.provider", new File(localContent.getDataPath()));
                    }
                    // Items that fail to download are dropped silently. If every item fails, no
                    // chooser opens and failureCb is invoked.
                    if (outputUri != null)
                        uriList.add(outputUri);
                }
                if (uriList.isEmpty()) {
                    failureCb.invoke();
                    return;
                }
                intentShare.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                // The chooser is started only after every id has been processed, so the share
                // intent receives all the collected URIs together.
                getCurrentActivity().startActivity(Intent.createChooser(intentShare, "How do you want to share?"));
                successCb.invoke();
            }
        };
        shareThread.start();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes fall through with no action.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE_REQUEST) {
            // A null list from the result intent means nothing is queued.
            ArrayList<Media> mediaData = (ArrayList<Media>) MediaPicker.getImages(data);
            if (mediaData != null) {
                addUploads(mediaData);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private void addUploads(ArrayList<Media> list) {
        // Uploads from every pick accumulate in the single manager instance obtained here.
        UploadManager mngr = UploadManager.getInstance(reactContext);

        for (Media media : list) {
            // Each picked item is queued for upload, with no bucket and not yet uploaded.
            mngr.addUpload(new MediaStoreContent(media.getId(), media.getType(), null, media.getPath(), false));
        }
    }
}
