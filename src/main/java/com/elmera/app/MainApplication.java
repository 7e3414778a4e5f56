/*
 * Sets up the process when it starts: a default Realm configuration with the schema version and a
 * DbMigration, the upload service namespace, and the thumbnail, face and fullscreen cache folders
 * stored in ApplicationConfigs. It then schedules the background worker, fetches the search event
 * dates, and fetches a secret key when needed.
 */
package com.elmera.app;

import android.app.Application;
import android.util.Log;

import com.elmera.app.monumentnative.NetworkOperations;
import com.elmera.app.realm.DbMigration;
import com.elmera.app.utils.MonumentStatics;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.gotev.uploadservice.UploadService;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(DbMigration.SCHEMA_VERSION)
                .migration(new DbMigration(this))
                .build());

        UploadService.NAMESPACE = "com.elmera.app";

        ApplicationConfigs.thumbnailFolder = createFolder("thumbnails");
        ApplicationConfigs.faceFolder = createFolder("faces");
        ApplicationConfigs.fullscreenFolder = createFolder("fullscreen");

        CoreServicesManager.getBackgroundWorker().scheduleWorker(this);
        NetworkOperations.fetchAndSaveSearchEventDates(this);

        // Fetches the secret key only when a client ID is stored but no secret key is; calling
        // equals on both getters needs them to return non-null.
        if (!MonumentStatics.getClientID(this).equals("") && MonumentStatics.getSecretKey(this).equals("")) {
            NetworkOperations.fetchAndSaveSecretKey(this);
        }
    }

    private File createFolder(String name) {
        File folder = new File(getCacheDir(), name);
        // An existing directory is kept; when mkdirs fails, the path is still returned, so callers
        // get a folder that may not exist.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e("MainApplication", "cannot create " + folder);
        }
        return folder;
    }
}
