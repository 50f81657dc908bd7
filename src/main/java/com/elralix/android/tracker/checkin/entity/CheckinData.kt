/*
 * Carries a check-in's comment, attached file ids and optional address.
 */
package com.elralix.android.tracker.checkin.entity

data class CheckinData(val comment: String, val fileIds: List<Long>, val address: String?)
