/*
 * Queues thumbnail downloads requested from React Native and works through them one at a time,
 * each in its own AsyncTask, reporting the result to the caller's callback. addDownload appends to
 * a static list and starts a task only when none is running. Each task downloads the head of the
 * list in the background; its onPostExecute then invokes the callback, removes that head, and
 * starts the next task or clears the working flag. The list and flag are shared by all callers, so
 * items are served in the order they were added.
 */
package com.elmera.app.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.react.bridge.Callback;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.api.models.client.ContentSize;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ThumbnailDownloader {
    public static String CONTENT_THUMBNAIL = "content";
    public static String FACE_THUMBNAIL = "face";

    /**
     * Set in onPreExecute and cleared only when the queue empties, so addDownload calls made in
     * between only append.
     */
    private static boolean isDownloadTaskWorking = false;

    private static List<ContentCallback> thumbnailsToDownload = new ArrayList<>();

    private static class ContentCallback {
        Long id;
        String folder;
        Callback callback;
        /**
         * The download result passed to the callback; stays false when the device is known not to
         * respond.
         */
        Boolean isDownloaded = false;
        ContentCallback(Long id, String folder, Callback callback){
            this.id = id;
            this.folder = folder;
            this.callback = callback;
        }
    }

    public static void addDownload(Long id, String folder, Callback callback){
        thumbnailsToDownload.add(new ContentCallback(id,folder,callback));
        if(!isDownloadTaskWorking){
            new DownloadTask().execute("");
        }
    }


    public static class DownloadTask extends AsyncTask<String, Void, ContentCallback> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isDownloadTaskWorking = true;
        }

        @Override
        protected ContentCallback doInBackground(String... strings) {
            // The head stays in the list while it downloads and is removed only after its callback
            // has run.
            ContentCallback downloadItem = thumbnailsToDownload.get(0);
            // Only an explicit false skips the request; null, meaning not yet known, still tries.
            if(MonumentStatics.isResponding != null && !MonumentStatics.isResponding){
                downloadItem.isDownloaded = false;
            } else {
                downloadItem.isDownloaded = downloadThumbFile(downloadItem.folder, downloadItem.id);
            }
            return downloadItem;
        }

        @Override
        protected void onPostExecute(ContentCallback contentCallback) {
            super.onPostExecute(contentCallback);
            contentCallback.callback.invoke(contentCallback.isDownloaded);
            // Removal follows the callback, and the next task is started only from here, which
            // keeps one download in flight at a time.
            thumbnailsToDownload.remove(0);
            if(thumbnailsToDownload.size() > 0){
                new DownloadTask().execute("");
            } else {
                isDownloadTaskWorking = false;
            }
        }

        /**
         * Returns true when the file already exists or was written from a 200 response. Returns
         * false for any other status, a file that could not be created, or an exception.
         */
        public static boolean downloadThumbFile(String folder, Long id) {
            File thumbFile = null;
            boolean created = false;
            Call<ResponseBody> contentCall = null;

            try {
                MonumentClientApiProvider provider = new MonumentClientApiProvider(ApplicationConfigs.reactContext);

                // Content thumbnails are requested at thumbnail size and face thumbnails from
                // their own endpoint, each saved as the id plus .jpg in its folder. Any other
                // folder value leaves thumbFile null, which ends in the catch and returns false.
                if(folder.equals(ThumbnailDownloader.CONTENT_THUMBNAIL)){
                    thumbFile = new File(ApplicationConfigs.thumbnailFolder.getAbsoluteFile() + "/" + id + ".jpg");
                    contentCall = provider.getApiService().getContent(id, ContentSize.TN);
                } else if(folder.equals(ThumbnailDownloader.FACE_THUMBNAIL)){
                    thumbFile = new File(ApplicationConfigs.faceFolder.getAbsoluteFile() + "/" + id + ".jpg");
                    contentCall = provider.getApiService().getFaceThumbnail(id);
                }

                // An existing file counts as done, and no request is made.
                if (thumbFile.exists()) {
                    return true;
                }
                Response<ResponseBody> response = contentCall.execute();
                if(response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    // createNewFile returns false if the file appeared after the check above; the
                    // body is then closed and nothing is written.
                    if (!thumbFile.createNewFile()) {
                        responseBody.close();
                        return false;
                    }
                    // Marks that this call created the file, so the catch deletes only a file made
                    // here.
                    created = true;

                    byte[] bodyBytes = responseBody.bytes();
                    try (FileOutputStream fos = new FileOutputStream(thumbFile)) {
                        fos.write(bodyBytes);
                    }
                    responseBody.close();
                } else {
                    CustomEvent error = new CustomEvent("ThumbnailDownloadError");
                    error.putCustomAttribute("Code", response.code());
                    // Passing true re-reads the serial from preferences for the report.
                    error.putCustomAttribute("Serial", MonumentStatics.getSerial(ApplicationConfigs.reactContext, true));
                    error.putCustomAttribute("ContentID", id);
                    Answers.getInstance().logCustom(error);

                    return false;
                }

                return true;

            } catch (Exception e) {
                Log.e("ThumbnailDownloader", "Cant download content thumbnail ID: " + id);
                // An empty or partial file this call created is removed, so that a later call
                // downloads it again.
                if (created) {
                    thumbFile.delete();
                }

                return false;
            }
        }
    }
}
