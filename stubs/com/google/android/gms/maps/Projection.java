// Stand-in for the Google Maps SDK's Projection: the visible region of a camera over a viewport,
// in Web Mercator pixels of a world 256 * 2^zoom wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public static double toWorldX(LatLng latLng, double worldSize) {
        return (latLng.longitude + 180) / 360 * worldSize;
    }

    public static double toWorldY(LatLng latLng, double worldSize) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private static double latitudeAt(double y, double worldSize) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / worldSize) * 2 * Math.PI)) - Math.PI / 2);
    }

    /**
     * Ignores bearing and tilt and fills only latLngBounds, unlike the Maps SDK, whose visible
     * region also gives its four corner points.
     */
    public VisibleRegion getVisibleRegion() {
        double size = worldSize(camera.zoom);
        double x = toWorldX(camera.target, size);
        double y = toWorldY(camera.target, size);
        double top = Math.max(0, y - height / 2.0);
        double bottom = Math.min(size, y + height / 2.0);
        double west = -180;
        double east = 180;
        if (width < size) {
            west = (x - width / 2.0) / size * 360 - 180;
            east = (x + width / 2.0) / size * 360 - 180;
        }
        LatLng southwest = new LatLng(latitudeAt(bottom, size), west);
        LatLng northeast = new LatLng(latitudeAt(top, size), east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
