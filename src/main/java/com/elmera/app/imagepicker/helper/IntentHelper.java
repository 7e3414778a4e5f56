package com.elmera.app.imagepicker.helper;

import android.content.Context;
import android.content.Intent;

import com.elmera.app.imagepicker.features.MediaPickerConfig;

public class IntentHelper
{
    /**
     * Builds a picker config from intent extras. A missing extra falls back to the default passed
     * here: multiple mode, a limit of 9999, folder mode on, return-after-first off and videos off.
     */
    public static MediaPickerConfig makeConfigFromIntent( Context context, Intent intent )
    {
        MediaPickerConfig config = new MediaPickerConfig( context );
        config.setMode( intent.getIntExtra( "mode", MediaPickerConfig.MODE_MULTIPLE ) );
        config.setLimit( intent.getIntExtra( "limit", 9999 ));
        config.setFolderTitle( intent.getStringExtra( "folderTitle" ) );
        config.setImageTitle( intent.getStringExtra( "imageTitle" ) );
        // The extra is read under the key "selectedImages", so callers must put the list under
        // that exact key.
        config.setSelectedMedias( intent.getParcelableArrayListExtra( "selectedImages" ) );
        config.setFolderMode( intent.getBooleanExtra( "folderMode", true ) );
        config.setImageDirectory( intent.getStringExtra( "imageDirectory" ) );
        config.setReturnAfterFirst( intent.getBooleanExtra( "returnAfterFirst", false ) );
        config.setVideosIncluded( intent.getBooleanExtra( "videosIncluded", false ) );

        return config;
    }
}
