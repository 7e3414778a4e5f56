/*
 * Downloads the full-size file of one LocalContent to its data path on a background thread, then
 * shows it in a PhotoView on the UI thread. downloadDataFile does the blocking request and the
 * file write, and it can also be called directly from other code that runs off the main thread. It
 * returns the path on success and null on any failure, and onPostExecute leaves the view unchanged
 * on null.
 */
package com.elmera.app.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elmera.app.api.models.client.ContentSize;
import com.elmera.app.api.retrofit.MonumentClientApiProvider;
import com.elmera.app.realm.models.LocalContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoView;

public class PhotoLoader extends AsyncTask<LocalContent, Void, String> {
    PhotoView imageView;
    Context context;

    public PhotoLoader(PhotoView img) {
        imageView = img;
        // The view's context is kept for building the API provider in the background step.
        context = img.getContext();
    }

    @Override
    protected String doInBackground(LocalContent... localContents) {
        LocalContent lc = localContents[0];
        return downloadDataFile(context, lc);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(s != null){
            imageView.setImageURI(Uri.parse(s));
        }

    }

    public static String downloadDataFile(Context context, LocalContent lc){
        try {
            File dataFile = new File(lc.getDataPath());
            MonumentClientApiProvider provider = new MonumentClientApiProvider(context);
            Call<ResponseBody> dataFileContentCall =
                    provider.getApiService().getContent(lc.getId(), ContentSize.FS);

            // execute() blocks until the response arrives, which is why this must run off the main
            // thread.
            Response<ResponseBody> dataResponse = dataFileContentCall.execute();
            ResponseBody responseBody = dataResponse.body();

            // A missing body, as Retrofit gives for a non-2xx status, returns null before any file
            // is created.
            if(responseBody == null) return null;

            dataFile.createNewFile();
            // The whole body is read into memory before anything is written.
            byte[] bodyBytes = responseBody.bytes();
            try (FileOutputStream fos = new FileOutputStream(dataFile)) {
                fos.write(bodyBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Callers download only a missing file, so what is there now is this call's empty or
            // partial file; left there, it would count as downloaded.
            new File(lc.getDataPath()).delete();
            return null;
        }

        return lc.getDataPath();
    }
}
