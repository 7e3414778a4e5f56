/*
 * Callbacks through which a resumable upload reports its outcome, keyed by upload id.
 */
package com.elmera.app.utils.upload;

public interface ResumableUploadStatus {
    void onProgress();
    void onCompleted(String uploadId, int responseCode);
    void onError(String uploadId, Exception e);
}
