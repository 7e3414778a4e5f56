/*
 * Callback that receives the loaded media list with its folders, or the Throwable that ended
 * loading.
 */
package com.elmera.app.imagepicker.features.common;

import com.elmera.app.imagepicker.model.Folder;
import com.elmera.app.imagepicker.model.Media;

import java.util.List;

public interface MediaLoaderListener
{
    void onMediaLoaded( List<Media> images, List<Folder> folders );
    
    void onFailed( Throwable throwable );
}
