/*
 * After a sync fills Realm from the device's events, the test creates the first view manager's map
 * view and drives its GoogleMap by camera moves and marker taps. It checks the events the view
 * sends through the React context. Zoomed in on one city, a single marker opens a page listing
 * that place's contents. Zoomed out, the one marker for a cluster of several places zooms the
 * camera in instead of opening a page.
 */
package com.elmera.app.map;

import android.os.Looper;
import android.view.View;

import com.elmera.app.AppTestCase;
import com.elmera.app.R;
import com.elmera.app.monumentnative.NativeOperationsPackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MapViewJobTest extends AppTestCase {

    @Test
    public void markersOfOnePlaceAreSelectedAndMixedClustersZoomIn() throws Exception {
        // Fresco must be initialized before the view manager creates its view.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        sync();
        ViewManager manager = new NativeOperationsPackage().createViewManagers(context).get(0);
        assertEquals("MonumentMapView", manager.getName());
        View view = manager.createView(new ThemedReactContext(context, context.getCurrentActivity()));
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) view.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Lets the getMapAsync callback run so map[0] is set.
        shadowOf(Looper.getMainLooper()).idle();

        map[0].moveCameraByGesture(new LatLng(48.85, 2.35), 5);
        // The camera move alone sends one hide event.
        assertEquals(1, eventsNamed("hideWorldMapPage").size());
        List<Marker> paris = map[0].getMarkers();
        assertEquals(1, paris.size());
        map[0].tapMarker(paris.get(0));
        ReadableMap page = (ReadableMap) eventsNamed("showWorldMapPage").get(0);
        assertEquals("Paris", page.getString("name"));
        // Contents arrive as their ids in string form.
        assertEquals(Arrays.<Object>asList("1", "2"), page.getArray("contents").toArrayList());

        map[0].moveCameraByGesture(new LatLng(45, 15), 2);
        List<Marker> europe = map[0].getMarkers();
        assertEquals(1, europe.size());
        map[0].tapMarker(europe.get(0));
        // Advances the main looper past the camera animation started by the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The cluster tap zooms from 2 to 3.
        assertEquals(3, map[0].getCameraPosition().zoom, 0);
        assertEquals(3, eventsNamed("hideWorldMapPage").size());
        // The hide count rises from 1 to 3, while the cluster tap sends no new show event.
        assertEquals(1, eventsNamed("showWorldMapPage").size());
    }
}
