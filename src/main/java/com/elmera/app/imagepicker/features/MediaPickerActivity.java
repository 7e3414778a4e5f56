/*
 * Builds its config from the launching intent, seeds the selection with any preselected media, and
 * starts MediaLoader off the UI thread. When loading ends, it shows either the folder list or one
 * flat media list. One ListView switches adapters between folder rows and media rows, and a null
 * shownMedias means the folder rows are on screen. Tapping a folder opens its media. Tapping a
 * media item either returns it at once or toggles it, up to the limit. Done returns the selection
 * to the caller.
 */
package com.elmera.app.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmera.app.R;
import com.elmera.app.imagepicker.features.common.MediaLoader;
import com.elmera.app.imagepicker.features.common.MediaLoaderListener;
import com.elmera.app.imagepicker.helper.IntentHelper;
import com.elmera.app.imagepicker.listeners.OnFolderClickListener;
import com.elmera.app.imagepicker.listeners.OnMediaClickListener;
import com.elmera.app.imagepicker.model.Folder;
import com.elmera.app.imagepicker.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the MediaStore's folders (in folder mode), then a folder's media to pick from; Done
 * returns the picked media to the caller, read with MediaPicker.getImages.
 */
public class MediaPickerActivity extends Activity implements MediaLoaderListener, OnFolderClickListener, OnMediaClickListener
{
    private static final String TAG = "MediaPickerActivity";

    private MediaPickerConfig config;
    private TextView titleView;
    private TextView emptyView;
    private ListView listView;

    /**
     * Empty until onMediaLoaded replaces it; the list has no adapter before then, so no row can be
     * tapped.
     */
    private List<Folder> folders = new ArrayList<>();
    /**
     * Null while folders are shown (and before loading ends); otherwise the list the rows index
     * into.
     */
    private List<Media> shownMedias;
    /**
     * An ArrayList because putParcelableArrayListExtra needs one; it lives across folders, so
     * picks made in different folders add up.
     */
    private ArrayList<Media> selectedMedias = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_media_picker );

        config = IntentHelper.makeConfigFromIntent( this, getIntent() );
        if ( config.getSelectedMedias() != null )
        {
            // Media.equals compares ids only, so preselected items match the loaded items and show
            // checked.
            selectedMedias.addAll( config.getSelectedMedias() );
        }

        titleView = (TextView) findViewById( R.id.picker_title );
        emptyView = (TextView) findViewById( R.id.picker_empty );
        listView = (ListView) findViewById( R.id.picker_list );
        // emptyView is shown while the adapter is missing or empty; its text changes once loading
        // ends or fails.
        listView.setEmptyView( emptyView );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // position indexes folders when the folder rows are up and shownMedias otherwise,
                // so the branch must follow the same flag showFolders and showMedias set.
                if ( shownMedias == null )
                {
                    onFolderClick( folders.get( position ) );
                }
                else
                {
                    MediaPickerActivity.this.onClick( view, position );
                }
            }
        } );
        findViewById( R.id.picker_done ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Returns the selection as it stands, even when it is empty.
                finishPicking();
            }
        } );

        // The listener is called on the loader's thread, so both callbacks below hop to the UI
        // thread.
        new MediaLoader( this ).loadDeviceMedias( config.isVideosIncluded(), this );
    }

    @Override
    public void onMediaLoaded( final List<Media> images, final List<Folder> folders )
    {
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                MediaPickerActivity.this.folders = folders;
                // Setting this text only now keeps "no media" from showing while loading is still
                // running.
                emptyView.setText( R.string.picker_no_media );
                if ( config.isFolderMode() )
                {
                    showFolders();
                }
                else
                {
                    // Without folder mode all media form one list, and back then leaves the
                    // picker.
                    showMedias( images );
                }
            }
        } );
    }

    @Override
    public void onFailed( Throwable throwable )
    {
        Log.e( TAG, "Loading the media failed", throwable );
        runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // The list stays empty, so the empty view shows the failure text.
                emptyView.setText( R.string.picker_load_failed );
            }
        } );
    }

    @Override
    public void onFolderClick( Folder bucket )
    {
        showMedias( bucket.getMedias() );
    }

    @Override
    public void onClick( View view, int position )
    {
        Media media = shownMedias.get( position );
        // Single mode or returnAfterFirst drops any earlier picks, preselected ones included, and
        // finishes with just this item.
        if ( config.getMode() == MediaPickerConfig.MODE_SINGLE || config.isReturnAfterFirst() )
        {
            selectedMedias.clear();
            selectedMedias.add( media );
            finishPicking();
            return;
        }

        // Toggles by id through Media.equals. At the limit a new item is not added: with a limit
        // of 3 and 3 picked, a fourth tap changes nothing, and a limit of 0 or less blocks every
        // addition.
        if ( selectedMedias.contains( media ) )
        {
            selectedMedias.remove( media );
        }
        else if ( selectedMedias.size() < config.getLimit() )
        {
            selectedMedias.add( media );
        }
        // ListView in multiple choice mode has already flipped the row's check on the tap, so this
        // resets it to match the selection, e.g. when the limit refused the add.
        listView.setItemChecked( position, selectedMedias.contains( media ) );
    }

    @Override
    public void onBackPressed()
    {
        // In folder mode, back from a media list goes back to the folders; otherwise the activity
        // finishes without setting a result.
        if ( config.isFolderMode() && shownMedias != null )
        {
            showFolders();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void showFolders()
    {
        shownMedias = null;
        titleView.setText( config.getFolderTitle() );
        List<String> rows = new ArrayList<>();
        for ( Folder folder : folders )
        {
            rows.add( getString( R.string.picker_folder_item, folder.getFolderName(), folder.getMedias().size() ) );
        }
        // Folder rows take no check marks; the row text comes from the picker_folder_item string
        // with the folder name and its item count.
        listView.setChoiceMode( ListView.CHOICE_MODE_NONE );
        listView.setAdapter( new ArrayAdapter<>( this, android.R.layout.simple_list_item_1, rows ) );
    }

    private void showMedias( List<Media> medias )
    {
        shownMedias = medias;
        titleView.setText( config.getImageTitle() );
        List<String> rows = new ArrayList<>();
        for ( Media media : medias )
        {
            rows.add( media.getName() );
        }
        listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
        listView.setAdapter( new ArrayAdapter<>( this, android.R.layout.simple_list_item_multiple_choice, rows ) );
        // Checks rows for items already selected, whether picked in another folder or preselected.
        for ( int i = 0; i < medias.size(); i++ )
        {
            listView.setItemChecked( i, selectedMedias.contains( medias.get( i ) ) );
        }
    }

    private void finishPicking()
    {
        Intent data = new Intent();
        data.putParcelableArrayListExtra( MediaPicker.EXTRA_SELECTED_MEDIAS, selectedMedias );
        // Always RESULT_OK here, whatever the size of the selection.
        setResult( RESULT_OK, data );
        finish();
    }
}
