/*
 * Hosts a map view inside the shared map fragment base, storing camera settings through
 * TrackerSettings and feeding device locations to the map. Lifecycle calls are forwarded to the
 * MapView, which exists only between onViewCreated and onDestroyView. loadMap needs that window
 * and then requests the map asynchronously. Locations arriving through onLocationChanged go to the
 * same callback that setupMap registers as the map's location source.
 */
package app.tracker

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.lacak.mobile.R
import com.elralix.android.commons.map.MapSettings
import com.elralix.android.tracker.map.MapController

class LocationMapFragment(
  ctx: Activity,
  legalNotice: TextView
) : MapFragmentBase(ctx, legalNotice, false), MapController {

    private val prefs = TrackerSettings(ctx)
  private val mapCallback = MapCallback()
  private var mapView: MapView? = null

  override fun setupMap() {
    super.setupMap()
    // The map draws its location layer from mapCallback, which onLocationChanged keeps updated.
    googleMap?.setLocationSource(mapCallback)
  }

  override fun saveMapSettings(settings: MapSettings) {
      prefs.setMapSettings(settings)
  }

  override fun loadMapSettings(): MapSettings? {
      return prefs.getMapSettings()
  }

  override fun onViewCreated(savedInstanceState: Bundle?, rootView: View) {
    mapView = rootView.findViewById<MapView>(R.id.map)
    mapView?.onCreate(savedInstanceState)

    // Maps must be initialized before CameraUpdateFactory is used, as it is in
    // checkLocationPermission.
    MapsInitializer.initialize(activity);
  }

  override fun onDestroyView() {
    mapView?.onDestroy()
    mapView = null
  }

  override fun onResume() {
    mapView?.onResume()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    mapView?.onSaveInstanceState(outState)
  }

  override fun onDestroy() {
    mapView?.onStop()
    super.onDestroy()
  }

  override fun onLowMemory() {
    super.onLowMemory()
    mapView?.onLowMemory()
  }

  override fun loadMap() {
    // Calling before onViewCreated or after onDestroyView throws; once isMapLoaded is true, no new
    // request is made.
    if (mapView == null) {
      throw IllegalArgumentException("mapview not created")
    } else if (!isMapLoaded) {
      mapView?.getMapAsync(this)
    }
  }

  override fun onLocationChanged(location: Location) {
    mapCallback.updateLocation(location)
  }

  override fun onMapClick(latLng: LatLng) {
  }

  override fun getInfoContents(marker: Marker): View? {
    return null
  }

  override fun getInfoWindow(marker: Marker): View? {
    return null
  }

  override fun checkLocationPermission() {
    if (ContextCompat.checkSelfPermission(
        activity,
        Manifest.permission.ACCESS_FINE_LOCATION
      ) != PackageManager.PERMISSION_GRANTED
    ) {
      // Without fine-location permission the location layer is turned off and the camera stays
      // where the saved settings put it.
      setLocationEnabled(false)
    } else {
      setLocationEnabled(true)
      val settings = loadMapSettings()
      // Saved settings still hold the default position: center on the last known location instead
      if (settings != null && LocationUtils.isSameLocation(
          settings.lat,
          settings.lng,
          -6.2105,
          106.8465
        )
      ) {
        // Null settings or no last known fix leave the camera unchanged; when it moves, the saved
        // zoom is kept.
        val location = LocationUtils.getLastKnownLocation(activity)
        if (location != null) {
          val update = CameraUpdateFactory.newLatLngZoom(
            LatLng(location.latitude, location.longitude), settings.zoom.toFloat()
          )
          googleMap.moveCamera(update)
        }
      }
    }
  }

  override fun onMarkerClick(marker: Marker): Boolean {
    // Returning false keeps the map's default marker-click behaviour.
    return false
  }
}
