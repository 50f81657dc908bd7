/*
 * Map marker that places an icon with optional title and subtitle, over a filled circle of the
 * given radius in metres.
 */
package app.tracker;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.geometry.LatLng;

class DrawableMarker extends ZoneMarker {
    @Override
    protected float getAlpha(int radius) {
        // A fixed alpha replaces the radius-based value from ZoneMarker.zoomAlpha, so every circle
        // of this marker is equally opaque.
        return .15f;
    }

    DrawableMarker(MapController owner, double lat, double lng, int radius, Drawable icon, int markerColor, String title, String subtitle) {
        this.owner = owner;

        LatLng position = new LatLng(lat, lng);

        // The circle polygon is added to the map before the icon marker, and markerColor becomes
        // its fill colour.
        attachWithFill(owner, position, radius, markerColor);
        marker = owner.addMarkerWithInfo(position, owner.getDpUtil().toBitmap(icon), title, subtitle);
    }

}
