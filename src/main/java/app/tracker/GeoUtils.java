/*
 * Computes points on a spherical Earth model; MapController and ZoneMarker use it for circle
 * outlines and bounding boxes.
 */
package app.tracker;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class GeoUtils {


    // point reached from "from" after "distance" meters along "bearing" degrees
    public static LatLng destination(LatLng from, double distance, double bearing) {
        double radius = 6371009;//mean Radius of Earth metric
        // Angular distance in radians is arc length over sphere radius, e.g. 6371.009 m gives
        // 0.001 rad.
        double distRadians = distance / radius;
        double bearingRadians = Math.toRadians(bearing);
        double startLatRad = Math.toRadians(from.getLatitude());
        double startLongRad = Math.toRadians(from.getLongitude());

        double cd = Math.cos(distRadians);
        double sd = Math.sin(distRadians);
        double sin1 = Math.sin(startLatRad);
        double cos1 = Math.cos(startLatRad);

        // End latitude comes from the spherical law of cosines; a bearing of 0 with 0.001 rad
        // distance raises latitude by about 0.0573 degrees.
        double endLatRad = Math.asin(sin1 * cd +
                cos1 * sd * Math.cos(bearingRadians));

        // atan2 gives the longitude offset with the correct sign for any bearing. The result is
        // not wrapped, so longitudes near the antimeridian can fall outside -180..180.
        double endLongRad = startLongRad + Math.atan2(
                Math.sin(bearingRadians) * sd * cos1,
                cd - sin1 * Math.sin(endLatRad)
        );

        return new LatLng(
                Math.toDegrees(endLatRad), Math.toDegrees(endLongRad)
        );
    }
}
