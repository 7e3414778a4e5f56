// Stand-in for the Google Maps SDK's GoogleMap: camera, markers and listeners, with no tiles drawn.
// moveCameraByGesture, getMarkers and tapMarker let a run act as the user.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MAX_ZOOM = 21;
    private static final int MARKER_CENTRE_ANIMATION_MS = 250;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Has neither onFinish nor onCancel, unlike the Maps SDK interface.
     */
    public interface CancelableCallback {
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private Runnable pendingMove;
    private boolean loaded;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return new Projection(camera, width, height);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * The callback is never called here, while the Maps SDK calls onFinish when the move ends or
     * onCancel when another move interrupts it.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animate(update, durationMs, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void moveCameraByGesture(LatLng target, float zoom) {
        startMove(OnCameraMoveStartedListener.REASON_GESTURE);
        camera = positionAfter(new CameraUpdate(target, zoom));
        cameraIdle();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * With no listener or a false result, this stub only centres the camera, while the Maps SDK
     * also opens the marker's info window.
     */
    public void tapMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        animate(new CameraUpdate(marker.getPosition(), null), MARKER_CENTRE_ANIMATION_MS,
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            cameraIdle();
        }
    }

    private void animate(CameraUpdate update, int durationMs, int reason) {
        final CameraPosition end = positionAfter(update);
        startMove(reason);
        pendingMove = new Runnable() {
            @Override
            public void run() {
                pendingMove = null;
                camera = end;
                cameraIdle();
            }
        };
        handler.postDelayed(pendingMove, durationMs);
    }

    private void startMove(int reason) {
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
            pendingMove = null;
        }
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private CameraPosition positionAfter(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? Math.max(0, Math.min(MAX_ZOOM, update.zoom)) : camera.zoom;
        return new CameraPosition(target, zoom);
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }
}
