package com.elralix.android.tracker.network.packets.`in`

const val CONTROLS = "controls"
