/*
 * Shows Content records that have a location as clustered markers on a Google map and reports
 * selection to a single listener. The constructor forwards lifecycle calls to the MapView and
 * requests the map; onMapReady then builds the ClusterManager and hooks up the camera and click
 * listeners. Each time the camera stops, the Content inside the visible bounds is reloaded from
 * Realm and reclustered. Tapping an item, or a cluster whose items share one location id, stores
 * the selected position and id and calls onMarkerSelected. Tapping a mixed cluster zooms in and
 * clears the selection, as does a user drag, and the renderer reads the stored position to pick
 * the highlighted pin.
 */
package com.elmera.app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmera.app.R;
import com.elmera.app.realm.models.Content;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ClusteredMapView implements OnMapReadyCallback
{
    private MapView mapView;
    private GoogleMap googleMap;
    private ClusterManager<ContentClusterItem> clusterManager;
    private Context context = null;
    /**
     * Position of the selected marker or cluster, or null when nothing is selected; the renderer
     * compares it with each marker's position.
     */
    private LatLng selectedMarkerPosition = null;
    /**
     * Location id of the current selection, reset to 0 when the selection is cleared.
     */
    private Integer selectedLocationId = 0;
    /**
     * Only one listener is held, so a later setOnMapChangeListener call replaces an earlier one;
     * it is called without a null check, so it must be set before the first tap or gesture.
     */
    private OnMapChangeListener mOnMapChangeListener;

    public ClusteredMapView( Context _context, MapView _mapView )
    {
        context = _context;
        mapView = _mapView;

        // MapView needs its host's lifecycle calls forwarded; onCreate gets no saved state and the
        // view is resumed at once so the map can load.
        mapView.onCreate( null );
        mapView.onResume();

        // onMapReady arrives later, so googleMap and clusterManager stay null until then.
        mapView.getMapAsync( this );
    }

    @Override
    public void onMapReady( GoogleMap _googleMap )
    {

        googleMap = _googleMap;
        setUpClusters();
    }

    public void setOnMapChangeListener( OnMapChangeListener eventListener )
    {
        mOnMapChangeListener = eventListener;
    }

    private void setUpClusters()
    {
        clusterManager = new ClusterManager<>( context, googleMap );
        clusterManager.setRenderer( new ContentClusterItemRenderer() );
        // Items are reloaded first and only then reclustered, so the markers match the new bounds.
        googleMap.setOnCameraIdleListener( new GoogleMap.OnCameraIdleListener()
        {
            @Override
            public void onCameraIdle()
            {
                fetchVisibleContents();
                clusterManager.cluster();
            }
        } );
        googleMap.setOnCameraMoveStartedListener( new GoogleMap.OnCameraMoveStartedListener()
        {
            @Override
            public void onCameraMoveStarted( int reason)
            {
                // Only user gestures clear the selection; camera moves the app starts itself leave
                // it in place.
                if( reason == REASON_GESTURE ) {
                    setUnselectedLocationMarker();
                }
            }
        } );
        // The ClusterManager must receive marker clicks so it can route them to the cluster and
        // item listeners set below.
        googleMap.setOnMarkerClickListener( clusterManager );
        clusterManager.setOnClusterClickListener( onClusterClickListener );
        clusterManager.setOnClusterItemClickListener( onClusterItemClickListener );
        clusterManager.setAnimation( false );
    }

    /**
     * Replaces all cluster items with the Content whose coordinates lie inside the visible bounds
     * and whose location_id is not 0; the items keep their own position and ids, so the Realm can
     * be closed at the end.
     */
    private void fetchVisibleContents()
    {
        LatLng southwest = googleMap.getProjection().getVisibleRegion().latLngBounds.southwest;
        LatLng northeast = googleMap.getProjection().getVisibleRegion().latLngBounds.northeast;

        Realm realm = Realm.getDefaultInstance();
        RealmResults<Content> visibleContentResults = realm.where( Content.class )
                .between( "geo_lat", ( float ) southwest.latitude, ( float ) northeast.latitude )
                .between( "geo_lon", ( float ) southwest.longitude, ( float ) northeast.longitude )
                .notEqualTo( "location_id", 0 ).findAll();

        // Clearing first drops content that has left the view; the caller reclusters afterwards.
        clusterManager.clearItems();
        for( Content c : visibleContentResults ) {
            ContentClusterItem item = new ContentClusterItem( c );
            clusterManager.addItem( item );
        }
        realm.close();
    }

    /**
     * Returns the location id shared by every item, or 0 when the ids differ or the cluster is
     * empty; for 5, 5, 5 it returns 5, while for 5, 7 it takes 5, sees 7, resets to 0 and stops.
     */
    private int checkClusterLocationID( Cluster<ContentClusterItem> cluster )
    {
        int lid = 0;
        for( ContentClusterItem c : cluster.getItems() ) {
            if( lid == 0 ) lid = c.getLocationId();
            else if( lid != c.getLocationId() ) {
                lid = 0;
                break;
            }
        }
        return lid;
    }

    /**
     * Records the selection for the renderer, then passes the location id and content ids to the
     * listener.
     */
    private void setSelectedLocationMarker( int locationId, List<Long> contentIds, LatLng position )
    {
        selectedLocationId = locationId;
        selectedMarkerPosition = position;
        mOnMapChangeListener.onMarkerSelected( selectedLocationId, contentIds );
    }

    private void setUnselectedLocationMarker()
    {
        selectedLocationId = 0;
        selectedMarkerPosition = null;
        mOnMapChangeListener.onMarkerUnselected();
    }

    private ClusterManager.OnClusterClickListener<ContentClusterItem> onClusterClickListener =
            new ClusterManager.OnClusterClickListener<ContentClusterItem>()
            {
                @Override
                public boolean onClusterClick( Cluster<ContentClusterItem> cluster )
                {
                    boolean done = false;
                    int locationId = checkClusterLocationID( cluster );
                    // Mixed locations: zoom one level in on the cluster over 300 ms and clear the
                    // selection; returning true consumes the tap, so the map's default marker
                    // behaviour does not run.
                    if( locationId == 0 ) {
                        googleMap.animateCamera( CameraUpdateFactory.newLatLngZoom( cluster.getPosition(), googleMap.getCameraPosition().zoom + 1 ), 300, null );
                        setUnselectedLocationMarker();
                        done = true;
                    } else {
                        // All items share one location: select it with every content id in the
                        // cluster, and return false so the map applies its default marker-tap
                        // behaviour.
                        List<Long> contentIds = new ArrayList<>();
                        for( ContentClusterItem item : cluster.getItems() ) {
                            contentIds.add( item.getContentId() );
                        }
                        setSelectedLocationMarker( locationId, contentIds, cluster.getPosition() );
                    }
                    return done;
                }
            };

    private ClusterManager.OnClusterItemClickListener<ContentClusterItem> onClusterItemClickListener =
            new ClusterManager.OnClusterItemClickListener<ContentClusterItem>()
            {
                @Override
                public boolean onClusterItemClick( ContentClusterItem item )
                {
                    // A single item selects its own location with only its one content id.
                    List<Long> contentIds = new ArrayList<>();
                    contentIds.add(item.getContentId());
                    setSelectedLocationMarker( item.getLocationId(), contentIds, item.getPosition() );
                    return false;
                }
            };

    /**
     * Draws every marker from one inflated pin layout through IconGenerator, changing only the
     * count text and background before each makeIcon call.
     */
    private class ContentClusterItemRenderer extends DefaultClusterRenderer<ContentClusterItem>
    {
        public final IconGenerator iconGenerator = new IconGenerator( context );
        private TextView countTextView;

        public ContentClusterItemRenderer()
        {
            super( context, googleMap, clusterManager );
            LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context
                    .LAYOUT_INFLATER_SERVICE );
            View pinView = inflater.inflate( R.layout.cluster_layout, null, false );
            countTextView = ( TextView ) pinView.findViewById( R.id.countTextView );
            iconGenerator.setContentView( pinView );
        }

        @Override
        protected void onBeforeClusterItemRendered( ContentClusterItem item, MarkerOptions markerOptions )
        {
            // The shared layout keeps the previous count, so it is reset to 1 before the icon is
            // made.
            countTextView.setText( "1" );
            // Exact coordinate equality with the stored selection picks the highlighted pin; every
            // other marker, or every marker when nothing is selected, gets the grey pin.
            if( selectedMarkerPosition == null || item.getPosition().latitude != selectedMarkerPosition.latitude || item.getPosition().longitude != selectedMarkerPosition.longitude ) {
                iconGenerator.setBackground( context.getResources().getDrawable( R.drawable.pin_grey ) );
            } else {
                iconGenerator.setBackground( context.getResources().getDrawable( R.drawable.pin ) );
            }
            Bitmap icon = iconGenerator.makeIcon();
            markerOptions.icon( BitmapDescriptorFactory.fromBitmap( icon ) );
        }

        @Override
        protected void onBeforeClusterRendered( Cluster<ContentClusterItem> cluster, MarkerOptions markerOptions )
        {
            // The count is set before makeIcon because the icon is a snapshot of the shared view.
            countTextView.setText( String.valueOf( cluster.getSize() ) );
            if( selectedMarkerPosition == null || cluster.getPosition().latitude != selectedMarkerPosition.latitude || cluster.getPosition().longitude != selectedMarkerPosition.longitude ) {
                iconGenerator.setBackground( context.getResources().getDrawable( R.drawable.pin_grey ) );
            } else {
                iconGenerator.setBackground( context.getResources().getDrawable( R.drawable.pin ) );
            }
            Bitmap icon = iconGenerator.makeIcon();
            markerOptions.icon( BitmapDescriptorFactory.fromBitmap( icon ) );
        }

        @Override
        protected boolean shouldRenderAsCluster( Cluster<ContentClusterItem> cluster )
        {
            // Two or more items render as a cluster with their count, and a lone item renders as
            // an item marker.
            return cluster.getSize() > 1;
        }
    }
}
