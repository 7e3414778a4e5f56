/*
 * Callbacks through which the map reports visible location ids with camera bounds, a marker
 * selection with its content ids, and deselection.
 */
package com.elmera.app.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface OnMapChangeListener
{
    void onCameraChanged( List<Integer> locationIDs, LatLng southwest, LatLng northeast );

    void onMarkerSelected( int locationId, List<Long> contentIds );

    void onMarkerUnselected();
}
