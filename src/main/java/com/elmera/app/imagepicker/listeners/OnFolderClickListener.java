/*
 * Callback interface that receives the Folder that was clicked.
 */
package com.elmera.app.imagepicker.listeners;

import com.elmera.app.imagepicker.model.Folder;

public interface OnFolderClickListener
{
    void onFolderClick( Folder bucket );
}
