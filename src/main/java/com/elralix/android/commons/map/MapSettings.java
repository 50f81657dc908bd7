/*
 * Carries a map view's state as mutable public fields: centre, zoom, map type and whether traffic
 * is shown. The empty constructor leaves zeros, false and a null type.
 */
package com.elralix.android.commons.map;

public class MapSettings {
    public double lat;
    public double lng;
    public float zoom;
    public MapType type;
    public boolean traffic;

    public MapSettings() {
    }

    public MapSettings(double lat, double lng, float zoom, MapType type, boolean traffic) {
        this.lat = lat;
        this.lng = lng;
        this.zoom = zoom;
        this.type = type;
        this.traffic = traffic;
    }

    @Override
    public String toString() {
        return "MapSettings{lat=" + lat + ", lng=" + lng + ", zoom=" + zoom + ", type=" + type + ", traffic=" + traffic + '}';
    }
}
