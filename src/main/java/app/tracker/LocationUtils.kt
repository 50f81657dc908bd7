/*
 * Static helpers for the location code: read a cached device fix, compare coordinates within a
 * tolerance, and check whether Play services can be used.
 */
package app.tracker

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class LocationUtils {

  companion object {
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(ctx: Context): Location? {
      if (ContextCompat.checkSelfPermission(
          ctx,
          Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        // Without fine-location permission, no provider is queried.
        return null
      } else {
        val locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        var location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        // The GPS fix is preferred and the network fix is used only when GPS has none; null is
        // returned if neither has one.
        if (location == null) {
          location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

        return location
      }
    }

    fun isSameLocation(lat: Double, lng: Double, lat2: Double, lng2: Double): Boolean {
      val dlat = Math.abs(lat - lat2)
      val dlng = Math.abs(lng - lng2)
      // Both differences must be strictly below 0.000001 degrees: points 0.0000005 apart pass,
      // while points exactly 0.000001 apart fail.
      return dlat < 0.000001 && dlng < 0.000001
    }

      @JvmStatic
      fun isPlayServicesAvailable(ctx: Context): Boolean {
          val statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx)
          // Only missing, disabled or invalid count as unavailable, so other statuses, such as an
          // update being required, return true.
          return !(statusCode == ConnectionResult.SERVICE_MISSING || statusCode == ConnectionResult.SERVICE_DISABLED || statusCode == ConnectionResult.SERVICE_INVALID)
      }
  }
}
