/*
 * Turns incoming location fixes into stored LocationRecord rows, taken either from the raw GPS
 * provider or from the Google fused location client depending on the configured mode. start()
 * tears down whatever source is running and starts one of them; fixes from either source go
 * through handleLocation, which saves a record only when enough distance, time or bearing change
 * has built up since the last one. The thresholds come from TrackerSettings and switch between a
 * tracking set and a plugged set according to the active flag. saveRecord is the single write
 * path: it updates lastRecord and the static lastLocation, inserts into the database and
 * broadcasts the fix locally.
 */
package com.elralix.android.tracker.tracking;

import app.tracker.AppLog;
import app.tracker.ErrorReporter;
import app.tracker.JsonMapper;
import app.tracker.LocationRecord;
import app.tracker.LocationUtils;
import app.tracker.TrackerSettings;
import app.tracker.TrackerDatabase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.LinkedList;
import java.util.List;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private final TrackerSettings settings;
    private final Context context;
    private final TrackerDatabase store;
    /**
     * Set by startGpsUpdates and kept so that stopGpsUpdates can unregister it.
     */
    private LocationListener locationListener;
    /**
     * Null while fused updates are stopped; stopGoogleLbs clears it so the next start builds a new
     * client.
     */
    private GoogleApiClient apiClient;

    /**
     * Selects the tracking or the plugged settings for mode, distance, interval and angle; the
     * running provider only follows a changed flag after start() is called again.
     */
    private boolean active;
    /**
     * Written by the satellite status callbacks and read in saveRecord; it keeps its last value
     * when status updates stop arriving.
     */
    private int satelliteCount = 0;

    /**
     * Baseline for the distance and time thresholds, seeded from the newest stored track so the
     * thresholds carry on across restarts.
     */
    private LocationRecord lastRecord;
    private GpsStatus.Listener gpsStatusListener;
    private GnssStatus.Callback gnssStatusCallback;

    public LocationTracker(Context context, TrackerDatabase store) {
        this.context = context;
        this.store = store;
        settings = new TrackerSettings(context);

        lastRecord = store.getLatestTrack();
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void startGpsUpdates() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A cached GPS fix goes through the same thresholds first, so a record can be written
        // before any new fix arrives.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            handleLocation(location);
        }

        locationListener = new LocationListener() {

            @Override
            public synchronized void onLocationChanged(Location location) {
                handleLocation(location);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // Asks for GPS fixes at most every 3000 ms with no minimum movement; all filtering is left
        // to handleLocation.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locationListener);

        // GpsStatus is refused from Android 12 (API 31) on: GnssStatus where the platform has it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    satelliteCount = countUsedSatellites(status);
                }
            };
            lm.registerGnssStatusCallback(gnssStatusCallback);
            // Returning here means only one of the two status listeners is registered per call.
            return;
        }

        gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_STOPPED:
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                        // Passing null makes the platform allocate a new GpsStatus to read the
                        // satellites from.
                        GpsStatus status = manager.getGpsStatus(null);

                        satelliteCount = countUsedSatellites(status);


                        break;
                }
            }
        };

        lm.addGpsStatusListener(gpsStatusListener);

    }

    private void stopGpsUpdates() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationListener != null) {
            lm.removeUpdates(locationListener);
        }

        // Both status listeners are checked because which one exists depends on the platform level
        // at start.
        if (gpsStatusListener != null) {
            lm.removeGpsStatusListener(gpsStatusListener);
        }

        if (gnssStatusCallback != null) {
            lm.unregisterGnssStatusCallback(gnssStatusCallback);
        }
    }

    private void startGoogleLbs() {
        AppLog.debug("Starting LBS");
        // A client that is still connected is reused; otherwise a new one is built with this
        // object as its connection and failure callback.
        if (apiClient == null || !apiClient.isConnected()) {
            apiClient = new GoogleApiClient.Builder(context).
                    addApi(LocationServices.API).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).
                    build();
        }
        apiClient.connect();
    }

    private void stopGoogleLbs() {
        AppLog.debug("Stopping LBS");
        if (apiClient == null) return;
        try {
            // Any failure here is only logged, so disconnecting and cleanup below still run.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch (Exception e) {
            AppLog.error("Error while stopping LBS", e);
        }
        if (apiClient.isConnected() || apiClient.isConnecting()) {
            apiClient.disconnect();
        }
        apiClient.unregisterConnectionCallbacks(this);
        // Clearing the reference makes startGoogleLbs build a fresh client next time.
        apiClient = null;
    }

    public synchronized void start() {
        stopGpsUpdates();
        // a new client, so that a mode or priority change takes effect and no earlier client keeps delivering
        stopGoogleLbs();
        // getProviderMode falls back to "precise" without Play Services, so that case uses raw
        // GPS; "balanced" and any other value use the fused client.
        if ((getProviderMode().equals("precise"))) {
            startGpsUpdates();
        } else {
            startGoogleLbs();
        }
    }

    public synchronized void stop() {
        stopGpsUpdates();
        stopGoogleLbs();
    }

    private void handleLocation(Location location) {
        AppLog.debug("Received location " + location + "; provider = " + location.getProvider());
        // Any one condition is enough; with no lastRecord both the distance and time checks are
        // true, so the first fix is saved. Event id 2 marks these automatic records.
        if (isDistanceDue(location) || isTimeDue(location) || isBearingChanged(location)) {
            saveRecord(location, 2, settings.getInputStatus(), null);
        }
    }

    private boolean isTimeDue(Location location) {
        // Example: an interval setting of 30 gives 30000 ms, so a fix 29 s after the last record
        // is not due by time.
        return lastRecord == null || location.getTime() - lastRecord.getTime() >= getMinInterval();
    }

    private boolean isDistanceDue(Location location) {
        return isDistanceAtLeast(location, getMinDistance());
    }

    private boolean isDistanceAtLeast(Location location, double distance) {
        return lastRecord == null || lastRecord.distanceTo(location) >= distance;
    }

    private boolean isBearingChanged(Location location) {
        // Balanced mode never records on a heading change.
        if (isBalancedMode()) return false;

        if (getActive() && !settings.isTrackingAngleEnabled()) return false;
        if (!getActive() && !settings.isPluggedAngleEnabled()) return false;

        // The bearing check compares against the static lastLocation, not lastRecord; with no
        // earlier saved fix in this process it reports a change.
        if (lastLocation == null) return true;
        if (!lastLocation.hasBearing() && location.hasBearing()) return true;
        // A bearing that appears counts as a change; one that disappears does not.
        if (lastLocation.hasBearing() && !location.hasBearing()) return false;

        // Heading changes are ignored until the movement reaches 0.012 in the units of
        // LocationRecord.distanceTo, so turning while barely moving writes nothing.
        if (!isDistanceAtLeast(location, 0.012f)) return false;

        // Smallest difference between the two bearings, in degrees
        double angleDiff = Math.abs(((lastLocation.getBearing() - location.getBearing()) % 360 + 540) % 360 - 180);

        // Example: bearings 350 then 10 give (340 + 540) % 360 - 180 = -20, so 20 degrees; for 10
        // then 350 the -340 becomes 200 after adding 540, again 20. The result is compared with
        // the tracking or plugged angle setting.
        return angleDiff >= (getActive() ? settings.getTrackingAngle() : settings.getPluggedAngle());
    }

    private void saveRecord(Location location, int eventId, int inputStatus, String extData) {
        // Updated for every saved fix, including manual and event records, so later bearing checks
        // and getBestLastLocation start from it.
        lastLocation = location;

        boolean fusedFix = isFusedFix(location);
        int locationRadius = (int) location.getAccuracy();
        int satellites = satelliteCount;
        // Source is 1 for a fused fix, otherwise 2 when no satellites are counted, otherwise 0;
        // e.g. a GPS fix with 7 satellites in use gives 0.
        int locationSource = fusedFix ? 1 : (satellites <= 0 ? 2 : 0);

        // Speed goes from m/s to km/h and is truncated after adding 0.6, e.g. 10 m/s gives 36.6
        // and stores 36; the bearing is truncated to whole degrees.
        lastRecord = new LocationRecord(
                location.getLatitude(),
                location.getLongitude(),
                (int) (location.getSpeed() * 3.6 + 0.6),
                (int) location.getBearing(),
                satellites,
                eventId,
                location.getTime(),
                inputStatus,
                locationSource,
                locationRadius,
                extData);

        // The database write comes first, then a local broadcast carrying the raw Location to
        // in-process receivers.
        store.insertTrack(lastRecord);
        Intent intent = new Intent("com.lacak.mobile.LOCATION_RECORDED");
        intent.putExtra("location", location);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized void recordLocation(int inputNumber, int inputStatus) {
        Location location;
        // Without fine-location permission a blank GPS Location is recorded instead, still with
        // the caller's event and status.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = getBestLastLocation();
        } else {
            location = new Location(LocationManager.GPS_PROVIDER);
        }

        // Input events are stored with ids shifted by 10, e.g. input 3 becomes event 13.
        saveRecord(location, inputNumber + 10, inputStatus, null);
    }

    public void recordAt(int eventId, Object extData) {
        Location location;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = getBestLastLocation();
        } else {
            location = new Location(LocationManager.GPS_PROVIDER);
        }

        // Unlike recordLocation, the time is forced to now, so the record carries the moment of
        // the event.
        location.setTime(System.currentTimeMillis());

        recordWithExtra(location, eventId, extData);
    }

    public void recordWithExtra(Location location, int eventId, Object extData) {
        try {
            // extData is serialized to JSON; if that fails the error is reported and rethrown
            // unchecked, and nothing is saved.
            saveRecord(location, eventId, settings.getInputStatus(), JsonMapper.toJson(extData));
        } catch (JsonProcessingException e) {
            ErrorReporter.report(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest request = LocationRequest.create();

        // Balanced mode asks for balanced-power updates every 30 s, at most every 10 s; otherwise
        // high accuracy every 8 s, at most every 4 s. Zero smallest displacement leaves filtering
        // to handleLocation.
        boolean balanced = isBalancedMode();
        request.setPriority(balanced ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY : LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setFastestInterval(balanced ? 10000L : 4000L);
        request.setInterval(balanced ? 30000L : 8000L);
        request.setSmallestDisplacement(0.0f);

        // Fused fixes then arrive through onLocationChanged below, which feeds handleLocation.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);


    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.debug("Google connection suspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult res) {
        AppLog.debug("Google connection failed: " + res);
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    private boolean isBalancedMode() {
        return getProviderMode().equals("balanced");
    }

    private static boolean isFusedFix(Location location) {
        // A fix counts as fused only when its provider is "fused" in any letter case and it either
        // has no speed or its accuracy value is above 90.
        return (!location.hasSpeed() || location.getAccuracy() > 90) && "fused".equalsIgnoreCase(location.getProvider());
    }

    private String getProviderMode() {
        // The mode comes from the tracking setting while active, otherwise from the plugged
        // setting.
        String result = (getActive() ? settings.getTrackingType() : settings.getPluggedTrackingType());

        return LocationUtils.isPlayServicesAvailable(context) ? result : "precise";
    }

    private double getMinDistance() {
        // Balanced mode fixes the distance at 70 and ignores the settings; the value is divided by
        // 1000, e.g. 70 becomes 0.07 for the distanceTo comparison.
        int dist = isBalancedMode() ? 70 : (getActive() ? settings.getTrackingDistance() : settings.getPluggedDistance());
        return ((double) dist) / 1000;
    }

    private long getMinInterval() {
        // Balanced mode uses 45 s; otherwise the active or plugged interval in seconds, scaled to
        // milliseconds.
        int seconds = isBalancedMode() ? 45 : (getActive() ? settings.getTrackingInterval() : settings.getPluggedInterval());
        return 1000L * seconds;
    }

    private Location getBestLastLocation() throws SecurityException {
        // The blank starting Location has time 0, so any candidate with a later time replaces it;
        // if all three candidates are null, this blank one is returned.
        Location result = new Location(LocationManager.GPS_PROVIDER);
        List<Location> locations = new LinkedList<>();

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locations.add(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        locations.add(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        locations.add(lastLocation);

        // The newest of the last GPS fix, the last network fix and the last saved fix wins.
        for (Location l: locations) {
            if (l != null && l.getTime() > result.getTime()) {
                result = l;
            }
        }

        // A result older than 15 minutes (900000 ms) keeps its coordinates but gets the current
        // time.
        if (System.currentTimeMillis() - result.getTime() > 15 * 60 * 1000) {
            result.setTime(System.currentTimeMillis());
        }

        return result;
    }

    /**
     * Static, so it is shared by every tracker in the process and outlives this instance; only
     * saveRecord writes it.
     */
    private static Location lastLocation;


    public static Location getLastLocation() {
        return lastLocation;
    }


    private static int countUsedSatellites(GpsStatus gpsStatus) {
        if (gpsStatus == null) return 0;
        int count = 0;
        // Only satellites used in the current fix are counted, not every visible one.
        for (GpsSatellite gpsSatellite : gpsStatus.getSatellites()) {
            if (gpsSatellite.usedInFix()) count++;
        }
        return count;
    }

    private static int countUsedSatellites(GnssStatus gpsStatus) {
        if (gpsStatus == null) return 0;
        int count = 0;
        for (int i = 0; i < gpsStatus.getSatelliteCount(); i++) {
            if (gpsStatus.usedInFix(i)) count++;
        }
        return count;
    }
}
