// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: it answers
// MediaStore queries for images and videos from the files under MediaStoreProvider.folder.
package com.elmera.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    public static File folder;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
    }

    private static final Map<String, Long> ids = new HashMap<>();
    private static File idsFolder;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Any id on the end of the uri is not used, so an item uri gives every matching file, unlike
     * MediaStore, which gives only that item's row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String onlyMime = segments.contains("images") ? "image/" : segments.contains("video") ? "video/" : "";

        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, "
                    + "bucket_display_name TEXT, media_type INTEGER, mime_type TEXT, date_added INTEGER)");
            for (File file : scan()) {
                String mime = mimeType(file);
                if (!mime.startsWith(onlyMime)) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put(MediaStore.MediaColumns._ID, ids.get(file.getAbsolutePath()));
                row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
                row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(mime));
                row.put(MediaStore.MediaColumns.MIME_TYPE, mime.isEmpty() ? null : mime);
                row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
                db.insert("files", null, row);
            }
            return copy(db.query("files", projection, selection, selectionArgs, null, null, sortOrder));
        } finally {
            db.close();
        }
    }

    /** Files under the folder; each new one gets the next _id, in order of modification on the first scan. */
    private static synchronized List<File> scan() {
        if (folder == null || !folder.equals(idsFolder)) {
            ids.clear();
            idsFolder = folder;
        }
        List<File> files = new ArrayList<>();
        collect(folder, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getPath().compareTo(b.getPath());
            }
        });
        long nextId = 1;
        for (Long id : ids.values()) {
            nextId = Math.max(nextId, id + 1);
        }
        for (File file : files) {
            if (!ids.containsKey(file.getAbsolutePath())) {
                ids.put(file.getAbsolutePath(), nextId++);
            }
        }
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return mime == null ? "" : mime;
    }

    private static int mediaType(String mime) {
        if (mime.startsWith("image/")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    private static Cursor copy(Cursor cursor) {
        MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
        while (cursor.moveToNext()) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        values[i] = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        values[i] = null;
                        break;
                    default:
                        values[i] = cursor.getString(i);
                }
            }
            result.addRow(values);
        }
        cursor.close();
        return result;
    }

    /**
     * Gives null for every uri in this stub, whereas MediaStore gives the MIME type of the
     * collection or item.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A new, empty file in the folder's "Pictures" bucket, named by _display_name and mime_type; openFile fills it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String extension = "";
        for (Map.Entry<String, String> type : MIME_TYPES.entrySet()) {
            if (type.getValue().equals(values.getAsString(MediaStore.MediaColumns.MIME_TYPE))) {
                extension = "." + type.getKey();
            }
        }
        // Each insert lands in Pictures whatever the uri or RELATIVE_PATH, while MediaStore
        // honours RELATIVE_PATH.
        File bucket = new File(folder, "Pictures");
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(bucket, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(bucket, name + "-" + i + extension);
        }
        try {
            if (!bucket.isDirectory() && !bucket.mkdirs() || !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        scan();
        return ContentUris.withAppendedId(uri, ids.get(file.getAbsolutePath()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        scan();
        for (Map.Entry<String, Long> entry : ids.entrySet()) {
            if (entry.getValue() == ContentUris.parseId(uri)) {
                return ParcelFileDescriptor.open(new File(entry.getKey()), ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Removes nothing and gives 0 here, unlike MediaStore, which deletes the matching rows and
     * their files.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Changes nothing and gives 0 here, unlike MediaStore, which updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
