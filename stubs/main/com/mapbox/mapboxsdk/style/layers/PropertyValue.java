/* Stand-in for the Mapbox Android SDK 5.x (com.mapbox.mapboxsdk:mapbox-android-sdk), whose native renderer cannot load here: keeps camera, markers, polygons, style URL and listeners, calls the map-ready callback, draws nothing. */
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
