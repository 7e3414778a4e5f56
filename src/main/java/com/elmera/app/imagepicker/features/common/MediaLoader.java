/*
 * Queries the MediaStore files table on external storage for images, and videos if asked, newest
 * DATE_ADDED first, on a new thread per call. It builds a flat list and groups the same items by
 * bucket display name in first-seen order, so each folder's place follows its newest item and its
 * own media stay newest first. Both results and failures reach the listener on that background
 * thread.
 */
package com.elmera.app.imagepicker.features.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elmera.app.imagepicker.model.Folder;
import com.elmera.app.imagepicker.model.Media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the MediaStore's pictures, and videos when asked, newest first, on a background thread,
 * grouped into folders by bucket.
 */
public class MediaLoader
{
    /**
     * load reads the columns by index 0 to 4, so this order has to stay in step with the Media
     * constructor call and the bucket read.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private Context context;

    public MediaLoader( Context context )
    {
        // Holds the application context, so the loader thread does not keep a reference to a
        // caller's Activity.
        this.context = context.getApplicationContext();
    }

    public void loadDeviceMedias( final boolean videosIncluded, final MediaLoaderListener listener )
    {
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    load( videosIncluded, listener );
                }
                catch ( Exception e )
                {
                    // Any exception thrown by the query or the cursor reads ends up here instead
                    // of crashing the thread.
                    listener.onFailed( e );
                }
            }
        } ).start();
    }

    private void load( boolean videosIncluded, MediaLoaderListener listener )
    {
        // With videos the selection becomes "media_type = ? OR media_type = ?" with the image and
        // video type values as its two arguments.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
        List<String> args = new ArrayList<>();
        args.add( String.valueOf( MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ) );
        if ( videosIncluded )
        {
            selection += " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
            args.add( String.valueOf( MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ) );
        }

        Cursor cursor = context.getContentResolver().query( MediaStore.Files.getContentUri( "external" ), PROJECTION,
                selection, args.toArray( new String[0] ), MediaStore.Files.FileColumns.DATE_ADDED + " DESC" );
        if ( cursor == null )
        {
            // A null cursor is reported as a failure, so the listener always gets one callback.
            listener.onFailed( new NullPointerException( "No MediaStore cursor" ) );
            return;
        }

        List<Media> medias = new ArrayList<>();
        Map<String, Folder> folders = new LinkedHashMap<>();
        try
        {
            while ( cursor.moveToNext() )
            {
                Media media = new Media( cursor.getLong( 0 ), cursor.getString( 1 ), cursor.getString( 2 ), cursor.getInt( 3 ) );
                String bucket = cursor.getString( 4 );
                medias.add( media );

                // LinkedHashMap accepts a null key, so items without a bucket name are grouped in
                // one folder whose name is null.
                Folder folder = folders.get( bucket );
                if ( folder == null )
                {
                    folder = new Folder( bucket );
                    folders.put( bucket, folder );
                }
                folder.getMedias().add( media );
            }
        }
        finally
        {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
        // The folders are copied into a list in the order their buckets were first seen.
        listener.onMediaLoaded( medias, new ArrayList<>( folders.values() ) );
    }
}
