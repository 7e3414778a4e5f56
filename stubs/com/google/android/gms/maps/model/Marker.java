// Stand-in for the Google Maps SDK's Marker: a pin on the map it was added to.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final Collection<Marker> shownOn;

    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        position = options.getPosition();
        this.shownOn = shownOn;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
