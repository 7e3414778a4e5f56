/*
 * Fills a ViewPager with one page per location id, each showing the location's name and how many
 * Content records it has inside the last reported map bounds. The constructor installs the adapter
 * and registers as the ClusteredMapView's change listener. onCameraChanged stores the bounds and,
 * when a different list instance arrives, swaps in the ids and asks the adapter to rebuild. Page
 * data is read when a page is instantiated: count and up to four content ids come from Realm, and
 * the name comes from the PLACES table.
 */
package com.elmera.app.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmera.app.R;
import com.elmera.app.realm.models.Content;
import com.elmera.app.utils.SQLHelper;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class LocationPagerView
{
    private ViewPager viewPager;
    private Context context = null;
    private LatLng southwest, northeast;
    /**
     * Starts empty, so the pager has no pages and never reads the still-null bounds before the
     * first camera change.
     */
    private List<Integer> locationIDs;
    private LocationPagerAdapter adapter;

    public LocationPagerView( Context _context, ClusteredMapView mv, ViewPager _viewPager )
    {
        context = _context;
        locationIDs = new ArrayList<>();
        viewPager = _viewPager;
        adapter = new LocationPagerAdapter();
        viewPager.setAdapter( adapter );
        // Replaces any listener already set on the map view, which holds only one.
        mv.setOnMapChangeListener( mMapChangedListener );
    }

    private OnMapChangeListener mMapChangedListener = new OnMapChangeListener()
    {
        @Override
        public void onCameraChanged( List<Integer> _locationIDs, LatLng _southwest, LatLng _northeast )
        {
            if( viewPager != null ) {
                southwest = _southwest;
                northeast = _northeast;
                // Compared by reference: the same list instance, even with changed contents,
                // triggers no refresh, though the new bounds are still stored for pages built
                // later.
                if( locationIDs != _locationIDs ) {
                    locationIDs = _locationIDs;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onMarkerSelected( int locationId, List<Long> contentIds )
        {
        }

        @Override
        public void onMarkerUnselected()
        {
        }
    };

    /**
     * Keeps up to four content ids but counts every match; 7 matches give 4 ids and a count of 7,
     * and 2 matches give 2 ids and a count of 2. The Realm is closed only after the ids and size
     * have been read.
     */
    private LocationPagerItem fetchLocationData( int locationId, LatLng southwest, LatLng northeast )
    {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Content> locationContents = realm.where( Content.class )
                .between( "geo_lat", ( float ) southwest.latitude, ( float ) northeast.latitude )
                .between( "geo_lon", ( float ) southwest.longitude, ( float ) northeast.longitude )
                .equalTo( "location_id", locationId ).findAll();
        LocationPagerItem item = new LocationPagerItem();
        List<Long> contentIDs = new ArrayList<>();
        int size = locationContents.size();
        for( int i = 0; i < ( size >= 4 ? 4 : size ); i++ ) {
            contentIDs.add( locationContents.get( i ).getId() );
        }
        item.setLocationId( locationId );
        item.setContentIds( contentIDs );
        item.setContentCount( locationContents.size() );
        item.setName( getLocationNameById( locationId ) );
        realm.close();
        return item;
    }

    /**
     * Opens the bundled database on each call and reads the name of the PLACES row with this id.
     */
    private String getLocationNameById( int locationId )
    {
        SQLHelper sqlHelper = new SQLHelper( context );
        sqlHelper.openDataBase();
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery( "SELECT name FROM PLACES WHERE id= " + locationId, null );
        cursor.moveToFirst();
        String locationName = cursor.getString( 0 );
        cursor.close();
        sqlHelper.close();
        return locationName;
    }

    private class LocationPagerAdapter extends PagerAdapter
    {
        private LayoutInflater inflater = LayoutInflater.from( context );

        @Override public Object instantiateItem( ViewGroup container, int position )
        {
            // Data is fetched on every instantiation, so a page reflects the bounds stored at that
            // moment.
            LocationPagerItem pageData = fetchLocationData( locationIDs.get( position ), southwest, northeast );
            View v = inflater.inflate( R.layout.location_pager_item, null );
            TextView tv_title = ( TextView ) v.findViewById( R.id.tv_location_name );
            TextView tv_content_count = ( TextView ) v.findViewById( R.id.tv_content_count );
            tv_title.setText( pageData.name );
            // The plural form is chosen by the full count, which also fills the text.
            String photosString = context.getResources().getQuantityString( R.plurals.quantity_photos, pageData.contentCount, pageData.contentCount );
            tv_content_count.setText( photosString );
            // The page view is added to the container and returned as its own key, which
            // isViewFromObject relies on.
            container.addView( v );
            Log.d( "LocationPager", position + " initiated" );
            return v;
        }

        @Override public void destroyItem( ViewGroup container, int position, Object object )
        {
            container.removeView( ( View ) object );
            Log.d( "LocationPager", position + " destroyed" );
        }

        @Override public int getCount()
        {
            return locationIDs.size();
        }

        @Override public boolean isViewFromObject( View view, Object object )
        {
            return view == object;
        }

        @Override public int getItemPosition( Object object )
        {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // pages, so a new id list never shows beside stale pages.
            return POSITION_NONE;
        }
    }
}
