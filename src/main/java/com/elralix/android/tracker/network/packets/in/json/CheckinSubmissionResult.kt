/*
 * Handles the server's result for a check-in submission. A nonzero code shows a long toast with
 * the check-in's date and time formatted for the device; every result is logged. Both formatters
 * are built on the calling thread, and only the toast is run through onUiThread.
 */
package com.elralix.android.tracker.network.packets.`in`.json

import android.text.format.DateFormat
import android.widget.Toast
import app.tracker.AppLog
import app.tracker.DateFormats
import app.tracker.TrackerClient
import com.lacak.mobile.R
import com.elralix.android.tracker.network.packets.IncomingPacket
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

data class CheckinSubmissionResult(val checkinId: Int,
                                   val dateTime: DateTime,
                                   val code: Int) : IncomingPacket {

    override fun execute(dataSender: TrackerClient) {
        // Only nonzero codes reach the user.
        if (code != 0) {
            dataSender.service?.let { service ->
                val dateFormatter = DateFormats.date().withLocale(Locale.getDefault())
                // The pattern follows the device's 12/24-hour setting, so 14:05 prints as "14:05"
                // or "2:05 PM", shown in the default time zone.
                val timeFormatter = DateFormats.forPattern(if (DateFormat.is24HourFormat(service)) "H:mm" else "h:mm a").withZone(DateTimeZone.getDefault())
                service.onUiThread {
                    Toast.makeText(dataSender.service,
                            service.getString(
                                    R.string.checkinSubmissionErrorResult,
                                    dateFormatter.print(dateTime),
                                    timeFormatter.print(dateTime)),
                            Toast.LENGTH_LONG).show()
                }
            }
        }

        // Logged for every code; the data-class toString includes the id, date-time and code.
        AppLog.info(this.toString())
    }
}
