/*
 * Holds one recorded position with its motion, event, input and source data, and measures
 * great-circle distance from it to a platform Location.
 */
package app.tracker

import android.location.Location

class LocationRecord(
  val id: Int = -1,
  val lat: Double,
  val lon: Double,
  val speed: Int,
  val heading: Int,
  val satellites: Int,
  val eventId: Int,
  val time: Long,
  val inputStatus: Int,
  val locationSource: Int,
  val locationRadius: Int,
  val extData: String?
) {

  /**
   * Builds a record without an id and fills the id with -1, the same value as the primary
   * constructor's default.
   */
  constructor(
    lat: Double,
    lon: Double,
    speed: Int,
    heading: Int,
    satellites: Int,
    eventId: Int,
    time: Long,
    inputStatus: Int,
    locationSource: Int,
    locationRadius: Int,
    extData: String?
  ) : this(
    -1,
    lat,
    lon,
    speed,
    heading,
    satellites,
    eventId,
    time,
    inputStatus,
    locationSource,
    locationRadius,
    extData
  )

  /**
   * Uses the haversine formula on a sphere of radius 6367, so the result is in kilometres. For
   * example, a one-degree latitude difference with equal longitudes gives 6367 × 0.01745 ≈ 111.1.
   */
  fun distanceTo(another: Location): Double {
    val radius = 6367.0

    val dLon = Math.toRadians(another.longitude - lon)

    var a = Math.sin((Math.toRadians(another.latitude - lat) / 2))
    a *= a
    a += Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(another.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2)

    // c is the central angle in radians; atan2 keeps it stable when a is near 0 or 1.
    val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))

    return radius * c
  }

  override fun toString(): String {
    return "Record{" +
        "id=" + id +
        ", lat=" + lat +
        ", lon=" + lon +
        ", speed=" + speed +
        ", heading=" + heading +
        ", satellites=" + satellites +
        ", eventId=" + eventId +
        ", time=" + time +
        ", inputStatus=" + inputStatus +
        ", extData='" + extData + '\''.toString() +
        ", locationSource=" + locationSource +
        ", locationRadius=" + locationRadius +
        '}'.toString()
  }
}
