/*
 * Groups media under a bucket name, which may be null; the list is mutable and MediaLoader fills
 * it through getMedias.
 */
package com.elmera.app.imagepicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket and the media in it.
 */
public class Folder
{
    private String folderName;
    private List<Media> medias = new ArrayList<>();

    public Folder( String folderName )
    {
        this.folderName = folderName;
    }

    public String getFolderName()
    {
        return folderName;
    }

    public List<Media> getMedias()
    {
        return medias;
    }
}
