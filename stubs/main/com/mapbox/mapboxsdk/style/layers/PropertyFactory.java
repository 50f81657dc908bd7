/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {
    public static PropertyValue<String> textField(String value) {
        return new PropertyValue<>("text-field", value);
    }
}
