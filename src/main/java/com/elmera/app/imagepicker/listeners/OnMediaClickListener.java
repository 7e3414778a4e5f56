/*
 * Callback interface that receives the clicked View and its position.
 */
package com.elmera.app.imagepicker.listeners;

import android.view.View;

public interface OnMediaClickListener
{
    void onClick( View view, int position );
}
