/*
 * Builder that collects picker options from the calling Activity and sends them as intent extras
 * to MediaPickerActivity with startActivityForResult. Unless changed, the mode is single, folder
 * mode is on, videos are off and both titles are null. The result comes back to the caller's
 * onActivityResult, and getImages reads the chosen media from that result intent.
 */
package com.elmera.app.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.elmera.app.imagepicker.model.Media;

import java.util.List;

/**
 * Opens MediaPickerActivity with the chosen options and reads the media it returns.
 */
public class MediaPicker
{
    /**
     * Extra under which MediaPickerActivity puts the selected list; both sides use this one
     * constant.
     */
    public static final String EXTRA_SELECTED_MEDIAS = "selectedImages";

    private Activity activity;
    private int mode = MediaPickerConfig.MODE_SINGLE;
    private boolean folderMode = true;
    private String folderTitle;
    private String imageTitle;
    private boolean videosIncluded;

    private MediaPicker( Activity activity )
    {
        this.activity = activity;
    }

    public static MediaPicker create( Activity activity )
    {
        return new MediaPicker( activity );
    }

    public MediaPicker folderMode( boolean folderMode )
    {
        this.folderMode = folderMode;
        return this;
    }

    public MediaPicker folderTitle( String folderTitle )
    {
        this.folderTitle = folderTitle;
        return this;
    }

    public MediaPicker imageTitle( String imageTitle )
    {
        this.imageTitle = imageTitle;
        return this;
    }

    public MediaPicker videosIncluded( boolean videosIncluded )
    {
        this.videosIncluded = videosIncluded;
        return this;
    }

    public MediaPicker multi()
    {
        mode = MediaPickerConfig.MODE_MULTIPLE;
        return this;
    }

    /**
     * The extra names are plain strings, so the receiving side has to read the same names;
     * requestCode comes back with the result so the caller can tell it apart.
     */
    public void start( int requestCode )
    {
        Intent intent = new Intent( activity, MediaPickerActivity.class );
        intent.putExtra( "mode", mode );
        intent.putExtra( "folderMode", folderMode );
        intent.putExtra( "folderTitle", folderTitle );
        intent.putExtra( "imageTitle", imageTitle );
        intent.putExtra( "videosIncluded", videosIncluded );
        activity.startActivityForResult( intent, requestCode );
    }

    /**
     * Returns null for a null intent, as when the picker is left with back and no data is set, and
     * also when the extra is absent.
     */
    public static List<Media> getImages( Intent intent )
    {
        if ( intent == null )
        {
            return null;
        }
        return intent.getParcelableArrayListExtra( EXTRA_SELECTED_MEDIAS );
    }
}
