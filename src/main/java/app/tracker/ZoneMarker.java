/*
 * Base for map markers that can carry a circular zone polygon around their position.
 * attachWithFill stores the owner, radius and colour, removes any earlier polygon, and draws a new
 * circle from MapController.buildCirclePoints with a darker outline and an alpha from getAlpha.
 * Subclasses create the Marker itself. setPosition moves the marker and rebuilds the circle, and
 * getBounds supplies the circle's box that MapController.zoomTo fits the camera to.
 */
package app.tracker;

import android.graphics.Color;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.elralix.android.commons.map.MapMarker;

public abstract class ZoneMarker implements Boundable, MapMarker {
    private static final int defaultColor = Color.parseColor("#FF7B7B7A");
    /**
     * Set by subclasses; getPosition and getBounds read it directly.
     */
    protected Marker marker;

    private Polygon circle;
    /**
     * A null radius means no circle is drawn.
     */
    private Integer radius;
    private int fillColor = defaultColor;
    protected MapController owner;

    protected void attach(MapController owner, LatLng position, Integer radius) {
        attachWithFill(owner, position, radius, defaultColor);
    }

    void attachWithFill(MapController owner, LatLng position, Integer radius, int fillColor) {
        this.radius = radius;
        this.owner = owner;
        this.fillColor = fillColor;

        // The old polygon is removed first, so repeated attaches leave only one circle on the map.
        if (circle != null) {
            owner.removeAnnotation(circle);
        }

        if (radius == null) {
            circle = null;
        } else {
            PolygonOptions options = new PolygonOptions()
                    .addAll(MapController.buildCirclePoints(position, radius))
                    .fillColor(fillColor)
                    .strokeColor(darkenColor(fillColor));
            circle = owner.map.addPolygon(options);
            // getAlpha is overridable; DrawableMarker returns a fixed 0.15 instead of the
            // radius-based value.
            circle.setAlpha(getAlpha(radius));
        }
    }

    protected float getAlpha(int radius) {
        return zoomAlpha(radius);
    }

    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling HSV value by 0.8 darkens the colour while keeping its hue, e.g. value 0.5
        // becomes 0.4.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    @Override
    public void setPosition(double lat, double lng) {
        LatLng position = new LatLng(lat, lng);

        if (marker != null) {
            marker.setPosition(position);
        }

        // Only a marker that already has a circle rebuilds it at the new position, keeping the
        // same radius and colour.
        if (circle != null) {
            attachWithFill(owner, position, radius, fillColor);
        }
    }

    @Override
    public LatLngBounds getBounds() {
        LatLng center = marker.getPosition();
        // Returns null when no circle is drawn; otherwise builds a box through the north, east,
        // south and west points at radius metres.
        if (circle == null) return null;
        if (radius == null) return null;
        return new LatLngBounds.Builder()
                .include(GeoUtils.destination(center, radius, 0))
                .include(GeoUtils.destination(center, radius, 90))
                .include(GeoUtils.destination(center, radius, 180))
                .include(GeoUtils.destination(center, radius, 270))
                .build();
    }

    //radius in meters
    public static float zoomAlpha(int radius) {
        // Linear fade with size: radius 100 gives about 0.0957. Radii up to about 66 m clamp to
        // 0.12, and from 150 m up clamp to 0.06.
        float alpha = -0.0007142857f * radius + 0.16714285f;

        return (alpha < 0.06f ? 0.06f : (alpha > 0.12f ? 0.12f : alpha));
    }

}
