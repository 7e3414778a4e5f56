/*
 * Runs queued resumable uploads one at a time, in the order they were added. addUpload queues an
 * upload and tries to start it. Each completion or error clears the active slot, starts the next
 * queued upload, and then forwards the result to UploadManager.
 */
package com.elmera.app.utils.upload;

import java.util.ArrayList;
import java.util.List;

public class ResumableUploadManager implements ResumableUploadStatus {
    private List<ResumableUpload> uploads = new ArrayList<>();
    private ResumableUpload activeUpload;
    private UploadManager uploadManager;

    public ResumableUploadManager(UploadManager uploadManager) {
        this.uploadManager = uploadManager;
    }

    public void addUpload(ResumableUpload resumableUpload) {
        uploads.add(resumableUpload);
        makeUploadAttempt();
    }

    /**
     * Starts the oldest queued upload only when none is active; the upload leaves the list before
     * it starts.
     */
    public void makeUploadAttempt() {
        if (activeUpload == null && uploads.size() > 0) {
            activeUpload = uploads.get(0);
            uploads.remove(0);
            activeUpload.startUpload(this);
        }
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onCompleted(String uploadId, int responseCode) {
        activeUpload = null;
        // The next upload is started before the result is forwarded.
        makeUploadAttempt();
        uploadManager.saveCompletedUploadMeta(uploadId, responseCode);
    }

    @Override
    public void onError(String uploadId, Exception e) {
        activeUpload = null;
        makeUploadAttempt();
        uploadManager.sendErrorEvent(uploadId);
    }
}
