/*
 * Tracks media uploads from the local Realm store to the server and reports progress to the React
 * Native side. addUpload looks up a MediaStoreContent row and skips it when it is already
 * uploaded, already queued or missing on disk. Images go to a multipart background upload and
 * videos to the resumable queue. uploadStack maps each upload id to its row id, and
 * activeUploadSize counts unfinished uploads; both feed the progress event. A completion with code
 * 200 or 409 marks the row uploaded.
 */
package com.elmera.app.utils.upload;

import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.realm.models.Volume;
import com.elmera.app.utils.MonumentStatics;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

public class UploadManager implements UploadStatusDelegate {

    /**
     * Upload id (service id or fingerprint) to content row id for every upload in the current
     * batch; it is emptied when the active count reaches zero.
     */
    private Map<String, Long> uploadStack;
    /**
     * Row ids already restarted once after a multipart failure.
     */
    private Set<Long> retriedUploads = new HashSet<>();
    private Context context;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static UploadManager self;
    /**
     * Uploads started but not yet finished; progress is the uploadStack size minus this.
     */
    private int activeUploadSize = 0;
    private ResumableUploadManager resumableUploadManager;
    static String LOG_TAG = "UploadManager";

    public UploadManager(Context context) {
        this.context = context;
        uploadStack = new HashMap<>();
        resumableUploadManager = new ResumableUploadManager(this);
        // The defaults set here are static on HttpsURLConnection, so they apply to every HTTPS
        // connection in the process, including those of ResumableUpload.
        trustOnlyMonumentDevices();
    }

