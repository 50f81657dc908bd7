/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.annotations;

public class MarkerView extends Marker {
    MarkerView(MarkerViewOptions options) {
        super(options.position, options.icon, options.title, options.snippet);
    }
}
