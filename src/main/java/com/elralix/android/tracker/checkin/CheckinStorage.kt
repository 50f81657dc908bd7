/*
 * Keeps the last check-in text and the pending photo's file data in the private "checkin"
 * SharedPreferences file. The text is written synchronously with commit. The file data is stored
 * as Jackson JSON with apply, read back into CheckinLocalFileData, and removed when null is saved.
 */
package com.elralix.android.tracker.checkin

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.tracker.AppLog
import app.tracker.JsonMapper
import com.fasterxml.jackson.core.JsonProcessingException
import java.io.IOException

private const val LAST_CHECKIN_TEXT = "lastCheckinText"
private const val KEY_FILE_DATA = "checkinFileData"

class CheckinStorage(ctx: Context) {
    private val context: Context = ctx

    fun getPrefs(): SharedPreferences {
        return context.getSharedPreferences("checkin", Context.MODE_PRIVATE)
    }

    @SuppressLint("ApplySharedPref", "CommitPrefEdits")
    @Synchronized
    fun saveLastCheckinText(message: String) {
        // commit blocks until the write finishes, unlike the apply used for file data.
        getPrefs().edit().putString(LAST_CHECKIN_TEXT, message).commit()
    }

    fun getLastCheckinText(): String {
        // Returns an empty string when no text was saved.
        return getPrefs().getString(LAST_CHECKIN_TEXT, "")
    }

    fun loadFileData(): CheckinLocalFileData? {
        val json = getPrefs().getString(KEY_FILE_DATA, "")
        // A missing key gives the empty default, which is treated as no data.
        if (TextUtils.isEmpty(json))
            return null
        try {
            return parseJson(json, CheckinLocalFileData::class.java)
        } catch (e: IOException) {
            AppLog.logError(e)
        }
        return null
    }

    fun saveFileData(data: CheckinLocalFileData?) {
        if (data == null)
            getPrefs().edit().remove(KEY_FILE_DATA).apply()
        else
            try {
                getPrefs().edit().putString(KEY_FILE_DATA, JsonMapper.toJson(data)).apply()
            } catch (e: JsonProcessingException) {
                AppLog.logError(e)
            }
    }

    @Throws(IOException::class)
    private fun <T> parseJson(json: String, type: Class<T>): T? {
        return JsonMapper.mapper.readValue(json, type)
    }
}
