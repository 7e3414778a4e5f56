// Stand-in for the Google Maps SDK's MapView: a plain FrameLayout holding one GoogleMap stand-in,
// handed out on the main looper; the map reports its first camera idle once it is ready and resumed.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the SDK's MapView, there are no onPause, onDestroy or onSaveInstanceState calls here.
 */
public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean ready;
    private boolean resumed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
        resumed = true;
        if (ready) {
            map.onLoaded();
        }
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                ready = true;
                if (resumed) {
                    map.onLoaded();
                }
            }
        });
    }
}
