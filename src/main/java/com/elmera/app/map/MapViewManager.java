/*
 * Exposes the clustered map to React Native as the native view MonumentMapView. Each new view
 * inflates the map layout, keeps its location page and creates a ClusteredMapView. The map's
 * listener turns marker selection into a showWorldMapPage event with the location name and content
 * ids. Deselection becomes a hideWorldMapPage event with no payload. showPage fills the native
 * location page with a name, a photo count and up to four thumbnails.
 */
package com.elmera.app.map;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.elmera.app.R;
import com.elmera.app.realm.models.LocalContent;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapViewManager extends SimpleViewManager<View>
{
    private static final String REACT_CLASS = "MonumentMapView";
    private ReactApplicationContext reactContext = null;
    /**
     * Holds the page of the most recently created view; each createViewInstance call overwrites
     * it.
     */
    private LinearLayout locationPage;

    public MapViewManager( ReactApplicationContext reactContext )
    {
        this.reactContext = reactContext;
    }

    @Override public String getName()
    {
        return REACT_CLASS;
    }

    @Override protected View createViewInstance( ThemedReactContext themedReactContext )
    {
        View v = LayoutInflater.from( themedReactContext ).inflate( R.layout.world_map_layout, null );
        MapView mapView = ( MapView ) v.findViewById( R.id.mapView );
        locationPage = ( LinearLayout ) v.findViewById( R.id.locationPage );
        locationPage.setOnClickListener( onPageClickListener );

        ClusteredMapView mv = new ClusteredMapView( reactContext, mapView );
        // Makes this manager's listener the map's only listener.
        mv.setOnMapChangeListener( onMapChangeLister );

        return v;
    }

    View.OnClickListener onPageClickListener = new View.OnClickListener()
    {
        @Override public void onClick( View v )
        {
        }
    };

    OnMapChangeListener onMapChangeLister = new OnMapChangeListener()
    {
        @Override public void onCameraChanged( List<Integer> locationIDs, LatLng southwest, LatLng northeast )
        {
        }

        @Override public void onMarkerSelected( int locationId, List<Long> contentIds )
        {
            WritableMap map = new WritableNativeMap();
            // Location name only, without the zone suffix.
            map.putString( "name", Helper.getLocationNameById( reactContext, locationId, false ) );
            WritableArray cids = new WritableNativeArray();
            // Ids are sent as strings, which keeps 64-bit values exact where a JavaScript number
            // could not.
            for( Long cid : contentIds ) {
                cids.pushString( cid.toString() );
            }
            map.putArray( "contents", cids );
            com.elmera.app.utils.Helper.sendNativeEvent( "showWorldMapPage", map );
        }

        @Override public void onMarkerUnselected()
        {
            com.elmera.app.utils.Helper.sendNativeEvent( "hideWorldMapPage", null );
        }
    };

    /**
     * Fills the location page from the given ids and makes it visible.
     */
    private void showPage( int locationId, List<Long> contentIds )
    {
        TextView tv_title = ( TextView ) locationPage.findViewById( R.id.tv_location_name );
        TextView tv_content_count = ( TextView ) locationPage.findViewById( R.id.tv_content_count );
        tv_title.setText( Helper.getLocationNameById( reactContext, locationId, false ) );
        // The count is the number of ids passed in, not a database total.
        String photosString = reactContext.getResources().getQuantityString( R.plurals.quantity_photos, contentIds.size(), contentIds.size() );
        tv_content_count.setText( photosString );

        SimpleDraweeView image1 = ( SimpleDraweeView ) locationPage.findViewById( R.id.image1 );
        SimpleDraweeView image2 = ( SimpleDraweeView ) locationPage.findViewById( R.id.image2 );
        SimpleDraweeView image3 = ( SimpleDraweeView ) locationPage.findViewById( R.id.image3 );
        SimpleDraweeView image4 = ( SimpleDraweeView ) locationPage.findViewById( R.id.image4 );
        List<SimpleDraweeView> imageViews = new ArrayList<>();
        imageViews.add( image1 );
        imageViews.add( image2 );
        imageViews.add( image3 );
        imageViews.add( image4 );
        // Fills the four image slots in order and clears those past the id list, so thumbnails
        // from an earlier location do not linger; with 2 ids, image1 and image2 get thumbnails and
        // image3 and image4 are emptied.
        for( int i = 0; i < 4; i++ ) {
            if( contentIds.size() > i ) {
                File f = new File( new LocalContent( contentIds.get( i ) ).getThumbPath() );
                Uri uri = Uri.fromFile( f );
                imageViews.get( i ).setImageURI( uri );
            } else {
                imageViews.get( i ).setImageDrawable( null );
            }
        }
        locationPage.setVisibility( View.VISIBLE );
    }
}
