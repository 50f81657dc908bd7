/*
 * One field's error within a form submission result: the field id, a numeric code and a message.
 */
package com.elralix.android.tracker.network.packets.`in`.json

data class FieldError(val fieldId: String,
                      val code: Int,
                      val error: String)
