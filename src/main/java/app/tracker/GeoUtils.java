package app.tracker;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class GeoUtils {


    // point reached from "from" after "distance" meters along "bearing" degrees
    public static LatLng destination(LatLng from, double distance, double bearing) {
        double radius = 6371009;//mean Radius of Earth metric
        double distRadius = distance / radius;
        double bearingRadius = Math.toRadians(bearing);
        double startLatRad = Math.toRadians(from.getLatitude());
        double startLongRad = Math.toRadians(from.getLongitude());

        double cd = Math.cos(distRadius);
        double sd = Math.sin(distRadius);
        double sin1 = Math.sin(startLatRad);
        double cos1 = Math.cos(startLatRad);

        double endLatRad = Math.asin(sin1 * cd +
                cos1 * sd * Math.cos(bearingRadius));

        double endLongRad = startLongRad + Math.atan2(
                Math.sin(bearingRadius) * sd * cos1,
                cd - sin1 * Math.sin(endLatRad)
        );

        return new LatLng(
                Math.toDegrees(endLatRad), Math.toDegrees(endLongRad)
        );
    }
}
