/*
 * Uploads one file to the server in pieces over one streamed POST, resuming from the byte offset
 * the server reports. startUpload first sends the file's fingerprint and modification time. A 409
 * reply ends the upload as completed, while a 200 reply carries a Content-Offset header that
 * prepareStreamToTransfer uses to skip that many bytes of the file. A background thread then opens
 * the connection, and writeBytes copies the rest of the file into the request body, reading the
 * response code once the file runs out. Results go to the ResumableUploadStatus given to
 * startUpload, keyed by the fingerprint.
 */
package com.elmera.app.utils.upload;

import android.content.Context;
import android.util.Log;

import com.elmera.app.api.retrofit.MonumentClientApiProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResumableUpload {
    private HttpsURLConnection connection;
    private OutputStream output;
    private BufferedInputStream bufferedInputStream;
    private MonumentClientApiProvider provider;
    private File file;
    /**
     * Size of one read: 5 * 1024 * 1024 = 5,242,880 bytes; the buffer is allocated at exactly this
     * length.
     */
    private int CHUNK_SIZE = 1024 * 1024 * 5;
    private byte[] buffer;
    /**
     * Running total of bytes written by this upload, used only in the final log line.
     */
    private int bytesSend = 0;
    private ResumableUploadStatus statusDelegate;
    /**
     * Byte position in the file where this transfer starts; it is sent to the server as the
     * Content-Offset request header.
     */
    private Long offset = 0L;

    private Long mediaStoreId;

    String TAG = "ResumableUpload";

    public ResumableUpload(Context reactContext, String filePath, Long mediaStoreId) {
        file = new File(filePath);
        provider = new MonumentClientApiProvider(reactContext);
        this.mediaStoreId = mediaStoreId;
    }

    /**
     * statusDelegate must be set before the call is enqueued, since onError and onCompleted
     * dereference it. lastModified is in milliseconds and is divided by 1000 to send seconds, so
     * 1,700,000,000,123 becomes "1700000000".
     */
    public void startUpload(final ResumableUploadStatus status) {
        statusDelegate = status;
        Call<Void> sendContentMetaCall = provider.getApiService().sendContentMeta(getFingerprint(),
                String.valueOf(file.lastModified() / 1000)
        );

        sendContentMetaCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A 409 is passed on as a completion, and UploadManager treats it like 200 and
                // marks the row uploaded.
                if (response.code() == 409) {
                    onCompleted(response.code());
                    return;
                }
                if (response.code() == 200) {
                    try {
                        // If the header is absent, Long.valueOf(null) throws
                        // NumberFormatException, which the catch reports as an error.
                        prepareStreamToTransfer(Long.valueOf(response.headers().get("Content-Offset")));
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    onError(new Exception("HEAD request failed"));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                onError(new Exception(t));
            }
        });
    }

    /**
     * Opening the file and skipping to the offset happen on the caller's thread; only the network
     * work moves to the new thread.
     */
    public void prepareStreamToTransfer(Long offset) throws IOException {
        buffer = new byte[CHUNK_SIZE];
        this.offset = offset;
        bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        bufferedInputStream.skip(offset);
        createConnectionThread();
    }

    /**
     * Android forbids network I/O on the main thread, where Retrofit delivers enqueue callbacks,
     * so the connection is opened here.
     */
    private void createConnectionThread() {
        Thread connectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    openConnection();
                    writeBytes();
                } catch (Exception e) {
                    // The connection and the file are released, as after a completed upload.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        bufferedInputStream.close();
                    } catch (IOException ignored) {
                    }
                    onError(e);
                }
            }
        });

        connectionThread.start();
    }

    /**
     * Headers must be added before getOutputStream, because request properties cannot change once
     * the connection is made.
     */
    private void openConnection() throws IOException {
        if (connection == null) {
            URL url = new URL(provider.API_URL + "content/chunk");
            connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod("POST");

            connection.addRequestProperty("Content-Offset", offset.toString());
            connection.addRequestProperty("Content-Type", "application/octet-stream");
            connection.addRequestProperty("Content-Fingerprint", getFingerprint());
            connection.addRequestProperty("clid", provider.CLID);
            connection.addRequestProperty("Authorization", provider.getAuthorizationToken());

            connection.setDoOutput(true);
            // A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the
            // body streams without a known length and the file is not held in memory.
            connection.setChunkedStreamingMode(0);

            output = connection.getOutputStream();
            Log.d(TAG, "Opening connection to transfer stream starting from: " + offset);
        }
    }

    /**
     * Each call reads up to CHUNK_SIZE bytes, writes them, and calls itself until read returns -1.
     * A 12 MiB remainder, for example, is read as 5, 5 and 2 MiB before the final call closes
     * everything.
     */
    private void writeBytes() throws IOException {
        int readBytes = bufferedInputStream.read(buffer, 0, CHUNK_SIZE);

        if (readBytes != -1) {
            output.write(buffer, 0, readBytes);
            output.flush();

            bytesSend += readBytes;
            Log.d(TAG, readBytes + " bytes written. ");
            writeBytes();
        } else {
            // The body is closed first so the request is finished before getResponseCode waits for
            // the server's answer.
            output.close();
            bufferedInputStream.close();
            int responseCode = connection.getResponseCode();
            connection.disconnect();

            Log.d(TAG, String.format("Total written bytes: %d, Response code: %d",
                            bytesSend,
                            responseCode
                    )
            );

            onCompleted(responseCode);
        }
    }

    private void onError(Exception e) {
        statusDelegate.onError(getFingerprint(), e);
        Log.e(TAG, e.getMessage());
    }

    private void onCompleted(int responseCode) {
        statusDelegate.onCompleted(getFingerprint(), responseCode);
    }

    /**
     * The name joined to the byte length: "clip.mp4" of 1048576 bytes gives "clip.mp4.1048576".
     * UploadManager stores this string as the upload id.
     */
    public String getFingerprint() {
        return String.format("%s.%d", file.getName(), file.length());
    }
}
