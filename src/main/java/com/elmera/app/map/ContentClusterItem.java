/*
 * Carries one Content record's position, content id and location id into the clustering library,
 * which groups items by getPosition.
 */
package com.elmera.app.map;

import com.elmera.app.realm.models.Content;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ContentClusterItem implements ClusterItem
{
    private LatLng position;
    private Long contentId;
    private Integer locationId;

    public Long getContentId()
    {
        return contentId;
    }

    public ContentClusterItem( LatLng _position, Long _contentId, Integer _locationId )
    {
        position = _position;
        contentId = _contentId;
        locationId = _locationId;
    }

    /**
     * Reads the values once at construction, so the item does not need the Content afterwards and
     * the caller can close its Realm.
     */
    public ContentClusterItem( Content c ) {
        position = new LatLng( c.realmGet$geo_lat(), c.realmGet$geo_lon());
        contentId = c.realmGet$id();
        locationId = c.realmGet$location_id();
    }

    @Override
    public LatLng getPosition()
    {
        return position;
    }

    /**
     * The marker gets no title or snippet.
     */
    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public String getSnippet()
    {
        return null;
    }

    public Integer getLocationId()
    {
        return locationId;
    }
}
