/*
 * Holds a latitude and longitude pair that can be built from an Android Location or carried in a
 * Parcel, where the CREATOR companion rebuilds it through the Parcel constructor.
 */
package com.elralix.android.tracker.entity

import android.annotation.SuppressLint
import android.location.Location
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class GeoLocation(
  val lat: Double,
  val lng: Double
) : Parcelable {
  /**
   * Reads lat then lng, the same order writeToParcel writes them; changing either side would swap
   * the two values.
   */
  constructor(source: Parcel): this(source.readDouble(), source.readDouble())
  constructor(location: Location): this(location.latitude, location.longitude)

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeDouble(lat)
    dest.writeDouble(lng)
  }

  override fun describeContents() = 0

  companion object CREATOR : Parcelable.Creator<GeoLocation> {
    override fun createFromParcel(source: Parcel): GeoLocation {
      return GeoLocation(source)
    }

    override fun newArray(size: Int): Array<GeoLocation?> {
      return kotlin.arrayOfNulls(size)
    }
  }
}
