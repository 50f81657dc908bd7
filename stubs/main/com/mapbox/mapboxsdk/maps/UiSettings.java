/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public void setZoomControlsEnabled(boolean zoomControlsEnabled) {
        this.zoomControlsEnabled = zoomControlsEnabled;
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
    }
}
