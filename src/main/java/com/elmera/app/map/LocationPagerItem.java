/*
 * Holds one pager page's data: location id, name, the chosen content ids and the total content
 * count, which can be larger than the number of ids.
 */
package com.elmera.app.map;

import java.util.List;

public class LocationPagerItem
{
    private int locationId;
    List<Long> contentIds;
    public int contentCount;
    public String name;

    public void setLocationId( int locationId )
    {
        this.locationId = locationId;
    }

    public void setContentCount( int contentCount )
    {
        this.contentCount = contentCount;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public void setContentIds( List<Long> contentIds )
    {
        this.contentIds = contentIds;
    }
}
