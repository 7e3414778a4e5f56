/*
 * Holder for the picker's options, built from the launching intent and read by MediaPickerActivity
 * for mode, limit, titles, preselected media, folder mode, returnAfterFirst and whether videos are
 * included. The fields start at Java defaults until set: mode 0, limit 0, false and null.
 */
package com.elmera.app.imagepicker.features;

import android.content.Context;

import com.elmera.app.imagepicker.model.Media;

import java.util.ArrayList;

/**
 * What the picker shows and how many items it returns.
 */
public class MediaPickerConfig
{
    /**
     * With MODE_SINGLE a tap returns that item at once; any other mode value, including the unset
     * 0, makes the activity toggle items up to the limit.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLE = 2;

    private int mode;
    /**
     * Caps only additions in multiple mode; a preselected list longer than the limit is kept as it
     * is.
     */
    private int limit;
    private String folderTitle;
    private String imageTitle;
    /**
     * Media already picked; the activity copies this list into its own selection.
     */
    private ArrayList<Media> selectedMedias;
    private boolean folderMode;
    private String imageDirectory;
    /**
     * When true, a tap returns the first item even in MODE_MULTIPLE.
     */
    private boolean returnAfterFirst;
    private boolean videosIncluded;

    public MediaPickerConfig( Context context )
    {
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode( int mode )
    {
        this.mode = mode;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit( int limit )
    {
        this.limit = limit;
    }

    public String getFolderTitle()
    {
        return folderTitle;
    }

    public void setFolderTitle( String folderTitle )
    {
        this.folderTitle = folderTitle;
    }

    public String getImageTitle()
    {
        return imageTitle;
    }

    public void setImageTitle( String imageTitle )
    {
        this.imageTitle = imageTitle;
    }

    public ArrayList<Media> getSelectedMedias()
    {
        return selectedMedias;
    }

    public void setSelectedMedias( ArrayList<Media> selectedMedias )
    {
        this.selectedMedias = selectedMedias;
    }

    public boolean isFolderMode()
    {
        return folderMode;
    }

    public void setFolderMode( boolean folderMode )
    {
        this.folderMode = folderMode;
    }

    public void setImageDirectory( String imageDirectory )
    {
        this.imageDirectory = imageDirectory;
    }

    public boolean isReturnAfterFirst()
    {
        return returnAfterFirst;
    }

    public void setReturnAfterFirst( boolean returnAfterFirst )
    {
        this.returnAfterFirst = returnAfterFirst;
    }

    public boolean isVideosIncluded()
    {
        return videosIncluded;
    }

    public void setVideosIncluded( boolean videosIncluded )
    {
        this.videosIncluded = videosIncluded;
    }
}
