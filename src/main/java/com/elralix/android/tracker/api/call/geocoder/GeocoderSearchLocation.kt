/*
 * Intent extra keys under which the geocoder result is broadcast.
 */
package com.elralix.android.tracker.api.call.geocoder

const val ADDRESS = "ADDRESS"
const val LOCATION = "LOCATION"
