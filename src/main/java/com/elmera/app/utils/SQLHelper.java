/*
 * SQLiteOpenHelper opens places.db. onCreate runs only when the file does not exist yet, and it
 * executes the places.sql asset one statement at a time. A higher DB_VERSION makes onUpgrade drop
 * both tables and rebuild them from the asset.
 */
package com.elmera.app.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The places database: tables zones(id, name) and places(id, name, parent), where parent is a
 * zone id. It is built from the places.sql asset the first time it is opened.
 */
public class SQLHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "places.db";
    private static final String DB_ASSET = "places.sql";
    private static final int DB_VERSION = 1;

    /**
     * Kept so onCreate can reach the assets.
     */
    private Context context;

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * getReadableDatabase may create the database, and so run onCreate, on first use.
     */
    public SQLiteDatabase openDataBase() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements are split on every ';', so a semicolon inside a quoted value in the asset
        // would break that statement in two.
        for (String statement : readAsset().split(";")) {
            // This skips blank pieces, such as the text after the final ';'.
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS places");
        db.execSQL("DROP TABLE IF EXISTS zones");
        onCreate(db);
    }

    private String readAsset() {
        try {
            InputStream in = context.getAssets().open(DB_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The asset is decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An unreadable asset fails onCreate, so the database is not created.
            throw new IllegalStateException("cannot read " + DB_ASSET, e);
        }
    }
}
