// Stand-in for the Google Maps SDK's BitmapDescriptor: the image a marker shows, which no renderer draws here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
