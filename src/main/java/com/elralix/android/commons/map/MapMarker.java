/*
 * A map object whose position is set by latitude and longitude.
 */
package com.elralix.android.commons.map;

public interface MapMarker extends MapObject {
    void setPosition(double lat, double lng);
}