    private void trustOnlyMonumentDevices() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }
        };

        HostnameVerifier monumentHostsOnly = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Matches the device's local IP, the WAN IP when accessInfo is set, or one of the
                // listed host suffixes.
                return hostname.equals(MonumentStatics.getLocalIP(context)) ||
                        MonumentStatics.accessInfo != null &&
                        hostname.equals(MonumentStatics.accessInfo.wanIP) ||
                        //Crashlytics
                        hostname.endsWith("crashlytics.com") ||
                        hostname.endsWith("google.com") ||
                        hostname.endsWith("elmera.com");
            }
        };


        try {
            System.setProperty("jsse.enableSNIExtension", "false");

            SSLContext sc = SSLContext.getInstance("SSL");

            /*
             * initialise the SSL context
             * with the trust manager above
             */

            sc.init(null, trustAllCerts, new SecureRandom());

            // set the factory to HttpsURLConnection
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            /*
             * set the HostnameVerifier which only accepts
             * the device and the known service hosts
             */

            HttpsURLConnection.setDefaultHostnameVerifier(monumentHostsOnly);
        }
        catch (GeneralSecurityException e) {
            // The error propagates out of the constructor, so getInstance leaves self null.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static UploadManager getInstance(Context context) {
        if (self == null) {
            self = new UploadManager(context);
            Log.d(LOG_TAG, "new UploadManager instance created.");
        }
        return self;
    }

    /**
     * The row's fields are copied into locals before realm.close, because managed Realm objects
     * cannot be read after their instance is closed.
     */
    public void addUpload(MediaStoreContent content) {
        Realm realm = Realm.getDefaultInstance();
        MediaStoreContent fetchedContent = realm.where(MediaStoreContent.class).equalTo("id", content.id).findFirst();
        Volume volume = realm.where(Volume.class).findFirst();

        if (fetchedContent == null || volume == null) {
            realm.close();
            return;
        }

        File f = new File(fetchedContent.dataPath);

        // containsValue keeps a row from being queued twice while it is still in the current
        // batch.
        if (fetchedContent.isUploaded ||
                uploadStack.containsValue(fetchedContent.id) ||
                !f.exists()) {
            realm.close();
            return;
        }

        String dataPath = fetchedContent.dataPath;
        Long id = fetchedContent.id;
        // Types other than image and video fall through without being queued.
        int type = fetchedContent.type;

        realm.close();

        // Images go through the multipart service, videos are uploaded in resumable chunks
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            addMultiPartUpload(dataPath, id);
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            addResumableUpload(dataPath, id);
        }
    }

    private void addResumableUpload(String filePath, Long id) {
        ResumableUpload resumableUpload = new ResumableUpload(this.context, filePath, id);
        // The fingerprint is used as the upload id so ResumableUploadManager's callbacks can find
        // the row.
        saveUploadMeta(resumableUpload.getFingerprint(), filePath, id);
        resumableUploadManager.addUpload(resumableUpload);
    }

    private void addMultiPartUpload(String filePath, Long id) {
        try {
            File file = new File(filePath);
            MonumentClientApiProvider provider = new MonumentClientApiProvider(this.context);
            MultipartUploadRequest req = new MultipartUploadRequest(this.context, provider.API_URL + "content")
                    .setMethod("POST")
                    .addHeader("mduid", provider.MDUID)
                    .addHeader("clid", provider.CLID)
                    .addHeader("Authorization", provider.getAuthorizationToken())
                    .addParameter("taken_at", String.valueOf(file.lastModified() / 1000))
                    .addParameter("filesize", String.valueOf(file.length()))
                    .addFileToUpload(filePath, "file");

            // The service's upload id is returned here and carried by every delegate callback for
            // this request.
            String uploadId = req.setDelegate(this)
                    .startUpload();
            saveUploadMeta(uploadId, filePath, id);
        } catch (FileNotFoundException | MalformedURLException e) {
            // On these exceptions nothing is recorded, so the counts stay unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Each new upload adds one to both uploadStack and activeUploadSize, then emits progress.
     */
    private void saveUploadMeta(String uploadId, String filePath, Long id) {
        activeUploadSize++;
        uploadStack.put(uploadId, id);
        updateProgressView(filePath);
        Log.d(LOG_TAG, filePath + " added for upload");
    }

    /**
     * The service stops its uploads, and the batch state is reset so later callbacks find no ids.
     */
    public void stopUploads() {
        UploadService.stopAllUploads();
        uploadStack = new HashMap<>();
        activeUploadSize = 0;
    }


    @Override
    public void onProgress(Context context, UploadInfo uploadInfo) {
    }

    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // uploadservice 3.3 hands a 4xx/5xx answer here, not to onCompleted, which reads the codes
        if (serverResponse != null) {
            onCompleted(context, uploadInfo, serverResponse);
            return;
        }
        // The old id leaves uploadStack. On a retry, activeUploadSize is lowered because
        // addMultiPartUpload raises it again under the new id. Example: stack {a:7} with 1 active
        // becomes {} with 0, then {b:7} with 1.
        Long id = uploadStack.get(uploadInfo.getUploadId());
        uploadStack.remove(uploadInfo.getUploadId());

        Realm realm = Realm.getDefaultInstance();
        MediaStoreContent item = realm.where(MediaStoreContent.class)
                .equalTo("id", id)
                .findFirst();
        // A failed transfer is started again once; failing again, it is reported and the row waits
        // for the next upload pass.
        if (item != null && retriedUploads.add(item.id)) {
            activeUploadSize--;
            addMultiPartUpload(item.dataPath, item.id);
        } else {
            // Clearing the mark lets a later pass retry this row once again.
            retriedUploads.remove(id);
            sendErrorEvent(uploadInfo.getUploadId());
        }
        realm.close();
    }


    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
        Log.d(LOG_TAG, "onCancelled");
    }

    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        // The HTTP code decides whether saveCompletedUploadMeta marks the row uploaded.
        saveCompletedUploadMeta(uploadInfo.getUploadId(), serverResponse.getHttpCode());
    }

    /**
     * A failure counts as finished for progress; uploadStack is not touched here, so the batch
     * size stays the same.
     */
    public void sendErrorEvent(String uploadId) {
        activeUploadSize--;
        updateProgressView("");
        Log.e(LOG_TAG, "Upload Failed for:" + uploadId);
    }

    /**
     * An id not in uploadStack, such as one from before stopUploads, is ignored. Codes other than
     * 200 and 409 only lower the active count.
     */
    public void saveCompletedUploadMeta(String uploadId, int responseCode) {
        Long id = uploadStack.get(uploadId);

        if (id != null) {
            activeUploadSize--;
            if (responseCode == 200 || responseCode == 409) {
                Realm realm = Realm.getDefaultInstance();

                MediaStoreContent item = realm.where(MediaStoreContent.class)
                        .equalTo("id", id)
                        .findFirst();
                if (item != null) {
                    realm.beginTransaction();
                    item.isUploaded = true;
                    realm.insertOrUpdate(item);
                    realm.commitTransaction();
                    updateProgressView(item.dataPath);
                }

                realm.close();
            }
        }
        Log.d(LOG_TAG, responseCode + "");
    }

    /**
     * Example: 3 entries with 1 active gives size 3 and progress 2. When active reaches 0,
     * progress becomes the full size and uploadStack is emptied for the next batch, after size has
     * already been put in the event. The event is skipped only when progress and the remaining
     * stack are both zero.
     */
    private void updateProgressView(String thumb) {
        if (ApplicationConfigs.reactContext != null) {
            int currentProgress = uploadStack.size() - activeUploadSize;
            WritableMap event = new WritableNativeMap();
            event.putInt("size", uploadStack.size());
            event.putString("thumbPath", thumb);
            if (activeUploadSize == 0) {
                currentProgress = uploadStack.size();
                uploadStack = new HashMap<>();
            }
            event.putInt("progress", currentProgress);
            if (currentProgress != 0 || uploadStack.size() != 0) {
                ApplicationConfigs.reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("uploadProgress", event);
            }
        }
    }
}
