/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.maps.widgets;

public class MyLocationViewSettings {
    private boolean enabled;
    private int accuracyAlpha;

    public MyLocationViewSettings() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAccuracyAlpha(int alpha) {
        accuracyAlpha = alpha;
    }
}
