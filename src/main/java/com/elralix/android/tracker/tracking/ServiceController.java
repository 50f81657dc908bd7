/*
 * Gates and drives the tracking service. checkAndPrepare verifies that location is on, and GPS too
 * when a precise mode is configured, showing GpsDialog otherwise, and falls back to precise
 * tracking without Play Services. requestPermissionAndStart then asks for fine location and starts
 * TrackingService only if it is granted, clearing the started flag on denial. Stopping goes
 * through a broadcast, and autoStart restarts the service when the started flag is set.
 */
package com.elralix.android.tracker.tracking;

import app.tracker.DeviceIdFormatter;
import app.tracker.LocationUtils;
import app.tracker.TrackerSettings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lacak.mobile.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.GpsDialog;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public final class ServiceController {

    private static boolean checkPreconditions(Context context) {
        String problem = null;

        TrackerSettings settings = new TrackerSettings(context);
        if (!DeviceIdFormatter.isLocationEnabled(context)) {
            problem = "no_location";
        } else if (("precise".equals(settings.getTrackingType()) || "precise".equals(settings.getPluggedTrackingType())) && !((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            problem = "no_gps";
        }

        if (problem != null) {
            showGpsDialog(context, problem);
            return false;
        } else {
            return true;
        }
    }

    private static void showGpsDialog(Context context, String reason) {
        Intent dialog = new Intent(context, GpsDialog.class);
        // NEW_TASK is needed because the context may not be an Activity, such as a service or
        // receiver.
        dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("reason", reason);
        context.startActivity(dialog);
    }

    public static void requestPermissionAndStart(final Context context) {
        // Returns without asking for permission when a precondition failed; the dialog has already
        // been shown.
        if (!checkAndPrepare(context)) return;

        RxPermissions.getInstance(context)
                .requestEach(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        handlePermissionResult((Permission) o);
                    }

                    public void handlePermissionResult(Permission permission) {
                        Log.i("Permissions", permission.toString());
                        if (permission.granted) {
                            // granted
                            Intent service = new Intent(context, TrackingService.class);
                            // From Android O the service must be started as a foreground service,
                            // which then has to call startForeground promptly.
                            if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                                context.startForegroundService(service);
                            } else {
                                context.startService(service);
                            }
                        } else {
                            // denied
                            if (permission.shouldShowRequestPermissionRationale) {
                                // deny once
                                Toast.makeText(context, R.string.location_denied_toast, Toast.LENGTH_LONG).show();
                                // Both denial paths clear the started flag so autoStart will not
                                // retry; only the toast text differs.
                                new TrackerSettings(context).setServiceStarted(false);
                            } else {
                                // deny never ask again
                                Toast.makeText(context, R.string.location_denied_never_ask_toast, Toast.LENGTH_LONG).show();
                                new TrackerSettings(context).setServiceStarted(false);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}
                });
    }

    public static void shutdown(Context context) {
        stopService(context, true);
    }

    private static void stopService(Context context, boolean deregister) {
        // Only shutdown clears the flag; autoStart stops without clearing it so the restart that
        // follows still sees tracking as wanted.
        if (deregister) {
            new TrackerSettings(context).setServiceStarted(false);
        }

        // Stopping is requested by broadcasting this action rather than by calling stopService.
        context.sendBroadcast(new Intent("com.lacak.mobile.SHUTDOWN_SERVICE"));
    }

    public static boolean checkAndPrepare(Context context) {
        if (!checkPreconditions(context)) return false;

        TrackerSettings settings = new TrackerSettings(context);
        // A non-precise mode needs Play Services, so without them the setting is switched with
        // setPreciseTracking.
        if (settings.isNotPrecise() && !LocationUtils.isPlayServicesAvailable(context)) {
            settings.setPreciseTracking();
        }

        return true;
    }

    public static void autoStart(Context context) {
        // The old instance is told to shut down before a new start is requested.
        if (new TrackerSettings(context).isServiceStarted()) {
            stopService(context, false);
            ServiceController.requestPermissionAndStart(context);
        }
    }



}
