/*
 * Saves the raw controls bytes in the service's controls store, then broadcasts them under the
 * CONTROLS extra; the store is updated first. Does nothing when the client has no service.
 */
package com.elralix.android.tracker.network.packets.`in`

import android.content.Intent
import app.tracker.TrackerClient
import com.elralix.android.tracker.network.packets.IncomingPacket

const val CONTROLS = "controls"

class ControlsPacket(private val controlsData: ByteArray) : IncomingPacket {
    override fun execute(dataSender: TrackerClient) {
        dataSender.service?.let {
            it.controlsStore().update(controlsData)
            Intent("com.lacak.mobile.SERVICE_CONTROLS_CHANGED").apply {
                putExtra(CONTROLS, controlsData)
                it.sendBroadcast(this)
            }

        }
    }
}
